package com.android.app.cloud.zmcaplayer.client;

/** Writes the received video stream to a file when video dumping is on. */
public class VideoDumper {
}
