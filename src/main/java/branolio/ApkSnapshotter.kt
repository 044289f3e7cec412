/*
 * Finds an installed package's APK files, reads version and signature data from the base archive,
 * and builds a hashed snapshot that later code can copy into the cache. createSnapshot runs
 * locateApkFiles, then getVerifiedPackageInfo, then ApkUploader2.buildParts, and packs the results
 * into BranoLioMetadata. verifyUnchanged compares the current files and package info with a
 * snapshot. copySnapshot calls it both before and after packaging the parts into the cache. Each
 * failure is raised as a BranoLioException that carries a string resource id.
 */
package branolio

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R
import device.info.HarmonyUtil
import pkg.PackageUtil
import java.io.File
import java.security.MessageDigest

/**
 * APK 文件定位 - 查找包体文件、校验签名/版本信息并生成快照。
 */
internal object ApkSnapshotter {
    /**
     * Falls back to the package name when the label is blank or when the lookup throws, for
     * example because the package is not installed.
     */
    fun resolveAppLabel(context: Context, pkg: String): String {
        return try {
            val info = context.packageManager.getApplicationInfo(pkg, 0)
            val label = context.packageManager.getApplicationLabel(info).toString()
            label.ifBlank { pkg }
        } catch (e: Exception) {
            pkg
        }
    }

