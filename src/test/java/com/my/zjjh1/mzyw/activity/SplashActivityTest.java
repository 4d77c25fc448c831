/*
 * Runs the splash screen under Robolectric against a local platform server and checks what it
 * passes to GameActivity and when it starts it. The checks cover the three switch extras, the
 * packet and game ids, and the timing. Each activity test picks a server answer (or none) and
 * launches the splash. It then settles the permission prompt and advances the main looper's clock,
 * so that the delayed start can be seen. The shared server field lets stopServer shut down
 * whichever server a test started, and one test calls PacketCallback directly.
 */
package com.my.zjjh1.mzyw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.my.zjjh1.mzyw.Phone;
import com.my.zjjh1.mzyw.bean.dao.PacketCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Null in the tests that start no server, which is why stopServer checks it.
     */
    private PlatformServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void switchesFromTheAnswerGoToTheGameOneSecondLater() throws Exception {
        // Packet 1001228001 has the Toutiao switch on, GDT off and nonage on, and the extras below
        // expect exactly these three strings as booleans.
        server = Phone.server("{packets: {1001228001: {sendJRTTFlag: '1', sendGDTFlag: '0', nonageFlag: '1'}}}");
        // Granting up front means no permission prompt appears, unlike in the other tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Phone.PERMISSIONS);
        Activity splash = Phone.launch().get();
        // The AppLog stub logs this only when the Toutiao SDK is initialised, which follows from
        // sendJRTTFlag '1'.
        Phone.waitFor(() -> Phone.logged("AppLog", "init com.my.zjjh1.mzyw InitConfig{appId=YOUR_APP_ID, channel=mzyw"));
        // Idling 999 ms and then 1 ms pins the game start to one second of looper time: nothing
        // may start before it, and the last millisecond must start it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(splash).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("isStartTouTiaoSDK", false));
        assertFalse(game.getBooleanExtra("isStartGDTSDK", true));
        assertTrue(game.getBooleanExtra("nonageFlag", false));
        assertEquals("1001228001", game.getStringExtra("packetId"));
        assertEquals("1228", game.getStringExtra("gameId"));
        // The splash finishes itself once it hands over to the game.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void emptyAnswerTurnsTheSwitchesOffAndThePromptLetsThePlayerIn() throws Exception {
        // No packet is listed, so PlatformServer answers the packet query with an empty body.
        server = Phone.server("{packets: {}}");
        Activity splash = Phone.launch().get();
        // Permissions are not pre-granted here, so the test waits for the request and answers it.
        Phone.waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        Phone.answerPermissions(splash, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent game = shadowOf(splash).getNextStartedActivity();
        assertFalse(game.getBooleanExtra("isStartTouTiaoSDK", true));
        assertFalse(game.getBooleanExtra("isStartGDTSDK", true));
        assertFalse(game.getBooleanExtra("nonageFlag", true));
        // With the Toutiao switch off, AppLog.init is never called.
        assertFalse(Phone.logged("AppLog", "init"));
    }

    @Test
    public void unparseableAnswerIsNoPacket() throws Exception {
        // A 200 reply whose body is HTML rather than JSON.
        Response page = new Response.Builder().request(new Request.Builder().url("http://api.example/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("text/html"), "<html>busy</html>")).build();
        // The empty body compiles only because PacketCallback implements every abstract method of
        // Callback, so its own parsing runs.
        PacketCallback callback = new PacketCallback() {
        };
        // Unparseable text yields null instead of throwing.
        assertNull(callback.parseNetworkResponse(page, 0));
    }

    @Test
    public void errorAnswerTurnsTheSwitchesOffAndThePromptLetsThePlayerIn() throws Exception {
        // No server is started, so the packet request fails and takes the error path logged below.
        Activity splash = Phone.launch().get();
        Phone.waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        assertTrue(Phone.logged("ZJJH_S", "URL_SWITCH接口error"));
        Phone.answerPermissions(splash, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertFalse(game.getBooleanExtra("nonageFlag", true));
    }

    @Test
    public void deniedPermissionLeadsToSettingsAndIsCheckedOnReturn() throws Exception {
        // The shipped data file.
        server = Phone.server("stubs/platform.json");
        ActivityController<? extends Activity> controller = Phone.launch();
        Activity splash = controller.get();
        Phone.waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        // Kept so the test can later prove that no second permission request was made.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        Phone.answerPermissions(splash, false);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("应用缺少必要权限", shadowOf(dialog).getTitle());
        // The positive button opens this app's details page in system Settings.
        Phone.tap(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.my.zjjh1.mzyw", settings.getDataString());

        controller.pause().stop();
        // Granting while stopped mimics the player enabling the permissions in Settings.
        shadowOf(splash.getApplication()).grantPermissions(Phone.PERMISSIONS);
        controller.restart().resume();
        // On resume the splash re-checks the permissions and proceeds without asking again.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Exactly one Toutiao decision is logged, so the pause and restart did not run the startup
        // flow twice.
        assertEquals(1, Phone.count("ZJJH_S", "是否初始化头条"));
    }
}
