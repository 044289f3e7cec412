package com.galtenor.kxqp.baseinterface;

/**
 * The operations of the OPPO SDK loader that OppoManager holds.
 */
public interface IOppoOperate {
}
