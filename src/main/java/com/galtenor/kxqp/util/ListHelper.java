/*
 * Offers static null-safe list checks and comparisons, plus a chainable wrapper whose steps each
 * replace the held list in turn.
 */
package com.galtenor.kxqp.util;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Predicate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * List空/非空判断， 去空，去重，
 */
public class ListHelper<T> {
    public List<T> list;

    public ListHelper(List<T> list) {
        this.list = list;
    }

    /**
     * Returns null both when nothing matches and when the first match is itself null.
     */
    public static <T> T findFirst(@NonNull List<T> items, @NonNull Predicate<T> predicate) {
        for (T item : items) {
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the same list when it has elements. A null or empty list gives a new ArrayList.
     */
    public static <T> List<T> orEmptyList(List<T> list) {
        if (ListHelper.isNotEmptyList(list)) {
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * removeNulls changes the list in place, so the caller's list loses its nulls too. The
     * returned list is a new one whenever the input had elements.
     */
    public static <T> List<T> cleanList(List<T> list) {
        return new ListHelper<>(list)
                .removeNullsInPlace()
                .removeDuplicatesInPlace()
                .emptyIfEmpty().getList()
                ;
    }

    public static <T> boolean isEmptyList(List<T> list) {
        return list == null || list.isEmpty();
    }

    public static <T> boolean isNotEmptyList(List<T> list) {
        return !ListHelper.isEmptyList(list);
    }

    /**
     * Two different empty lists count as changed, because once the instances differ any null or
     * empty side returns true. Otherwise elements are compared pair by pair: for example, [a, b]
     * against [a, c] is changed at index 1.
     */
    public static <T> boolean isListChanged(List<T> oldList, List<T> newList) {
        if (oldList == newList) { // same instance, same content, not changed, also both null
            return false;
        }

        if (oldList == null || newList == null || oldList.isEmpty() || newList.isEmpty()) { // either one is null or empty
            return true;
        }

        if (oldList.size() != newList.size()) {
            return true;
        }

        int index = 0;
        for (T t : oldList) {
            T _t = newList.get(index);
            if (!ObjectsCompat.equals(t, _t)) {
                return true;
            }
            index++;
        }

        return false;
    }

    /**
     * Removes nulls from the caller's list itself through its iterator and returns that same
     * instance.
     */
    public static <T> List<T> removeNulls(List<T> list) {
        if (isEmptyList(list)) {
            return list;
        }
        for (Iterator<T> iterator = list.iterator(); iterator.hasNext(); ) {
            T next = iterator.next();
            if (next == null) {
                iterator.remove();
            }
        }
        return list;
    }

    /**
     * Returns a new list that keeps the first occurrence of each element in order, leaving the
     * input untouched. For example, [a, b, a] gives [a, b].
     */
    public static <T> List<T> removeDuplicates(List<T> list) {
        if (isEmptyList(list)) {
            return list;
        }
        Set<T> set = new HashSet<>();
        List<T> newList = new ArrayList<T>();
        for (T cd : list) {
            if (set.add(cd)) {
                newList.add(cd);
            }
        }
        return newList;
    }

    public ListHelper<T> emptyIfEmpty() {
        list = ListHelper.orEmptyList(list);
        return this;
    }

    public List<T> getList() {
        return list;
    }

    public ListHelper<T> removeNullsInPlace() {
        list = removeNulls(list);
        return this;
    }

    public ListHelper<T> removeDuplicatesInPlace() {
        list = removeDuplicates(list);
        return this;
    }
}
