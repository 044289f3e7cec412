/*
 * Shows a 200dp square image centred in the base dialog's container. The drawable is looked up by
 * name at runtime, so a missing resource is only logged. Tapping the image calls
 * AboutActivity.doNothing, and tapping the container dismisses the dialog.
 */
package com.mibelor.dualaid.account;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.dualaid.util.LogUtil;

public class QrCodeDialog extends BaseDialog {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 200.0F), DisplayUtil.dpToPx(context, 200.0F));
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        int resourceId = ResourceUtil.getIdOfDrawable(context, "download_qrcode");
        // A zero id means the drawable was not found: the image view is still added, just left
        // blank and with no click listener.
        if (resourceId != 0) {
            imageView.setImageDrawable(context.getResources().getDrawable(resourceId));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AboutActivity.doNothing(v.getContext());
                }
            });
        } else {
            LogUtil.d("QRCodeDialog", "download_qrcode is not exist");
        }

        // With no container, nothing is shown and no dismiss-on-tap listener is set.
        if (container != null) {
            container.addView(imageView);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
