/*
 * Subclasses FileProvider unchanged, reusing its file-sharing behaviour under its own class name.
 */
package com.android.app.content.avds.youku;

import androidx.core.content.FileProvider;

public class FanTiApkProvider extends FileProvider {

}
