package com.galtenor.kxqp.splash.bean;

import java.util.List;

/**
 * One group (array) of a parallel ad configuration: the ad beans that are requested one after
 * another, and the index of the group in the configuration.
 */
public class ParallelArrayBean<T> {

    private List<T> beanList;
    /**
     * The group's position in the configuration, carried with its beans because the list itself
     * does not hold it.
     */
    private int arrayIndex;

    public List<T> getBeanList() {
        return beanList;
    }

    /**
     * Stores the given list itself, so later changes to it show here.
     */
    public void setBeanList(List<T> beanList) {
        this.beanList = beanList;
    }

    public int getArrayIndex() {
        return arrayIndex;
    }

    public void setArrayIndex(int arrayIndex) {
        this.arrayIndex = arrayIndex;
    }

    @Override
    public String toString() {
        return "ParallelArrayBean{arrayIndex=" + arrayIndex + ", beanList=" + beanList + '}';
    }
}
