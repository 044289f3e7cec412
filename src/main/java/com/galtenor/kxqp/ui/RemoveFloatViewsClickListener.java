/*
 * Click listener that lets a tapped view ask its HelloActivity to remove the overlays it shows.
 */
package com.galtenor.kxqp.ui;

import android.view.View;

final class RemoveFloatViewsClickListener implements View.OnClickListener {
    final HelloActivity activity;

    RemoveFloatViewsClickListener(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.removeOverlays();
    }
}
