/*
 * Tests payment handling in the game WebView: a result or return page seen by onLoadResource
 * triggers an order query against the server's orders, and a paid order is logged as a purchase
 * under AppLog where sendJRTTFlag is '1' and under GDTAction where sendGDTFlag is '1'.
 * shouldOverrideUrlLoading is then driven with pay links, a customer-service link and a plain game
 * page.
 */
package com.my.zjjh1.mzyw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.my.zjjh1.mzyw.Phone;
import com.my.zjjh1.mzyw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Both report flags are on and nonageFlag is off, so no online-time report runs alongside.
     */
    private static final String SWITCHED_ON = "packets: {1001228001: {sendJRTTFlag: '1', sendGDTFlag: '1', nonageFlag: '0'}}";
    /**
     * The return page prefix; each test appends an order number, such as A1.
     */
    private static final String RETURN_PAGE = "http://h5.sdk-host.example:8080/alipay/return_url_newh5sdk.jsp?out_trade_no=";
    private PlatformServer server;
    private GameActivity game;
    private WebView view;
    private WebViewClient client;

    /**
     * data is either a file path or inline JSON, since Phone.server accepts both.
     */
    private void startGame(String data) throws Exception {
        server = Phone.server(data);
        game = Phone.startGame().get();
        view = Phone.gameView(game);
        client = Phone.client(game);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void weChatResultIsQueriedFiveSecondsLaterAndReported() throws Exception {
        startGame("{" + SWITCHED_ON + ", orders: {W1: {state: 1, amount: 3000, payType: 'wxpay'}}}");
        // A result.do load names order W1; the query for it is expected only 5 s later.
        client.onLoadResource(view, "http://h5.sdk-host.example:8080/sdk/h5/result.do?pay_no=W1&status=1");
        // Moves the main looper's clock forward 5 s so the delayed query fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The query itself goes over the network, so waitFor keeps idling until the line appears.
        Phone.waitFor(() -> Phone.logged("GDTAction", "PURCHASE"));
        // amount 3000 is in cents, so num and amount read 30.
        assertTrue(Phone.logged("AppLog", "onEventPurchase type=游戏支付 name=元宝 id=元宝 num=30 channel=微信 "
                + "currency=RMB isSuccess=true amount=30"));
        assertTrue(Phone.logged("GDTAction", "logAction PURCHASE {\"value\":30,\"name\":\"元宝\",\"payType\":\"微信\"}"));
    }

    @Test
    public void alipayReturnPageIsQueriedAtOnceAndReportedWhereSwitchedOn() throws Exception {
        // JRTT is on and GDT is off: the AppLog purchase must appear and the GDTAction one must
        // not.
        startGame("{packets: {1001228001: {sendJRTTFlag: '1', sendGDTFlag: '0', nonageFlag: '0'}},"
                + " orders: {A1: {state: 1, amount: 600, payType: 'alipay'}}}");
        // Queried at once, with no clock advance; an order amount of 600 gives 6.
        client.onLoadResource(view, RETURN_PAGE + "A1&total_amount=6.00");
        Phone.waitFor(() -> Phone.logged("AppLog", "onEventPurchase"));
        assertTrue(Phone.logged("AppLog", "num=6 channel=支付宝 currency=RMB isSuccess=true amount=6"));
        assertFalse(Phone.logged("GDTAction", "PURCHASE"));
    }

    @Test
    public void unpaidOrderIsQueriedOnceMoreFiveSecondsLater() throws Exception {
        startGame("{" + SWITCHED_ON + ", orders: {U1: {state: 0, amount: 9800, payType: 'alipay'}}}");
        client.onLoadResource(view, RETURN_PAGE + "U1");
        // An unpaid first answer schedules a second query 5 s later.
        Phone.waitFor(() -> Phone.logged("ZJJH_", "进行第二次查询"));
        // Restarted with the order paid before that delay runs out, so the second query sees state
        // 1; the field now holds the new server for @After.
        server.stop();
        server = Phone.server("{" + SWITCHED_ON + ", orders: {U1: {state: 1, amount: 9800, payType: 'alipay'}}}");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Phone.waitFor(() -> Phone.logged("GDTAction", "PURCHASE"));
        // 9800 cents is reported as 98.
        assertTrue(Phone.logged("GDTAction", "{\"value\":98,\"name\":\"元宝\",\"payType\":\"支付宝\"}"));
    }

    @Test
    public void weChatPayOpensWeChatOrAsksToInstallIt() throws Exception {
        startGame("stubs/platform.json");
        String pay = "weixin://wap/pay?prepayid=wx18120000&package=2654&noncestr=1765&sign=9f3c";
        // The pay link is consumed either way; without com.tencent.mm only a toast appears and
        // nothing starts.
        assertTrue(client.shouldOverrideUrlLoading(view, pay));
        assertEquals("手机没有安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(weChat);
        // Once the package is installed, the same link opens in a VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(view, pay));
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(pay, open.getDataString());
    }

    @Test
    public void alipayOpensTheAppOrOffersToInstallIt() throws Exception {
        startGame("stubs/platform.json");
        String pay = "alipays://platformapi/startapp?appId=20000067&url=https%3A%2F%2Fmclient.alipay.com";
        // With activity checks off, the alipays link starts directly.
        assertTrue(client.shouldOverrideUrlLoading(view, pay));
        assertEquals(pay, shadowOf(game).getNextStartedActivity().getDataString());

        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // handles the intent, which is how a missing app looks.
        shadowOf(game.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, pay));
        // Turned off again before the tap so that the download page intent can start.
        shadowOf(game.getApplication()).checkActivities(false);
        assertEquals("未检测到支付宝客户端，请安装后重试。", Phone.tap(AlertDialog.BUTTON_POSITIVE));
        assertEquals("https://d.alipay.com", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void customerServiceGetsItsScreenAndOtherPagesStayInTheGame() throws Exception {
        startGame("stubs/platform.json");
        String service = "http://h5.sdk-host.example:8080/kefu/index/index?uid=73001";
        // The kefu link is consumed and handed to CscActivity in a new screen.
        assertTrue(client.shouldOverrideUrlLoading(view, service));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(CscActivity.class.getName(), intent.getComponent().getClassName());
        CscActivity screen = Robolectric.buildActivity(CscActivity.class, intent).setup().get();
        WebView page = (WebView) screen.findViewById(R.id.webView);
        assertEquals(service, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        String notice = "http://h5.sdk-host.example:8080/sdk/h5/notice.do";
        // Other pages are consumed too, but they are loaded into the game view itself, keeping the
        // user in the game.
        assertTrue(client.shouldOverrideUrlLoading(view, notice));
        assertEquals(notice, shadowOf(view).getLastLoadedUrl());
    }
}
