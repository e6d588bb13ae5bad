package lx.lib.mywidgetlib;

import android.content.*;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.*;
import android.util.AttributeSet;
import android.view.*;
import android.webkit.*;

public class MyWeb extends WebView {

	public interface OnWebStaChangeListener {
		void StaChange(int sta);
		void StaLoad(int sta);
		void StaBack(int sta);
		void FullScreen(int sta);
	}

	private OnWebStaChangeListener listener;
	private boolean startInNew;
	private String MAIL_URL, DL_path;
	private View video;
	private WebChromeClient.CustomViewCallback videoCallback;

	public MyWeb(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean out = startInNew && !url.equals(MAIL_URL);
				if (out) {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return out;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				listener.StaBack(0);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				listener.StaLoad(1);
				listener.StaBack(1);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				listener.StaChange(1);
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
				if (request.isForMainFrame()) {
					listener.StaLoad(2);
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				video = view;
				videoCallback = callback;
				((ViewGroup) getParent()).addView(view);
				listener.FullScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			@Override
			public void onHideCustomView() {
				mHideVideo();
			}
		});
		setDownloadListener((url, userAgent, disposition, mimetype, length) -> new MWDownloadTask(DL_path, context).execute(url));
	}

	public void SetOnWebStaChangeListener(OnWebStaChangeListener listener) {
		this.listener = listener;
	}

	public void setStartInNew(boolean startInNew) {
		this.startInNew = startInNew;
	}

	public void setMAIL_URL(String url) {
		MAIL_URL = url;
	}

	public void setDL_path(String path) {
		DL_path = path;
	}

	public void maddJS(Object obj, String name) {
		addJavascriptInterface(obj, name);
	}

	public void mloadurl(String url) {
		if (online()) {
			loadUrl(url);
		}
	}

	public void mreload() {
		if (online()) {
			reload();
		}
	}

	public void mloadjs(String js) {
		loadUrl(js);
	}

	public boolean isShowVideo() {
		return video != null;
	}

	public void mHideVideo() {
		if (video != null) {
			((ViewGroup) getParent()).removeView(video);
			video = null;
			videoCallback.onCustomViewHidden();
			listener.FullScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private boolean online() {
		NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean online = info != null && info.isConnected();
		if (!online) {
			listener.StaChange(0);
		}
		return online;
	}
}
