/*
 * Hosts an H5 game in a full-screen WebView and turns page traffic into native actions. initEvent
 * builds the game URL once, then a WebViewClient watches every loaded resource and finished page:
 * payment-result URLs feed reportData, which queries the order and logs a purchase to whichever
 * analytics SDKs the intent enabled. On game.do pages, the mzUser cookie is decoded into uid,
 * username and password; a user not yet in UserDao is stored, and through the handler the account
 * and password are drawn into an image saved to storage. Payment schemes are handed to external
 * apps. Between onResume and onPause a Timer sends online-time reports every five minutes, and the
 * server reply can reload the game or stop the timer.
 */
package com.my.zjjh1.mzyw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.google.gson.Gson;
import com.my.zjjh1.mzyw.R;
import com.my.zjjh1.mzyw.bean.OnlineTime;
import com.my.zjjh1.mzyw.bean.OrderInfo;
import com.my.zjjh1.mzyw.bean.User;
import com.my.zjjh1.mzyw.bean.dao.OnlineTimeCallback;
import com.my.zjjh1.mzyw.bean.dao.OrderInfoCallback;
import com.my.zjjh1.mzyw.db.dao.UserDao;
import com.my.zjjh1.mzyw.utils.AndroidBug5497Workaround;
import com.my.zjjh1.mzyw.utils.Base64Utils;
import com.my.zjjh1.mzyw.utils.CheckInstallUtils;
import com.my.zjjh1.mzyw.utils.DeviceUtils;
import com.my.zjjh1.mzyw.utils.MobileInfoUtil;
import com.my.zjjh1.mzyw.utils.MyLogUtils;
import com.my.zjjh1.mzyw.utils.Rsa;
import com.my.zjjh1.mzyw.utils.ToastUtil;
import com.my.zjjh1.mzyw.utils.ViewMathUtils;
import com.qq.gdt.action.GDTAction;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is shared across WebView callbacks, network callbacks and the Timer thread through plain
 * fields; no field here is synchronized.
 */
