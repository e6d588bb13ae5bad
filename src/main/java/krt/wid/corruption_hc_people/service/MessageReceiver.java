package krt.wid.corruption_hc_people.service;

import android.app.*;
import android.content.*;

import krt.wid.corruption_hc_people.activity.MainActivity;

public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String text = intent.getStringExtra("content");
		Intent main = new Intent("action.corruption_hc_people.main");
		if (text == null) {
			context.getSharedPreferences("corruption_hc_people", Context.MODE_PRIVATE).edit().putBoolean("ifregister", true).commit();
			context.sendBroadcast(main.putExtra("Order", 1).putExtra("msg", intent.getStringExtra("token")));
		} else {
			context.sendBroadcast(main.putExtra("Order", 2));
			Intent open = new Intent(context, MainActivity.class).putExtra("Order", 1);
			Notification n = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_notify_chat).setContentText(text)
					.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT)).build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, n);
		}
	}
}
