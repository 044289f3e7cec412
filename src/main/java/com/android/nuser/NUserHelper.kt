/*
 * Gets a server-assigned user id and channel attribution for the app, and keeps them in memory, in
 * SharedPreferences and in the analytics common parameters. After init registers the object as an
 * AppLog data observer, each device id from onIdLoaded or onRemoteIdGet goes to checkNuserId. That
 * method stores the id in pendingDid and launches checkLaunch on the main dispatcher. checkLaunch
 * fetches the user on the IO dispatcher and arms a retry helper when nothing usable comes back;
 * otherwise it writes the preset params, starts AppLog, clears the first-launch flag and notifies
 * the listener. Getters read lazily: the in-memory field first, then stored values, then the ids
 * DualaidApkInfoUser reports, treating zero or negative as unset.
 */
package com.android.nuser

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.android.network.NUserApi
import com.android.network.RetryOnActiveHelper
import com.android.date.DateUtil
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.example.bytedancebi.BiManager
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.GUB
import com.mibelor.dualaid.CommonInfoManager
import com.mibelor.dualaid.params.ExtraParamUtil
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.util.RetrofitUtil
import com.galtenor.kxqp.util.ThreadUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

object NUserHelper : IDataObserver {

    /**
     * setNuserIdValue fires onNuserIdChanged only when no id was stored before. checkLaunch fires
     * onNuserReady after a successful fetch, once setPresetParams has already stored the id.
     */
    interface NUserListener {
        /**
         * 首次获取到 NUserID 时回调。
         */
        fun onNuserIdChanged(nuserId: String)

        /**
         * NUserID 就绪时回调。
         */
        fun onNuserReady()
    }

    private const val TAG = "NUserHelper"

    // 是否正在检查
    private var checking = false

    /**
     * Empty means not known yet; loadNuserId fills it from the "nuser_id" preference on demand.
     */
    private var nuserId = ""
    /**
     * Channel fields use 0 as unset; the getters fall back to stored or reported values while a
     * field is <= 0.
     */
    private var nuserIdChannel = 0
    private var nuserIdSubChannel = 0
    private var nuserCreateDate = ""

    // 主渠道
    private var cachedMainChannel = 0
    // 子渠道
    private var cachedSubChannel = 0
    // 当前主渠道
    private var lastMainChannel = 0
    // 当前子渠道
    private var lastSubChannel = 0
    // 最新激活时间
    private var lastActivationDate = ""
    // 首次主渠道
    private var firstChannel = 0
    // 首次子渠道
    private var firstSubChannel = 0

    private var reserved = ""
    /**
     * Set once by init and never cleared, so the data observer is registered only once per
     * process.
     */
    private var initialized = false

    private var application: Application? = null
    /**
     * The last non-blank device id given to checkNuserId; it is sent in the query and read again
     * by the retry callback.
     */
    private var pendingDid: String? = null

    private var retryHelper: RetryOnActiveHelper? = null
    private var listener: NUserListener? = null

    @JvmStatic
    fun init(app: Application) {
        Log.d(TAG, "init: $initialized, $app")
        // A second call is ignored entirely, including its Application argument.
        if (initialized) return
        application = app
        AppLog.addDataObserver(this)
        initialized = true
    }

    private fun getTimeZoneHours(): Int {
        // rawOffset is in milliseconds and ignores daylight saving; integer division truncates
        // toward zero and the result is clamped to -12..12. Example: +5:30 gives 19800000 /
        // 3600000 = 5, and -3:30 gives -3.
        return max(-12, min(12, TimeZone.getDefault().rawOffset / 3600000))
    }

    private fun checkNuserId(did: String?) {
        LogUtil.d(TAG, "check: ${Thread.currentThread()} - $did")
        // Blank ids are dropped, and so are calls made while a check runs. checkLaunch tests the
        // flag again because the launched coroutine starts later on the main thread.
        if (did.isNullOrBlank() || checking) {
            return
        }
        pendingDid = did
        GlobalScope.launch(Dispatchers.Main) {
            checkLaunch()
        }
    }

    private fun getSharedPrefs(context: Context): SharedPreferences {
        // Every id, channel and flag this object writes goes into the "sp_channels" file; the
        // application context is preferred when present.
        return (context.applicationContext ?: context).getSharedPreferences("sp_channels", Context.MODE_PRIVATE)
    }

