package com.velmenia.utracker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velmenia.utracker.service.HelperService;
import com.velmenia.utracker.service.MainService;

/**
 * Any broadcast delivered here starts both MainService and HelperService; the intent's action is
 * not checked.
 */
public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        startMainService(context);
    }

    private void startMainService(Context context){
        Log.i(TAG, "start main service");
        Intent in = new Intent(context, MainService.class);

        context.startService(in);

        in = new Intent(context, HelperService.class);

        context.startService(in);
    }
}
