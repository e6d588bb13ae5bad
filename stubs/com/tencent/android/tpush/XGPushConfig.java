// Stand-in for Tencent's XG push SDK: the token that XGPushManager keeps.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	public static void enableDebug(Context context, boolean debug) {
	}

	public static String getToken(Context context) {
		return context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).getString("token", "");
	}
}