    /**
     * Takes a Unix time in seconds and returns the milliseconds left until midnight of that local
     * date, capped at three hours, plus up to 30 s of random jitter. Example: 22:00 gives 2 h plus
     * jitter, and 10:00 gives 14 h, capped to 3 h plus jitter. Zero, a parse failure, a null date
     * or a non-positive delay return exactly three hours with no jitter.
     */
    private fun generateDelayTime(second: Int): Long {
        Log.d(TAG, "generateDelayTime: second = $second")
        val randomDelay = 3 * 60 * 60 * 1000L
        if (second == 0) {
            return randomDelay
        }
        val milliseconds = second * 1000L
        try {
            val currentDateTime = DateUtil.formatDate(milliseconds)
            /*获取当前日期 24:00:00 的时间戳*/
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .parse("$currentDateTime 24:00:00")
            val timeStamp = date?.time ?: 0L
            val calculateDelay = timeStamp - milliseconds
            Log.d(TAG, "generateDelayTime: delay = $calculateDelay")
            if (calculateDelay > 0) {
                return min(calculateDelay, randomDelay) + Random.nextLong(30000)
            }
        } catch (ignored: Exception) {
        }
        return randomDelay
    }

    private suspend fun fetchUser(context: Context): NUser? = withContext(Dispatchers.IO) {
        val prefs = getSharedPrefs(context)
        // Defaults to true and stays true until checkLaunch records a successful fetch, so every
        // query before then reports a first launch (1).
        val isFirstLaunch = prefs.getBoolean("key_first_launch", true)
        val installTime = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        val timeZone = getTimeZoneHours()
        val nowTime = System.currentTimeMillis()
        val oaid = DualaidApkInfoUser.getOAID(context)
        val userAgent = PhoneInfoUser.getUserAgent(context)
        Log.d(TAG, "fetchUser: isFirstLaunch=$isFirstLaunch" +
                " , installTime=$installTime" +
                " , did=$pendingDid" +
                " , threadName=${Thread.currentThread().name}, oaid=$oaid, ua=$userAgent")

        val responseCall = ResponseCall<ResponseData<NUser>>(context)
        Log.d(TAG, "fetchUser: apply context = $context, threadName = ${Thread.currentThread().name}")
        // queryUser takes its arguments by position; reordering them sends values under the wrong
        // fields.
        val call = RetrofitUtil.create(NUserApi::class.java)
            .queryUser(
                pendingDid,
                if (isFirstLaunch) 1 else 0,
                installTime,
                nowTime,
                oaid,
                userAgent,
                "",
                GUB.getUqID(context),
                GUB.getUqIDCreateTime(context),
                timeZone,
                1,
                ExtraParamUtil.getExtraParam(context)
            )
        responseCall.execute(call)
        // Returns null when ResponseCall yields no result or the response carries no data;
        // checkLaunch treats both as a failure.
        return@withContext responseCall.result()?.data
    }

