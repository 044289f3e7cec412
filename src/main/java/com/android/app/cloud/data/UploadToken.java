package com.android.app.cloud.data;

/** The cloud storage's upload permission that a cloud session holds for sending files. */
public class UploadToken {
}
