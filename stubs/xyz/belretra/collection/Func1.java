/*
 * Stand-in for the maker's collection library: only the members this project calls.
 */
package xyz.belretra.collection;

/**
 * Функция одного аргумента
 */
public interface Func1<R, A> {
    R apply(A a);
}
