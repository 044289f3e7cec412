/*
 * Splash variant that always shows the skip control and disables the parent's container resizing
 * and top-margin adjustment by overriding both with empty bodies.
 */
package app.splash;

import model.AdCardInfo;
import model.AdModel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.priory.R;

public class SimpleSplashView extends SplashView {
    public SimpleSplashView(Context context, ViewGroup viewRoot, AdModel adInfo, boolean skipVisible) {
        super(context, viewRoot, adInfo, skipVisible);
    }

    @Override
    public void setupView(AdCardInfo cardInfo) {
        super.setupView(cardInfo);
        // The parent's setupView may hide the skip view, so it is forced visible after that call.
        // The parent's applyTopMargin calls dispatch here and do nothing.
        View skip = this.container.findViewById(R.id.ll_skip);
        skip.setVisibility(View.VISIBLE);
    }

    @Override
    public void resizeContentFrame(int width, int height) {

    }

    @Override
    public void applyTopMargin(View v) {

    }
}