    /**
     * Builds the analytics common-parameter map from the fetched user and hands it to BiManager.
     * When init has run, it then pushes the same values through the setters, which persist them.
     * Channel strings that are not integers are skipped by toIntOrNull, and the user is returned
     * unchanged.
     */
    private suspend fun setPresetParams(user: NUser): NUser = withContext(Dispatchers.IO) {
        val nukaParams = HashMap<String, Any?>()
        nukaParams["nuser_id"] = user.nuserId
        nukaParams["nuserid_is_new"] = user.isNew
        nukaParams["nuserid_activation_date"] = user.activationDate
        nukaParams["regVer_ad"] = user.regVerAd
        nukaParams["nuserid_channel"] = user.channel
        nukaParams["nuserid_sub_channel"] = user.subChannel
        nukaParams["nuserid_ad_sub_channel"] = user.adSubChannel
        nukaParams["last_channel"] = user.lastChannel
        nukaParams["last_sub_channel"] = user.lastSubChannel
        nukaParams["last_activation_time"] = user.lastActivationTime
        LogUtil.d(TAG, "setPublicPresetParam: adInfo = ${user.adInfo}")
        // adInfo entries are added after the fixed keys, so an entry with the same key replaces
        // them; entries with null values are skipped.
        user.adInfo?.forEach {
            LogUtil.d(TAG, "setPublicPresetParam: ${it.key} ==> ${it.value}")
            if (it.value != null) {
                nukaParams[it.key] = it.value!!
            }
        }
        // 以最新渠道作为激活渠道
        nukaParams["da_activation_channel"] = user.lastChannel
        // These da_ keys are written after the adInfo loop, so they always win over adInfo entries
        // with the same names.
        nukaParams["da_activation_sub_channel"] = user.lastSubChannel
        nukaParams["da_last_activation_date"] = user.lastActivationTime

        if (LogUtil.DEBUG) {
            Log.d(TAG, "setPublicPresetParam: $nukaParams")
        }
        BiManager.putCommonParams(nukaParams)

        LogUtil.d(TAG, "setPublicPresetParam: app = $application, id=${user.nuserId}")
        // With a null application (init not called), only the BI parameters are updated and
        // nothing is persisted.
        application?.apply {
            val id = user.nuserId
            if (id != null) {
                setNuserIdValue(this, id)
                // The CommonInfoManager write is queued through ThreadUtil instead of running on
                // this IO thread.
                ThreadUtil.post { postNuserId(this, id) }
            }
            // setNuserIdChannel has no zero check, so a channel string of "0" is stored as 0.
            // setMainChannel below ignores 0.
            user.channel?.toIntOrNull()?.let {
                setNuserIdChannel(this, it)
                ThreadUtil.post { postNuserIdChannel(this, it) }
            }
            user.subChannel?.toIntOrNull()?.let {
                setNuserIdSubChannel(this, it)
                ThreadUtil.post { postNuserIdSubChannel(this, it) }
            }
            user.activationDate?.let {
                setNuserCreateDate(this, it)
            }
            user.lastChannel?.toIntOrNull()?.let {
                setMainChannel(this, it)
            }
            user.lastSubChannel?.toIntOrNull()?.let {
                setSubChannel(this, it)
            }
            user.lastActivationTime?.let {
                setActivationDate(this, it)
            }
            user.firstChannel?.toIntOrNull()?.let {
                setFirstChannel(this, it)
            }
            user.firstSubChannel?.toIntOrNull()?.let {
                setFirstSubChannel(this, it)
            }

        }
        return@withContext user
    }

    private suspend fun activateRetryHelper(application: Application) {
        // Creates the helper once and reuses it. Its callback goes back through checkNuserId with
        // the stored pendingDid, so the blank and checking guards apply to retries.
        if (this.retryHelper == null) {
            val retryHelper = RetryOnActiveHelper(application) { checkNuserId(getPendingDid()) }
            this.retryHelper = retryHelper
        }
        this.retryHelper?.start()
    }

    private suspend fun retryOnActive() {
        // Stops retrying after a successful fetch; does nothing if no failure ever created the
        // helper.
        this.retryHelper?.stop()
    }

    private suspend fun checkLaunch() {
        Log.d(TAG, "check: launch ${Thread.currentThread().name}")
        // checking is set before the suspend call to fetchUser, so a second id event that arrives
        // during the request returns here.
        if (isChecking()) {
            return
        }
        // Without init there is no context to fetch with, so the check ends before the flag is
        // set.
        val app = application ?: return
        setChecking(true)
        val user: NUser? = fetchUser(app)
        LogUtil.d(TAG, "check result: $user")
        if (user == null || user.nuserId.isNullOrBlank()) {
            activateRetryHelper(app)
            // The flag is cleared on failure so the retry helper or a later id event can run the
            // check again.
            setChecking(false)
            // 获取失败时，如果是非首次启动
            val isNotFirstLaunch = !getSharedPrefs(app).getBoolean("key_first_launch", true)
            if (isNotFirstLaunch) {
                // 这时候调用AppLog.start()
                ThreadUtil.execute { AppLog.start() }
            }
            // Reports yes or no for whether this failure happened on a non-first launch, which is
            // the case where cached values are used.
            BiReport.create().putKey("da_use_cache", if (isNotFirstLaunch) "是" else "否").apply("use_nuser_cache")
            return
        }
        retryOnActive()
        // 处理预设值部分参数，NuserId，渠道，时间等
        setPresetParams(user)

        if (user.subChannel.isNullOrBlank()) { // 子渠道异常
            BiReport.create().apply("error_nuser")
        }

        val status = user
        // AppLog is started after every success. On failure it is started only when this is not
        // the first launch.
        ThreadUtil.execute { AppLog.start() }

        val prefs = getSharedPrefs(app)
        // Marks the first launch as done, so later queries send 0. The system device id is stored
        // only when non-blank.
        prefs.edit().also { editor ->
            editor.putBoolean("key_first_launch", false).apply()
            if (!status.sysDeviceId.isNullOrBlank()) {
                editor.putString("key_sys_device_id", status.sysDeviceId).apply()
            }
        }

        getListener()?.onNuserReady()

        setNuserId(status.nuserId)
        setPresetParams(status)
    }

