/*
 * Shows a dialog that follows one package's upload through a shared BranoLioManager and sends the
 * user's actions back to it. onCreate subscribes to the manager's state for the package named in
 * the "pkg" argument and starts an inspection. Each state goes to onStatusChanged, which stores it
 * and calls updateUi to redraw texts, buttons and progress for the current phase. Button clicks
 * call the manager to upload, inspect again or cancel, or close the dialog, so the dialog never
 * sets the phase itself. From onStart to onStop a connectivity receiver redraws the READY screen,
 * and dismissing leaves the manager's work running.
 */
package com.android.app.module.branolio

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.text.format.Formatter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import branolio.BranoLioState
import branolio.UploadLogger
import branolio.UploadPhase
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R
import kotlin.math.min

class BranoLioDialogFragment : DialogFragment() {
    /**
     * Assigned in onCreate, which runs before onCreateDialog, onStart and any click handler that
     * uses it.
     */
    private lateinit var uploadManager: BranoLioManager
    /**
     * Set in onCreateDialog and cleared in onDestroyView; while null, updateUi returns at once, so
     * states arriving without views are only stored.
     */
    private var views: BranoLioViews? = null
    /**
     * Latest state from the manager; stays null until the first one arrives, and updateUi draws
     * null as the checking screen.
     */
    private var status: BranoLioState? = null
    /**
     * Non-null only while registered, so onStop unregisters at most once and a repeated
     * registration is skipped.
     */
    private var connectivityReceiver: BroadcastReceiver? = null

