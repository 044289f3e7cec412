package com.android.app.cloud.folder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mibelor.glide.GlideHelper;

/** Shows one picture of the cloud storage, from its link, on the whole screen; a tap closes it. */
public class ImagePreviewActivity extends Activity {

    private static final String EXTRA_URL = "image_url";

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a link there is nothing to load, so the screen closes at once.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // The view is built in code and fills the screen; black fills the margins that the fitted
        // picture leaves.
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        // FIT_CENTER keeps the aspect ratio, so the whole picture stays visible.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> finish());
        setContentView(imageView);
        GlideHelper.with(this).load(url).into(imageView);
    }
}
