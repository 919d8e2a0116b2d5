/*
 * Declares setMemory, through which an object receives the Memory that holds variables.
 */
package xyz.belretra.cli;

/**
 * Интерфейс, который указывает, что можно передать память с переменными
 */
public interface SetMemory {
    void setMemory( Memory memory );
}
