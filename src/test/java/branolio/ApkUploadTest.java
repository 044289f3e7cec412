package branolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.app.module.branolio.UploadAuth;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import stub.server.LocalServer;
import upload.QiniuUploadConfig;
import upload.QiniuUploadManager;
import upload.QiniuUploadOptions;
import upload.UploadTokenCache;
import zone.FixedZone;

/**
 * Job 20 (upload an APK), server side: the app asks for an upload grant, uploads the file to the
 * host the grant names, and the same APK is then known to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApkUploadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    private static BranoLioMetadata meta(String pkg) {
        return new BranoLioMetadata(pkg, 3L, "1.2", "0a1b", "feed", 10L, "Chat", 1);
    }

    /** Uploads like ApkUploader.upload does, to the grant's host over plain HTTP. */
    private static boolean upload(File file, UploadTicket ticket) throws Exception {
        QiniuUploadConfig config = new QiniuUploadConfig.Builder()
                .zone(new FixedZone(new String[]{URI.create(ticket.getHost()).getRawAuthority()}))
                .useHttps(false)
                .build();
        AtomicBoolean ok = new AtomicBoolean();
        CountDownLatch done = new CountDownLatch(1);
        new QiniuUploadManager(config).put(file, ticket.getFilename(), ticket.getToken(), (key, info, response) -> {
            ok.set(info != null && info.isOk() && ticket.getFilename().equals(response.optString("key")));
            done.countDown();
            return kotlin.Unit.INSTANCE;
        }, new QiniuUploadOptions(null, "application/vnd.android.package-archive", true, null, null));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return ok.get();
    }

    private File apkFile() throws Exception {
        File f = tmp.newFile("base.apk");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("apk-bytes".getBytes("UTF-8"));
        }
        return f;
    }

    @Test
    public void aGrantedUploadIsStoredAndTheSameApkIsNotAskedForAgain() throws Exception {
        UploadAuth auth = ApkUploader.INSTANCE.authorize(meta("com.example.chat"));
        UploadTicket ticket = ((UploadAuth.TicketAuth) auth).getTicket();
        assertEquals(LocalServer.baseUrl(), ticket.getHost());
        assertTrue(ticket.getFilename().startsWith("user_apk/com.example.chat/3_"));
        assertTrue(UploadTokenCache.get(ticket.getToken()).isFresh(30L));

        assertTrue(upload(apkFile(), ticket));

        assertSame(UploadAuth.NoAuth.INSTANCE, ApkUploader.INSTANCE.authorize(meta("com.example.chat")));
    }

    @Test
    public void anUploadWithAForeignTokenIsRefused() throws Exception {
        UploadAuth auth = ApkUploader.INSTANCE.authorize(meta("com.example.mail"));
        UploadTicket granted = ((UploadAuth.TicketAuth) auth).getTicket();
        UploadTicket forged = new UploadTicket(granted.getFilename(), "local:x:e30", granted.getHost());

        assertFalse(upload(apkFile(), forged));

        // The grant is still open, so the APK is still wanted.
        assertTrue(ApkUploader.INSTANCE.authorize(meta("com.example.mail")) instanceof UploadAuth.TicketAuth);
    }
}
