package branolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mibelor.dualaid.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Job 20 (upload an APK): the hashing and packaging rules that the upload rests on. */
public class ApkPackagingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each file gets different bytes, so each has a different SHA-256.
     */
    private File apk(String name, String content) throws IOException {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        }
        return f;
    }

    @Test
    public void aSplitSetIsZippedWithBaseFirstAndAStableFingerprint() throws Exception {
        File base = apk("base.apk", "base-bytes");
        File splitB = apk("split_b.apk", "b-bytes");
        File splitA = apk("split_a.apk", "a-bytes");
        // The splits go in as b then a; the parts must come out with base first, then the splits
        // sorted by name.
        List<BranoLioPart> parts = ApkUploader2.INSTANCE.buildParts(base, Arrays.asList(splitB, splitA), () -> false);

        assertEquals(Arrays.asList("base.apk", "split_a.apk", "split_b.apk"), names(parts));
        String fingerprint = ApkUploader2.INSTANCE.splitSetDigest(parts);
        // The fingerprint must not depend on the order the splits are passed in.
        assertEquals(fingerprint, ApkUploader2.INSTANCE.splitSetDigest(
                ApkUploader2.INSTANCE.buildParts(base, Arrays.asList(splitA, splitB), () -> false)));
        // A lone APK's fingerprint is its own SHA-256, which a set never equals.
        List<BranoLioPart> single = ApkUploader2.INSTANCE.buildParts(base, Collections.emptyList(), () -> false);
        assertEquals(single.get(0).getSha256(), ApkUploader2.INSTANCE.splitSetDigest(single));
        assertNotEquals(single.get(0).getSha256(), fingerprint);

        // The zip must hold the parts in the same order, every entry STORED, not compressed.
        File zip = ApkUploader2.INSTANCE.packageParts(tmp.newFolder("out"), parts, () -> false);
        assertTrue(zip.getName().endsWith(".zip"));
        try (ZipFile zf = new ZipFile(zip)) {
            List<String> entries = new ArrayList<>();
            for (ZipEntry e : Collections.list(zf.entries())) {
                entries.add(e.getName());
                assertEquals(ZipEntry.STORED, e.getMethod());
            }
            assertEquals(Arrays.asList("base.apk", "split_a.apk", "split_b.apk"), entries);
        }
    }

    @Test
    public void aFileChangedAfterHashingIsRefused() throws Exception {
        File base = apk("base.apk", "base-bytes");
        List<BranoLioPart> parts = ApkUploader2.INSTANCE.buildParts(base, Collections.emptyList(), () -> false);
        // Appending one byte after hashing must make packaging refuse with apk_upload_changed.
        try (FileOutputStream out = new FileOutputStream(base, true)) {
            out.write('x');
        }
        assertRefused(R.string.apk_upload_changed,
                () -> ApkUploader2.INSTANCE.packageParts(tmp.newFolder("out"), parts, () -> false));
    }

    @Test
    public void badSplitSetsAndCancellationAreRefused() throws Exception {
        File base = apk("base.apk", "base-bytes");
        File notApk = apk("split.txt", "x");
        File empty = apk("empty.apk", "");
        // A split without the .apk name and the base itself passed as a split are invalid. A
        // zero-length split breaks the size limit, and a cancellation signal that is already true
        // refuses at once.
        assertRefused(R.string.apk_upload_invalid_split,
                () -> ApkUploader2.INSTANCE.buildParts(base, Collections.singletonList(notApk), () -> false));
        assertRefused(R.string.apk_upload_invalid_split,
                () -> ApkUploader2.INSTANCE.buildParts(base, Collections.singletonList(base), () -> false));
        assertRefused(R.string.apk_upload_size_limit,
                () -> ApkUploader2.INSTANCE.buildParts(base, Collections.singletonList(empty), () -> false));
        assertRefused(R.string.apk_upload_cancelled,
                () -> ApkUploader2.INSTANCE.buildParts(base, Collections.emptyList(), () -> true));
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Only a BranoLioException with exactly this message id passes. Other exceptions, and the
     * AssertionError from fail, propagate and fail the test.
     */
    private static void assertRefused(int message, Call call) throws Exception {
        try {
            call.run();
            fail("expected the upload to be refused");
        } catch (BranoLioException e) {
            assertEquals(message, e.getMessageId());
        }
    }

    private static List<String> names(List<BranoLioPart> parts) {
        List<String> names = new ArrayList<>();
        for (BranoLioPart p : parts) {
            names.add(p.getEntryName());
        }
        return names;
    }
}
