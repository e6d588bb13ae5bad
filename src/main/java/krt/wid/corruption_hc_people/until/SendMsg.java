package krt.wid.corruption_hc_people.until;

import android.content.Context;
import android.telephony.*;

public class SendMsg {

	public SendMsg(Context context) {
	}

	public void sendSMS(String tel, String msg) {
		SmsManager.getDefault().sendMultipartTextMessage(tel, null, SmsMessage.fragmentText(msg), null, null);
	}
}
