/*
 * Presents a FileProvider subclass whose provider calls are relayed by reflection to an object of
 * the class named in CLASS_NAME, created with the context's class loader. onCreate, reached from
 * attachInfo, tries to build that object and runs its onCreate. attachInfo then passes the same
 * context and ProviderInfo to it and saves the info in a static field. The query, getType, insert,
 * delete, update, call and openFile methods return fallback values whenever the object is absent.
 * openFile alone creates the object on demand and attaches it with the saved info before
 * forwarding.
 */
package com.galtenor.kxqp.iqiyi;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.avds.SkyReflectionUtil;

import java.io.FileNotFoundException;

/**
 * Forwards every provider call to the SDK's file provider, which is created and invoked by reflection.
 */
public class QyFileProvider extends FileProvider {

    /**
     * Used for construction and for every reflective call, so this name must match a class visible
     * to getContext().getClassLoader() that has a public no-argument constructor.
     */
    private static final String CLASS_NAME = "com.mcto.sspsdk.QyFileProvider";
    private static final String TAG = "QyFileProvider";
    /**
     * Null until getInstance manages to construct the delegate; every override checks it before
     * forwarding.
     */
    private Object mObj;

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate: ");
        return init();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query: ");
        if (mObj != null) {
            // Parameter types are spelled out so the five-argument query overload is selected;
            // without a delegate or result the caller gets null.
            Object retObj = SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mObj, getContext()
                    .getClassLoader(), "query", new Class[] { Uri.class, String[].class,
                    String.class, String[].class, String.class }, uri, projection, selection,
                    selectionArgs, sortOrder);
            if (retObj != null) {
                return (Cursor) retObj;
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        Log.d(TAG, "getType: ");
        if (mObj != null) {
            Object retObj = SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mObj, getContext()
                    .getClassLoader(), "getType", new Class[] { Uri.class }, uri);
            if (retObj != null) {
                return (String) retObj;
            }
        }
        return null;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        Log.d(TAG, "attachInfo: ");
        // FileProvider's attachInfo runs first and ends by calling onCreate, which is where mObj
        // is usually created before the check below.
        super.attachInfo(context, info);
        // Shared by every instance of this class through the static field; the most recent
        // attachInfo call decides what getProviderInfo returns.
        mInfo = info;
        // A mismatch here is only logged as an error; this method continues and still forwards to
        // the delegate.
        if (info != null) {
            if (info.exported) {
                Log.e(TAG, "Provider must not be exported");
            }
            if (!info.grantUriPermissions) {
                Log.e(TAG, "Provider must grant uri permissions");
            }
        }
        if (mObj != null) {
            SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mObj, getContext().getClassLoader(),
                    "attachInfo", new Class[] { Context.class, ProviderInfo.class }, context,
                    info);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG, "insert: ");
        if (mObj != null) {
            // No null check is needed because casting null to Uri is allowed, so an empty
            // reflective result returns null.
            return (Uri) SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mObj, getContext().getClassLoader(),
                    "insert", new Class[] { Uri.class, ContentValues.class }, uri, values);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete: ");
        if (mObj != null) {
            Object retObj = SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mObj, getContext()
                    .getClassLoader(), "delete", new Class[] { Uri.class, String.class, String[].class },
                    uri, selection, selectionArgs);
            if (retObj != null) {
                // Reflection hands back a boxed Integer that is unboxed here; a null reply or no
                // delegate yields zero updated rows.
                return (int) retObj;
            }
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(TAG, "update: ");
        if (mObj != null) {
            Object retObj = SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mObj, getContext()
                    .getClassLoader(), "update", new Class[] { Uri.class, ContentValues.class,
                    String.class, String[].class }, uri, values, selection, selectionArgs);
            if (retObj != null) {
                return (int) retObj;
            }
        }
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        Log.d(TAG, "openFile: " + getProviderInfo());
        // Covers the case where onCreate built no delegate, such as a null class loader;
        // getInstance is retried here on first use.
        if (mObj == null) {
            getInstance();
            if (mObj != null) {
                // Replays attachInfo using the static info so the late-created delegate sees the
                // same context and ProviderInfo before openFile reaches it.
                attachInfo(getContext(), getProviderInfo());
            }
        }
        if (mObj != null) {
            Object retObj = SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mObj, getContext()
                    .getClassLoader(), "openFile", new Class[] { Uri.class, String.class },
                    uri, mode);
            if (retObj != null) {
                return (ParcelFileDescriptor) retObj;
            }
        }
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (mObj != null) {
            Object retObj = SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mObj, getContext().getClassLoader(),
                    "call", new Class[] { String.class, String.class , Bundle.class }, method, arg, extras);
            if (retObj != null) {
                return (Bundle) retObj;
            }
        }
        // Falls back to the inherited call when nothing was forwarded or the delegate returned
        // null.
        return super.call(method, arg, extras);
    }

    private static ProviderInfo mInfo;

    public static ProviderInfo getProviderInfo() {
        Log.d(TAG, "getProviderInfo: ");
        return mInfo;
    }

    private boolean init() {
        Log.d(TAG, "init: ");
        // Returning true here lets the provider start with no delegate; openFile can still create
        // one later.
        if (getContext().getClassLoader() == null) {
            Log.d(TAG, "init: classloader is null " + getContext().getClassLoader());
            return true;
        } else {
            return invokeOnCreate();
        }
    }

    private boolean invokeOnCreate() {
        try {
            getInstance();
            if (mObj != null) {
                Object whether = SkyReflectionUtil.invokeAllMethod(CLASS_NAME, mObj, getContext()
                        .getClassLoader(), "onCreate", new Class[] {});
                // Starts false so a null reply from the delegate's onCreate is treated as failure;
                // if no delegate exists or an exception is thrown, the method returns true
                // instead.
                boolean result = false;
                if (whether != null) {
                    result = (boolean) whether;
                }
                Log.d(TAG, "invokeOnCreate: onCreate=" + result);
                return result;
            }
        } catch (Exception e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }

        return true;
    }

    private void getInstance() {
        // Guard keeps creation to a single instance per provider object, whether it is reached
        // from onCreate or from openFile.
        if (mObj == null) {
            mObj = SkyReflectionUtil.getNewInstance(CLASS_NAME, getContext().getClassLoader(),
                    new Class[] {});
        }
        Log.d(TAG, "getInstance: " + mObj);
    }
}
