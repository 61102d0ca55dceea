// Stand-in for the Xiaomi push SDK's receiver: a BroadcastReceiver that hands a pushed message
// (extra "content") to onReceiveMessage and a command result (extra "command", "resultCode") to onCommandResult.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("command")) {
            onCommandResult(context, new MiPushCommandMessage(intent.getStringExtra("command"), intent.getLongExtra("resultCode", 0)));
        } else {
            onReceiveMessage(context, new MiPushMessage(intent.getStringExtra("content")));
        }
    }

    public abstract void onReceiveMessage(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);
}
