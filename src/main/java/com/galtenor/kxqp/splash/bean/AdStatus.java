package com.galtenor.kxqp.splash.bean;

/**
 * Where the loading of one ad of a parallel request stands.
 */
public enum AdStatus {
    WAITING,
    STARTED,
    LOAD_SUCCESS,
    NO_AD,
    /**
     * A parallel round counts only LOAD_SUCCESS and NO_AD as answered.
     */
    OUTTIME
}
