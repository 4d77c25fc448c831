/*
 * Tests the online-time report: startGame serves one packet whose nonageFlag turns reporting on
 * ('1') or off ('0'), plus three accounts, which the tests show are answered 1 for player001, 0
 * for tired001 and 3 for stop001. Each test logs in and waits for the screen's log line naming the
 * answer it acted on; timer reads the private timer field by reflection.
 */
package com.my.zjjh1.mzyw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.my.zjjh1.mzyw.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineTimeTest {
    private PlatformServer server;

    /**
     * This is inline JSON rather than a file path, so Phone.server writes it to a temporary file
     * before starting.
     */
    private ActivityController<GameActivity> startGame(String nonageFlag) throws Exception {
        server = Phone.server("{packets: {1001228001: {sendJRTTFlag: '0', sendGDTFlag: '0', nonageFlag: '"
                + nonageFlag + "'}}, accounts: {player001: {state: '1', dailyLimit: 180},"
                + " tired001: {state: '1', dailyLimit: 0}, stop001: {state: '3', dailyLimit: 180}}}");
        return Phone.startGame();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginReportsNoMinutesYetAndPlayGoesOn() throws Exception {
        GameActivity game = startGame("1").get();
        Phone.login(game, "81001", "player001", "pw");
        Phone.waitFor(() -> Phone.logged("ZJJH_", "执行：1，正常游戏"));
        // The first report goes out at login with 0 minutes and today's yyyy-MM-dd date.
        assertTrue(Phone.logged("ZJJH_", "上报开始time：0"));
        assertTrue(Phone.logged("ZJJH_", "上报开始date：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    public void overTimeLoadsTheGameAgainAndWaitsForTheNextLogin() throws Exception {
        GameActivity game = startGame("1").get();
        WebView view = Phone.gameView(game);
        Phone.client(game).onLoadResource(view, "http://h5.sdk-host.example:8080/sdk/h5/autoLogin.do");
        // Leaves the view on role.do, so the GAME_URL check below proves that the over-time answer
        // reloaded the game.
        view.loadUrl("http://h5.sdk-host.example:8080/sdk/h5/role.do");
        Phone.login(game, "81002", "tired001", "pw");
        Phone.waitFor(() -> Phone.logged("ZJJH_", "执行：0，超时"));
        assertEquals(Phone.GAME_URL, shadowOf(view).getLastLoadedUrl());

        Phone.login(game, "81003", "player001", "pw");
        shadowOf(Looper.getMainLooper()).idle();
        // Across both logins the picture log line appears exactly once.
        assertEquals(1, Phone.count("ZJJH_", "正在生成相册"));
    }

    @Test
    public void stopAnswerCancelsTheTimer() throws Exception {
        GameActivity game = startGame("1").get();
        Phone.login(game, "81004", "stop001", "pw");
        Phone.waitFor(() -> Phone.logged("ZJJH_", "执行：3，停止上报"));
        // A stop answer must leave the timer null.
        assertNull(timer(game));
    }

    @Test
    public void pauseCancelsTheTimerLoggedInOrNot() throws Exception {
        ActivityController<GameActivity> game = startGame("1");
        game.pause();
        assertNull(timer(game.get()));
        game.resume();

        Phone.login(game.get(), "81005", "player001", "pw");
        Phone.waitFor(() -> Phone.logged("ZJJH_", "执行：1"));
        game.pause();
        assertNull(timer(game.get()));

        game.resume();
        // Resuming after login restarts reporting, so a second 执行：1 line must come, and no report
        // may carry time 5.
        Phone.waitFor(() -> Phone.count("ZJJH_", "执行：1") == 2);
        assertFalse(Phone.logged("ZJJH_", "上报开始time：5"));
    }

    @Test
    public void flagOffReportsNothing() throws Exception {
        ActivityController<GameActivity> game = startGame("0");
        Phone.login(game.get(), "81006", "player001", "pw");
        game.pause().resume();
        // Gives any background report time to run, so its absence below is meaningful.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Phone.logged("ZJJH_", "上报开始"));
    }

    /**
     * Reads the private timer field by reflection; null is what cancelling is expected to leave.
     */
    private static Object timer(GameActivity game) throws Exception {
        Field timer = GameActivity.class.getDeclaredField("timer");
        timer.setAccessible(true);
        return timer.get(game);
    }
}
