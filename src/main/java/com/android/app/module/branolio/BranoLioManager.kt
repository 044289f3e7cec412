/*
 * Runs per-package APK upload tasks. startInspect snapshots the installed APK and asks the server
 * for an upload ticket. startUpload then copies that snapshot and sends it with the ticket, and
 * cancel flags whichever run is active. The manager's own background steps, including upload
 * completion handling, are queued on one single-thread executor, so they run one at a time for all
 * packages. Each package has one UploadTask whose busy flag admits one run at a time and whose
 * state reaches observers through LiveData. An upload proceeds only after an inspection has left
 * the task in READY with a stored authorization.
 */
package com.android.app.module.branolio

import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import branolio.ApkSnapshotter
import branolio.BranoLioException
import branolio.BranoLioMetadata
import branolio.BranoLioRecord
import branolio.BranoLioSource
import branolio.BranoLioState
import branolio.ApkUploader
import branolio.UploadLogger
import branolio.UploadPhase
import branolio.UploadTicket
import com.mibelor.dualaid.R
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Instances are built only through getOrCreate, which keeps one process-wide manager bound to the
 * application context.
 */
internal class BranoLioManager private constructor(context: Context) {

    private val appContext = context.applicationContext
    /**
     * A single named worker thread, so a completion posted by the uploader waits behind any
     * inspection already queued or running.
     */
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "UserBranoLio")
    }
    /**
     * Tasks are keyed by package name, this map is only touched through taskFor inside
     * synchronized(this), and entries are never removed.
     */
    private val tasks = HashMap<String, UploadTask>()

    /**
     * Per-package state shared between caller threads, the executor and uploader callbacks.
     */
    private class UploadTask(
        val pkg: String
    ) {
        val liveState = MutableLiveData<BranoLioState>()
        // startInspect and startUpload claim busy with compareAndSet, and whichever path ends the
        // run releases it, so a second start for the same package is ignored rather than queued.
        val busy = AtomicBoolean(false)
        // Cleared when each run starts and set by cancel; the snapshotter, the uploader, the
        // progress callback and throwIfCancelled all read it.
        val cancelRequested = AtomicBoolean(false)

        @Volatile var state: BranoLioState? = null
        // The result of the last inspection; startInspect clears it first and startUpload requires
        // it.
        @Volatile var inspection: BranoLioSource? = null

        // 服务端授权凭证及其对应的 sha256。
        var authorization: Pair<String, UploadTicket>? = null
        // The last SUCCESS state and its elapsedRealtime timestamp, which startInspect uses to
        // reuse a result for 30 minutes.
        var previousState: BranoLioState? = null
        var finishedAt = 0L

        // 日志只按 10% 分段记录进度。
        private var progressBucket = -1

        // Logs every phase change, and while UPLOADING logs only the first progress value in each
        // 10% bucket: progress 3, 7, 12 logs 3 and 12, since 3/10 and 7/10 both give bucket 0. A
        // phase change resets the bucket, so the first UPLOADING value after it is logged.
        fun updateState(value: BranoLioState) {
            if (state?.phase != value.phase) {
                progressBucket = -1
                UploadLogger.logInfo(pkg, "state ${state?.phase} -> ${value.phase}")
            }
            if (value.phase == UploadPhase.UPLOADING) {
                val bucket = value.progress / 10
                if (bucket != progressBucket) {
                    progressBucket = bucket
                    UploadLogger.logInfo(pkg, "upload progress=${value.progress}%")
                }
            }
            // state is set directly because postValue may merge rapid updates before the main
            // thread delivers them, while state keeps the latest value for readers on any thread.
            state = value
            // 状态可能从后台线程发布，因此使用 postValue。
            liveState.postValue(value)
        }
    }

    init {
        // Snapshot files left over from earlier runs are deleted on the worker thread, queued
        // ahead of any inspection or upload.
        executor.execute { cleanStaleApkFiles() }
    }

    private fun cleanStaleApkFiles() {
        // Only regular files named apk_* with an apk or zip extension are removed; a missing
        // directory gives null and nothing happens.
        File(appContext.cacheDir, "user_apk_upload").listFiles()
            ?.filter { it.isFile && it.name.startsWith("apk_") && it.extension in setOf("apk", "zip") }
            ?.forEach { it.delete() }
    }

    /**
     * Turns a pending cancel into a BranoLioException, so the surrounding catch reports it through
     * fail as cancelled.
     */
    private fun UploadTask.throwIfCancelled() {
        if (cancelRequested.get()) {
            throw BranoLioException(R.string.apk_upload_cancelled)
        }
    }

    /**
     * Publishes ERROR with the exception's own messageId when it is a BranoLioException and the
     * caller's fallback otherwise, keeping the inspected metadata in the error state.
     */
    private fun fail(task: UploadTask, e: Exception, fallback: Int = R.string.apk_upload_failed) {
        val ex = e as? BranoLioException
        val code = ex?.messageId ?: fallback
        // 日志只记录是否有服务端消息，不记录消息内容。
        UploadLogger.logError(
            task.pkg,
            "failed phase=${task.state?.phase} reason=${appContext.getString(code)} " +
                "hasServerMessage=${!ex?.serverMessage.isNullOrBlank()}",
            e
        )
        task.updateState(
            BranoLioState(
                UploadPhase.ERROR,
                task.inspection?.metadata,
                errorId = code,
                serverMessage = ex?.serverMessage
            )
        )
    }

    /**
     * Ends a run as EXISTS or SUCCESS and drops the ticket so it cannot be reused. Only SUCCESS is
     * remembered with a timestamp for the 30-minute shortcut in startInspect. objectKey is null
     * for EXISTS.
     */
    private fun finish(task: UploadTask, metadata: BranoLioMetadata, objectKey: String?, phase: UploadPhase) {
        task.authorization = null
        val record = BranoLioRecord(
            sha256 = metadata.sha256,
            filename = objectKey,
            uploadedAt = System.currentTimeMillis(),
            alreadyExists = phase == UploadPhase.EXISTS
        )
        UploadLogger.logInfo(
            metadata.packageName,
            "finish phase=$phase hasObjectKey=${objectKey != null}"
        )
        val state = BranoLioState(phase, metadata, record = record)
        if (phase == UploadPhase.SUCCESS) {
            task.previousState = state
            task.finishedAt = SystemClock.elapsedRealtime()
        }
        task.updateState(state)
    }

    /**
     * Creates the task on first use, so callers can subscribe before any inspection, and returns
     * the same LiveData on every call for that package.
     */
    fun observe(pkg: String): LiveData<BranoLioState> = synchronized(this) {
        taskFor(pkg).liveState
    }

    /**
     * Claims busy and publishes CHECKING on the caller's thread, then takes the snapshot and does
     * the server check on the executor; if busy is already held, the call only logs.
     */
    fun startInspect(pkg: String) {
        val task = synchronized(this) { taskFor(pkg) }
        if (!task.busy.compareAndSet(false, true)) {
            UploadLogger.logInfo(pkg, "inspect skipped: task busy, phase=${task.state?.phase}")
            return
        }
        UploadLogger.logInfo(pkg, "inspect start")
        task.cancelRequested.set(false)
        task.updateState(BranoLioState(UploadPhase.CHECKING))
        executor.execute {
            val startedAt = SystemClock.elapsedRealtime()
            try {
                // Earlier results are cleared first, so a failed inspection cannot leave an old
                // source or ticket for startUpload to use.
                task.inspection = null
                task.authorization = null
                // The lambda lets the snapshotter stop early once cancel is requested.
                val source = ApkSnapshotter.createSnapshot(appContext, pkg) {
                    task.cancelRequested.get()
                }
                task.throwIfCancelled()
                task.inspection = source
                UploadLogger.logInfo(
                    pkg,
                    "inspect complete ver=${source.metadata.versionCode} " +
                        "apkCount=${source.metadata.apkCount} bytes=${source.metadata.size} " +
                        "fingerprint=${source.metadata.sha256.take(12)} " +
                        "elapsedMs=${SystemClock.elapsedRealtime() - startedAt}"
                )
                val previous = task.previousState
                val age = SystemClock.elapsedRealtime() - task.finishedAt
                val previousMetadata = previous?.metadata
                // age in 0 until 30 * 60_000L covers 0 to 1,799,999 ms. Package, versionCode and
                // sha256 must all match the remembered success.
                if (
                    previous != null && age in 0 until 30 * 60_000L &&
                    previousMetadata != null &&
                    previousMetadata.packageName == source.metadata.packageName &&
                    previousMetadata.versionCode == source.metadata.versionCode &&
                    previousMetadata.sha256 == source.metadata.sha256
                ) {
                    // 30 分钟内同一 APK 刚上传成功时直接复用结果，跳过服务端检查。
                    UploadLogger.logInfo(pkg, "recent upload success hit ageMs=$age; skip server check")
                    // The stored SUCCESS state is republished as it is, and authorization stays
                    // null, so startUpload ignores this package until a later inspection reaches
                    // READY.
                    task.updateState(previous)
                    return@execute
                }
                // A miss discards the remembered success, so later inspections go to the server.
                task.previousState = null
                val auth = ApkUploader.authorize(source.metadata)
                task.throwIfCancelled()
                // NoAuth ends the run as EXISTS. A ticket is stored paired with the fingerprint it
                // was issued for, and the task waits in READY for startUpload.
                when (auth) {
                    UploadAuth.NoAuth -> {
                        finish(task, source.metadata, null, UploadPhase.EXISTS)
                    }
                    is UploadAuth.TicketAuth -> {
                        task.authorization = source.metadata.sha256 to auth.ticket
                        task.updateState(BranoLioState(UploadPhase.READY, source.metadata))
                    }
                }
            } catch (e: Exception) {
                // Without its own messageId, an error before the snapshot was stored counts as a
                // prepare failure and one after it counts as a network failure.
                fail(
                    task,
                    e,
                    if (task.inspection != null) R.string.apk_upload_network_failed
                    else R.string.apk_upload_prepare_failed
                )
            } finally {
                // Released on every path, including the early return after a recent success.
                task.busy.set(false)
            }
        }
    }

    /**
     * Runs only with an inspected source, phase READY and a free busy flag; otherwise it only
     * logs.
     */
    fun startUpload(pkg: String) {
        val task = synchronized(this) { taskFor(pkg) }
        val source = task.inspection ?: run {
            UploadLogger.logInfo(pkg, "start ignored: no inspected APK")
            return
        }
        if (task.state?.phase != UploadPhase.READY || !task.busy.compareAndSet(false, true)) {
            UploadLogger.logInfo(pkg, "start ignored: phase=${task.state?.phase} busy=${task.busy.get()}")
            return
        }
        UploadLogger.logInfo(pkg, "upload confirmed ver=${source.metadata.versionCode} bytes=${source.metadata.size}")
        task.cancelRequested.set(false)
        task.updateState(BranoLioState(UploadPhase.PREPARING, source.metadata))
        executor.execute {
            // copied is tracked so the catch can delete the temporary file if a later step throws.
            var copied: File? = null
            try {
                val snapshot = ApkSnapshotter.copySnapshot(appContext, source) {
                    task.cancelRequested.get()
                }
                copied = snapshot.file
                task.throwIfCancelled()
                // The ticket is reused only if the copied file's sha256 equals the fingerprint
                // stored with it, so a changed APK fails as an invalid response.
                val authorization = task.authorization?.takeIf {
                    it.first == snapshot.metadata.sha256
                } ?: throw BranoLioException(R.string.apk_upload_invalid_response)
                val ticket = authorization.second
                UploadLogger.logInfo(
                    pkg,
                    "authorization reuse=true source=inspect; no additional grant request"
                )
                task.throwIfCancelled()
                task.updateState(BranoLioState(UploadPhase.UPLOADING, snapshot.metadata))
                // Once upload returns normally, deleting the snapshot and releasing busy are left
                // to the completion callback below.
                ApkUploader.upload(
                    snapshot.file,
                    ticket,
                    task.cancelRequested,
                    pkg,
                    progress = { value ->
                        if (!task.cancelRequested.get()) {
                            // Progress that arrives after a cancel request is dropped, so it does
                            // not overwrite CANCELLING.
                            task.updateState(
                                BranoLioState(UploadPhase.UPLOADING, snapshot.metadata, progress = value)
                            )
                        }
                    }
                ) { success ->
                    // 上传完成回调统一转到单线程 executor 处理。
                    UploadLogger.logInfo(
                        pkg,
                        "upload completion success=$success " +
                            "cancelRequested=${task.cancelRequested.get()}"
                    )
                    // The completion is re-posted so finish or fail run in order with other work
                    // on the executor, whatever thread the uploader calls back on.
                    executor.execute {
                        try {
                            when {
                                // A successful result wins even if cancel was requested meanwhile;
                                // only a failed result is reported as cancelled when the flag is
                                // set.
                                success -> finish(task, snapshot.metadata, ticket.filename, UploadPhase.SUCCESS)
                                // 已请求取消时按取消处理。
                                task.cancelRequested.get() -> fail(
                                    task,
                                    BranoLioException(R.string.apk_upload_cancelled)
                                )
                                else -> fail(task, BranoLioException(R.string.apk_upload_failed))
                            }
                        } finally {
                            // 处理完成后删除临时文件并释放忙碌标记。
                            snapshot.file.delete()
                            // busy is released last, so a new run can start only after the result
                            // state has been published.
                            task.busy.set(false)
                        }
                    }
                }
            } catch (e: Exception) {
                // For exceptions thrown before or by the upload call, the copy (if one was made)
                // is deleted and busy is released here.
                copied?.delete()
                fail(task, e, R.string.apk_upload_failed)
                task.busy.set(false)
            }
        }
    }

    /**
     * Acts only while an inspection or upload holds busy. CANCELLING stays shown until the running
     * step reports cancelled, another error or a result.
     */
    fun cancel(pkg: String) {
        val task = synchronized(this) { taskFor(pkg) }
        UploadLogger.logInfo(pkg, "cancel requested busy=${task.busy.get()} phase=${task.state?.phase}")
        if (!task.busy.get()) return
        task.cancelRequested.set(true)
        task.updateState(
            BranoLioState(UploadPhase.CANCELLING, task.inspection?.metadata)
        )
    }

    /**
     * Callers must hold the manager's lock, as every caller here does, because tasks is a plain
     * HashMap.
     */
    private fun taskFor(pkg: String): UploadTask = tasks.getOrPut(pkg) {
        UploadTask(pkg)
    }

    companion object {
        @Volatile private var instance: BranoLioManager? = null

        /**
         * Double-checked creation: the volatile read avoids locking once the instance is set, and
         * the check inside the lock stops two racing callers from building two managers.
         */
        fun getOrCreate(context: Context): BranoLioManager =
            instance ?: synchronized(this) {
                instance ?: BranoLioManager(context).also { instance = it }
            }
    }
}