public class GameActivity extends Activity{
	private static final String TAG = "ZJJH_";
	private WebView game_webView;
	private ProgressBar progressBar;
	private View saveView;
	private TextView txt_save_account;
	private TextView txt_save_pwd;
	private ImageView img_mz_logo;
	/**
	 * Static and rewritten once by initEvent, which appends packet_id and imei; the retry dialog
	 * and an overtime reply later reload this same string.
	 */
	private static String URL_GAME = "http://h5.sdk-host.example:8080/sdk/h5/game.do?packet_id=";
	private static String URL_GETORDERINFO = "http://h5.sdk-host.example:8080/sdk/payOrderSearch/getPayOrderInfo.do";
	private static String URL_ONLINETIME = "http://gm.sdk-host.example:8080/sdk/h5/getLoginOnlineTime.do";
	private String uid = null;
	private String username = null;
	private String password = null;
	private String packetId = null;
	private String gameId = null;
	/**
	 * Static guard for that append, so it happens once per process; a later GameActivity in the
	 * same process reuses the URL built by the first one.
	 */
	private static Boolean isAdd = true;
	/**
	 * Keeps at most one load-error dialog open; the dialog's retry button clears it so later
	 * errors can show again.
	 */
	private Boolean isShow = false;
	private Boolean isStartTouTiaoSDK = false;
	private Boolean isStartGDTSDK = false;
	/**
	 * Together with isLogin and isPlay, this must be true for any online-time report to be sent.
	 */
	private Boolean nonageFlag = false;
	/**
	 * Allows exactly one delayed re-query after an order comes back with state 0; it is never
	 * reset, so this holds for the activity's whole life.
	 */
	private Boolean is_report = false;
	private String  pay_no;
	private Boolean isLogin = false;
	private Boolean isPlay = false;
	/**
	 * Set when a login request is seen in onLoadResource; it lets onPageFinished re-read the
	 * cookie even though uid is already known, and only an overtime reply clears it.
	 */
	private Boolean isAutoLogin = false;
	private GameActivity thisActivity = this;
	private static ImageView mWelcome = null;
	private Timer timer;
	private TimerTask task;
	/**
	 * Counts timer ticks; 0 marks the first tick, which reports time "0". onPause and stopReport
	 * reset it so the next timer starts over.
	 */
	private int times = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLogUtils.i(TAG,"****onCreate****");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_game);
		AndroidBug5497Workaround.assistActivity(this);
		initConfig();
		initView();
		initData();
		initEvent();
	}

	/**
	 * On KitKat and later, makes the status bar translucent and pulls the content up under it; the
	 * full-screen, keep-screen-on and immersive navigation-hiding flags are then applied on every
	 * version.
	 */
	private void initConfig() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			ViewGroup mContentView = findViewById(android.R.id.content);
			View mChildView = mContentView.getChildAt(0);
			if (mChildView != null) {
				ViewCompat.setFitsSystemWindows(mChildView, false);
			}
			int statusBarHeight = ViewMathUtils.getStatusHeight(GameActivity.this);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// A first child exactly as tall as the status bar is taken as a padding view and
			// removed. For example, with a 63 px status bar, a 63 px child is dropped, and a
			// following child with topMargin 63 ends at 0.
			if (mChildView != null && (mChildView.getLayoutParams() != null) &&
					mChildView.getLayoutParams().height == statusBarHeight) {
				mContentView.removeView(mChildView);
				mChildView = mContentView.getChildAt(0);
			}
			if (mChildView != null) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mChildView.getLayoutParams();
				if (lp != null && lp.topMargin >= statusBarHeight) {
					lp.topMargin -= statusBarHeight;
					mChildView.setLayoutParams(lp);
				}
			}
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		window.setAttributes(params);
	}

	/**
	 * A missing string extra leaves its field null. Each boolean defaults to false, which turns
	 * off both analytics SDKs and online-time reporting.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent.getStringExtra("packetId") != null){
			packetId = intent.getStringExtra("packetId");
		}
		if (intent.getStringExtra("gameId") != null){
			gameId = intent.getStringExtra("gameId");
		}
		isStartTouTiaoSDK = intent.getBooleanExtra("isStartTouTiaoSDK",false);
		isStartGDTSDK     = intent.getBooleanExtra("isStartGDTSDK",false);
		nonageFlag        = intent.getBooleanExtra("nonageFlag",false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Marks play as active, which the online-time reports require; onPause clears it.
		isPlay = true;
		MyLogUtils.i(TAG,"****onResume****");
		if (isStartGDTSDK){
			//★★★★★★★★★★★★★★★App激活上报★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
			JSONObject actionParamActive = new JSONObject();
			try {
				actionParamActive.put("audience_type", 0);
				GDTAction.logAction("START_APP", actionParamActive);
				MyLogUtils.i(TAG,"广点通上报数据-激活(启动)");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (game_webView != null){
			game_webView.onResume();
		}
		// A new Timer is made on every resume; onPause cancels it, so at most one runs between a
		// resume and the next pause.
		startReport();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		isPlay = false;
		MyLogUtils.i(TAG,"****onPause****");
		if (game_webView != null){
			game_webView.onPause();
		}
		// Cancelling here and zeroing times makes the next resume's first tick send time "0"
		// again.
		if (timer != null){
			timer.cancel();
			timer = null;
			times = 0;
		}
	}

    private void initView() {
		game_webView = findViewById(R.id.game_webView);
		game_webView.setBackgroundColor(ContextCompat.getColor(this,
				android.R.color.transparent));
		progressBar = findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		// ************初始化保存用户信息相册布局**********************
		saveView = View.inflate(GameActivity.this, R.layout.save_usn_psd, null);
		img_mz_logo = saveView.findViewById(R.id.img_mz_logo);
		txt_save_account = saveView.findViewById(R.id.txt_save_account);
		txt_save_pwd = saveView.findViewById(R.id.txt_save_pwd);

    }
	
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initEvent() {
		// Without a network nothing is configured or loaded; the dialog's retry calls this method
		// again, which checks the network anew.
		if (DeviceUtils.isNetworkAvailable(GameActivity.this)){
			if (isAdd){
				// If getPhoneIMEI returns an empty string, the imei parameter is left blank.
				// Example: packetId "12" and IMEI "abc" give "...packet_id=12&imei=abc".
				if (!getPhoneIMEI().isEmpty()){
					URL_GAME = URL_GAME + packetId + "&imei=" + getPhoneIMEI();
					isAdd = false;
				} else {
					URL_GAME = URL_GAME + packetId + "&imei=";
					isAdd = false;
				}
			}           
	      	/**** 对浏览器的设置 *******/
			WebSettings webSettings = game_webView.getSettings();
			//设置是否启用JavaScript脚本嵌入
			webSettings.setJavaScriptEnabled(true);
			//是否开启DOM存储
			webSettings.setDomStorageEnabled(true);
			//是否使用广角(宽视图端口)布局算法
			webSettings.setUseWideViewPort(true);
		    //是否概览模式加载页面
			webSettings.setLoadWithOverviewMode(true);
			//不显示缩放控件
			webSettings.setDisplayZoomControls(false);
			//是否自动加载图片
			webSettings.setLoadsImagesAutomatically(true);
			//设置默认编码
			webSettings.setDefaultTextEncodingName("utf-8");
			//设置缓存模式为默认模式
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webSettings.setMediaPlaybackRequiresUserGesture(false);
			}
			//加载指定url的页面
			game_webView.loadUrl(URL_GAME);
			//设置弹出框
			game_webView.setWebChromeClient(new WebChromeClient());
			//设置WebViewClient用于处理各种通知、请求事件
			game_webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView webView, String url, Bitmap favicon)
				{
					super.onPageStarted(webView, url, favicon);
				}

				// Any certificate error cancels that load instead of proceeding.
				@Override
				public void onReceivedSslError(WebView view,
											   SslErrorHandler handler, SslError error) {
					// 证书校验失败时取消加载
					handler.cancel();
				}

				// Only DNS, connect and timeout errors are handled; every other error code leaves
				// the page as is.
				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					super.onReceivedError(view, request, error);
					int errorCode = error.getErrorCode();
					String errorTip = "";//错误提示信息
					if (errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
							errorCode == WebViewClient.ERROR_CONNECT ||
							errorCode == WebViewClient.ERROR_TIMEOUT){
						switch(errorCode){
							case WebViewClient.ERROR_HOST_LOOKUP:
								//DNS错误
								view.loadUrl("about:blank"); // 避免出现默认的错误界面
								errorTip = "加载异常，请检查网络";
								if (!isShow){
									showLoadErrorDialog(view,errorTip);
									isShow = true;
								}
								break;
							case WebViewClient.ERROR_CONNECT:
								//连接服务器失败
								view.loadUrl("about:blank"); // 避免出现默认的错误界面
								errorTip = "连接异常，请检查网络";
								if (!isShow){
									showLoadErrorDialog(view,errorTip);
									isShow = true;
								}
								break;
							case WebViewClient.ERROR_TIMEOUT:
								//连接超时
								view.loadUrl("about:blank"); // 避免出现默认的错误界面
								errorTip = "加载超时，请重试";
								if (!isShow){
									showLoadErrorDialog(view,errorTip);
									isShow = true;
								}
								break;
						}
					}
				}

				//截取
				@Override
				public void onLoadResource(WebView view, String url){
					super.onLoadResource(view, url);
					// Example: ".../result.do?pay_no=A1&x=2" sets pay_no to "A1", and the order is
					// queried after a 5-second delay. The return-URL branch below queries at once.
					if (url.contains("result.do?")){
						pay_no = getUrlParamValue("pay_no",url);
						MyLogUtils.i(TAG,"订单号：" + pay_no);
						reportJRTTPre();
					}
					if (url.contains("alipay/return_url_newh5sdk.jsp?")){
						pay_no = getUrlParamValue("out_trade_no",url);
						MyLogUtils.i(TAG,"订单号：" + pay_no);
						reportData();
					}
					if (url.contains("doAccountRegister.do")){
						MyLogUtils.i(TAG,"注册");
						if (isStartTouTiaoSDK) {// 今日头条
							MyLogUtils.i(TAG,"今日头条注册");
							GameReportHelper.onEventRegister("游戏账号", true);
						}
						if (isStartGDTSDK){// 广点通
							//★★★★★★★★★★★★★★★App注册上报★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
							try {
								JSONObject actionParam = new JSONObject();
								// uid is only set in onPageFinished, so a registration seen before
								// any game.do page has loaded is reported without outer_action_id.
								if (uid != null){
									actionParam.put("outer_action_id",uid);
								}
								GDTAction.logAction("REGISTER", actionParam);
								MyLogUtils.i(TAG,"广点通上报数据-注册");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// Flags a login so the next game.do page re-reads the user cookie.
					if (url.contains("autoLogin.do") || url.contains("doLogin.do")){
						isAutoLogin = true;
					}
				}

				@Override
				public void onPageFinished(WebView webView, String url) {
					super.onPageFinished(webView, url);
					progressBar.setVisibility(View.GONE);

					String mzUser;
					// Only game.do pages are parsed. With no uid yet the cookie is always read;
					// after that, only while isAutoLogin is set.
					if (url.contains("game.do")){
						if (uid == null) {
							try {
								CookieManager cookieManager = CookieManager.getInstance();
								// getCookie can return null, and getCookieValue then throws. That
								// throw, like any decode or JSON failure, lands in the empty catch
								// and leaves the user fields unchanged.
								String cookieStr = cookieManager.getCookie(url);
								mzUser = getCookieValue("mzUser", cookieStr);
								if (mzUser != null) {
									// The cookie value is Base64 JSON for a User, and the password
									// inside it is Base64 a second time, hence the second decode.
									String mzUser_str = Base64Utils.decodeBase64(mzUser);
									User user = new Gson().fromJson(mzUser_str, User.class);
									if (user.getUid() != null) {
										isLogin = true;
										uid = user.getUid();
										username = user.getUsername();
										password = Base64Utils.decodeBase64(user.getPassword());
										//已登录，已玩游戏，已实名
										if (isLogin && isPlay && nonageFlag) {
											reportOnlineTime(thisActivity,"0");
										}
										//readAUser
										UserDao userDao = new UserDao(thisActivity);
										User savedUser = userDao.readAUser(uid);
										//插入数据库
										if (savedUser == null) {
											userDao.insertAUser(user);
											handler.sendEmptyMessage(111);
											if (isStartTouTiaoSDK) {// 今日头条
												MyLogUtils.i(TAG,"今日头条用户统计");
												AppLog.setUserUniqueID(uid);
											}
										}
									}
								}
							} catch (Exception e) {

							}
						} else{
							//uid不为空时，仅在登录请求后重新解析用户信息
							if (isAutoLogin){
								try {
									CookieManager cookieManager = CookieManager.getInstance();
									String cookieStr = cookieManager.getCookie(url);
									mzUser = getCookieValue("mzUser", cookieStr);
									if (mzUser != null) {
										String mzUser_str = Base64Utils.decodeBase64(mzUser);
										User user = new Gson().fromJson(mzUser_str, User.class);
										if (user.getUid() != null) {
											isLogin = true;
											uid = user.getUid();
											username = user.getUsername();
											password = Base64Utils.decodeBase64(user.getPassword());
											//已登录，已玩游戏，已实名
											if (isLogin && isPlay && nonageFlag) {
												reportOnlineTime(thisActivity,"0");
											}
											//readAUser
											UserDao userDao = new UserDao(thisActivity);
											User savedUser = userDao.readAUser(uid);
											//插入数据库
											if (savedUser == null) {
												userDao.insertAUser(user);
												handler.sendEmptyMessage(111);
												if (isStartTouTiaoSDK) {// 今日头条
													MyLogUtils.i(TAG,"今日头条用户统计");
													AppLog.setUserUniqueID(uid);
												}
											}
										}
									}
								} catch (Exception e) {

								}
							}
						}
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("weixin://wap/pay?")) {//微信
					// When CheckInstallUtils.getNativeApkVer returns false, only a toast is shown
					// and the pay URL is not opened.
					if (CheckInstallUtils.getNativeApkVer(thisActivity)){
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						return true;
					} else {
						ToastUtil.show(thisActivity , "手机没有安装微信，请先安装微信",Toast.LENGTH_SHORT);
						return true;
					}
				} else if (url.startsWith("alipays:") || url.startsWith("alipay")){//支付宝
					// startActivity throws when no installed app handles the scheme; that failure
					// opens the install dialog.
					try {
						thisActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					} catch (Exception e) {
						showInstallAlipayDialog();
						return true;
					}
				} else if (url.startsWith("http") || url.startsWith("https")) {
						// URLs containing "index/index" open in CscActivity, passed as the cscUrl
						// extra, instead of replacing the game page.
						if (url.contains("index/index")){
							Intent intent = new Intent(GameActivity.this,CscActivity.class);
							intent.putExtra("cscUrl", url);
							startActivity(intent);
							return true;
						} else {
							view.loadUrl(url);
							return true;
						}
					}
					return true;
				}
	        });
		} else {
			showNetworkErrorDialog();
		}
    }

	/**
	 * 今日头条统计上报
	 */
	private void reportJRTTPre() {
		// The Handler binds to the calling thread's Looper and runs reportData 5000 ms later,
		// using whatever pay_no holds at that moment.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reportData();
			}
		}, 5000);
	}

	/**
	 * 今日头条统计上报
	 */
	private void reportData() {
		// Queries the order by pay_no. State 1 logs a purchase under the alipay or the other
		// pay-type label; state 0 schedules one retry; any other state, a null reply or a request
		// error only logs.
		try {
			OkHttpUtils.get().url(URL_GETORDERINFO)
					.addParams("pay_no",pay_no)
					.build()
					.execute(new OrderInfoCallback() {
						@Override
						public void onResponse(OrderInfo orderInfo, int id) {
							if (orderInfo != null) {
								//成功
								if (orderInfo.getState() == 1) {
									// Integer division drops the remainder: an amount of 1050
									// reports 10 and 99 reports 0.
									int amount = orderInfo.getAmount() / 100;
									//判断支付类型
									if ("alipay".equals(orderInfo.getPayType())) {
										if (isStartTouTiaoSDK) {
											//★★★★★★★★★★★★★★★今日头条游戏统计★★★★★★★★★★★★★★★★★★★
											MyLogUtils.i(TAG,"今日头条付费上报");
											GameReportHelper.onEventPurchase("游戏支付", "元宝", "元宝",amount, "支付宝", "RMB", true, amount);
										}
										if (isStartGDTSDK){
											//★★★★★★★★★★★★★★★App付费上报★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
											try {
												JSONObject actionParamPurchase = new JSONObject();
												actionParamPurchase.put("value", amount);
												actionParamPurchase.put("name", "元宝");
												actionParamPurchase.put("payType", "支付宝");
												GDTAction.logAction("PURCHASE", actionParamPurchase);
												MyLogUtils.i(TAG,"广点通上报数据-支付");
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									} else {
										if (isStartTouTiaoSDK) {// 今日头条
											//★★★★★★★★★★★★★★★今日头条游戏统计★★★★★★★★★★★★★★★★★★★
											MyLogUtils.i(TAG,"今日头条付费上报");
											GameReportHelper.onEventPurchase("游戏支付", "元宝", "元宝",amount, "微信", "RMB", true, amount);
										}
										if (isStartGDTSDK){//广点通
											//★★★★★★★★★★★★★★★App付费上报★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
											try {
												JSONObject actionParamPurchase = new JSONObject();
												actionParamPurchase.put("value", amount);
												actionParamPurchase.put("name", "元宝");
												actionParamPurchase.put("payType", "微信");
												GDTAction.logAction("PURCHASE", actionParamPurchase);
												MyLogUtils.i(TAG,"广点通上报数据-支付");
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								} else if (orderInfo.getState() == 0) {
									//失败
									MyLogUtils.i(TAG,"查询订单状态:false");
									MyLogUtils.i(TAG,"进行第二次查询...");
									if (!is_report){
										reportJRTTPre();
										is_report = true;
									}
								}
							}
						}
						@Override
						public void onError(Call call, Exception e, int id) {
							MyLogUtils.e(TAG,"URL_GETORDERINFO接口error:" + e.toString());
						}
					});
		} catch (Exception e) {
		}
	}
	
	// 得到所需cookie值
	private String getCookieValue(String name, String cookieStr) {
		// Returns the text after the first "name=" up to the next ';' or the end. For example,
		// "a=1; mzUser=XYZ; b=2" gives "XYZ". An empty string or a missing name gives null.
		if (cookieStr.length() > 0) {
			int nameStart = cookieStr.indexOf(name + "=");
			if (nameStart != -1) {
				int valueStart = nameStart + name.length() + 1;
				int valueEnd = cookieStr.indexOf(";", valueStart);
				if (valueEnd != -1) {
					return cookieStr.substring(valueStart, valueEnd);
				}
				return cookieStr.substring(valueStart);
			}
		}
		return null;
	}
	
	// 从URL参数中截取指定字段的值
	private String getUrlParamValue(String name, String url) {
		// Same scan as getCookieValue but ends at '&', and the value is returned without URL
		// decoding: "pay_no=A1&x=2" gives "A1".
		if (url.length() > 0) {
			int nameStart = url.indexOf(name + "=");
			if (nameStart != -1) {
				int valueStart = nameStart + name.length() + 1;
				int valueEnd = url.indexOf("&", valueStart);
				if (valueEnd != -1) {
					return url.substring(valueStart, valueEnd);
				}
				return url.substring(valueStart);
			}
		}
		return null;
	}
	
	//获取IMEI号
    private String getPhoneIMEI() {
		return MobileInfoUtil.getIMEI(thisActivity);
    }

	/**
	 * The negative button exits: it calls onPause directly so the report timer is cancelled,
	 * finishes, and then ends the process with System.exit. The positive button just closes the
	 * dialog.
	 */
	private void showExitDialog() {// 提示框
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("确定退出吗")
				.setNegativeButton("去意已决",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								onPause();
								thisActivity.finish();
								System.exit(0);
							}
						}).setPositiveButton("我再玩会", null).show();
	}
	
	/**
	 * Not cancelable, so the only way out is retrying, which reruns the whole of initEvent.
	 */
	private void showNetworkErrorDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setTitle("温馨提示");
		builder.setMessage("网络异常，请检查网络");
		builder.setNegativeButton("重试",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						initEvent();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Retry reloads the full game URL rather than the failed request, and clears isShow so a later
	 * error can open a new dialog.
	 */
	private void showLoadErrorDialog(final WebView view,String errorTip){
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setTitle("温馨提示");
		builder.setMessage(errorTip);
		builder.setNegativeButton("重试",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						view.loadUrl(URL_GAME);
						isShow = false;
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	//提示安装支付宝
	private void showInstallAlipayDialog(){
		new AlertDialog.Builder(thisActivity)
				.setMessage("未检测到支付宝客户端，请安装后重试。")
				.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri alipayUrl = Uri.parse("https://d.alipay.com");
						thisActivity.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
					}
				}).setNegativeButton("取消",null).show();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears uid so the cookie is parsed again if this instance is reused.
		uid = null;
		MyLogUtils.i(TAG,"****onDestroy****");
	}

	// 返回键弹出退出确认框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean  isTrue = true;
        // Back is always consumed (true is returned) and opens the exit dialog instead of closing
        // the activity; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	showExitDialog();
        }else{
        	isTrue = super.onKeyDown(keyCode, event);
        }
		return isTrue;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Re-applies the immersive flags each time the window regains focus, for example after one
		// of the dialogs closes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(
					    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					  | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	/**
	 * Created with the no-argument constructor during field initialization, so it posts to the
	 * thread that builds the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Message 111, sent from onPageFinished for a newly stored user, writes the
				// account and password into saveView, then saves it as an image.
				case 111:{
					MyLogUtils.i(TAG,"正在生成相册...");
					//保存账号密码到相册
					txt_save_account.setText(username);
					txt_save_pwd.setText(password);
					ToSave();
					break;
				}
				case 222:{
					if (mWelcome != null){
						mWelcome.setVisibility(View.GONE);
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * UNSPECIFIED measure specs let the detached view take its natural size. After layout the
	 * drawing cache is copied to a new bitmap and the cache destroyed, so the saved image does not
	 * share the cache's bitmap.
	 */
	private void ToSave() {
		saveView.setDrawingCacheEnabled(true);
		Bitmap bitmap = null;
		Bitmap b = null;
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		if (saveView != null) {
			int width = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int height = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			saveView.measure(width, height);
			saveView.layout(0, 0, saveView.getMeasuredWidth(),
					saveView.getMeasuredHeight());
			saveView.buildDrawingCache();
			bitmap = saveView.getDrawingCache();
		}
		if (bitmap != null) {
			b = Bitmap.createBitmap(bitmap, 0, 0,
					saveView.getMeasuredWidth(), saveView.getMeasuredHeight());
			saveView.destroyDrawingCache();
		}
		if (b != null) {
			// Locale.US keeps the digits stable; files are named like "yyyy-MM-dd_HH-mm-ss.png",
			// so two saves within the same second share a name.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
			String date = sdf.format(new Date());
			String fname = "/sdcard/" + date + ".png";
			try (FileOutputStream out = new FileOutputStream(fname)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				//通知扫描系统文件
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fname)));
				ToastUtil.show(thisActivity, "账号密码已为您保存相册", Toast.LENGTH_SHORT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**上报在线时间
	 *
	 * @param activity
	 * @param time
	 */
	@SuppressLint("SimpleDateFormat")
	private void reportOnlineTime(final Activity activity,final String time){
		try {
			final String login_account = username;
			final String game_id = gameId;
			String sign = Rsa.getMD5("mz" + "Game" + login_account);
			//获取当前日期
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(System.currentTimeMillis());
			String dateStr = simpleDateFormat.format(date);
			MyLogUtils.i(TAG,"上报开始：" + times);
			MyLogUtils.i(TAG,"上报开始login_account：" + login_account);
			MyLogUtils.i(TAG,"上报开始game_id："+ game_id);
			MyLogUtils.i(TAG,"上报开始time：" + time);
			MyLogUtils.i(TAG,"上报开始date：" + dateStr);
			MyLogUtils.i(TAG,"上报开始sign：" + sign);
			OkHttpUtils
					.get()
					.url(URL_ONLINETIME)
					.addParams("login_account",login_account)
					.addParams("game_id",game_id)
					.addParams("time",time)
					.addParams("date",dateStr)
					.addParams("sign",sign)
					.build()
					.execute(new OnlineTimeCallback() {
						@Override
						public void onResponse(OnlineTime onlineTime, int id) {
							if (onlineTime != null){
								switch (onlineTime.getLoginOverTime()){
									case "0":
										MyLogUtils.i(TAG,"执行：" + 0 + "，超时");
										isAutoLogin = false;
										game_webView.loadUrl(URL_GAME);
										break;
									case "1":
										MyLogUtils.i(TAG,"执行：" + 1 + "，正常游戏");
										break;
									case "2":
										MyLogUtils.i(TAG,"执行：" + 2 + "，强制账号升级和实名");
										break;
									case "3":
										MyLogUtils.i(TAG,"执行：" + 3 + "，停止上报");
										stopReport();
										break;
									default:
										break;
								}
							}
						}
						@Override
						public void onError(Call call, Exception e, int id) {
							MyLogUtils.e(TAG,"URL_ONLINETIME接口error:" + e.toString());
						}
					});
		}catch (Exception e) {
			MyLogUtils.e(TAG," reportOnlineTime error:" + e.toString());
		}
	}


	/**
	 * 上报在线时间
	 */
	private void startReport(){
		// A new Timer each call; the task runs on the Timer's own thread, not the UI thread.
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// The first tick sends "0" and each later tick sends "5". Example: resuming at
				// minute 0 sends "0", then minute 5 sends "5" with times at 1.
				if (times != 0){
					//已登录，已玩游戏，已实名
					if (isLogin && isPlay && nonageFlag ){
						reportOnlineTime(thisActivity,"5");
					}
					MyLogUtils.i(TAG,"定时器执行次数："+ times);
				} else {
					Looper.prepare();
					//已登录，已玩游戏，已实名
					if (isLogin && isPlay && nonageFlag ){
						reportOnlineTime(thisActivity,"0");
					}
				}
				times ++;
			}
		};
		// First run immediately, then every 300000 ms, which is five minutes.
		timer.schedule(task,0,300000L);
	}

	/**
	 * 停止上报
	 */
	private void stopReport(){
		// Cancels only while all three report flags are still true; otherwise the timer keeps
		// running until onPause.
		if ( isLogin && isPlay && nonageFlag){
			if (timer != null){
				timer.cancel();
				timer = null;
				times = 0;
			}
		}
	}

}
