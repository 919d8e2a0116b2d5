/*
 * Stand-in for the maker's collection library: only the members this project calls.
 */
package xyz.belretra.collection;

import java.util.List;

/**
 * Список и текущая позиция в нем
 */
public class Pointer<T> {
    protected final List<T> list;
    protected int index = 0;

    public Pointer(List<T> list) {
        if (list == null) throw new IllegalArgumentException("list==null");
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Элемент со смещением от текущей позиции
     *
     * @param offset смещение
     * @return элемент или null вне списка
     */
    public T lookup(int offset) {
        int i = index + offset;
        return i < 0 || i >= list.size() ? null : list.get(i);
    }

    /**
     * Сдвиг текущей позиции
     *
     * @param offset смещение
     */
    public void move(int offset) {
        index += offset;
    }
}
