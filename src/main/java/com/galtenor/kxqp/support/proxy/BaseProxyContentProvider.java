package com.galtenor.kxqp.support.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileNotFoundException;

/**
 * A provider declared under the app's own name that forwards every call to an ad SDK's provider,
 * which is loaded by name (a()) from the app's class loader once the SDK is there. Without the SDK
 * class every call answers empty (null, 0).
 */
public abstract class BaseProxyContentProvider extends ContentProvider {
    private static final String TAG = "BaseProxyProvider";

    private ContentProvider delegate;
    private ProviderInfo providerInfo;

    /** The class name of the SDK's provider. */
    public abstract String a();

    /** Whether the SDK's provider is made at once in onCreate rather than on the first call. */
    public abstract boolean b();

    @Override
    public boolean onCreate() {
        if (b()) {
            delegate();
        }
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Stored first: super.attachInfo runs onCreate, which may make and attach the delegate.
        providerInfo = info;
        super.attachInfo(context, info);
    }

    /** The SDK's provider, made and attached on the first call; null while its class is missing. */
    protected ContentProvider delegate() {
        if (delegate == null && getContext() != null) {
            try {
                Class<?> cls = Class.forName(a(), true, getContext().getClassLoader());
                ContentProvider provider = (ContentProvider) cls.getDeclaredConstructor().newInstance();
                provider.attachInfo(getContext(), providerInfo);
                delegate = provider;
            } catch (Throwable e) {
                Log.d(TAG, "delegate: " + a() + " not available: " + e);
            }
        }
        return delegate;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentProvider provider = delegate();
        return provider == null ? null : provider.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        ContentProvider provider = delegate();
        return provider == null ? null : provider.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentProvider provider = delegate();
        return provider == null ? null : provider.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentProvider provider = delegate();
        return provider == null ? 0 : provider.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentProvider provider = delegate();
        return provider == null ? 0 : provider.update(uri, values, selection, selectionArgs);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ContentProvider provider = delegate();
        return provider == null ? null : provider.call(method, arg, extras);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentProvider provider = delegate();
        if (provider == null) {
            throw new FileNotFoundException(uri + ": " + a() + " is not available");
        }
        return provider.openFile(uri, mode);
    }
}