    private fun postNuserId(application: Application, nuserId: String) {
        // Each post/put pair writes one value into CommonInfoManager on a ThreadUtil worker;
        // nothing is written when getInstance returns null.
        ThreadUtil.execute { putNuserId(application, nuserId) }
    }

    private fun putNuserId(application: Application, nuserId: String) {
        CommonInfoManager.getInstance(application)?.putExtra_common_info("nuser_id", nuserId)
    }

    private fun postNuserIdChannel(application: Application, nuserIdChannel: Int) {
        ThreadUtil.execute { putNuserIdChannel(application, nuserIdChannel) }
    }

    private fun putNuserIdChannel(application: Application, nuserIdChannel: Int) {
        CommonInfoManager.getInstance(application)?.putExtra_common_info("nuserid_channel", nuserIdChannel)
    }

    private fun postNuserIdSubChannel(application: Application, nuserSubIdChannel: Int) {
        ThreadUtil.execute { putNuserIdSubChannel(application, nuserSubIdChannel) }
    }

    private fun putNuserIdSubChannel(application: Application, nuserSubIdChannel: Int) {
        CommonInfoManager.getInstance(application)?.putExtra_common_info("nuserid_sub_channel", nuserSubIdChannel)
    }

    private fun getSpKxqpChannal(context: Context): SharedPreferences {
        // A second preferences file whose key names are read exactly as spelled; changing them
        // would lose stored values.
        return (context.applicationContext ?: context).getSharedPreferences("kxqpChannal", Context.MODE_PRIVATE)
    }

    private fun readMainChannelPref(context: Context): Int {
        return getSpKxqpChannal(context).getInt("mainChannalId", 0)
    }

    private fun readSubChannelPref(context: Context): Int {
        return getSpKxqpChannal(context).getInt("subChannalId", 0)
    }

    /**
     * Unlike saveSubChannel, it also passes the main channel to DualaidApkInfoUser.setMainChId.
     */
    private fun saveMainChannel(context: Context, channel: Int) {
        getSpKxqpChannal(context).edit().putInt("mainChannalId", channel).apply()
        DualaidApkInfoUser.setMainChId(context, channel)
    }

    private fun saveSubChannel(context: Context, channel: Int) {
        getSpKxqpChannal(context).edit().putInt("subChannalId", channel).apply()
    }

    /**
     * This object only reads "sp_config", as the source of first-channel values.
     */
    private fun getSpSpConfig(context: Context): SharedPreferences {
        return (context.applicationContext ?: context).getSharedPreferences("sp_config", Context.MODE_PRIVATE)
    }

    private fun readFirstChannelConfig(context: Context): Int {
        return getSpSpConfig(context).getInt("sp_key_from_server_first_main_channel", 0)
    }

    private fun readFirstSubChannelConfig(context: Context): Int {
        return getSpSpConfig(context).getInt("sp_key_from_server_first_sub_channel", 0)
    }

    fun setChecking(checking: Boolean) {
        this.checking = checking
    }

    fun getApplication(): Application? {
        return application
    }

    fun getNuserId(): String {
        return nuserId
    }

    fun setNuserId(id: String) {
        this.nuserId = id
    }

    fun getPendingDid(): String? {
        return pendingDid
    }

    fun isChecking(): Boolean {
        return checking
    }

    fun getListener(): NUserListener? {
        return listener
    }

    fun setListener(listener: NUserListener?) {
        this.listener = listener
    }

    @JvmStatic
    fun getMainChannel(context: Context): Int {
        // A result of 0 or less is not cached, so DualaidApkInfoUser is asked again on every call
        // until it reports a positive id.
        if (cachedMainChannel <= 0) {
            cachedMainChannel = DualaidApkInfoUser.getMainChId(context)
        }
        return cachedMainChannel
    }

    @JvmStatic
    fun getSubChannel(context: Context): Int {
        if (cachedSubChannel <= 0) {
            cachedSubChannel = DualaidApkInfoUser.getSubChId(context)
        }
        return cachedSubChannel
    }

