package com.galtenor.kxqp.model;

/**
 * The server's setting of the "delete ad" button (part of the global settings).
 */
public class AdDelBtnBean {
}
