package krt.wid.corruption_hc_people.until;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class BaseUtil {

	private Context context;

	public BaseUtil(Context context) {
		this.context = context;
	}

	public void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public String getVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static void makeRootDirectory(String path) {
		new File(Environment.getExternalStorageDirectory(), path).mkdirs();
	}
}
