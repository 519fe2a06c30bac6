/*
 * Variant of the chat input bar with its own layout, where the keyboard's send action also
 * triggers onClickSendMsg. It overrides isMsgEmpty to return true, so the base class's blank-text
 * check is skipped and text messages are sent even when blank.
 */
package com.velmenia.utracker.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.velmenia.utracker.R;

public class ChatBoxFragmentTwo extends ChatBoxFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_component_item_two, container,
            false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning false leaves the event unconsumed, so the editor's default handling of the
        // action still runs after the send.
        msgTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        onClickSendMsg();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected boolean isMsgEmpty() {
        return true;
    }


}
