package krt.wid.corruption_hc_people.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.Camera;
import android.net.*;
import android.os.*;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import krt.wid.corruption_hc_people.R;
import lx.lib.mywidgetlib.MyWeb;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    List<HttpServer> servers = new ArrayList<>();
    List<String> hits = new Vector<>();
    String version = "1.0";
    SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("corruption_hc_people", 0);
    MainActivity a;
    MyWeb web;

    // servers on 9028 and 8031: updateinfo.xml; a POST answered with its body, a GET with its path
    @Before
    public void setUp() throws Exception {
        for (int port : new int[]{9028, 8031}) {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", x -> {
                String p = x.getRequestURI().getPath();
                byte[] b = p.endsWith(".xml") ? ("<update><version>" + version + "</version><url>http://127.0.0.1:9028/a.apk</url><info>i</info></update>").getBytes()
                        : x.getRequestMethod().equals("POST") ? x.getRequestBody().readAllBytes() : p.getBytes();
                x.sendResponseHeaders(200, b.length);
                x.getResponseBody().write(b);
                x.close();
                hits.add(x.getRequestURI().toString());
            });
            s.start();
            servers.add(s);
        }
        sp.edit().putString("host", "127.0.0.1").commit();
    }

    @After
    public void tearDown() {
        servers.forEach(s -> s.stop(0));
    }

    void start() {
        a = Robolectric.setupActivity(MainActivity.class);
        web = a.findViewById(R.id.myWeb1);
        idle();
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
        a.onKeyDown(4, null);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void laterStartLoadsHomeWithSavedToken() {
        sp.edit().putBoolean("ifregister", true).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("xg_push", 0).edit().putString("token", "t").commit();
        start();
        assertEquals("http://127.0.0.1:9028/hcffqzapp/app/article!index.do", page());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "会昌防腐群众版/DownLoad").isDirectory());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "", null);
        back();
        client.onPageFinished(web, "");
        assertEquals("javascript:setToken('t')", page());
        back();
        assertEquals("javascript:lcp_baseBack()", page());
    }

    @Test
    public void pushTokenAndMessages() throws Exception {
        start();
        String add = "/info_push/AddUserServlet?push_type=2&pro_id=krt0014&token=" + page().substring(21, 53);
        await(() -> hits.contains(add));
        assertTrue(hits.contains(add));
        a.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(a.getPackageName()).putExtra("content", "hi"));
        idle();
        assertEquals("javascript:updateMessage()", page());
        web.mloadjs("");
        a.onNewIntent(shadowOf(shadowOf((NotificationManager) a.getSystemService("notification")).getAllNotifications().get(0).contentIntent).getSavedIntent());
        assertEquals("javascript:updateMessage()", page());
    }

    @Test
    public void bridge() throws Exception {
        start();
        js("setinfo", "k", "v");
        assertEquals("v", js("getinfo", "k"));
        js("jsPhoneCall", "110");
        assertEquals("tel:110", shadowOf(a).getNextStartedActivity().getDataString());
        js("sound");
        assertTrue(shadowOf((android.media.SoundPool) ReflectionHelpers.getField(a, "pool")).wasResourcePlayed(R.raw.yx));
        js("ShareLink", "l");
        assertEquals("l", shadowOf(a).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        js("SendSMS", "10086", "hi");
        assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        js("SendSMS", "", "hi");
        assertEquals("短信发送失败！", ShadowToast.getTextOfLatestToast());
        js("FinishApp");
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        web.setVisibility(View.GONE);
        back();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void webStates() {
        start();
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "", "");
        idle();
        assertEquals(View.GONE, web.getVisibility());
        a.findViewById(R.id.refresh_bt_web).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf((ConnectivityManager) a.getSystemService("connectivity")).setActiveNetworkInfo(null);
        web.mreload();
        assertEquals("网络异常,请检查网络链接", ShadowToast.getTextOfLatestToast());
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
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        version = "2.0";
        js("CheckUpdate");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        click(AlertDialog.BUTTON_POSITIVE);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("/a.apk/f", new String(Files.readAllBytes(apk.toPath())) + new String(Files.readAllBytes(new File(apk.getParent(), "f").toPath())));
    }

    String pick(int no, String pic) throws Exception {
        js("getpic", no, "http://127.0.0.1:9028/up");
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        PICActivity p = Robolectric.buildActivity(PICActivity.class, i).setup().get();
        Uri uri = Uri.parse("content://p/" + pic);
        shadowOf(p.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(("" + pic).getBytes()));
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), pic == null ? 0 : -1, new Intent().setData(uri));
        await(p::isFinishing);
        shadowOf(a).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        idle();
        return page();
    }

    @Test
    public void picturesBySlot() throws Exception {
        start();
        js("initpic");
        assertEquals("javascript:lcp_setImg('a')", pick(1, "a"));
        assertEquals("javascript:lcp_setImg('a,b')", pick(2, "b"));
        assertEquals("javascript:lcp_setImg('c,b')", pick(1, "c"));
        assertEquals("javascript:lcp_setImg('c,b')", pick(3, null));
    }

    @Test
    public void scan() throws Exception {
        start();
        js("scan");
        assertNotNull(shadowOf(a).getNextStartedActivityForResult());
        MCaptureActivity s = Robolectric.setupActivity(MCaptureActivity.class);
        s.surfaceCreated(null);
        Camera cam = ReflectionHelpers.getField(s, "camera");
        byte[] frame = new byte[640 * 720];
        shadowOf(cam).invokePreviewCallback(frame);
        assertFalse(s.isFinishing());
        var qr = new QRCodeWriter().encode("hi", BarcodeFormat.QR_CODE, 640, 480);
        for (int i = 0; i < 640 * 480; i++) {
            frame[i] = (byte) (qr.get(i % 640, i / 640) ? 0 : 255);
        }
        shadowOf(cam).invokePreviewCallback(frame);
        assertEquals("hi", shadowOf(s).getResultIntent().getStringExtra("scan"));
    }
}
