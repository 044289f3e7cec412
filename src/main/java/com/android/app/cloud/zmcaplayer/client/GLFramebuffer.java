package com.android.app.cloud.zmcaplayer.client;

/** The GL framebuffer that remote rendering draws into. */
public class GLFramebuffer {
}
