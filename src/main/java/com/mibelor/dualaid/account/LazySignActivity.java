package com.mibelor.dualaid.account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The web page opened for comments, customer service and activity pages ("click_url", "from"),
 * with the product the user picked there for paying.
 */
public class LazySignActivity extends WebViewActivity {

    /**
     * Runnables posted here run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    private OrderItem selectedOrder;

    /** Fetches the products for the page and pays the first one. */
    public abstract static class OrderRequestListener implements Runnable {
        /**
         * The page this listener works for. Subclasses supply run().
         */
        public final LazySignActivity activity;

        protected OrderRequestListener(LazySignActivity activity) {
            this.activity = activity;
        }
    }

    /** The context to show messages in: the page itself while it is alive. */
    public static Context getActivityContext(Activity activity) {
        // Returns the activity itself; null stays null.
        return activity == null ? null : activity;
    }

    public static OrderItem getSelectedOrder(LazySignActivity activity) {
        // A null page has no selected order.
        return activity == null ? null : activity.selectedOrder;
    }

    /**
     * A null page is ignored.
     */
    public static void setSelectedOrder(LazySignActivity activity, OrderItem order) {
        if (activity != null) {
            activity.selectedOrder = order;
        }
    }
}
