/*
 * A ContentProvider that forwards its data calls by reflection to a delegate, an instance of the
 * class named in the calls loaded from the context's class loader. onCreate creates the delegate,
 * and attachInfo hands it the same context and ProviderInfo. Each query, insert, update, delete,
 * type and file call passes its arguments through unchanged and returns the delegate's result.
 * When there is no delegate or the reflective call fails, the result is 0 or null.
 */
package com.galtenor.kxqp.avds.jrttnew;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.galtenor.kxqp.avds.SkyReflectionUtil;

import java.io.FileNotFoundException;

public class JrttNewMultiProvider extends ContentProvider {
    /**
     * The delegate stays null until creation succeeds; until then the forwarding methods return
     * their defaults.
     */
    private Object multiProvider;
    /**
     * Static, so it outlives a single instance and is shared by every instance of this provider in
     * the process.
     */
    private static ProviderInfo providerInfo;

    private void init() {
        Log.d("JrttNewMultiProvider", "init: ");
        // Without a class loader the delegate class cannot be resolved, so setup is skipped here.
        if(getContext().getClassLoader()==null){
           Log.d("JrttNewMultiProvider", "init: classloader is null " + getContext().getClassLoader());
           return;
         }
        initSafely();
    }

    private void initSafely(){
        try{
            // Setup failures are logged, not thrown, so onCreate still returns true and the
            // provider runs without a delegate.
            attachTargetProvider();
        }catch(Exception e){
            Log.i("JrttNewMultiProvider", Log.getStackTraceString(e));
        }
    }

    private void attachTargetProvider(){
       Log.d("JrttNewMultiProvider", "getInstance: ");
       // Created at most once. A failed creation leaves it null, and a later call such as the one
       // in openFile tries again.
       if(multiProvider==null){
           multiProvider= SkyReflectionUtil.getNewInstance("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider",getContext().getClassLoader(),new Class[]{});
        }
        if(multiProvider!=null){
           // On the first run from onCreate this is usually still null, because super.attachInfo
           // calls onCreate before providerInfo is assigned. In that case the delegate is attached
           // in attachInfo below instead.
           if(providerInfo!=null) {
            SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider",multiProvider,getContext().getClassLoader(), "attachInfo",new Class[]{Context.class, ProviderInfo.class}, getContext(), providerInfo);
           }
        }
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        Log.d("JrttNewMultiProvider", "attachInfo: ");
        // The framework's attachInfo runs onCreate, so the delegate exists after this line if
        // creation succeeded.
        super.attachInfo(context, info);
        providerInfo = info;
        if (info != null) {
            // These checks only log; attaching continues either way.
            if (info.exported) {
                Log.e("JrttNewMultiProvider", "Provider must not be exported");
            }
            if (!info.grantUriPermissions) {
                Log.e("JrttNewMultiProvider", "Provider must grant uri permissions");
            }
        }
        if (multiProvider != null) {
            // Hands the same context and info to the delegate, completing the setup that onCreate
            // could not finish without providerInfo.
            SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider",multiProvider,getContext().getClassLoader(),"attachInfo",new Class[]{Context.class, ProviderInfo.class},context, info);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d("JrttNewMultiProvider", "delete: ");
        if (multiProvider != null) {
            Integer deleted = (Integer) SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider",multiProvider,getContext().getClassLoader(),"delete",new Class[]{Uri.class,String.class,String[].class},uri, selection, selectionArgs);
            // A failed reflective call returns null, which becomes 0 rows here, since unboxing
            // null would throw.
            return deleted == null ? 0 : deleted;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        Log.d("JrttNewMultiProvider", "getType: ");
        if (multiProvider != null) {
            return (String)SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider",multiProvider,getContext().getClassLoader(),"getType",new Class[]{Uri.class},uri);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d("JrttNewMultiProvider", "insert: ");
        if (multiProvider != null) {
            return (Uri)SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider",multiProvider,getContext().getClassLoader(),"insert",new Class[]{Uri.class,ContentValues.class},uri, values);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        Log.d("JrttNewMultiProvider", "onCreate: ");
        init();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.d("JrttNewMultiProvider", "openFile: ");
        // Unlike the other calls, openFile first retries creating the delegate, so it can work
        // even if setup failed in onCreate. This also sends attachInfo to the delegate again on
        // every call once providerInfo is set.
        attachTargetProvider();
        if (multiProvider != null) {
            // A FileNotFoundException from the delegate is caught inside invokeMethod and arrives
            // as null, not as a thrown exception.
            return (ParcelFileDescriptor)SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider",multiProvider,getContext().getClassLoader(),"openFile",new Class[]{Uri.class,String.class},uri, mode);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.d("JrttNewMultiProvider", "query: ");
        if (multiProvider != null) {
            // Argument order and declared types are kept so the delegate's five-argument query
            // overload is the one found.
            return (Cursor)SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider",multiProvider,getContext().getClassLoader(),"query",new Class[]{Uri.class, String[].class, String.class, String[].class, String.class},uri, projection, selection,selectionArgs, sortOrder);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d("JrttNewMultiProvider", "update: ");
        if (multiProvider != null) {
            Integer updated = (Integer)SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider",multiProvider,getContext().getClassLoader(),"update",new Class[]{Uri.class,ContentValues.class,String.class,String[].class},uri, values, selection, selectionArgs);
            // As in delete, a null result from a failed call becomes 0 instead of an unboxing
            // error.
            return updated == null ? 0 : updated;
        }
        return 0;
    }
}
