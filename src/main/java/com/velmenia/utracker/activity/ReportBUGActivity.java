/*
 * Collects written feedback. A tap on the send text checks the typed content and shows an inline
 * error for empty or short input. Otherwise it passes the text to RestHttpClient.reportBug, thanks
 * the user with a toast and closes the screen.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.ui.view.TopTitleBarView;

/**
 * 意见反馈Activity
 */
public class ReportBUGActivity extends Activity {

    private EditText editText;
    private TextView textView;
    private TopTitleBarView topBar;
    private TextView userErrorTxt;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reprot_bug);
        init();
    }

    private void init() {
        topBar = (TopTitleBarView) findViewById(R.id.top_bar);
        topBar.setTitle("建议");
        topBar.setActionName("");
        editText = (EditText) findViewById(R.id.ed_bug);
        textView = (TextView) findViewById(R.id.tv_btn);
        userErrorTxt = (TextView) findViewById(R.id.bugErrorTxt);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error line is hidden first on each tap, so a message from an earlier tap
                // does not stay once the input passes.
                userErrorTxt.setVisibility(View.GONE);
                if ("".equals(editText.getText().toString())) {
                    userErrorTxt.setVisibility(View.VISIBLE);
                    userErrorTxt.setText("内容不能为空!");
                } else if (editText.getText().toString().length() < 10) {
                    userErrorTxt.setVisibility(View.VISIBLE);
                    userErrorTxt.setText("内容不能少于10字!");
                } else {
                    sendBug(editText.getText().toString());
                }
            }
        });
    }

    /**
     * No result from reportBug is checked here; the thanks toast and finish() follow the call
     * directly.
     */
    private void sendBug(String des) {
        RestHttpClient.reportBug(des);
        Toast.makeText(this, "谢谢您提出的宝贵意见，我们将及时做出处理。", Toast.LENGTH_LONG).show();
        finish();
    }
}
