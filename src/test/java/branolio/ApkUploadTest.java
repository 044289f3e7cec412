package branolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.app.module.branolio.UploadAuth;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import stub.server.LocalServer;
import upload.UploadTokenCache;

/**
 * Job 20 (upload an APK): the app asks the server for an upload grant, uploads the file over HTTPS
 * to the host the grant names, and the same APK is then known to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApkUploadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        // Each test starts the local server before asking for a grant.
        LocalServer.start();
    }

    private static BranoLioMetadata meta(String pkg) {
        // Only the package name varies, so grants for chat and mail stay apart.
        return new BranoLioMetadata(pkg, 3L, "1.2", "0a1b", "feed", 10L, "Chat", 1);
    }

    /** Uploads through the app's uploader and waits for its answer. */
    private static boolean upload(File file, UploadTicket ticket) throws Exception {
        AtomicBoolean ok = new AtomicBoolean();
        CountDownLatch done = new CountDownLatch(1);
        // Never cancelled and progress ignored; the result callback must come within 20 s or the
        // test fails.
        ApkUploader.INSTANCE.upload(file, ticket, new AtomicBoolean(false), "com.example.chat",
                progress -> kotlin.Unit.INSTANCE,
                success -> {
                    ok.set(success);
                    done.countDown();
                    return kotlin.Unit.INSTANCE;
                });
        assertTrue(done.await(20, TimeUnit.SECONDS));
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
        // The grant names an HTTPS host on loopback; the filename's 3 matches the 3L passed in
        // meta.
        assertTrue(ticket.getHost().startsWith("https://127.0.0.1:"));
        assertTrue(ticket.getFilename().startsWith("user_apk/com.example.chat/3_"));
        // The token's policy deadline must be more than 30 s away.
        assertTrue(UploadTokenCache.get(ticket.getToken()).isFresh(30L));

        assertTrue(upload(apkFile(), ticket));

        // Once uploaded, the same APK gets NoAuth instead of a new ticket.
        assertSame(UploadAuth.NoAuth.INSTANCE, ApkUploader.INSTANCE.authorize(meta("com.example.chat")));
    }

    @Test
    public void anUploadWithAForeignTokenIsRefused() throws Exception {
        UploadAuth auth = ApkUploader.INSTANCE.authorize(meta("com.example.mail"));
        UploadTicket granted = ((UploadAuth.TicketAuth) auth).getTicket();
        // Same filename and host, but with a token that the server did not issue.
        UploadTicket forged = new UploadTicket(granted.getFilename(), "local:x:e30", granted.getHost());

        // The upload must report failure, not throw.
        assertFalse(upload(apkFile(), forged));

        // The grant is still open, so the APK is still wanted.
        assertTrue(ApkUploader.INSTANCE.authorize(meta("com.example.mail")) instanceof UploadAuth.TicketAuth);
    }
}