    @JvmStatic
    fun setMainChannel(context: Context, channel: Int) {
        // Zero and unchanged values are ignored. Otherwise the channel is written to
        // "sp_channels", to "kxqpChannal" and DualaidApkInfoUser, and to infoMaps under "mainch"
        // when that map is a HashMap.
        if (lastMainChannel != channel && channel != 0) {
            this.lastMainChannel = channel
            val prefs = getSharedPrefs(context)
            prefs.edit().apply {
                putInt("last_channel", channel).apply()
            }
            saveMainChannel(context, channel)
            (DualaidApkInfoUser.infoMaps as? HashMap<String, String>)?.put("mainch", "$channel")
        }
    }

    @JvmStatic
    fun getMainChannelId(context: Context): Int {
        if (this.lastMainChannel <= 0) {
            val store = getSharedPrefs(context).getInt("last_channel", 0)
            if (store > 0) {
                this.lastMainChannel = store
            }
            if (lastMainChannel <= 0) {
                val configStore = readMainChannelPref(context)
                if (configStore > 0) {
                    this.lastMainChannel = configStore
                }
            }
        }
        val channelId = if (lastMainChannel > 0) this.lastMainChannel else getMainChannel(context)
        if (this.lastMainChannel <= 0) {
            saveMainChannel(context, channelId)
        }
        return channelId
    }

    @JvmStatic
    fun setSubChannel(context: Context, channel: Int) {
        if (lastSubChannel != channel && channel != 0) {
            lastSubChannel = channel
            val prefs = getSharedPrefs(context)
            prefs.edit().apply {
                putInt("last_sub_channel", channel).apply()
            }
            saveSubChannel(context, channel)
            (DualaidApkInfoUser.infoMaps as? HashMap<String, String>)?.put("subch", "$channel")
        }
    }

    @JvmStatic
    fun getSubChannelId(context: Context): Int {
        if (this.lastSubChannel <= 0) {
            val store = getSharedPrefs(context).getInt("last_sub_channel", 0)
            if (store > 0) {
                this.lastSubChannel = store
            }
            if (lastSubChannel <= 0) {
                val configStore = readSubChannelPref(context)
                if (configStore > 0) {
                    this.lastSubChannel = configStore
                }
            }
        }
        val subChannelId = if (lastSubChannel > 0) lastSubChannel else getSubChannel(context)
        if (this.lastSubChannel <= 0) {
            saveSubChannel(context, subChannelId)
        }
        return subChannelId
    }

    @JvmStatic
    fun setActivationDate(context: Context, date: String) {
        // Blank dates and dates equal to the in-memory value are skipped. The field starts empty
        // in each process, so the first call after a restart always writes.
        if (lastActivationDate != date && date.isNotBlank()) {
            this.lastActivationDate = date
            val prefs = getSharedPrefs(context)
            prefs.edit().apply {
                putString("last_activation_time", date).apply()
            }
        }
    }

    @JvmStatic
    fun setNuserIdValue(context: Context, id: String) {
        if (nuserId == id) {
            return
        }
        val firstGetNuserId = loadNuserId(context).isEmpty()
        this.nuserId = id
        getSharedPrefs(context).edit().apply {
            putString("nuser_id", id).apply()
        }
        LogUtil.d(TAG, "setNUserId: firstGetNuserId=$firstGetNuserId")
        if (firstGetNuserId) {
            getListener()?.onNuserIdChanged(id)
        }
    }

    @JvmStatic
    fun loadNuserId(context: Context): String {
        // Storage is read only while the field is blank, and a blank stored value leaves it empty.
        if (nuserId.isBlank()) {
            getSharedPrefs(context).getString("nuser_id", null)?.apply {
                if (isNotBlank()) nuserId = this
            }
        }
        return nuserId
    }

    @JvmStatic
    fun setNuserIdChannel(context: Context, channel: Int) {
        // Only an unchanged value is skipped; zero and negative channels are stored.
        if (nuserIdChannel == channel) {
            return
        }
        this.nuserIdChannel = channel
        getSharedPrefs(context).edit().apply {
            putInt("nuserid_channel", channel).apply()
        }
    }

    @JvmStatic
    fun getNuserIdChannel(context: Context): Int {
        if (this.nuserIdChannel <= 0) {
            val store = getSharedPrefs(context).getInt("nuserid_channel", 0)
            if (store > 0) {
                this.nuserIdChannel = store
            }
        }
        // Falls back to getMainChannel (the reported channel), not getMainChannelId. The fallback
        // is not cached in nuserIdChannel.
        return if(nuserIdChannel > 0) nuserIdChannel else getMainChannel(context)
    }

