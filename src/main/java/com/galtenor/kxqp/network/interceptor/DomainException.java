package com.galtenor.kxqp.network.interceptor;

/**
 * The report of a domain that could not be reached: the domain and the failure's trace.
 */
public class DomainException {
    public final String domain;
    /**
     * The failure's trace as text, not the Throwable itself.
     */
    public final String exception;

    public DomainException(String domain, String exception) {
        this.domain = domain;
        this.exception = exception;
    }
}
