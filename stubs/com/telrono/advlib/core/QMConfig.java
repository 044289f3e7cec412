// Stand-in for the TelroNo ad SDK (com.telrono.advlib.core.QMConfig): the vendor's SDK is not to be had; only the members this app calls.
package com.telrono.advlib.core;

import android.content.Context;

/** The SDK's init settings, made by {@link Builder}. */
public class QMConfig {

    /** Told when the SDK has finished its init. */
    public interface SdkInitListener {
        void onSdkInitCompleted();
    }

    private final Context context;
    private final SdkInitListener sdkInitListener;
    private final QMCustomControl customControl;

    private QMConfig(Builder builder, Context context) {
        this.context = context;
        this.sdkInitListener = builder.sdkInitListener;
        this.customControl = builder.customControl;
    }

    public SdkInitListener getSdkInitListener() {
        return sdkInitListener;
    }

    public static class Builder {
        private SdkInitListener sdkInitListener;
        private QMCustomControl customControl;

        public Builder sdkInitListener(SdkInitListener listener) {
            this.sdkInitListener = listener;
            return this;
        }

        public Builder customControl(QMCustomControl control) {
            this.customControl = control;
            return this;
        }

        public QMConfig build(Context context) {
            return new QMConfig(this, context);
        }
    }
}
