// Stand-in for Tencent's XG push SDK: makes, keeps and broadcasts a token.
package com.tencent.android.tpush;

import android.content.*;

import java.util.UUID;

public class XGPushManager {

	public static void registerPush(Context context) {
		String token = UUID.randomUUID().toString().replace("-", "");
		context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().putString("token", token).commit();
		context.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(context.getPackageName()).putExtra("token", token));
	}
}
