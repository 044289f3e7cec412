/*
 * Resolves a user identifier from a server and keeps it in the uuid_cache_file preferences,
 * together with a locally generated aid and a bit mask of fields to resync. requestUuid is the
 * entry point. It fills the aid, then returns a cached identifier at once while a pooled
 * background thread pushes flagged fields, or makes a blocking call when nothing is cached.
 * saveResponseFlags turns server statuses into the mask: 0b1 for the dialog id, 0b10 for user info
 * and A/B test, and 0b100 for the aid. computeUpdateFlags reads the mask back, so only flagged,
 * non-blank fields trigger an update call.
 */
package com.mibelor.dualaid.uuid

import android.content.Context
import android.os.Process
import android.text.TextUtils
import android.util.Log
import app.uuid.UuidApi
import com.mibelor.dualaid.uuid.http.ApiClient
import com.mibelor.dualaid.uuid.http.request.UUIDRequest
import com.mibelor.dualaid.uuid.interfaces.IUUIDRequestBuilder
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.random.Random
import model.UUIDResponseData
import model.UUIDResult
import userinfo.request.UserInfoRequest

class UUIDHelper {
    companion object Companion {
        /**
         * Serialises background syncs across pool threads; it is separate from the companion
         * monitor that requestUuid and getUUID2 lock.
         */
        private val lock = ReentrantLock()

        /**
         * 先读取缓存，checkUUID 是否需要更新，需要就更新否则直接返回
         * 没有缓存则请求服务端获取uuid
         * @param context [Context]
         * @return uuid: String
         */
        @JvmStatic
        @Synchronized
        fun getUUID2(context: Context, builder: IUUIDRequestBuilder): UUIDResult {
           // Both functions are @Synchronized on the companion and that monitor is reentrant, so
           // this nested call does not block itself.
           return requestUuid(context, builder)
        }

        @JvmStatic
        fun fillAidKey(context: Context, request: UUIDRequest) {
            val prefs = context.getSharedPreferences("uuid_cache_file", Context.MODE_PRIVATE)
            val aid = prefs.getString("uuid_cache_aid_key", "") ?: ""
            // An aid counts as missing when it is blank or made only of zeros; for example, "0000"
            // is empty once the zeros are removed. A missing aid is replaced by the cached one, or
            // by a newly generated one.
            if (request.getAndId().trim().isEmpty() || request.getAndId().trim().replace("0", "").isEmpty()) {
                if (!TextUtils.isEmpty(aid)) {
                    request.setAndId(aid)
                } else {
                    // The generated aid is the current millisecond time, plus a random suffix when
                    // the time is shorter than 16 digits. A 13-digit time gives l = 3 and appends
                    // Random.nextInt(30), a value from 0 to 29.
                    var currentTime = System.currentTimeMillis().toString()
                    val l = 16 - currentTime.length
                    if (l > 0) {
                        //长度不足16位时追加一个随机数
                        currentTime += Random.nextInt(l * 10)
                    }
                    // Stored so that later calls reuse this aid instead of generating another.
                    prefs.edit().putString("uuid_cache_aid_key", currentTime).apply()
                    request.setAndId(currentTime)
                }
            }
        }

        /**
         * 通过读取缓存判断是否更新
         * flag 按位记录需要更新的字段，默认 0b111
         * @param context [Context]
         * @return [Int]
         */
        @JvmStatic
        private fun getFlag(context: Context): Int {
            val prefs = context.getSharedPreferences("uuid_cache_file", Context.MODE_PRIVATE)
            // With no stored mask, the default 0b111 makes all three fields eligible for the first
            // background sync.
            val flag = prefs.getInt("uuid_cache_flag", 0b111)
            Log.d(
                "UUID",
                "UUID/getFlag, flag=【$flag】,thread = 【${Thread.currentThread().name}|${Thread.currentThread().id}】"
            )
            return flag
        }

        /**
         * 根据server的response计算flag并缓存，目前响应三种数据
         * @param context [Context]
         * @param data [UUIDResponseData]
         */
        @JvmStatic
        fun saveResponseFlags(context: Context, data: UUIDResponseData, serverAid: String) {
            val prefs = context.getSharedPreferences("uuid_cache_file", Context.MODE_PRIVATE)
            val aid = prefs.getString("uuid_cache_aid_key", "") ?: ""
            // A status of 0 sets the matching bit, and the result replaces the stored mask rather
            // than merging with it. For example, dialog status 0, user info status 1, aid status 1
            // and a serverAid equal to the cached aid give 0b101.
            var flag = 0
            val needDialogId = data.getDialogIdStatus() == 0
            val updateUserInfo = data.getUserInfoStatus() == 0
            val updateAid = data.getAidStatus()  == 0
            if (needDialogId) {
                flag = 0b1
            }
            if (updateUserInfo) {
                flag = flag or 0b10
            }
            //aid 需要更新，或服务端 aid 与本地 aid 一致时，标记 aid 位
            if (updateAid || TextUtils.equals(serverAid, aid)) {
                flag = flag or 0b100
            }
            saveFlag(context, flag)
        }

        /**
         * 根据缓存的flag和请求参数计算需要更新的字段
         * @param context [Context]
         * @param request [UUIDRequest]
         */
        @JvmStatic
        fun computeUpdateFlags(context: Context, request: UUIDRequest): Int {
            // A bit survives only if it is set in the cached mask and the request's matching field
            // is non-blank. For example, a cached 0b111 with an empty dialog id, a set A/B test
            // and a set aid gives 0b110; a result of 0 means nothing to send.
            var cacheFlag = getFlag(context)
            var flag = 0
            //dialog id
            if ((cacheFlag and 0b1) == 0b1 && request.getDialogId().trim().isNotEmpty()) {
                flag = flag or 0b1
            }
            //abtest
            if ((cacheFlag and 0b10) == 0b10 && request.getAbTest().trim().isNotEmpty()) {
                flag = flag or 0b10
            }
            //aid
            if ((cacheFlag and 0b100) == 0b100 && request.getAndId().trim().isNotEmpty()) {
                flag = flag or 0b100
            }
            return flag
        }

        /**
         * 缓存flag
         * @param context [Context]
         * @param flag [Int]
         */
        @JvmStatic
        fun saveFlag(context: Context, flag: Int) {
            val prefs = context.getSharedPreferences("uuid_cache_file", Context.MODE_PRIVATE)
            // apply() updates the in-memory preferences at once and writes to disk later, so an
            // immediate getFlag sees the new mask.
            prefs.edit().putInt("uuid_cache_flag", flag).apply()
            Log.d(
                "UUID",
                "UUID/saveFlag, flag=【$flag】,thread = 【${Thread.currentThread().name}|${Thread.currentThread().id}】"
            )

        }

        /**
         * 缓存uuid
         * @param context [Context]
         * @param uuid String
         */
        @JvmStatic
        private fun saveUuid(context: Context, uuid: String) {
            // Empty identifiers are never written, so an earlier cached value stays in place.
            if (!TextUtils.isEmpty(uuid)) {
                Log.d(
                    "UUID",
                    "UUID/getUUID,saveUUid=【$uuid】 to cache,thread = 【${Thread.currentThread().name}|${Thread.currentThread().id}】"
                )
                context.getSharedPreferences("uuid_cache_file", Context.MODE_PRIVATE)
                    .edit()
                    .putString("uuid_cache_key", uuid).apply()
            }
        }

        @JvmStatic
        fun getCachedUuid(context: Context): String {
            val prefs = context.getSharedPreferences("uuid_cache_file", Context.MODE_PRIVATE)
            // Returns an empty string when nothing is cached, and requestUuid takes that as the
            // cue for a blocking request.
            val uuid = prefs.getString("uuid_cache_key", "") ?: ""
            Log.d(
                "UUID",
                "UUID/getUUID,read uuid=【$uuid】 from cache,thread = 【${Thread.currentThread().name}|${Thread.currentThread().id}】"
            )
            return uuid
        }

        /**
         * 核心线程数为0，空闲线程1秒后回收
         */
        private var executor: ThreadPoolExecutor? = null

        /**
         * Lazily creates a pool with no core threads and no practical maximum. Because the fair
         * SynchronousQueue holds no tasks, each submission goes to an idle thread or a new one,
         * idle threads end after one second, and rejected tasks are dropped silently.
         */
        private fun getOrCreateExecutor(): ThreadPoolExecutor? {
            if (executor == null) {
                synchronized(UUIDHelper::class.java) {
                    if (executor == null) {
                        executor = ThreadPoolExecutor(
                            0,
                            Int.MAX_VALUE,
                            1L,
                            TimeUnit.SECONDS,
                            SynchronousQueue(true),
                            { runnable -> newIoThread(runnable) },
                            ThreadPoolExecutor.DiscardPolicy()
                        )
                    }
                }
            }
            return executor
        }

        /**
         * 处理请求
         * 1. 如果client已经有了缓存的uuid，则在线程池中发出请求，进行校验更新数据
         * 2. 如果client 没有缓存的uuid，则等待请求返回数据
         * @param context [Context]
         * @param builderIml [IUUIDRequestBuilder]
         */
        @JvmStatic
        @Synchronized
        fun requestUuid(context: Context, builderIml: IUUIDRequestBuilder): UUIDResult {
            val uuidInCache = getCachedUuid(context)
            // The request is built and its aid filled before branching, so the background sync and
            // the blocking call use the same aid; a missing base URL gets the default gateway.
            val request = builderIml.build(UUIDRequest.Builder())
            fillAidKey(context, request)
            if (TextUtils.isEmpty(request.baseUrl)) {
                request.baseUrl = "https://api.appvendor.example/gw/user/"
            }

            // With a cached identifier, the caller gets it immediately and never waits for the
            // server check running on the pool.
            if (!TextUtils.isEmpty(uuidInCache)) {
                //2. uuid不为空，将请求放在线程池中，检查是否有更新,检查是否需要更新数据
                getOrCreateExecutor()?.execute { syncUuidInBackground(context, request, uuidInCache) }
                return UUIDResult(uuidInCache)
            } else if (TextUtils.isEmpty(request.getAndId()) && TextUtils.isEmpty(request.getAbTest()) && TextUtils.isEmpty(request.getDialogId())) {
                return UUIDResult("")
            } else {
                //1. uuid 为空，发请求等待返回结果
                try {
                    // execute() blocks the calling thread while this function holds the
                    // companion's lock, so other requestUuid and getUUID2 callers wait until it
                    // returns.
                    val httpResponse =
                        ApiClient.factory.create(UuidApi::class.java, request.baseUrl)
                            .getUserIdByProduct(request)
                            .execute()
                    Log.d(
                        "UUID",
                        "UUID/getUUID(),request = 【$request】,httpResponse = 【$httpResponse】,serverResponse = 【${httpResponse.body()}】,thread = 【${Thread.currentThread().name}|${Thread.currentThread().id}】"
                    )
                    // Success needs an HTTP success status, a body and a business code of 1; any
                    // other outcome caches nothing and falls through to the empty result.
                    if (httpResponse.isSuccessful && httpResponse.body() != null && httpResponse.body()!!.getCode() == 1) {
                        //是否是成功的，以及能否从中拿到uuid
                        var uuidResult = httpResponse.body()?.getData()
                        return if (uuidResult != null && !TextUtils.isEmpty(uuidResult.getUuid())) {
                            // Caching the identifier sends the next call down the cached branch,
                            // where the mask saved next decides what its background sync sends.
                            saveUuid(context, uuidResult.getUuid())
                            saveResponseFlags(context, uuidResult, request.getAndId())
                            uuidResult
                        } else {
                            //返回data是空的时候,那么就不保留
                            UUIDResult("")
                        }
                    }
                } catch (e: Exception) {
                    // Any exception, including an I/O failure, ends in an empty result instead of
                    // propagating to the caller.
                    e.printStackTrace()
                }
                return UUIDResult("")
            }
        }

        /*
        * 线程工厂方法，创建后台优先级的IO线程
        * */
        private fun newIoThread(runnable: Runnable): Thread {
            return object : Thread("IOThreadPool") {
                override fun run() {
                    // The priority call affects the calling thread, so it has to run inside run()
                    // on the new thread itself.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                    try {
                        runnable.run()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("UUID", "ThreadPool/IOThreadPool run:$e")
                        throw RuntimeException(e)
                    }
                }
            }
        }

