/*
 * A status row holding a progress bar and an HTML-formatted message, shown or hidden as a whole.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velmenia.utracker.R;

public class ProgressInfoItem extends LinearLayout {

    private Context context = null;
    private View rootV = null;
    private ProgressBar bar = null;
    private TextView txt = null;

    public ProgressInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.progress_info_item, this);
        init();
    }

    private void init() {
        bar = (ProgressBar) findViewById(R.id.progressBar);
        txt = (TextView) findViewById(R.id.progressInfo);
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    /**
     * Shows the row with the message and hides the bar, for a plain text status.
     */
    public void setMsg(String msg) {
        show();
        txt.setText(Html.fromHtml(msg));
        bar.setVisibility(View.GONE);
    }

    /**
     * Shows the row with the message but leaves the bar's visibility untouched, so after setMsg
     * the bar stays hidden.
     */
    public void setBarMsg(String msg) {
        show();
        txt.setText(Html.fromHtml(msg));
    }
}
