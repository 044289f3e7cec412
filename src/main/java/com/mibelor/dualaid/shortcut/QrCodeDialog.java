/*
 * Dialog that puts a centered 200dp square image, found by the drawable name "download_qrcode",
 * into the base dialog's container. Tapping the image calls AboutActivity.prepareAbout, and
 * tapping the container dismisses the dialog.
 */
package com.mibelor.dualaid.shortcut;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mibelor.dualaid.account.BaseDialog;
import com.mibelor.dualaid.interstitial.NotchUtil;

public class QrCodeDialog extends BaseDialog {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dpToPx(context, 200), DensityUtil.dpToPx(context, 200));
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        // A lookup result of 0 means no such drawable; the image view is still added but stays
        // empty and gets no click handler.
        int id = NotchUtil.getIdOfDrawable(context, "download_qrcode");
        if (0 != id) {
            Drawable drawable = context.getResources().getDrawable(id);
            imageView.setImageDrawable(drawable);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AboutActivity.prepareAbout(v.getContext());
                }
            });
        } else {
            Log.e("QRCodeDialog", "download_qrcode is not exist");
        }
        // Without a container nothing is shown and no dismiss handler is set.
        if (null != container) {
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
