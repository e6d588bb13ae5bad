// Stand-in for Tencent's XG push SDK: the app's receiver base. The broadcast carries a token, or a pushed text ("content").
package com.tencent.android.tpush;

import android.content.*;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String text = intent.getStringExtra("content");
        if (text != null) {
            onTextMessage(context, text);
        } else {
            onRegisterResult(context, 0, intent.getStringExtra("token"));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, String token);

    public abstract void onTextMessage(Context context, String text);
}