    /**
     * Parses the archive together with its signatures. An archive that cannot be parsed gives
     * no_apk. A different package name or a version code of zero or below gives changed.
     */
    fun getVerifiedPackageInfo(context: Context, file: File, pkg: String): PackageInfo {
        val info = context.packageManager.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_SIGNATURES)
            ?: throw BranoLioException(R.string.apk_upload_no_apk)
        if (info.packageName != pkg || versionCodeOf(info) <= 0) throw BranoLioException(R.string.apk_upload_changed)
        return info
    }

    /** 定位包体并计算各 APK 的 hash，返回源文件快照。 */
    fun createSnapshot(context: Context, pkg: String, cancelled: () -> Boolean): BranoLioSource {
        // Names containing path separators or ".." are rejected before the name is used to locate
        // files.
        if (pkg.isBlank() || pkg.contains('/') || pkg.contains('\\') || pkg.contains("..")) {
            throw BranoLioException(R.string.apk_upload_no_apk)
        }
        if (HarmonyUtil.isHarmonyApp(context, pkg)) {
            throw BranoLioException(R.string.apk_upload_harmony_unsupported)
        }
        val startedAt = SystemClock.elapsedRealtime()
        val (source, splits) = locateApkFiles(context, pkg)
        UploadLogger.logInfo(pkg, "APK located file=${source.name} readable=${source.canRead()} splitCount=${splits.size}")
        UploadLogger.logInfo(pkg, "APK hash start apkCount=${splits.size + 1}")
        // Version and signature come only from the primary APK, not from the splits.
        val info = getVerifiedPackageInfo(context, source, pkg)
        val apks = ApkUploader2.buildParts(source, splits, cancelled)
        var totalBytes = 0L
        for (apk in apks) {
            totalBytes += apk.size
        }
        // Arguments are positional. A null versionName is stored as "", which matches the way
        // verifyUnchanged compares it, and the split-set digest fills the sha256 field.
        val meta = BranoLioMetadata(
            pkg,
            versionCodeOf(info),
            info.versionName ?: "",
            signatureMd5(info),
            ApkUploader2.splitSetDigest(apks),
            totalBytes,
            resolveAppLabel(context, pkg),
            apks.size
        )
        val snapshot = BranoLioSource(source, meta, apks)
        // Checks again after hashing, so files replaced while the hash ran are reported as
        // changed.
        verifyUnchanged(context, snapshot)
        UploadLogger.logInfo(
            pkg,
            "APK hash complete apkCount=${apks.size} bytes=${meta.size} fingerprint=${meta.sha256.take(12)} elapsedMs=${SystemClock.elapsedRealtime() - startedAt}"
        )
        return snapshot
    }

    /**
     * The path comes from the app's source dir, then the local save path, and otherwise gives
     * no_apk. A directory path means base.apk inside it is the primary file. Registered split dirs
     * are used when there are any. If there are none, the directory of a file named base.apk is
     * scanned for other .apk files. For example, /d/base.apk beside split_a.apk gives the splits
     * [split_a.apk]. An unreadable directory gives no_apk. Splits are sorted by name so their
     * order stays stable.
     */
    fun locateApkFiles(context: Context, pkg: String): Pair<File, List<File>> {
        val info = PackageUtil.getApplicationInfo(context, pkg)
            ?: throw BranoLioException(R.string.apk_upload_no_apk)
        val path = GameUtil.getSourceDir(info)?.takeIf { it.isNotBlank() }
            ?: GameUtil.getInstance().getLocalSavePath(pkg)
        ?: throw BranoLioException(R.string.apk_upload_no_apk)
        val source = File(path).canonicalFile
        val primary = if (source.isDirectory) File(source, "base.apk").canonicalFile else source
        val splits = info.splitSourceDirs.orEmpty().map { File(it).canonicalFile }.ifEmpty {
            val parent = if (source.isDirectory) source else primary.takeIf { it.name == "base.apk" }?.parentFile
            val from = parent ?: return@ifEmpty emptyList()
            from.listFiles()
                ?.filter { it.name.endsWith(".apk", true) && it.canonicalFile != primary }
                ?.map { it.canonicalFile }
                ?: throw BranoLioException(R.string.apk_upload_no_apk)
        }.sortedWith(compareBy<File> { it.name })
        return primary to splits
    }

    /**
     * Returns the MD5 of the first signer's bytes as lowercase hex, or "" when there is no
     * signature. The "and 0xff" turns byte -1 into "ff" instead of a negative value.
     */
    fun signatureMd5(info: PackageInfo): String {
        val signature = info.signatures?.firstOrNull()?.toByteArray() ?: return ""
        return MessageDigest.getInstance("MD5").digest(signature).joinToString("") {
            String.format("%02x", it.toInt() and 0xff)
        }
    }

    /** 将快照复制到缓存目录，复制前后都校验源文件未变动。 */
    fun copySnapshot(context: Context, source: BranoLioSource, cancelled: () -> Boolean): BranoLioSource {
        val startedAt = SystemClock.elapsedRealtime()
        // Fails before any cache space is used if the installed files have already changed.
        verifyUnchanged(context, source)
        UploadLogger.logInfo(
            source.metadata.packageName,
            "snapshot start apkCount=${source.parts.size} bytes=${source.metadata.size} format=${if (source.parts.size > 1) "zip" else "apk"}"
        )
        val dir = File(context.cacheDir, "user_apk_upload")
        UploadLogger.logInfo(source.metadata.packageName, "snapshot space freeBytes=${context.cacheDir.usableSpace}")
        // More than one part is packaged as a zip; a single part stays a plain apk.
        val copy = ApkUploader2.packageParts(dir, source.parts, cancelled)
        try {
            verifyUnchanged(context, source)
            if (cancelled()) {
                throw BranoLioException(R.string.apk_upload_cancelled)
            }
            UploadLogger.logInfo(
                source.metadata.packageName,
                "snapshot verified bytes=${copy.length()} elapsedMs=${SystemClock.elapsedRealtime() - startedAt}"
            )
            // The returned source points at the copy and takes the copy's length as its size, but
            // it keeps the original parts for later checks.
            return BranoLioSource(copy, source.metadata.copy(size = copy.length()), source.parts)
        } catch (e: Exception) {
            // Any failure after packaging removes the partial or stale copy before the exception
            // is passed on.
            copy.delete()
            throw e
        }
    }

    /** 源文件集合、大小、修改时间或版本/签名与快照不一致时抛出 apk_upload_changed。 */
    fun verifyUnchanged(context: Context, snapshot: BranoLioSource) {
        // Relocates the files from scratch, so a reinstall that moved or added splits fails the
        // set comparison. Using sets means file order does not matter.
        val (source, splits) = locateApkFiles(context, snapshot.metadata.packageName)
        val expected = snapshot.parts.map { it.file }.toSet()
        if (source == snapshot.file && (listOf(source) + splits).toSet() == expected) {
            // Each part must still be a readable file with the size and modification time recorded
            // when it was hashed.
            val modified = snapshot.parts.any {
                !(it.file.isFile && it.file.canRead() && it.size == it.file.length() &&
                    it.modified == it.file.lastModified())
            }
            if (!modified) {
                // This can also throw no_apk if the base archive no longer parses.
                val info = getVerifiedPackageInfo(context, source, snapshot.metadata.packageName)
                if (versionCodeOf(info) == snapshot.metadata.versionCode &&
                    (info.versionName ?: "") == snapshot.metadata.versionName &&
                    signatureMd5(info) == snapshot.metadata.signatureMd5
                ) {
                    return
                }
                throw BranoLioException(R.string.apk_upload_changed)
            }
        }
        throw BranoLioException(R.string.apk_upload_changed)
    }

    /**
     * From API 28 on, longVersionCode also includes the major version. Older devices widen the int
     * versionCode.
     */
    @Suppress("DEPRECATION")
    private fun PackageInfo.versionCodeCompat(): Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else versionCode.toLong()

    fun versionCodeOf(info: PackageInfo): Long = info.versionCodeCompat()
}
