/*
 * Abstract CommonViewModel that holds a TypeToken, created as an anonymous subclass parameterized
 * by Param and Result.
 */
package com.zero.support.common.component;

import requests.TypeToken;

public abstract class DataViewModel<Param, Result> extends CommonViewModel {

    public final TypeToken<Param, Result> typeToken = new TypeToken<Param, Result>() {
    };
}
