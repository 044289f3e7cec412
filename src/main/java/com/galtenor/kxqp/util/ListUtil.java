/*
 * Cleans and compares generic lists, through static helpers and a small chainable wrapper around
 * one list. Each instance method passes items through the static helper of the same name, stores
 * the returned list back and returns this, so calls can be chained and getItems reads the final
 * list. normalize chains removeNulls, distinct and orEmpty in that order.
 */
package com.galtenor.kxqp.util;

import androidx.core.util.ObjectsCompat;
import androidx.core.util.Predicate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ListUtil<T> {
    /**
     * Each chained call replaces this list; the result may be the caller's own list or a new one.
     */
    protected List<T> items;

    protected ListUtil(List<T> items) {
        this.items = items;
    }

    /** 将当前列表去重, 直接更新当前列表 */
    public ListUtil<T> distinct() {
        items = distinct(items);
        return this;
    }

    /** 根据equals与hashCode, 对列表元素进行去重 */
    public static <T> List<T> distinct(List<T> items) {
        // Null or empty input is returned as it is, not copied.
        if(isNullOrEmpty(items)) {
            return items;
        }

        // The set records elements already seen, so the first occurrence wins and order is kept;
        // for example, [b, a, b, c] gives a new list [b, a, c].
        Set<T> set = new HashSet<>();
        List<T> result = new ArrayList<>();
        for (T item: items) {
            if(set.add(item)) { //HashSet#add(), 若元素不存在, 则插入成功并返回true; 若元素已存在, 则插入失败, 并返回false
                result.add(item);
            }
        }
        return result;
    }

    /** 将当前列表中的null元素移除, 直接更新当前列表 */
    public ListUtil<T> removeNulls() {
        items = removeNulls(items);
        return this;
    }

    /** 移除列表中的null元素 */
    public static <T> List<T> removeNulls(List<T> items) {
        if(isNullOrEmpty(items)) {
            return items;
        }

        // Removal goes through the iterator in place, so the caller's list changes and must
        // support Iterator.remove; for example, [a, null, b] becomes [a, b].
        Iterator<T> iterator = items.iterator();
        while (iterator.hasNext()) {
            if(iterator.next() == null) {
                iterator.remove();
            }
        }
        return items;
    }

    /** 确保当前列表不为null */
    public ListUtil<T> orEmpty() {
        items = orEmpty(items);
        return this;
    }

    /** 若列表为null或为空, 返回一个新的空列表, 否则正常返回该列表 */
    public static <T> List<T> orEmpty(List<T> items) {
        // An empty but non-null list is also replaced by a new ArrayList.
        if(isNotEmpty(items)) {
            return items;
        }
        return new ArrayList<>();
    }

    /** 规整列表, 移除null, 去重, 若列表原本为null或为空, 则返回空列表 */
    public static <T> List<T> normalize(List<T> items) {
        // removeNulls edits the given list before distinct copies it; for example, [a, null, a]
        // leaves the input as [a, a] and returns [a]. For null input, each step passes null on
        // until orEmpty.
        return new ListUtil<>(items).removeNulls().distinct().orEmpty().getItems();
    }

    /** 比较两个列表是否互相不同, 若有不同则返回true  */
    public static <T> boolean differs(List<T> items, List<T> target) {
        // The same reference, including both null, never counts as different.
        if(items == target) {
            return false;
        }

        // Two distinct empty lists do not count as different here; emptiness is handled by the
        // size and element comparison below.
        if(items == null || target == null) {
            return true;
        }

        if(items.size() != target.size()) {
            return true;
        }

        // i indexes target, so the comparison is by position: [1, 2] against [2, 1] returns true.
        int i = 0;
        for (T item: items) {
            //即使两个列表不是相同的对象引用, 但元素内容可能相同, 因此这里采用equals方法来进行判等操作
            if(!ObjectsCompat.equals(item, target.get(i))) {
                return true;
            }
            i ++;
        }

        return false;
    }

    public static <T> boolean isNullOrEmpty(List<T> items) {
        return items == null || items.isEmpty();
    }

    public static <T> boolean isNotEmpty(List<T> items) {
        return !isNullOrEmpty(items);
    }

    public List<T> getItems() {
        return items;
    }

    /** 获取列表中第一个满足条件的项目, 若不存在则返回null */
    public static <T> T findFirst(List<T> items, Predicate<T> condition) {
        // items must not be null. A null return can also mean that the matching element is itself
        // null.
        for (T item: items) {
            if(condition.test(item)) {
                return item;
            }
        }
        return null;
    }
}
