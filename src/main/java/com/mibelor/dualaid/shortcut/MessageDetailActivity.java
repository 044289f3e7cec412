package com.mibelor.dualaid.shortcut;

import android.os.Bundle;
import android.widget.TextView;

import com.mibelor.dualaid.R;

/**
 * One message of the message centre in full: its title, its text and its tail (the sender and
 * date line), as the centre hands them over in the extras message_title, message_content and
 * message_tail.
 */
public class MessageDetailActivity extends BaseActivity {

    /**
     * The extras are read once, in onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("message_title"));
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("message_content"));
        ((TextView) findViewById(R.id.tv_message_tail)).setText(getIntent().getStringExtra("message_tail"));
    }

    @Override
    public String getPageName() {
        return "消息详情";
    }
}
