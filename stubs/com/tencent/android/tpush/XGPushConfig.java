// Stand-in for Tencent's XG push SDK: the token that XGPushManager keeps, and its log switch.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static boolean debug;

    public static void enableDebug(Context context, boolean debug) {
        XGPushConfig.debug = debug;
    }

    public static String getToken(Context context) {
        return context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).getString("token", "");
    }
}
