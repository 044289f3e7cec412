/*
 * Runs commands delivered as start intents and keeps itself alive only while work is pending.
 * onStartCommand broadcasts a bind request and routes two actions as messages to CommandHandler on
 * a background HandlerThread. The update-check action starts checkForUpdate on its own thread
 * instead. A static attach counter and a static set of registered keys record pending work. When
 * both empty, the service schedules an unbind-request broadcast after 5 seconds and stopSelf after
 * 10. Any attach or registration before then makes those timers do nothing when they fire.
 */
package com.galtenor.kxqp.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.security.SslHelper;
import com.galtenor.kxqp.ui.UpdateActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class CKService extends Service implements ClientListener {
    private static final String TAG = "CKService";

    /**
     * Raised by onClientAttached and lowered by onClientDetached; onStartCommand and sendCommand
     * each pair their raise with a later lowering, so it returns to its old value once a command
     * is handled.
     */
    private static  int clientCount = 0;
    /**
     * Holds one key per pending delayed command other than 15 and 16, formed as the caller's class
     * name followed by the command code; for this service and code 10 that is CKService's full
     * class name with "10" appended.
     */
    private static Set<String> clientKeys = new HashSet();

    /**
     * Runs on the HandlerThread's looper, so commands and timers are handled one at a time in
     * queue order, off the main thread.
     */
    private final class CommandHandler extends Handler
    {
        public CommandHandler(Looper paramLooper)
        {
            super(paramLooper);
        }
        public void handleMessage(Message message) {

            // 15 and 16 are the delayed stop and unbind-request timers
            switch (message.what)
            {
                case 10:
                    // Messages 10 and 11 queued by sendCommand carry the start intent as obj.
                    checkHandler.handle((Intent)message.obj);
                    break;
                case 11:
                    dcompHandler.handle((Intent)message.obj);
                    break;

                case 15:
                    // A client attached or registered since the timer was armed cancels the stop
                    // here; the next detach arms a fresh timer.
                    if (!hasActiveClients())
                    {
                        stopSelf();
                    }
                    break;
                case 16:
                    if (!hasActiveClients())
                    {
                        Intent unbindIntent = new Intent(getPackageName() + ".action.unbindreq");
                        sendBroadcast(unbindIntent);
                    }
                    break;
                default:
                    break;
            }
            // Balances the bookkeeping done when the message was queued: arg2 1 marks a
            // scheduleCommand message, whose key must be removed, and arg2 0 marks a sendCommand
            // message, whose attach must be undone. Timers 15 and 16 did neither, so they are
            // skipped.
            if ((message.what != 15) && (message.what != 16))
            {
                if (message.arg2 == 1)
                    unregisterClient(CKService.this, message.what);
                else
                    onClientDetached(CKService.this);
            }
        }
    }

    private DcompHandler dcompHandler;
    private CheckHandler checkHandler;

    /**
     * Looper of the background thread; onDestroy quits it, which ends the thread and drops queued
     * messages and timers.
     */
    private  Looper looper;

    private  CommandHandler messageHandler;
    private  int lastStartId = 0;

    private  Context appContext;

    /**
     * Created during service construction on the main thread, so posts run there; checkForUpdate
     * uses it to start UpdateActivity from its worker thread.
     */
    private Handler mainHandler = new Handler();


    /**
     * Attaches before queuing so the service counts as busy until CommandHandler finishes and
     * detaches; arg1 carries the start id.
     */
    private void sendCommand(int paramInt1, int paramInt2, Intent paramIntent)
    {
        onClientAttached(this);
        Message localMessage = this.messageHandler.obtainMessage(paramInt1, paramIntent);
        localMessage.arg1 = paramInt2;
        localMessage.arg2 = 0;
        this.messageHandler.sendMessage(localMessage);
    }

    /**
     * removeMessages keeps one pending message per code, so a new idle period restarts the timer
     * rather than stacking it: going idle at 0 s and again at 3 s fires 16 at 8 s and 15 at 13 s.
     * Codes 15 and 16 register no key, since that would count as an active client.
     */
    private void scheduleCommand(Context paramContext, int paramInt1, int paramInt2)
    {
        if ((paramInt1 != 15) && (paramInt1 != 16))
            registerClient(CKService.this, paramInt1);
        this.messageHandler.removeMessages(paramInt1);
        Message localMessage = this.messageHandler.obtainMessage(paramInt1);
        localMessage.arg2 = 1;
        this.messageHandler.sendMessageDelayed(localMessage, paramInt2);
    }

    /**
     * Removes the hasNewVersion key saved with the last recorded version, e.g. apkNewVersion 42
     * removes "hasNewVersion42"; a missing or zero value removes nothing, and apkNewVersion itself
     * is kept.
     */
    private void clearNewVersionFlag(SharedPreferences prefs)
    {
        int oldVersion = prefs.getInt("apkNewVersion", 0);
        if (oldVersion > 0)
            prefs.edit().remove("hasNewVersion" + oldVersion).commit();
    }



    /**
     * True while any attach is not yet detached or any registered key remains.
     */
    public boolean hasActiveClients()
    {
        return (clientCount > 0) || (!clientKeys.isEmpty());
    }

    @Override
    public synchronized void onClientAttached(Object paramObject) {
        clientCount++;
    }
    /**
     * Adding the same class and code twice keeps one key, so one unregister clears it.
     */
    public synchronized void registerClient(Object paramObject, int paramInt)
    {
        String className = paramObject.getClass().getName();
        String key = className + String.valueOf(paramInt);

        clientKeys.add(key);
    }

    /**
     * Reaching idle here arms the unbind broadcast at 5 seconds and the stop at 10.
     */
    @Override
    public synchronized void onClientDetached(Object paramObject) {
        clientCount--;
        if (!hasActiveClients())
        {
            scheduleCommand(this, 16, 5000);
            scheduleCommand(this, 15, 10000);
        }
    }
    /**
     * An unknown key is ignored, so a repeated unregister neither changes state nor re-arms the
     * timers.
     */
    public synchronized void unregisterClient(Object paramObject, int paramInt)
    {
        String className = paramObject.getClass().getName();
        String key = className + String.valueOf(paramInt);
        if (clientKeys.contains(key))
        {
            clientKeys.remove(key);
            if (!hasActiveClients())
            {
                scheduleCommand(this, 16, 5000);
                scheduleCommand(this, 15, 10000);
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder; work arrives only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        // The thread must be running before CommandHandler is built, because the handler needs its
        // looper.
        HandlerThread localHandlerThread = new HandlerThread("CKService");
        localHandlerThread.start();

        this.looper = localHandlerThread.getLooper();
        this.messageHandler = new CommandHandler(this.looper);

        this.appContext = this;


        this.dcompHandler = new DcompHandler(CKService.this, this.appContext);
        this.checkHandler = new CheckHandler(CKService.this, this.appContext);

    }

    @Override
    public void onDestroy() {
        this.looper.quit();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the service counted as busy during the broadcast and dispatch below; each return
        // path detaches once to balance it.
        onClientAttached(this);
        int command =0;
        String pkg=null;

        Intent bindIntent=null;

        if ((intent == null) || (intent.getAction() == null))
        {
            onClientDetached(this);
            // 2 is START_NOT_STICKY, so the system does not restart the service for this request
            // after killing it.
            return 2;
        }


        pkg = intent.getAction();

        // Sent for every intent with an action, including actions matched by none of the branches
        // below.
        bindIntent=new Intent(getPackageName()+".action.bindreq");

        sendBroadcast(bindIntent);

        if(pkg.equals(getPackageName()+".action.checkcomp"))
        {
            command = 10;
            sendCommand(command, startId, intent);
        }
        else if(pkg.equals(getPackageName()+".action.dcomp"))
        {
            command = 11;
            sendCommand(command, startId, intent);
        }
        else if (pkg.equals(getPackageName() + ".action_check_new_version"))
        {
            // Runs on its own thread and does not touch the client count, so the idle timers do
            // not wait for it.
            checkForUpdate();
        }

        // After a dispatched command the count stays above zero until CommandHandler detaches; for
        // the update action or an unmatched one this may make the service idle and arm the timers.
        onClientDetached(this);

        return 2;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * Fetches update info from the configured check URL and parses it. It stores the MD5, version
     * name and version code in PreferenceStore. When UpdateConfig reports the server code as an
     * update, it records the flag and opens UpdateActivity with the collected details.
     */
    public void checkForUpdate()
    {
        Thread checkThread = new Thread(new Runnable()
        {
            public void run()
            {
                String updateUriString = UpdateConfig.getInstance(appContext).getUrl(UpdateConfig.CHECK_URL);

                // Mode 0 is MODE_PRIVATE and 4 is MODE_MULTI_PROCESS.
                SharedPreferences prefs = getSharedPreferences("hello", android.os.Build.VERSION.SDK_INT < 11 ? 0 : 4);
                HttpURLConnection connection = null;
                HttpsURLConnection httpsConnection = null;
                InputStream responseStream = null;
                try
                {
                    URL updateUrl = null;
                    // The scheme picks the connection type; a null URL string makes new URL throw,
                    // which lands in the catch and clears the flag.
                    boolean https = (updateUriString != null) && (updateUriString.startsWith("https"));
                    updateUrl = new URL(updateUriString);
                    if (https)
                    {
                        httpsConnection = (HttpsURLConnection)updateUrl.openConnection();
                        httpsConnection.setSSLSocketFactory(SslHelper.getSocketFactory());
                        httpsConnection.setConnectTimeout(5000);
                        httpsConnection.setRequestMethod("GET");

                        responseStream = httpsConnection.getInputStream();
                    }
                    else
                    {
                        connection = (HttpURLConnection)updateUrl.openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setRequestMethod("GET");
                        responseStream = connection.getInputStream();
                    }
                    // A null parse result skips all storing and flag changes.
                    UpdateInfo rp = ResponseParser.getInstance().parse(responseStream);
                    if (rp != null)
                    {
                        final String serisalNumber = rp.getVersionCode();
                        String preUrlstr = rp.getUrl();
                        String md5 = rp.getMd5();
                        PreferenceStore.getInstance(appContext).putString("MD5", md5);
                        String mVerName = rp.getVersionName();

                        final String showDialog = rp.getShowDialog();
                        final String content = rp.getContent();
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString("serverVersionCode", serisalNumber);
                        b.putString("md5", md5);
                        if (!TextUtils.isEmpty(showDialog))
                            b.putString("showDialog", showDialog);
                        String upsize = rp.getSize();
                        if ((upsize != null) && (upsize.length() > 0))
                        {
                            try
                            {
                                // The size text is parsed as an int and stored as a float;
                                // non-numeric text is logged and only the size is left out.
                                b.putFloat("size", Integer.parseInt(upsize));
                            }
                            catch (Exception e)
                            {
                                Log.e(TAG, "check has exception = " + e.getMessage());
                            }
                        }
                        if (!TextUtils.isEmpty(preUrlstr))
                            b.putString("url", preUrlstr);
                        if (!TextUtils.isEmpty(mVerName))
                            b.putString("verName", mVerName);
                        if (!TextUtils.isEmpty(content))
                            b.putString("content", content);

                        msg.setData(b);
                        PreferenceStore.getInstance(appContext).putString("mVerName", mVerName);

                        PreferenceStore.getInstance(appContext).putString("mVerCose", serisalNumber);

                        int apkVersion = UpdateConfig.getInstance(appContext).getVersionCode();
                        // Integer.parseInt throws on a missing or non-numeric server code, sending
                        // control to the catch after MD5 and version name were already stored.
                        if (UpdateConfig.getInstance(appContext).isUpdateAvailable(apkVersion, Integer.parseInt(serisalNumber)))
                        {
                            // Clearing first keeps a single flag key; the new key uses the
                            // installed version code, e.g. installed 41 after a stored 40 removes
                            // hasNewVersion40 and writes hasNewVersion41 = true and apkNewVersion
                            // = 41.
                            clearNewVersionFlag(prefs);
                            prefs.edit().putBoolean("hasNewVersion" + apkVersion, true).commit();
                            prefs.edit().putInt("apkNewVersion", apkVersion).commit();
                            mainHandler.post( new Runnable()
                            {

                                public void run()
                                {
                                    prefs.edit().putBoolean("nav", true).commit();
                                    Intent i = new Intent(appContext, UpdateActivity.class);
                                    // Needed because the activity is started from a service
                                    // context, not an activity.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("hello", "update");
                                    // The bundle built above reaches UpdateActivity as this extra.
                                    i.putExtra("fromCkService", b);
                                    startActivity(i);
                                }
                            });
                        }
                        else
                        {
                            clearNewVersionFlag(prefs);
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "aa has exception = " + e.getMessage());
                    // Any network, parse or number failure also clears the saved flag.
                    clearNewVersionFlag(prefs);
                }
                finally
                {
                    try
                    {
                        // Only one of the two connections is ever opened, so at most one
                        // disconnect below acts.
                        if (responseStream != null)
                            responseStream.close();
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "bb has exception = " + e.getMessage());
                    }
                    if (connection != null)
                        connection.disconnect();
                    if (httpsConnection != null)
                        httpsConnection.disconnect();
                }
            }

        });
        checkThread.start();
    }
}
