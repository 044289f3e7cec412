package com.android.photo_picker.album;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mibelor.dualaid.R;

/** Plays one video, from a link or a local uri, full screen with the system's play controls. */
public class VideoPlayerActivity extends Activity {

    private static final String EXTRA_URL = "video_url";

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing or empty extra closes the activity before any layout is set, so nothing is
        // shown.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_video_player);
        VideoView videoView = findViewById(R.id.picker_video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        // Reaching the end of the video closes the activity. There is no replay.
        videoView.setOnCompletionListener(mp -> finish());
        videoView.start();
    }
}
