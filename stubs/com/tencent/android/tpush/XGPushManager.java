// Stand-in for Tencent's XG push SDK (no registry serves it): registration makes and keeps a token on this device.
package com.tencent.android.tpush;

import android.content.*;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context) {
        String token = UUID.randomUUID().toString().replace("-", "");
        context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        if (XGPushConfig.debug) {
            Log.d("XGPush", "registered: " + token);
        }
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION).setPackage(context.getPackageName()).putExtra("token", token));
    }
}