        private fun syncUuidInBackground(
            context: Context,
            request: UUIDRequest,
            uuidInCache: String,
        ) {
            // Waits up to 5 s for a running sync and skips this one if the lock stays busy. The
            // early return sits before the try, so unlock runs only after a successful acquire.
            var acquired = lock.tryLock(5, TimeUnit.SECONDS)
            if (!acquired) {
                return
            }
            try {
                // A result of 0 sends nothing and leaves the stored mask unchanged.
                val flag = computeUpdateFlags(context, request)
                Log.d(
                    "UUID",
                    "UUID/getUUID,final need update field = 【$flag】,uuidCache = 【$uuidInCache】,thread = 【${Thread.currentThread().name}|${Thread.currentThread().id}】"
                )
                //直接更新需要更新信息
                if (flag != 0) {
                    // The update carries the request's parameters under the cached identifier as
                    // user id.
                    val userInfo = UserInfoRequest(request.getParams())
                    userInfo.setUserId(uuidInCache)
                    val userInfoResponse =
                        ApiClient.factory.create(UuidApi::class.java, request.baseUrl)
                            .updateInfoByUserId(
                                userInfo
                            ).execute()
                    Log.d("UUID", "updateParams/onResponse: $userInfoResponse,body=${userInfoResponse.body()}")
                    val updateResponse = userInfoResponse.body()?.getData()
                    if (updateResponse != null) {
                        // The mask is rebuilt from the update response, so a field with a non-zero
                        // status drops out of later syncs while one with status 0 stays flagged.
                        saveResponseFlags(context, updateResponse, request.getAndId())
                    }
                }
            } catch (ignore: Exception) {
            } finally {
                // Update errors are swallowed above, and the lock is released on every path once
                // it has been acquired.
                lock.unlock()
            }
        }

    }
}
