package storage;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps the files of one package that it installs itself (downloaded APKs): a folder
 * named after the package under the app's private "packages" folder.
 */
public class AppDirUtil {

    private static final String PACKAGES_DIR = "packages";

    /**
     * This only builds the path and never creates the folder, for example
     * <filesDir>/packages/<packageName>.
     */
    public static String getPackageDir(Context context, String packageName) {
        return new File(new File(context.getFilesDir(), PACKAGES_DIR), packageName).getAbsolutePath();
    }
}
