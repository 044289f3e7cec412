/*
 * Reorders a list in place. moveElement carries one element from one index to another while
 * elements matching the predicate keep their slots. moveFirstMatchToFront pulls the first match to
 * index 0.
 */
package com.galtenor.kxqp.util;

import java.util.List;
import java.util.function.Predicate;

public final class ListMoveUtil {

    /**
     * 将list中的元素从{@code from}移到到{@code fromTo}中，期间所有满足
     * {@code predicate}的元素都不会被移动
     * <p><b>注意:</b>仅仅移动两点之间的元素</p>
     *
     * @param fromTo 必须在indexRange以内
     * @return 是否有元素被移动
     */
    public static <T> boolean moveElement(List<T> list, int from, int fromTo, Predicate<T> predicate) {
        // Out-of-range or equal indexes return false without changes, as does a matching element
        // at either end, since both end slots must take part in the shift.
        if (from < 0 || fromTo < 0 || from >= list.size() || fromTo >= list.size()
                || from == fromTo || predicate.test(list.get(from)) || predicate.test(list.get(fromTo))) {
            return false;
        }
        T moved = list.get(from);
        int next = from + (from < fromTo ? 1 : -1);
        int errorIndex = from;
        // Walks from the neighbour of from toward fromTo, and each non-matching element steps back
        // into the last freed non-matching slot. For example, [a,b,c,d,e] with from 1, fromTo 4
        // and c matching puts d at 1, e at 3 and b at 4, giving [a,d,c,e,b].
        while (true) {
            T temp2 = list.get(next);
            if (!predicate.test(temp2)) {
                list.set(errorIndex, temp2);
                errorIndex = next;
            }
            if (next == fromTo) {
                list.set(fromTo, moved);
                break;
            }
            next += (from < fromTo ? 1 : -1);
        }
        return true;
    }

    /**
     * 将第一个满足条件<b>predicate</b>的元素放到最前面
     *
     * @return 是否有元素被移动
     */
    public static <T> boolean moveFirstMatchToFront(List<T> list, Predicate<T> predicate) {
        int index;
        for (index = 0; index < list.size(); index++) {
            if (predicate.test(list.get(index))) {
                break;
            }
        }
        if (index == list.size()) {
            // 没有找到
            return false;
        } else if (index == 0) {
            // 已经在第一个位置
            return false;
        }
        // Removing and then inserting at 0 shifts every earlier element right by one.
        T target = list.remove(index);
        list.add(0, target);
        return true;
    }
}
