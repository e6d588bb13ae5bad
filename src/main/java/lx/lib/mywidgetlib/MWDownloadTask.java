package lx.lib.mywidgetlib;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.*;
import java.net.URL;

public class MWDownloadTask extends AsyncTask<String, Void, File> {

	private String path;
	private Context context;

	public MWDownloadTask(String path, Context context) {
		this.path = path;
		this.context = context;
	}

	@Override
	protected File doInBackground(String... urls) {
		File file = new File(path, urls[0].substring(urls[0].lastIndexOf('/') + 1));
		try (InputStream in = new URL(urls[0]).openStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return file;
		} catch (Exception e) {
			file.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		Toast.makeText(context, file != null ? "文件已保存到" + file : "下载失败", Toast.LENGTH_SHORT).show();
	}
}
