/*
 * Wraps the androidx FileProvider so that its create, attach and file-open callbacks are logged.
 * Each call is then passed unchanged to the superclass, so the returned descriptors and any
 * FileNotFoundException come from FileProvider itself.
 */
package com.galtenor.kxqp

import android.content.Context
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.util.Log

import androidx.core.content.FileProvider

import com.mibelor.dualaid.util.LogUtil

import java.io.FileNotFoundException

class ZmFileProvider : FileProvider() {
    private val TAG = "ZmFileProvider"
    override fun onCreate(): Boolean {
        Log.d(TAG, "onCreate: ")
        return super.onCreate()
    }

    override fun attachInfo(context: Context, info: ProviderInfo) {
        // The superclass runs before logging because FileProvider builds its path mapping from the
        // provider info here, and openFile relies on that mapping.
        super.attachInfo(context, info)
        Log.d(TAG, "attachInfo: ")
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        LogUtil.logInfo(TAG, "openFile: $uri")
        return super.openFile(uri, mode)
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String, signal: CancellationSignal?): ParcelFileDescriptor? {
        LogUtil.logInfo(TAG, "openFile: $uri")
        return super.openFile(uri, mode, signal)
    }
}
