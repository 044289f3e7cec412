package com.galtenor.kxqp.support.proxy;

/**
 * The proxy of an ad SDK's file provider (its openFile serves the SDK's downloaded files); it
 * forwards like BaseProxyContentProvider.
 */
public abstract class BaseProxyFileProvider extends BaseProxyContentProvider {
}
