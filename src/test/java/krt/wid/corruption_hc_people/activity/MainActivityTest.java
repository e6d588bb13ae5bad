package krt.wid.corruption_hc_people.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.*;
import android.net.Uri;
import android.view.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.function.BooleanSupplier;

import krt.wid.corruption_hc_people.R;
import lx.lib.mywidgetlib.MyWeb;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	HttpServer[] servers = new HttpServer[2];
	List<String> hits = new Vector<>();
	String version = "1.0";
	SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("corruption_hc_people", 0);
	MainActivity a;
	MyWeb web;

	// both answer updateinfo.xml, a POST with its body, a GET with its path
	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < 2; i++) {
			servers[i] = HttpServer.create(new InetSocketAddress("127.0.0.1", i == 0 ? 9028 : 8031), 0);
			servers[i].createContext("/", x -> {
				String p = x.getRequestURI().getPath();
				byte[] b = (p.endsWith(".xml") ? "<update><version>" + version + "</version><url>http://127.0.0.1:9028/a.apk</url><info/></update>"
						: x.getRequestMethod().equals("POST") ? new String(x.getRequestBody().readAllBytes()) : p).getBytes();
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
				x.close();
				hits.add(x.getRequestURI().toString());
			});
			servers[i].start();
		}
		sp.edit().putString("host", "127.0.0.1").commit();
	}

	@After
	public void tearDown() {
		servers[0].stop(0);
		servers[1].stop(0);
	}

	void start() {
		a = Robolectric.setupActivity(MainActivity.class);
		web = a.findViewById(R.id.myWeb1);
		idleMainLooper();
	}

	Object js(String name, Object... args) throws Exception {
		Object o = shadowOf(web).getJavascriptInterface("MyJS");
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		}
		return null;
	}

	String page() {
		return shadowOf(web).getLastLoadedUrl();
	}

	void back() {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idleMainLooper();
	}

	void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idleMainLooper();
		}
	}

	void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idleMainLooper();
	}

	@Test
	public void laterStartLoadsHome() {
		sp.edit().putBoolean("ifregister", true).commit();
		start();
		shadowOf(web).getWebViewClient().onPageStarted(web, "", null);
		back();
		assertEquals("http://127.0.0.1:9028/hcffqzapp/app/article!index.do", page());
		shadowOf(web).getWebViewClient().onPageFinished(web, "");
		assertEquals("javascript:setToken('')", page());
		back();
		assertEquals("javascript:lcp_baseBack()", page());
	}

	@Test
	public void pushTokenAndMessages() throws Exception {
		start();
		Context other = android.app.ActivityThread.currentActivityThread().getSystemContext();
		other.sendBroadcast(new Intent("action.corruption_hc_people.main").putExtra("Order", 2));
		idleMainLooper();
		String add = "/info_push/AddUserServlet?push_type=2&pro_id=krt0014&token=" + page().substring(21, 53);
		await(() -> hits.contains(add));
		assertTrue(hits.contains(add));
		a.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(a.getPackageName()).putExtra("content", "hi"));
		idleMainLooper();
		assertEquals("javascript:updateMessage()", page());
		web.mloadjs("");
		a.onNewIntent(shadowOf(shadowOf(a.getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0).contentIntent).getSavedIntent());
		assertEquals("javascript:updateMessage()", page());
	}

	@Test
	public void bridge() throws Exception {
		start();
		js("setinfo", "k", "v");
		assertEquals("v", js("getinfo", "k"));
		js("jsPhoneCall", "1");
		assertEquals("tel:1#Intent;action=android.intent.action.DIAL;end", shadowOf(a).getNextStartedActivity().toUri(0));
		js("sound");
		assertTrue(shadowOf((android.media.SoundPool) org.robolectric.util.ReflectionHelpers.getField(a, "pool")).wasResourcePlayed(R.raw.yx));
		js("ShareLink", "l");
		assertEquals("l", shadowOf(a).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
		js("SendSMS", "1", "hi");
		assertEquals("1", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		js("SendSMS", "", "hi");
		assertEquals("短信发送失败！", getTextOfLatestToast());
		js("FinishApp");
		click(-2);
		assertFalse(a.isFinishing());
		web.setVisibility(View.GONE);
		back();
		click(-1);
		assertTrue(a.isFinishing());
	}

	@Test
	public void webStates() {
		start();
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "", "");
		idleMainLooper();
		assertEquals(View.GONE, web.getVisibility());
		a.findViewById(R.id.refresh_bt_web).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		shadowOf(a.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		web.mreload();
		assertEquals("网络异常,请检查网络链接", getTextOfLatestToast());
		shadowOf(web).getWebChromeClient().onShowCustomView(new View(a), () -> { });
		assertEquals(0, a.getRequestedOrientation());
		back();
		assertEquals(1, a.getRequestedOrientation());
	}

	@Test
	public void downloadsAndUpdate() throws Exception {
		start();
		shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:9028/f", "", "", "", 0);
		js("DownLoadFile", "http://127.0.0.1:1/g");
		await(() -> ShadowToast.shownToastCount() > 1);
		assertEquals("下载失败", getTextOfLatestToast());
		version = "2";
		js("CheckUpdate");
		await(() -> ShadowDialog.getShownDialogs().size() > 0);
		click(-1);
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		File apk = new File(shadowOf(a).getNextStartedActivity().getData().getPath());
		assertEquals("/a.apk/f", new Scanner(apk).next() + new Scanner(new File(apk.getParent(), "f")).next());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	String pick(int no, String pic) throws Exception {
		js("getpic", no, "http://127.0.0.1:9028/up");
		PICActivity p = Robolectric.buildActivity(PICActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		Uri uri = Uri.parse("content://p/" + pic);
		shadowOf(p.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(pic.getBytes()));
		p.onActivityResult(1, -1, new Intent().setData(uri));
		await(p::isFinishing);
		a.onActivityResult(1, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		idleMainLooper();
		return page();
	}

	@Test
	public void picturesBySlot() throws Exception {
		start();
		js("initpic");
		assertEquals("javascript:lcp_setImg('a')", pick(1, "a"));
		assertEquals("javascript:lcp_setImg('a,b')", pick(2, "b"));
		assertEquals("javascript:lcp_setImg('c,b')", pick(1, "c"));
	}

	@Test
	public void scan() throws Exception {
		start();
		js("scan");
		assertEquals(MCaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		MCaptureActivity s = Robolectric.setupActivity(MCaptureActivity.class);
		s.surfaceCreated(null);
		ShadowCamera camera = shadowOf((android.hardware.Camera) org.robolectric.util.ReflectionHelpers.getField(s, "camera"));
		byte[] frame = new byte[640 * 720];
		camera.invokePreviewCallback(frame);
		assertFalse(s.isFinishing());
		var qr = new QRCodeWriter().encode("hi", BarcodeFormat.QR_CODE, 640, 480);
		for (int i = 0; i < 640 * 480; i++) {
			frame[i] = (byte) (qr.get(i % 640, i / 640) ? 0 : 255);
		}
		camera.invokePreviewCallback(frame);
		assertEquals("hi", shadowOf(s).getResultIntent().getStringExtra("scan"));
	}
}
