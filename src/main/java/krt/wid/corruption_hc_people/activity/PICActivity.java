package krt.wid.corruption_hc_people.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.*;

import krt.wid.corruption_hc_people.until.*;

import org.json.JSONObject;

public class PICActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		new Thread(() -> {
			MyApplication app = (MyApplication) getApplication();
			ArrayList<Map<String, String>> dataList = (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("dataList");
			try {
				Map<String, String> map = new HashMap<>();
				map.put("upname", HttpPostUtil.httpReString(app.getPIC_URL(), HttpPostUtil.read(getContentResolver().openInputStream(data.getData()))));
				JSONObject flag = app.getUpdateflag();
				int i = flag.optInt("" + app.getPicno(), dataList.size());
				if (i < dataList.size()) {
					dataList.set(i, map);
				} else {
					dataList.add(map);
				}
				flag.put("" + app.getPicno(), i);
				setResult(RESULT_OK, new Intent().putExtra("dataList", dataList));
			} catch (Exception e) {
				e.printStackTrace();
			}
			runOnUiThread(this::finish);
		}).start();
	}
}