    @JvmStatic
    fun setNuserIdSubChannel(context: Context, subChannel: Int) {
        if (nuserIdSubChannel == subChannel) {
            return
        }
        this.nuserIdSubChannel = subChannel
        getSharedPrefs(context).edit().apply {
            putInt("nuserid_sub_channel", subChannel).apply()
        }
    }

    @JvmStatic
    fun getNuserIdSubChannel(context: Context): Int {
        if (this.nuserIdSubChannel <= 0) {
            val store = getSharedPrefs(context).getInt("nuserid_sub_channel", 0)
            if (store > 0) {
                this.nuserIdSubChannel = store
            }
        }
        // Falls back to getSubChannel without caching, like getNuserIdChannel.
        return if(nuserIdSubChannel > 0) nuserIdSubChannel else getSubChannel(context)
    }

    @JvmStatic
    fun setNuserCreateDate(context: Context, date: String) {
        // Only an unchanged date is skipped; a blank date is still stored.
        if (nuserCreateDate == date) {
            return
        }
        this.nuserCreateDate = date
        getSharedPrefs(context).edit().apply {
            putString("nuserid_activation_date", date).apply()
        }
    }

    @JvmStatic
    fun setFirstChannel(context: Context, firstChannel: Int) {
        // Zero and unchanged values are ignored, so a stored first channel is never reset to 0
        // through this setter.
        if (this.firstChannel != firstChannel && firstChannel != 0) {
            this.firstChannel = firstChannel
            val prefs = getSharedPrefs(context)
            prefs.edit().apply { putInt("first_channel", firstChannel).apply() }
        }
    }

    @JvmStatic
    fun getFirstChannel(context: Context): Int {
        // Lookup order: memory, then "first_channel" in "sp_channels", then the "sp_config" value;
        // 0 when none is positive.
        if (this.firstChannel <= 0) {
            val store = getSharedPrefs(context).getInt("first_channel", 0)
            if (store > 0) {
                this.firstChannel = store
            }
            if (this.firstChannel <= 0) {
                val configStore = readFirstChannelConfig(context)
                if (configStore > 0) {
                    this.firstChannel = configStore
                }
            }
        }
        return if (this.firstChannel > 0) this.firstChannel else 0
    }

    @JvmStatic
    fun setFirstSubChannel(context: Context, firstSubChannel: Int) {
        // Same zero and duplicate rules as setFirstChannel, stored under "first_sub_channel".
        if (this.firstSubChannel != firstSubChannel && firstSubChannel != 0) {
            this.firstSubChannel = firstSubChannel
            val prefs = getSharedPrefs(context)
            prefs.edit().apply { putInt("first_sub_channel", firstSubChannel).apply() }
        }
    }

    @JvmStatic
    fun getFirstSubChannel(context: Context): Int {
        // Same fallback order as getFirstChannel, using the sub-channel keys; the result is never
        // negative.
        if (this.firstSubChannel <= 0) {
            val store = getSharedPrefs(context).getInt("first_sub_channel", 0)
            if (store > 0) {
                this.firstSubChannel = store
            }
            if (this.firstSubChannel <= 0) {
                val configStore = readFirstSubChannelConfig(context)
                if (configStore > 0) {
                    this.firstSubChannel = configStore
                }
            }
        }
        return if (this.firstSubChannel > 0) this.firstSubChannel else 0
    }

    override fun onIdLoaded(did: String, iid: String, ssid: String) {
        // AppLog callback; checkNuserId moves the work onto the main dispatcher, so the calling
        // thread does not matter.
        LogUtil.d(TAG, "onIdLoaded: $did, $iid, $ssid")
        checkNuserId(did)
    }

    override fun onRemoteIdGet(
        changed: Boolean,
        oldDid: String?,
        newDid: String,
        oldIid: String,
        newIid: String,
        oldSsid: String,
        newSsid: String,
    ) {
        LogUtil.d(TAG, "onRemoteIdGet: $changed, $oldDid, $newDid, $oldIid, $newIid, $oldSsid, $newSsid")
        // Runs the check with the new device id whether or not changed is true; the other ids are
        // only logged.
        checkNuserId(newDid)
    }

    /**
     * The remaining observer callbacks do nothing.
     */
    override fun onRemoteConfigGet(changed: Boolean, config: JSONObject?) {}
    override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject) {}
    override fun onAbVidsChange(vids: String, extVids: String) {}
}
