package core;

import android.content.Context;
import android.view.View;

import app.exposure.ExposureHelper;
import app.model.AdTemplate;

import com.lormeno.priory.download.DialogListener;
import com.lormeno.priory.param.AdParam;

import listener.AdListener;

import model.AdResponse;

/**
 * A shown banner's exposure and click reports, and the download (after the app's dialog when
 * its listener shows one) or landing page that a click opens, through ExposureHelper.
 */
public class BannerAdController implements AdListener {
    private final ExposureHelper exposureHelper;

    public BannerAdController(Context context, AdResponse adData, AdParam adParam, DialogListener dialogListener) {
        AdTemplate template = new AdTemplate(context);
        // The banner's unit id becomes the template key; the response's ad info becomes its card.
        template.key = adParam.getAdUnitId();
        template.cardInfo = adData.adInfo;
        exposureHelper = new ExposureHelper(context, template, adParam, dialogListener);
    }

    @Override
    public boolean onExposure(View view) {
        // The answer is whatever ExposureHelper returns, unchanged.
        return exposureHelper.onExposure(view);
    }

    @Override
    public boolean onClick(View view, int pressType, float downX, float downY, float upX, float upY, int[] acc) {
        // The press type, the down and up points, and the shake accelerations are passed through
        // unchanged to the click report.
        return exposureHelper.onClick(view, pressType, downX, downY, upX, upY, acc);
    }
}
