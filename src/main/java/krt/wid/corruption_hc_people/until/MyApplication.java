package krt.wid.corruption_hc_people.until;

import android.app.Application;

import org.json.JSONObject;

public class MyApplication extends Application {

	private JSONObject updateflag = new JSONObject();
	private int picno;
	private String PIC_URL;

	public JSONObject getUpdateflag() {
		return updateflag;
	}

	public void setUpdateflag(JSONObject updateflag) {
		this.updateflag = updateflag;
	}

	public int getPicno() {
		return picno;
	}

	public void setPicno(int picno) {
		this.picno = picno;
	}

	public String getPIC_URL() {
		return PIC_URL;
	}

	public void setPIC_URL(String url) {
		PIC_URL = url;
	}
}
