package device.info;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The native libraries that an APK holds: 1 for 32-bit arm, 2 for arm64, 3 for both. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CpuAbiUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File apkWithLib(String name, String lib) throws Exception {
        File apk = tmp.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(lib));
            zip.write(1);
            zip.closeEntry();
        }
        return apk;
    }

    @Test
    public void anApkInADownloadFolderIsReadAlone() throws Exception {
        File game = apkWithLib("game.apk", "lib/armeabi-v7a/libgame.so");
        apkWithLib("other.apk", "lib/arm64-v8a/libother.so");

        assertEquals(1, CpuAbiUtil.resolveArmAbi(RuntimeEnvironment.getApplication(), "com.example.game", game.getPath()));
    }
}