    /**
     * Falls back to an empty string when the arguments or "pkg" are missing; every manager call
     * and log line uses this value as its key.
     */
    private val packageName: String
        get() = arguments?.getString("pkg").orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UploadLogger.logInfo(packageName, "UI dialog created restored=${savedInstanceState != null}")
        uploadManager = BranoLioManager.getOrCreate(requireContext())
        // The fragment is passed as the lifecycle owner, so onStatusChanged is tied to this
        // fragment's lifecycle.
        uploadManager.observe(packageName).observe(this, ::onStatusChanged)
        // Runs on every creation, including a restored one, so the shown state is refreshed after
        // recreation.
        uploadManager.startInspect(packageName)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.BranoLioDialogTheme)
        val root = LayoutInflater.from(dialog.context).inflate(R.layout.dialog_apk_upload, null)
        val viewBundle = BranoLioViews(root).also { views = it }
        dialog.setContentView(root)

        // When no icon is found, the layout's default image and its padding stay; padding is
        // cleared only for a real icon.
        val icon = GameUtil.getAppIcon(dialog.context, packageName)
        if (icon != null) {
            viewBundle.appIcon.setPadding(0, 0, 0, 0)
            viewBundle.appIcon.setImageDrawable(icon)
        } else UploadLogger.logInfo(packageName, "UI app icon unavailable; using default")

        viewBundle.primaryButton.setOnClickListener(::onPrimaryClick)
        viewBundle.secondaryButton.setOnClickListener(::onDismissClick)
        viewBundle.stopButton.setOnClickListener(::onStopClick)
        // Draws any state that arrived before the views existed, because the earlier
        // onStatusChanged calls could not draw it.
        updateUi()
        return dialog
    }

    override fun onDestroyView() {
        // Drops the view bundle so that later state updates do nothing instead of touching views
        // that are gone.
        views = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Only logs; no cancel is sent, so the manager's upload goes on after the dialog closes.
        UploadLogger.logInfo(packageName, "UI dialog dismissed; active upload continues")
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            val targetDp = 380
            // Width is 380dp capped at screen width minus 40dp: a 360dp screen gives 320dp, which
            // is 640 px at density 2.0, while a 600dp screen gets 380dp; coerceAtLeast(1) keeps
            // the width positive.
            val availableDp = (resources.configuration.screenWidthDp - 40).coerceAtLeast(1)
            val dialogDp = min(targetDp, availableDp)
            val width = (dialogDp * resources.displayMetrics.density).toInt()
            setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.45f)
        }
        // Paired with the unregister in onStop, so broadcasts are handled only while the dialog is
        // started.
        registerConnectivityReceiver()
        // Redraws on each start, since the network may have changed while the dialog was stopped.
        updateUi()
    }

    override fun onStop() {
        // Is null when registration threw, in which case there is nothing to unregister.
        connectivityReceiver?.let { requireContext().unregisterReceiver(it) }
        connectivityReceiver = null
        super.onStop()
    }

    private fun onStatusChanged(value: BranoLioState) {
        status = value
        updateUi()
    }

    /**
     * Picks the action from the stored phase: READY uploads, ERROR inspects again, SUCCESS or
     * EXISTS closes, and a null phase or any other phase does nothing.
     */
    private fun onPrimaryClick(@Suppress("UNUSED_PARAMETER") view: View) {
        val current = status
        UploadLogger.logInfo(packageName, "UI primary click phase=${current?.phase}")
        when (current?.phase) {
            UploadPhase.READY -> uploadManager.startUpload(packageName)
            UploadPhase.ERROR -> uploadManager.startInspect(packageName)
            UploadPhase.SUCCESS, UploadPhase.EXISTS -> dismiss()
            else -> Unit
        }
    }

    private fun onDismissClick(@Suppress("UNUSED_PARAMETER") view: View) {
        dismiss()
    }

    private fun onStopClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Only asks the manager to cancel; the dialog changes when the manager publishes the next
        // state.
        uploadManager.cancel(packageName)
    }

    private fun registerConnectivityReceiver() {
        // Returns early if a receiver is already held, so there is never more than one.
        if (connectivityReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only the READY message depends on the network, so broadcasts in other phases are
                // ignored.
                if (status?.phase == UploadPhase.READY) updateUi()
            }
        }
        // A SecurityException leaves connectivityReceiver null, and the dialog keeps working
        // without live network updates.
        try {
            requireContext().registerReceiver(
                receiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
            )
            connectivityReceiver = receiver
        } catch (_: SecurityException) {
            UploadLogger.logInfo(packageName, "UI connectivity observation unavailable")
        }
    }

    // True when the active network is cellular and not Wi-Fi.
    private fun isNetworkReady(): Boolean = try {
        // A missing service, missing capabilities or a SecurityException all give false; on API
        // 23+ a network with both cellular and Wi-Fi transports also gives false.
        val manager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE)
            as? ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork)
            capabilities != null &&
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        } else {
            // Before API 23, the legacy network info must be connected and of TYPE_MOBILE.
            val network = manager?.activeNetworkInfo
            network != null &&
                network.isConnected &&
                network.type == ConnectivityManager.TYPE_MOBILE
        }
    } catch (_: SecurityException) {
        false
    }

    /**
     * Resets every widget that changes with the phase to a default, then the phase branch
     * overrides only what differs, so no earlier phase's setting is left behind.
     */
    private fun updateUi() {
        val views = this.views ?: return
        val current = status
        val meta = current?.metadata

        // Uses the metadata name, then the "name" argument, then the package name, and skips blank
        // values at each step.
        views.appName.text = meta?.appName?.takeIf { it.isNotBlank() }
            ?: arguments?.getString("name")?.takeIf { it.isNotBlank() }
            ?: packageName
        views.packageName.text = packageName
        // Hidden first and shown only when metadata exists, so the version, size and format rows
        // are cleared once metadata goes away.
        views.metadata.visibility = View.GONE
        if (meta != null) {
            views.metadata.visibility = View.VISIBLE
            views.version.text = getString(
                R.string.apk_upload_version_label,
                meta.versionName.ifBlank { "—" },
                meta.versionCode,
            )
            views.size.text = getString(
                R.string.apk_upload_size_label,
                Formatter.formatFileSize(requireContext(), meta.size),
            )
            // An apkCount above 1 shows the split format with its count; 0 or 1 shows the single
            // format.
            views.format.text = if (meta.apkCount > 1) {
                getString(R.string.apk_upload_split_format, meta.apkCount)
            } else getString(R.string.apk_upload_single_format)
        }

        views.primaryButton.visibility = View.GONE
        views.secondaryButton.visibility = View.VISIBLE
        views.secondaryButton.setText(R.string.apk_upload_close)
        views.stopButton.visibility = View.GONE
        views.linkPanel.visibility = View.GONE
        views.progressBar.visibility = View.GONE
        // Determinate only while UPLOADING, the one phase whose progress value is written to the
        // bar.
        views.progressBar.isIndeterminate = current?.phase != UploadPhase.UPLOADING
        views.status.setTextColor(ContextCompat.getColor(requireContext(), R.color.apk_upload_text))
        // Turned off during UPLOADING so screen readers do not announce each percent change;
        // polite in every other phase.
        views.status.accessibilityLiveRegion = if (current?.phase == UploadPhase.UPLOADING) {
            View.ACCESSIBILITY_LIVE_REGION_NONE
        } else {
            View.ACCESSIBILITY_LIVE_REGION_POLITE
        }

        when (current?.phase) {
            // A missing state is treated the same as CHECKING.
            null, UploadPhase.CHECKING -> {
                views.status.setText(R.string.apk_upload_checking)
                views.message.setText(R.string.apk_upload_checking_hint)
                views.progressBar.visibility = View.VISIBLE
            }
            UploadPhase.READY -> {
                views.status.setText(R.string.apk_upload_ready_title)
                views.message.text = buildString {
                    // For example, cellular data with apkCount 3 gives both hints separated by a
                    // blank line, while Wi-Fi with one APK leaves the message empty and it is
                    // hidden later.
                    if (isNetworkReady()) append(getString(R.string.apk_upload_ready_hint))
                    // Missing metadata counts as a single APK.
                    if ((meta?.apkCount ?: 1) > 1) {
                        if (isNotEmpty()) append("\n\n")
                        append(getString(R.string.apk_upload_split_hint))
                    }
                }
                views.primaryButton.visibility = View.VISIBLE
                views.primaryButton.setText(R.string.apk_upload_start)
                views.secondaryButton.setText(R.string.apk_upload_not_now)
            }
            UploadPhase.PREPARING,
            UploadPhase.AUTHORIZING,
            UploadPhase.CANCELLING,
            UploadPhase.UPLOADING -> {
                views.progressBar.visibility = View.VISIBLE
                val isCancelling = current.phase == UploadPhase.CANCELLING
                // Once cancelling, Stop is hidden and the secondary button keeps its Close label.
                views.stopButton.visibility = if (isCancelling) View.GONE else View.VISIBLE
                if (!isCancelling) views.secondaryButton.setText(R.string.apk_upload_continue_background)
                // Progress is clamped to 0..100, so 130 shows as 100 and -5 shows as 0.
                views.status.text = when (current.phase) {
                    UploadPhase.PREPARING -> getString(R.string.apk_upload_preparing)
                    UploadPhase.AUTHORIZING -> getString(R.string.apk_upload_authorizing)
                    UploadPhase.CANCELLING -> getString(R.string.apk_upload_cancelling)
                    else -> getString(
                        R.string.apk_upload_uploading_title,
                        current.progress.coerceIn(0, 100)
                    )
                }
                // UPLOADING has no phase hint, so its message is only the background hint;
                // CANCELLING gets only its own hint.
                views.message.text = buildString {
                    val hint = when (current.phase) {
                        UploadPhase.PREPARING ->
                            if ((meta?.apkCount ?: 1) > 1) {
                                R.string.apk_upload_packaging_hint
                            } else R.string.apk_upload_preparing_hint
                        UploadPhase.AUTHORIZING -> R.string.apk_upload_authorizing_hint
                        UploadPhase.CANCELLING -> R.string.apk_upload_cancelling_hint
                        else -> null
                    }
                    if (hint != null) append(getString(hint))
                    if (!isCancelling) {
                        if (isNotEmpty()) append("\n\n")
                        append(getString(R.string.apk_upload_background_hint))
                    }
                }
                // The bar's value is set only here, matching the determinate mode chosen above.
                if (current.phase == UploadPhase.UPLOADING) {
                    views.progressBar.progress = current.progress.coerceIn(0, 100)
                }
            }
            UploadPhase.SUCCESS, UploadPhase.EXISTS -> {
                views.status.setText(
                    if (current.phase == UploadPhase.EXISTS) R.string.apk_upload_exists_title
                    else R.string.apk_upload_uploaded_title
                )
                // Both SUCCESS and EXISTS use the success color.
                views.status.setTextColor(ContextCompat.getColor(requireContext(), R.color.apk_upload_success_color))
                views.message.setText(
                    if (current.phase == UploadPhase.EXISTS) R.string.apk_upload_exists_hint
                    else R.string.apk_upload_uploaded_hint
                )
                // Done closes the dialog through onPrimaryClick, and the secondary button is
                // hidden, so Done is the only action.
                views.primaryButton.visibility = View.VISIBLE
                views.primaryButton.setText(R.string.apk_upload_done)
                views.secondaryButton.visibility = View.GONE
            }
            UploadPhase.ERROR -> {
                // errorId is a string resource id; 0 means none and falls back to the generic
                // failure text.
                val errorRes = current.errorId
                views.status.setText(
                    if (errorRes == R.string.apk_upload_cancelled) {
                        R.string.apk_upload_stopped_title
                    } else R.string.apk_upload_error_title
                )
                if (errorRes != R.string.apk_upload_cancelled) {
                    views.status.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.apk_upload_error_color)
                    )
                }
                views.message.text = buildString {
                    append(getString(if (errorRes == 0) R.string.apk_upload_failed else errorRes))
                    val server = current.serverMessage
                    // Non-blank server text is appended after a blank line, below the local error
                    // text.
                    if (!server.isNullOrBlank()) {
                        append("\n\n")
                        append(server)
                    }
                }
                views.primaryButton.visibility = View.VISIBLE
                // Retry goes through onPrimaryClick, which starts a new inspection rather than an
                // upload.
                views.primaryButton.setText(R.string.apk_upload_retry)
            }
        }
        // Any phase whose message came out blank hides the message view.
        views.message.visibility = if (!views.message.text.isNullOrBlank()) View.VISIBLE else View.GONE
        (views.secondaryButton.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // The gap is applied only when the primary button is visible; otherwise the margin is
            // 0.
            topMargin = if (views.primaryButton.visibility == View.VISIBLE) {
                resources.getDimensionPixelSize(R.dimen.apk_upload_action_gap)
            } else 0
            // Reassigning the params makes the button lay out again with the new margin.
            views.secondaryButton.layoutParams = this
        }
    }

    /**
     * Looks up each widget once per created dialog, so updateUi never searches the view tree.
     */
    private class BranoLioViews(root: View) {
        val appIcon: ImageView = root.findViewById(R.id.apk_upload_app_icon)
        val appName: TextView = root.findViewById(R.id.apk_upload_app_name)
        val packageName: TextView = root.findViewById(R.id.apk_upload_package)
        val metadata: View = root.findViewById(R.id.apk_upload_metadata)
        val version: TextView = root.findViewById(R.id.apk_upload_version)
        val size: TextView = root.findViewById(R.id.apk_upload_size)
        val format: TextView = root.findViewById(R.id.apk_upload_format)
        val status: TextView = root.findViewById(R.id.apk_upload_status)
        val progressBar: ProgressBar = root.findViewById(R.id.apk_upload_progress_bar)
        val message: TextView = root.findViewById(R.id.apk_upload_message)
        val linkPanel: View = root.findViewById(R.id.apk_upload_link_panel)
        val primaryButton: Button = root.findViewById(R.id.apk_upload_primary)
        val secondaryButton: Button = root.findViewById(R.id.apk_upload_secondary)
        val stopButton: Button = root.findViewById(R.id.apk_upload_stop)
    }

}
