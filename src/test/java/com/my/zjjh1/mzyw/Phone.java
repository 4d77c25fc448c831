package com.my.zjjh1.mzyw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.my.zjjh1.mzyw.activity.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** The phone's part, for the launcher and the tests: the platform server, the launcher, the permission prompt. */
public final class Phone {
    public static final String GAME_URL = "http://h5.sdk-host.example:8080/sdk/h5/game.do?packet_id=1001228001&imei=";
    public static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /** Starts the stand-in platform server on the data file given, or on this JSON written to a file. */
    public static PlatformServer server(String data) throws Exception {
        File file = new File(data);
        if (!file.isFile()) {
            file = File.createTempFile("platform", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        }
        PlatformServer server = new PlatformServer(file);
        server.start();
        return server;
    }

    /** Starts what the launcher's icon starts. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(start, launcher).setup();
    }

    /** The user answers the permission prompt that the activity shows; the system hands the answer back to it. */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).getNextStartedActivity(); // the prompt, also kept with those started for a result
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, answer);
    }

    /** Runs the main looper until the condition holds, while the network answers in the background. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The user taps a button of the dialog on screen; returns the dialog's message. */
    public static CharSequence tap(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog).getMessage();
    }

    public static boolean logged(String tag, String text) {
        return count(tag, text) > 0;
    }

    public static long count(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    /**
     * With the permissions granted: the splash asks for the switches, then 1 s later starts the game. Each run
     * is a new process on the phone, but Robolectric keeps the app's static fields between tests: the game URL
     * that GameActivity builds once a process, and the flag that guards it, go back to their start.
     */
    public static Intent gameIntent() throws Exception {
        Field url = GameActivity.class.getDeclaredField("URL_GAME");
        url.setAccessible(true);
        url.set(null, "http://h5.sdk-host.example:8080/sdk/h5/game.do?packet_id=");
        Field isAdd = GameActivity.class.getDeclaredField("isAdd");
        isAdd.setAccessible(true);
        isAdd.set(null, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity splash = launch().get();
        waitFor(() -> logged("ZJJH_S", "是否初始化头条"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity();
    }

    public static ActivityController<GameActivity> startGame() throws Exception {
        return Robolectric.buildActivity(GameActivity.class, gameIntent()).setup();
    }

    public static WebView gameView(Activity game) {
        return (WebView) game.findViewById(R.id.game_webView);
    }

    public static WebViewClient client(Activity game) {
        return shadowOf(gameView(game)).getWebViewClient();
    }

    /** The game server's login as the WebView meets it: the mzUser cookie is set, then the game page finishes. */
    public static void login(Activity game, String uid, String username, String password) {
        String user = "{\"uid\":\"" + uid + "\",\"username\":\"" + username + "\",\"password\":\""
                + base64(password) + "\"}";
        CookieManager.getInstance().setCookie(GAME_URL, "mzUser=" + base64(user));
        client(game).onPageFinished(gameView(game), GAME_URL);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
