package lx.lib.update_lib;

import android.app.AlertDialog;
import android.content.*;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import lx.lib.mywidgetlib.MWDownloadTask;

import org.w3c.dom.Document;

public class UpdateTask extends AsyncTask<String, Void, Document> {

	private String path;
	private Context context;

	public UpdateTask(String path, Context context) {
		this.path = path;
		this.context = context;
	}

	@Override
	protected Document doInBackground(String... params) {
		try {
			Document info = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new URL(params[0]).openStream());
			return get(info, "version").equals(params[1]) ? null : info;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Document info) {
		if (info != null) {
			new AlertDialog.Builder(context).setTitle("发现新版本 " + get(info, "version")).setMessage(get(info, "info"))
					.setPositiveButton("更新", (dialog, which) -> new MWDownloadTask(path, context) {
						@Override
						protected void onPostExecute(File file) {
							super.onPostExecute(file);
							if (file != null) {
								context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"));
							}
						}
					}.execute(get(info, "url")))
					.setNegativeButton("取消", null).show();
		}
	}

	private static String get(Document info, String tag) {
		return info.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
