package com.android.spush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.mibelor.dualaid.shortcut.BaseBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's push messages as the message server lists them (message/list, the list the
 * information centre shows), handed to the caller on the main thread as BaseBean items: id as
 * index, title as data, type, and read status ("readStatus", 0 = unread, the default).
 */
public class PushMessageManager {
    static final String LIST_URL = CommonData.SERVER + "message/list";

    private static final PushMessageManager INSTANCE = new PushMessageManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface MessagesCallback {
        /**
         * A raw List holding BaseBean items, or null.
         */
        void onMessages(List list);
    }

    public static PushMessageManager getInstance() {
        return INSTANCE;
    }

    /** Loads in the background; the callback gets null when the server could not be reached. */
    public void loadMessages(Context context, MessagesCallback callback) {
        new Thread(() -> {
            String result = HttpUtil.post(LIST_URL, "{}");
            final List<BaseBean> list;
            // Any answer at all, even a failure code, gives a list, possibly empty.
            if (result == null) {
                list = null;
            } else {
                list = new ArrayList<>();
                for (JSONObject json : new PushMessageHandler().parse(result)) {
                    BaseBean bean = new BaseBean();
                    // The numeric id is turned into text, so 42 becomes "42".
                    bean.setIndex(String.valueOf(json.optInt("id")));
                    bean.setData(json.optString("title"));
                    bean.setType(json.optInt("type"));
                    bean.setReadStatus(json.optInt("readStatus", 0));
                    list.add(bean);
                }
            }
            // The callback runs exactly once, on the main thread.
            mainHandler.post(() -> callback.onMessages(list));
        }).start();
    }
}
