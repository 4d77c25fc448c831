/*
 * Runs the launch screen: it sets up a full-screen, immersive window, fixes the game and packet
 * ids, and asks a remote switch endpoint which reporting SDKs and the nonage flag to turn on.
 * Control then flows in order: initPacketInfo, getPacketInfo, the network callback,
 * checkPermissions, and finally goToGame, which opens GameActivity with the flags and ids as
 * extras. The three Boolean switches are shared state. They start false and are written only by
 * the callback, so a failed request launches the game with all of them off. If a permission is
 * denied, a dialog sends the user to system settings, and onRestart repeats the check.
 */
package com.my.zjjh1.mzyw.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.my.zjjh1.mzyw.R;
import com.my.zjjh1.mzyw.bean.PacketInfo;
import com.my.zjjh1.mzyw.bean.dao.PacketCallback;
import com.my.zjjh1.mzyw.utils.Helper;
import com.my.zjjh1.mzyw.utils.MyLogUtils;
import com.my.zjjh1.mzyw.utils.Rsa;
import com.my.zjjh1.mzyw.utils.ViewMathUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SplashActivity extends Activity {

    private ImageView iv_picture;
    private static final String TAG = "ZJJH_S";

    // 【1】获取包id
    private static String DEFAULT_GAME_ID = "1228";
    /**
     * Built by concatenation: with the default game id "1228" this gives "1001228001"; the
     * mzyw.xml config value replaces it when non-empty.
     */
    private static String DEFAULT_PACKET_ID = "100" + DEFAULT_GAME_ID + "001";

    private PacketInfo packetInfo;

    // 【2】请求开关验证地址
    private static final String URL_SWITCH = "http://api.example:8080/sdk/outsideController/isTouTiaoOrGDT.do";
    /**
     * These switches are read when goToGame posts its Runnable, so by then the network callback
     * must already have set them.
     */
    private Boolean isStartTouTiaoSDK = false;
    private Boolean isStartGDTSDK = false;
    // 是否开启防沉迷
    private Boolean nonageFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();
        initConfig();
        // The list is cleared again inside checkPermissions, so this only ensures it starts empty
        // before the network callback runs.
        mPermissionList.clear();// 首先必须初始化
        // 解析本地获取包id
        initPacketInfo();
    }

    private void initView() {
        iv_picture = this.findViewById(R.id.iv_picture);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MyLogUtils.i(TAG, "是否有必要权限:" + hasPermissionDismiss);
        // The flag is still true only after a denial led to the settings dialog, so returning from
        // the settings page re-runs the check instead of leaving the user stuck on the splash.
        if (hasPermissionDismiss) {
            checkPermissions();
        }
    }

    // 权限相关
    private String[] permissionArray = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Rebuilt on every check to hold only the permissions from permissionArray that are still not
     * granted.
     */
    private List<String> mPermissionList = new ArrayList<>();
    /**
     * Set in onRequestPermissionsResult and read in onRestart to decide whether to check again.
     */
    private boolean hasPermissionDismiss = false;// 有权限没有通过

    /**
     * Leads to exactly one outcome per call: if nothing is missing it goes straight to the game;
     * otherwise it asks the system, and the answer arrives in onRequestPermissionsResult.
     */
    private void checkPermissions() {
        mPermissionList.clear();
        for (int i = 0; i < permissionArray.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissionArray[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissionArray[i]);
            }
        }
        if (mPermissionList.isEmpty()) {// 未授予的权限为空，表示都授予了
            goToGame();
        } else {// 请求权限方法
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);// 将List转为数组
            // Request code 123 must match the check in onRequestPermissionsResult, or the result
            // is ignored.
            ActivityCompat.requestPermissions(this, permissions, 123);
        }
    }

    /**
     * The analytics SDK is initialised first, and the switch to GameActivity is posted one second
     * later, so the splash image stays visible for that long.
     */
    private void goToGame() {
        //初始化头条
        initTouTiaoSDK();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(SplashActivity.this, GameActivity.class);
                intent.putExtra("isStartTouTiaoSDK", isStartTouTiaoSDK);
                intent.putExtra("isStartGDTSDK", isStartGDTSDK);
                intent.putExtra("nonageFlag", nonageFlag);
                // packetInfo is non-null here because initPacketInfo creates it before any request
                // is made.
                intent.putExtra("packetId", packetInfo.getPacket_id());
                intent.putExtra("gameId", packetInfo.getGame_id());
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the game does not
                // return here.
                SplashActivity.this.finish();// 结束掉Activity,释放内存资源
                // Passing 0 for both animations makes the switch to the game appear instantly.
                overridePendingTransition(0, 0);
            }
        }, 1000);// 欢迎界面停留的时间
    }

    private void initTouTiaoSDK() {
        MyLogUtils.i(TAG,"是否初始化头条:"+isStartTouTiaoSDK);
        // The SDK is set up only when the switch response enabled it; otherwise no AppLog call is
        // made.
        if (isStartTouTiaoSDK) {
            MyLogUtils.i(TAG,"今日头条初始化开始");
            InitConfig config = new InitConfig("YOUR_APP_ID", "mzyw");
            config.setUriConfig(0);
            config.setEnablePlay(true);
            AppLog.setEnableLog(true);
            AppLog.init(this, config);
        }
    }

    // 监听权限请求结果，如果请求失败。弹出引导授予权限的开启界面
    // 前提，未授权的时候才会进行这个流程
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            // Reset first, then any single DENIED entry sets it; for example, grantResults
            // {GRANTED, DENIED} leaves it true.
            hasPermissionDismiss = false;// 有权限没有通过
            // 系统弹出的对话框中，选择了是否允许
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;// 有权限没有通过
                }
            }

            // 如果有没有被允许的权限
            if (hasPermissionDismiss) {
                showPermissionsDialog();
            } else {
                goToGame();
            }
        }
    }

    // 弹出引导手动开启
    private void showPermissionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置标题
        builder.setTitle("应用缺少必要权限");
        builder.setMessage("为保证游戏正常运行，请开启电话、存储空间权限，点击“设置”-“权限”-打开！");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling ends the whole process, because the game is not started without these
                // permissions.
                System.exit(0);
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 创建intent 启动对应页面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens this app's own details page; after the user comes back, onRestart checks
                // the permissions again.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
        // Not cancelable, so the user must choose either Settings or Cancel.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Sets up a translucent status bar, full screen, keep-screen-on, and a hidden navigation bar.
     * The layout fixes only run on KitKat and newer.
     */
    private void initConfig() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                // 注意不是设置 ContentView 的 FitsSystemWindows, 而是设置 ContentView 的第一个子 View . 使其不为系统 View 预留空间.
                ViewCompat.setFitsSystemWindows(mChildView, false);
            }
            int statusBarHeight = ViewMathUtils.getStatusHeight(this);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A first child exactly as tall as the status bar counts as a spacer view, so it is
            // removed and the next child is used instead.
            if (mChildView != null && mChildView.getLayoutParams() != null && mChildView.getLayoutParams().height == statusBarHeight) {
                // 避免 重复 View.
                mContentView.removeView(mChildView);
                mChildView = mContentView.getChildAt(0);// 重新获取 ContentView 的第一个子 View
            }
            if (mChildView != null) {
                // 用于调整布局，为沉浸式状态栏留出空间
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mChildView.getLayoutParams();
                // For example, with topMargin 80 and a status bar of 60, the margin becomes 20; a
                // margin smaller than the status bar is left unchanged.
                if (lp != null && lp.topMargin >= statusBarHeight) {// 这个view用户之前偏移了topbar的位置，其实不需要额外指定如此大，这里顶头即可
                    lp.topMargin -= statusBarHeight;
                    mChildView.setLayoutParams(lp);
                }
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // IMMERSIVE keeps the navigation bar hidden until the user swipes, instead of showing it
        // again on the first touch.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(params);
    }

    /**
     * Defaults are always applied first, and then overridden by non-empty values from mzyw.xml.
     * The setters also strip underscores before the packet id is sent.
     */
    private void initPacketInfo() {
        if (packetInfo == null) {
            packetInfo = new PacketInfo();
        }
        packetInfo.setGame_id(DEFAULT_GAME_ID);
        String ZTY_GAME_ID = Helper.getConfigValue(this, "/mzyw.xml", "ZTY_GAME_ID");
        if (!ZTY_GAME_ID.isEmpty()) {
            packetInfo.setGame_id(ZTY_GAME_ID);
        }

        packetInfo.setPacket_id(DEFAULT_PACKET_ID);
        String ZTY_PACKET_ID = Helper.getConfigValue(this, "/mzyw.xml", "ZTY_PACKET_ID");
        if (!ZTY_PACKET_ID.isEmpty()) {
            packetInfo.setPacket_id(ZTY_PACKET_ID);
        }

        getPacketInfo(packetInfo.getPacket_id());
    }

    private void getPacketInfo(String packet_id) {
        // The signature is the MD5 of the packet id followed by a fixed salt, sent next to the id
        // so the server can check the request.
        String sign = Rsa.getMD5(packet_id + "YOUR_SIGN_SALT");
        OkHttpUtils.get().url(URL_SWITCH).addParams("packet_id", packet_id).addParams("sign", sign).build().execute(new PacketCallback() {
            @Override
            public void onResponse(PacketInfo packetInfo, int id) {
                if (packetInfo != null) {
                    // A flag turns on only for the exact string "1"; any other value turns it off.
                    if (packetInfo.getSendJRTTFlag().equals("1")) {
                        MyLogUtils.i(TAG, "是否开启今日头条上报：是");
                        isStartTouTiaoSDK = true;
                    } else {
                        MyLogUtils.i(TAG, "是否开启今日头条上报：否");
                        isStartTouTiaoSDK = false;
                    }

                    if (packetInfo.getSendGDTFlag().equals("1")) {
                        MyLogUtils.i(TAG, "是否开启广点通上报：是");
                        isStartGDTSDK = true;
                    } else {
                        MyLogUtils.i(TAG, "是否开启广点通上报：否");
                        isStartGDTSDK = false;
                    }
                    if (packetInfo.getNonageFlag().equals("1")) {
                        MyLogUtils.i(TAG, "是否开启防沉迷：是");
                        nonageFlag = true;
                    } else {
                        MyLogUtils.i(TAG, "是否开启防沉迷：否");
                        nonageFlag = false;
                    }

                } else {
                    MyLogUtils.i(TAG, "是否开启今日头条上报：否");
                    MyLogUtils.i(TAG, "是否开启广点通上报：否");
                    isStartTouTiaoSDK = false;
                    isStartGDTSDK = false;
                    nonageFlag = false;
                }
                // 请求权限，若请求成功直接进入游戏
                checkPermissions();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                MyLogUtils.i(TAG, "URL_SWITCH接口error:" + e.toString());
                // 开关保持默认（均关闭），照常请求权限并进入游戏
                checkPermissions();
            }

        });

    }

}
