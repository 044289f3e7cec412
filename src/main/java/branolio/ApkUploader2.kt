/*
 * Turns an installed base APK and its split APKs into one upload file, plus a fingerprint for that
 * set. buildParts checks the names and paths, sorts the parts with base.apk first, and records
 * each file's size, modification time, SHA-256 and CRC32. splitSetDigest and packageParts then use
 * that list in that order. packageParts reads every file again through copyVerifiedPart and
 * compares the bytes with what buildParts recorded, so a file that changes between the two calls
 * aborts the upload. Every read and write goes through readAll or LimitedOutputStream, which poll
 * the cancellation callback and enforce the shared byte cap.
 */
package branolio

import com.mibelor.dualaid.R
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream
import java.security.DigestOutputStream
import java.security.MessageDigest
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal object ApkUploader2 {

    // Upper limit on the bytes read or written for one upload.
    private const val MAX_UPLOAD_BYTES = 1_073_741_824L

    /**
     * Raised whenever a file's size, timestamp or hash no longer matches what was recorded,
     * including a change that happens while the file is being read.
     */
    private fun throwChanged(): Nothing = throw BranoLioException(
        R.string.apk_upload_changed,
    )

    /**
     * Polled before each buffer read and each counted write, so cancellation takes effect within
     * one chunk rather than at the end of a file.
     */
    private fun throwIfCancelled(cancelled: () -> Boolean) {
        if (cancelled()) throw BranoLioException(R.string.apk_upload_cancelled)
    }

    /**
     * Discards every byte, because splitSetDigest only needs the bytes to pass through its
     * DigestOutputStream and never keeps them.
     */
    private class NullOutputStream : OutputStream() {
        override fun write(value: Int) = Unit

        override fun write(buffer: ByteArray, offset: Int, length: Int) = Unit
    }

    /**
     * Describes the base APK and its splits as archive parts. The base is stored as base.apk,
     * while splits keep their installed file names. Each file is hashed and verified against
     * its size and last-modified time.
     */
    @Throws(IOException::class)
    fun buildParts(
        base: File,
        splits: List<File>,
        cancelled: () -> Boolean,
    ): List<BranoLioPart> {
        // Resolve canonical paths so the same file cannot be listed twice.
        val inputs = buildList(splits.size + 1) {
            add(base.canonicalFile)
            splits.mapTo(this) { it.canonicalFile }
        }
        // Canonical paths catch the same file reached through different paths or links, and any
        // repeat rejects the whole set.
        if (inputs.distinct().size != inputs.size) {
            throw BranoLioException(R.string.apk_upload_invalid_split)
        }
        val rawNames = buildList(splits.size + 1) {
            add("base.apk")
            splits.mapTo(this) { it.name }
        }
        // These names become ZIP entry names, so they must be unique, end in .apk and contain no
        // separators or parent references. A split that is itself named base.apk collides with the
        // base and is rejected here.
        if (rawNames.distinct().size != rawNames.size || rawNames.any {
                !it.endsWith(".apk", ignoreCase = true) || '/' in it || '\\' in it || ".." in it
            }
        ) {
            throw BranoLioException(R.string.apk_upload_invalid_split)
        }
        var totalSize = 0L
        // Files are paired with their names before sorting, so each file stays tied to its own
        // name. The empty-string key puts base.apk ahead of every split, so split_b.apk, base.apk,
        // split_a.apk becomes base.apk, split_a.apk, split_b.apk.
        return inputs.zip(rawNames)
            // base.apk sorts first, the splits follow by name.
            .sortedBy { if (it.second == "base.apk") "" else it.second }
            .map { (file, originalName) ->
                throwIfCancelled(cancelled)
                if (!file.isFile || !file.canRead()) {
                    throw BranoLioException(R.string.apk_upload_no_apk)
                }
                val expectedSize = file.length()
                // The running total spans all parts. A 700,000,000-byte base followed by a
                // 400,000,000-byte split therefore fails on the split, even though each file alone
                // fits. Empty files are rejected as well.
                totalSize += expectedSize
                if (expectedSize <= 0L || totalSize > MAX_UPLOAD_BYTES) {
                    throw BranoLioException(R.string.apk_upload_size_limit)
                }
                // Captured before reading, so a write during the read shows up afterwards as a
                // different timestamp.
                val expectedModified = file.lastModified()
                val digest = MessageDigest.getInstance("SHA-256")
                val checksum = CRC32()
                // One pass feeds both checksums. The CRC32 is needed later because a STORED ZIP
                // entry must declare it before its data is written.
                val actualSize = FileInputStream(file).use { input ->
                    readAll(input, cancelled) { buffer, count ->
                        digest.update(buffer, 0, count)
                        checksum.update(buffer, 0, count)
                    }
                }
                // The number of bytes actually read must equal both the length seen before reading
                // and the length now, and the timestamp must be unchanged.
                if (actualSize != expectedSize || actualSize != file.length() ||
                    expectedModified != file.lastModified()
                ) throwChanged()
                BranoLioPart(
                    file = file,
                    entryName = originalName,
                    size = actualSize,
                    modified = expectedModified,
                    sha256 = digest.digest().toHex(),
                    crc32 = checksum.value,
                )
            }
    }

    @Throws(IOException::class)
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it.toInt() and 0xff) }

    /**
     * Creates a deterministic fingerprint for a complete artifact set. A single part keeps its
     * own digest; multi-split sets use a domain-separated digest over entry names, sizes, and
     * per-part hashes.
     */
    @Throws(IOException::class)
    fun splitSetDigest(parts: List<BranoLioPart>): String {
        // A single part's fingerprint is simply its file hash, which matches the raw .apk that
        // packageParts streams when there is only one part.
        if (parts.size == 1) return parts.single().sha256
        val digest = MessageDigest.getInstance("SHA-256")
        // writeUTF prefixes each string with its length, so names and hashes cannot run together
        // ambiguously. The order of the parts, as sorted by buildParts, also affects the result.
        DataOutputStream(DigestOutputStream(NullOutputStream(), digest)).use { output ->
            output.writeUTF("split-apk-v1")
            parts.forEach { part ->
                output.writeUTF(part.entryName)
                output.writeLong(part.size)
                output.writeUTF(part.sha256)
            }
        }
        return digest.digest().toHex()
    }

    /**
     * Single-file artifacts are streamed directly. Multi-file artifacts are packaged as STORED
     * ZIP entries.
     */
    @Throws(IOException::class)
    fun packageParts(
        dir: File,
        parts: List<BranoLioPart>,
        cancelled: () -> Boolean,
    ): File {
        throwIfCancelled(cancelled)
        if (!dir.exists() && !dir.mkdirs()) {
            throw BranoLioException(R.string.apk_upload_prepare_failed)
        }
        // Each part counts its data, its entry name twice to cover the local and central ZIP
        // headers, and 128 bytes of extra overhead. For example, 1000 bytes named base.apk needs
        // 1000 + 16 + 128 = 1144. A further 1 MiB margin is added below.
        val requiredSpace = parts.sumOf { part ->
            part.size + part.entryName.toByteArray(Charsets.UTF_8).size * 2L + 128L
        }
        if (dir.usableSpace < requiredSpace + 1024L * 1024L) {
            throw BranoLioException(R.string.apk_upload_no_space)
        }
        val extension = if (parts.size > 1) ".zip" else ".apk"
        val output = File.createTempFile("apk_", extension, dir)
        try {
            output.outputStream().use { fileOutput ->
                val limited = LimitedOutputStream(fileOutput, cancelled)
                if (parts.size == 1) {
                    copyVerifiedPart(parts.single(), limited, cancelled)
                } else {
                    ZipOutputStream(limited).use { archive ->
                        parts.forEach { part ->
                            throwIfCancelled(cancelled)
                            // For STORED entries, ZipOutputStream requires the size, compressed
                            // size and CRC up front. The CRC32 recorded by buildParts supplies it
                            // without a second read.
                            archive.putNextEntry(
                                ZipEntry(part.entryName).apply {
                                    method = ZipEntry.STORED
                                    // Keep uploads deterministic and independent from local mtimes.
                                    time = 315_532_800_000L
                                    size = part.size
                                    compressedSize = part.size
                                    crc = part.crc32
                                },
                            )
                            copyVerifiedPart(part, archive, cancelled)
                            archive.closeEntry()
                        }
                    }
                }
            }
            // Re-check once the file is complete; the temporary file is deleted if cancelled.
            throwIfCancelled(cancelled)
            return output
        } catch (error: Exception) {
            // Any failure, including cancellation or a changed file, removes the partial temporary
            // file before the error is rethrown.
            output.delete()
            throw error
        }
    }

    private fun copyVerifiedPart(
        part: BranoLioPart,
        output: OutputStream,
        cancelled: () -> Boolean,
    ) {
        // A quick check before copying. Bytes reach the output before the hash is confirmed, so a
        // mismatch relies on packageParts deleting the output file.
        if (part.size != part.file.length() || part.modified != part.file.lastModified()) {
            throwChanged()
        }
        val digest = MessageDigest.getInstance("SHA-256")
        val actualSize = part.file.inputStream().use { input ->
            readAll(input, cancelled) { buffer, count ->
                digest.update(buffer, 0, count)
                output.write(buffer, 0, count)
            }
        }
        if (actualSize != part.size || actualSize != part.file.length() ||
            part.modified != part.file.lastModified() || digest.digest().toHex() != part.sha256
        ) throwChanged()
    }

    /**
     * Returns the byte count once the end of the stream is reached. The buffer is reused on every
     * pass, so onChunk must consume it before returning. The cap is checked before onChunk, so a
     * chunk that crosses it is never passed on.
     */
    @Throws(IOException::class)
    private fun readAll(
        input: FileInputStream,
        cancelled: () -> Boolean,
        onChunk: (ByteArray, Int) -> Unit,
    ): Long {
        val buffer = ByteArray(128 * 1024)
        var total = 0L
        while (true) {
            throwIfCancelled(cancelled)
            val count = input.read(buffer)
            if (count < 0) return total
            total += count
            if (total > MAX_UPLOAD_BYTES) throw BranoLioException(R.string.apk_upload_size_limit)
            onChunk(buffer, count)
        }
    }

    /**
     * Counts before writing, so the write that would pass the cap throws without reaching the
     * file.
     */
    private class LimitedOutputStream(
        output: FileOutputStream,
        private val cancelled: () -> Boolean,
    ) : FilterOutputStream(output) {
        private var written = 0L

        private fun count(size: Int) {
            throwIfCancelled(cancelled)
            written += size
            if (written > MAX_UPLOAD_BYTES) throw BranoLioException(R.string.apk_upload_size_limit)
        }

        override fun write(value: Int) {
            count(1)
            out.write(value)
        }

        /**
         * Passes the whole range to the underlying stream in one call, instead of
         * FilterOutputStream's default of writing byte by byte through write(Int).
         */
        override fun write(buffer: ByteArray, offset: Int, length: Int) {
            count(length)
            out.write(buffer, offset, length)
        }
    }
}
