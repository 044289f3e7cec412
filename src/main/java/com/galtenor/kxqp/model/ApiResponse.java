package com.galtenor.kxqp.model;

/**
 * The app server's JSON envelope (code, msg, data), as the newer services name it; the same as
 * {@link ResponseData}.
 */
public class ApiResponse<T> extends ResponseData<T> {
}
