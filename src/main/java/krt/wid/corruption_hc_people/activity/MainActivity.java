/*
 * Wraps the app's main web page in a portrait screen. On create it reads the saved server host and
 * push-registration flag, builds the page and update URLs from that host, loads the page and
 * starts an update check. Pages call native code through the MyjavaScript bridge for preferences,
 * dialling, sound, sharing, SMS, downloads, pictures and scanning. Native code answers by running
 * page functions through mloadjs. While the activity is started, DataReceiver takes token and
 * message broadcasts, passes them to the page and posts the token to the server on a background
 * thread.
 */
package krt.wid.corruption_hc_people.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.Map;

import krt.wid.corruption_hc_people.R;
import krt.wid.corruption_hc_people.service.DATAService;
import krt.wid.corruption_hc_people.until.BaseUtil;
import krt.wid.corruption_hc_people.until.HttpPostUtil;
import krt.wid.corruption_hc_people.until.MyApplication;
import krt.wid.corruption_hc_people.until.SendMsg;

import lx.lib.mywidgetlib.MWDownloadTask;
import lx.lib.mywidgetlib.MyWeb;
import lx.lib.update_lib.UpdateTask;

import org.json.JSONObject;

public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";
    private  SharedPreferences sp;
    private int soundid;
    private SoundPool pool;
    private BaseUtil baseUtil;
    /**
     * Request codes that let onActivityResult tell picture results from scan results.
     */
    private static final int GET_PIC = 1;
    private static final int GET_SCAN = 2;
    /**
     * Picture entries sent to PICActivity and replaced by the list it returns; each map's "upname"
     * value is what upHandler passes to the page.
     */
    private ArrayList<Map<String, String>> dataList = new ArrayList<>(); //传递数据集合
    private DataReceiver dataReceiver;
    private DATAService dService;

    private String MAIN_URL;
    private String HOST;
    private MyWeb myWeb;
    private Button refresh;
    /**
     * Push token; it stays empty until registration supplies one, either in onCreate or later
     * through DataReceiver order 1.
     */
    private String XG_TOKEN;

    private Button button1;

    private MyApplication myApplication;

    /**
     * Set by the page through StaBack; the back key reaches the page's lcp_baseBack only while
     * this is 1, otherwise back does nothing while the page is shown.
     */
    private int IN_BACK = 1;

    private String DL_path;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        baseUtil = new BaseUtil(this);
        dataList = new ArrayList<>();

        myApplication = (MyApplication) getApplication();
        //设置声音，与webview中本地调用声音接口关联
        pool = new SoundPool(10, AudioManager.STREAM_RING, 5);
        // SoundPool loads asynchronously, so a sound() call before loading finishes plays nothing.
        soundid = pool.load(this, R.raw.yx, 0);

        //新建下载文件夹
        BaseUtil.makeRootDirectory("会昌防腐群众版/DownLoad");

        // 开启logcat输出，方便debug，发布时请关闭
        XGPushConfig.enableDebug(this, true);
        //设置token缺省
        XG_TOKEN = "";

        // The JS bridge's setinfo and getinfo use this same preferences file, so pages can read
        // and write the "host" and "ifregister" keys read here.
        sp = getSharedPreferences("corruption_hc_people", MODE_PRIVATE);
        boolean ifRegister = sp.getBoolean("ifregister", false);
        HOST = sp.getString("host", "203.0.113.54");

        // When the flag is unset, registration is started and the token stays empty until
        // DataReceiver gets it; otherwise the token the push library already holds is read at
        // once.
        if (!ifRegister) {
            XGPushManager.registerPush(this);
        } else {
            XG_TOKEN = XGPushConfig.getToken(this);
            Log.w(TAG, "XG_TOKEN:" + XG_TOKEN);
        }

        refresh = findViewById(R.id.refresh_bt_web);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the web view again, since a failed load (StaLoad 2) and StaChange 1 both
                // hide it, then reloads.
                myWeb.setVisibility(View.VISIBLE);
                myWeb.mreload();

            }
        });


        // The host is read only in onCreate, so a new saved host takes effect on the next launch.
        MAIN_URL = "http://" + HOST + ":9028/hcffqzapp/app/article!index.do";
        myWeb = findViewById(R.id.myWeb1);

        // The bridge is added before the first load so the page can reach MyJS while loading.
        myWeb.maddJS(new MyjavaScript(), "MyJS");
        myWeb.SetOnWebStaChangeListener(mChangeListener);
        myWeb.setStartInNew(false);
        myWeb.setMAIL_URL(MAIN_URL);
        myWeb.mloadurl(MAIN_URL);

        DL_path = Environment.getExternalStorageDirectory() + "/会昌防腐群众版/DownLoad/";

        myWeb.setDL_path(DL_path);
        //检查更新
        UpdateTask upTask = new UpdateTask(Environment.getExternalStorageDirectory() + "/会昌防腐群众版/DownLoad/", this);
        upTask.execute("http://" + HOST + ":9028/hcffqzapp/apk/updateinfo.xml", baseUtil.getVersion());

    }

    /**
     * Maps the web view's numeric state callbacks onto screen changes and page calls.
     */
    private MyWeb.OnWebStaChangeListener mChangeListener = new MyWeb.OnWebStaChangeListener() {
        @Override
        public void StaChange(int sta) {
            Log.w(TAG, "StaChange:" + sta);
            switch (sta) {
                case 1:
                    // Hiding goes through upHandler, which is created on the main thread, so the
                    // view change runs on that thread's queue.
                    upHandler.sendEmptyMessage(5);
                    break;
                case 0:
                    baseUtil.showToast("网络异常,请检查网络链接");
                    break;
                default:
                    break;
            }

        }

        @Override
        public void StaLoad(int sta) {
            Log.w(TAG, "StaLoad:" + sta);
            switch (sta) {
                case 1:
                    // If registration has not finished, the page gets an empty token here and gets
                    // the real one when DataReceiver order 1 arrives.
                    myWeb.mloadjs("javascript:setToken('" + XG_TOKEN + "')");
                    break;
                case 2:
                    myWeb.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void StaBack(int sta) {
            IN_BACK = sta;
        }

        @Override
        public void FullScreen(int sta) {
            // The value is applied directly as an ActivityInfo orientation constant.
            setRequestedOrientation(sta);
        }

    };

    /**
     * Sends the token to the push server; it runs on its own thread because the call is blocking
     * network I/O, and failures are only logged, with no retry.
     */
    private Runnable AddToken = new Runnable() {
        @Override
        public void run() {
            try {
                String re = HttpPostUtil.httpReString("http://" + HOST + ":8031/info_push/AddUserServlet?push_type=2&pro_id=krt0014&token=" + XG_TOKEN);
                Log.w(TAG, re);
            } catch (Exception e) {
                Log.w(TAG, "addtoken error");
            }
        }
    };

    private Handler upHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    // Joins every "upname" into one quoted argument, e.g. names a.jpg and b.jpg
                    // give lcp_setImg('a.jpg,b.jpg'); an empty list gives lcp_setImg('').
                    StringBuffer info = new StringBuffer();
                    info.append("'");
                    for (int i = 0; i < dataList.size(); i++) {
                        info.append(dataList.get(i).get("upname"));
                        if (i != dataList.size() - 1) {
                            info.append(",");
                        }
                    }
                    info.append("'");
                    myWeb.mloadjs("javascript:lcp_setImg(" + info + ")");
                    break;

                case 5:
                    // Message 5 comes from StaChange 1.
                    myWeb.setVisibility(View.GONE);
                    break;
                default:
                    break;


            }

        }

    };

    /**
     * Methods marked with JavascriptInterface are called by the WebView on a background thread,
     * not the UI thread.
     */
    private class MyjavaScript {

        @JavascriptInterface
        public void setinfo(String keys, String info) {
            SharedPreferences sp = getSharedPreferences("corruption_hc_people", MODE_PRIVATE);
            // commit writes before returning; its success result is discarded.
            sp.edit().putString(keys, info).commit();
        }

        @JavascriptInterface
        public String getinfo(String keys) {
            SharedPreferences sp = getSharedPreferences("corruption_hc_people", MODE_PRIVATE);
            // A missing key returns an empty string.
            return sp.getString(keys, "");
        }


        @JavascriptInterface
        public void jsPhoneCall(String PhoneNo) {
            // ACTION_DIAL only opens the dialler with the number filled in; the user places the
            // call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PhoneNo)));
        }
        @JavascriptInterface
        public void sound() {
            // Plays at full volume on both channels, no loop, normal rate.
            pool.play(soundid, 1, 1, 0, 0, 1);
        }
        @JavascriptInterface
        public void FinishApp() {
            showOutDialog();
        }
        @JavascriptInterface
        public void CheckUpdate() {
            UpdateTask upTask = new UpdateTask(Environment.getExternalStorageDirectory() + "/会昌防腐群众版/DownLoad/", MainActivity.this);
            upTask.execute("http://" + HOST + ":9028/hcffqzapp/apk/updateinfo.xml", baseUtil.getVersion());
        }

        @JavascriptInterface
        public void showout() {
            showOutDialog();
        }

        @JavascriptInterface
        public void initpic() {
            // Starts a fresh selection: the list is replaced and the application gets a new empty
            // update flag, so the next getpic sends no earlier entries.
            dataList = new ArrayList<Map<String, String>>();
            JSONObject jsonObject = new JSONObject();
            myApplication.setUpdateflag(jsonObject);
            Log.w("init", "init");
        }


        @JavascriptInterface
        public void getpic(int picno, String Url) {

            // The picture number and URL travel through the shared application object; only
            // dataList goes in the intent.
            myApplication.setPicno(picno);
            myApplication.setPIC_URL(Url);
            Intent intent = new Intent(MainActivity.this, PICActivity.class);
            intent.putExtra("dataList", dataList);
            // The result returns through onActivityResult under GET_PIC.
            startActivityForResult(intent, GET_PIC);

        }

        @JavascriptInterface
        public void scan() {
            Intent i = new Intent(MainActivity.this, MCaptureActivity.class);
            startActivityForResult(i, GET_SCAN);
            overridePendingTransition(R.anim.in, R.anim.out);
        }

        @JavascriptInterface
        public void ShareLink(String Link) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
            intent.putExtra(Intent.EXTRA_TEXT, Link);
            // NEW_TASK lets the chooser start even though this runs on the bridge thread.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainActivity.this.startActivity(Intent.createChooser(intent, getTitle()));
        }

        @JavascriptInterface
        public void SendSMS(String tel, String msg) {
            SendMsg sendMsg = new SendMsg(MainActivity.this);
            try {
                sendMsg.sendSMS(tel, msg);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed send is reported to the user only as a short toast.
                Toast.makeText(MainActivity.this, "短信发送失败！", Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void DownLoadFile(String url) {
            // Saves into the same download folder created in onCreate.
            MWDownloadTask task = new MWDownloadTask(DL_path, MainActivity.this);
            task.execute(url);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed; the activity never gets the default back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果在webview播视频，就用这个停止
            if (myWeb.isShowVideo()) {
                // Stopping the video does not end handling, so the same press still runs the
                // checks below.
                myWeb.mHideVideo();
            }
            //如果webview已隐藏，直接询问退出
            if (myWeb.getVisibility() == View.GONE) {
                showOutDialog();
            } else if (IN_BACK == 1) {
                try {
                    myWeb.mloadjs("javascript:lcp_baseBack()");
                } catch (Exception e) {
                    showOutDialog();
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Confirm finishes this activity; cancel only closes the dialog.
     */
    private void showOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出程序？");
        builder.setTitle("退出");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored and leave dataList as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == GET_PIC) {
                // The returned list replaces dataList, then message 3 hands the names to the page.
                dataList = (ArrayList<Map<String, String>>) data.getSerializableExtra("dataList");
                Log.d("webdata", dataList.toString());
                upHandler.sendEmptyMessage(3);
            } else if (requestCode == GET_SCAN) {
                data.getStringExtra("scan");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        dataReceiver = new DataReceiver();
        IntentFilter iFilter = new IntentFilter("action.corruption_hc_people.main");
        // Registered here and removed in onStop, so broadcasts arrive only while the activity is
        // started; senders must hold the package's ".MAIN" permission.
        registerReceiver(dataReceiver, iFilter, getPackageName() + ".MAIN", null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(dataReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Order 1 makes the page refresh its messages, like broadcast order 2.
        switch (intent.getIntExtra("Order", 0)) {
            case 1:
                myWeb.mloadjs("javascript:updateMessage()");
                break;
            default:
                break;
        }
    }

    /**
     * Order 1 carries a new push token in "msg"; order 2 asks the page to refresh messages.
     */
    private class DataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra("Order", 0)) {
                case 1:
                    XG_TOKEN = intent.getStringExtra("msg");
                    myWeb.mloadjs("javascript:setToken('" + XG_TOKEN + "')");
                    Log.w(TAG, "XG_TOKEN:" + XG_TOKEN);
                    // The page gets the token first; the server post then runs on a new thread
                    // each time a token arrives.
                    new Thread(AddToken).start();
                    break;
                case 2:
                    myWeb.mloadjs("javascript:updateMessage()");
                    break;
                default:
                    break;
            }
        }

    }
}
