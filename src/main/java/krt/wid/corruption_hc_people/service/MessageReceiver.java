package krt.wid.corruption_hc_people.service;

import android.app.*;
import android.content.*;

import com.tencent.android.tpush.XGPushBaseReceiver;

import krt.wid.corruption_hc_people.activity.MainActivity;

public class MessageReceiver extends XGPushBaseReceiver {

	@Override
	public void onRegisterResult(Context context, int errorCode, String token) {
		if (errorCode == 0) {
			context.getSharedPreferences("corruption_hc_people", Context.MODE_PRIVATE).edit().putBoolean("ifregister", true).commit();
			context.sendBroadcast(new Intent("action.corruption_hc_people.main").putExtra("Order", 1).putExtra("msg", token));
		}
	}

	@Override
	public void onTextMessage(Context context, String text) {
		context.sendBroadcast(new Intent("action.corruption_hc_people.main").putExtra("Order", 2));
		Intent open = new Intent(context, MainActivity.class).putExtra("Order", 1);
		Notification n = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_notify_chat).setContentText(text)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT)).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, n);
	}
}
