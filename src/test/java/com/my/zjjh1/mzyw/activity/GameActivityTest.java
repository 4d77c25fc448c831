/*
 * Robolectric tests of the game screen: each test starts the platform server, reaches GameActivity
 * through Phone's splash path, calls the WebView client's callbacks directly, and checks loaded
 * URLs, dialogs, toasts, log lines and the user table. Phone.login sets the mzUser cookie and
 * fires onPageFinished, so each test decides when each account appears.
 */
package com.my.zjjh1.mzyw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.my.zjjh1.mzyw.Phone;
import com.my.zjjh1.mzyw.bean.User;
import com.my.zjjh1.mzyw.db.DatabaseHelper;
import com.my.zjjh1.mzyw.db.dao.UserDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private PlatformServer server;

    /**
     * Runs before each test, since the splash asks this server for its switches.
     */
    @Before
    public void startServer() throws Exception {
        server = Phone.server("stubs/platform.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void opensFullScreenOnTheGameUrl() throws Exception {
        GameActivity game = Phone.startGame().get();
        WebView view = Phone.gameView(game);
        assertEquals(Phone.GAME_URL, shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.getSettings().getDomStorageEnabled());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /**
     * The URL is built once into a static field, so after the landscape change the screen must
     * show 864215030012345 appended once, not twice.
     */
    @Test
    public void gameUrlCarriesTheImeiThatThePhoneTellsOnceAfterARotation() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Set before startGame, because the id is read while the URL is built.
        shadowOf(phone).setDeviceId("864215030012345");
        ActivityController<GameActivity> game = Phone.startGame();
        assertEquals(Phone.GAME_URL + "864215030012345", shadowOf(Phone.gameView(game.get())).getLastLoadedUrl());

        Configuration landscape = new Configuration(game.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        GameActivity rotated = game.configurationChange(landscape).get();
        assertEquals(Phone.GAME_URL + "864215030012345", shadowOf(Phone.gameView(rotated)).getLastLoadedUrl());
    }

    /**
     * NATIVE graphics mode makes drawing produce real pixels, which the dark-pixel count below
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newPlayerGetsTheAccountPicture() throws Exception {
        GameActivity game = Phone.startGame().get();
        // Rounded down to a whole second because file times can be second-precise: 12345 ms
        // becomes 12000, so a file stamped 12000 still counts.
        long start = System.currentTimeMillis() / 1000 * 1000;
        Phone.login(game, "73001", "player001", "pw-73001");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("账号密码已为您保存相册", ShadowToast.getTextOfLatestToast());
        assertTrue(Phone.logged("AppLog", "setUserUniqueID 73001"));
        // Only PNGs modified since start count, so pictures left in /sdcard by earlier runs are
        // ignored.
        File[] saved = new File("/sdcard").listFiles((dir, name) -> name.endsWith(".png")
                && new File(dir, name).lastModified() >= start);
        assertEquals(1, saved.length);
        byte[] png = Files.readAllBytes(saved[0].toPath());
        saved[0].delete();
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Counts dark pixels as drawn text: a pixel counts when its red value is below 0x60, so
        // black counts and white does not.
        int text = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                text += Color.red(picture.getPixel(x, y)) < 0x60 ? 1 : 0;
            }
        }
        // A blank or tiny image fails: it must be at least 240 wide, taller than 96, and hold some
        // dark pixel.
        assertTrue(picture.getWidth() >= 240 && picture.getHeight() > 96 && text > 0);
    }

    /**
     * The picture log line per login: 73002 gets one, 73003 straight after gets none, 73003 after
     * a doLogin.do load gets the second, and 73002 on a new screen gets none.
     */
    @Test
    public void pictureOnlyForANewUidAndAnotherAccountOnlyAfterALogin() throws Exception {
        GameActivity game = Phone.startGame().get();
        WebView view = Phone.gameView(game);
        Phone.client(game).onPageFinished(view, Phone.GAME_URL);
        Phone.login(game, "73002", "player002", "pw");
        Phone.login(game, "73003", "player003", "pw");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Phone.count("ZJJH_", "正在生成相册"));

        // Loading doLogin.do marks a fresh login, which lets the next account through.
        Phone.client(game).onLoadResource(view, "http://h5.sdk-host.example:8080/sdk/h5/doLogin.do");
        Phone.login(game, "73003", "player003", "pw");
        // A second screen built from the same intent; 73002 is already saved, so there is no third
        // picture.
        GameActivity again = Robolectric.buildActivity(GameActivity.class, game.getIntent()).setup().get();
        Phone.login(again, "73002", "player002", "pw");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Phone.count("ZJJH_", "正在生成相册"));
        assertEquals(1, Phone.count("AppLog", "setUserUniqueID 73003"));
    }

    @Test
    public void savedPlayerRowTakesAnUpdate() throws Exception {
        GameActivity game = Phone.startGame().get();
        Phone.login(game, "73004", "player004", "pw");
        // No looper idle runs after login, so the row for 73004 must already exist when login
        // returns.
        Cursor row = DatabaseHelper.getInstance(game).getReadableDatabase()
                .rawQuery("SELECT id FROM user WHERE uid=?", new String[]{"73004"});
        assertTrue(row.moveToFirst());
        // Built through Gson because User has no setters for id, name or age; the id ties the
        // update to the saved row.
        String user = "{\"id\":" + row.getInt(0) + ",\"name\":\"player004\",\"age\":18}";
        row.close();
        new UserDao(game).updateAUser(new Gson().fromJson(user, User.class));

        // Read back by uid although the User passed in has none, so updateAUser must leave uid
        // untouched for the row to be found.
        row = DatabaseHelper.getInstance(game).getReadableDatabase()
                .rawQuery("SELECT name, age FROM user WHERE uid=?", new String[]{"73004"});
        assertTrue(row.moveToFirst());
        assertEquals("player004", row.getString(0));
        assertEquals(18, row.getInt(1));
        row.close();
    }

    @Test
    public void registrationIsReportedWithTheUidOnceKnown() throws Exception {
        GameActivity game = Phone.startGame().get();
        WebView view = Phone.gameView(game);
        String register = "http://h5.sdk-host.example:8080/sdk/h5/doAccountRegister.do";
        // Before any login no uid is known, so the register action carries empty params {}.
        Phone.client(game).onLoadResource(view, register);
        assertTrue(Phone.logged("AppLog", "onEventRegister method=游戏账号 isSuccess=true"));
        assertTrue(Phone.logged("GDTAction", "logAction REGISTER {}"));

        Phone.login(game, "73004", "player004", "pw");
        Phone.client(game).onLoadResource(view, register);
        assertTrue(Phone.logged("GDTAction", "logAction REGISTER {\"outer_action_id\":\"73004\"}"));
    }

    @Test
    public void eachResumeReportsActivation() throws Exception {
        ActivityController<GameActivity> game = Phone.startGame();
        // setup resumes once and pause().resume() resumes once more, hence two START_APP lines.
        game.pause().resume();
        assertEquals(2, Phone.count("GDTAction", "logAction START_APP {\"audience_type\":0}"));
    }

    @Test
    public void noNetworkAsksToRetryUntilItIsBack() throws Exception {
        // The intent is taken first, while the network is up, because the splash fetches its
        // switches from the server.
        Intent intent = Phone.gameIntent();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the screen is expected to show a retry dialog instead of loading.
        shadowOf(network).setActiveNetworkInfo(null);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();

        shadowOf(network).setActiveNetworkInfo(online);
        assertEquals("网络异常，请检查网络", Phone.tap(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(Phone.GAME_URL, shadowOf(Phone.gameView(game)).getLastLoadedUrl());
    }

    @Test
    public void loadErrorsShowOneDialogWhoseRetryReloads() throws Exception {
        GameActivity game = Phone.startGame().get();
        WebView view = Phone.gameView(game);
        WebViewClient client = Phone.client(game);
        // A dynamic proxy implements WebResourceRequest: getUrl gives the game URL and every other
        // call answers true, so isForMainFrame reads true.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(Phone.GAME_URL) : true);
        // codes and tips pair by index: each error code with the dialog message it is expected to
        // show.
        int[] codes = {WebViewClient.ERROR_HOST_LOOKUP, WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_TIMEOUT};
        String[] tips = {"加载异常，请检查网络", "连接异常，请检查网络", "加载超时，请重试"};
        for (int i = 0; i < codes.length; i++) {
            // The same error twice in a row must still give one dialog, as the count below checks.
            client.onReceivedError(view, request, error(codes[i]));
            client.onReceivedError(view, request, error(codes[i]));
            assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
            // Shown dialogs accumulate over the loop, so round i expects i + 1; for example, the
            // timeout round expects 3.
            assertEquals(i + 1, ShadowDialog.getShownDialogs().size());
            assertEquals(tips[i], Phone.tap(AlertDialog.BUTTON_NEGATIVE));
            assertEquals(Phone.GAME_URL, shadowOf(view).getLastLoadedUrl());
        }
        // ERROR_BAD_URL is not among the handled codes, so there is no blank page and no fourth
        // dialog.
        client.onReceivedError(view, request, error(WebViewClient.ERROR_BAD_URL));
        assertEquals(Phone.GAME_URL, shadowOf(view).getLastLoadedUrl());
        assertEquals(codes.length, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backKeyAsksBeforeLeaving() throws Exception {
        GameActivity game = Phone.startGame().get();
        // Back must be consumed and answered with a confirmation dialog.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("确定退出吗", Phone.tap(AlertDialog.BUTTON_POSITIVE));
        // The dialog's positive button is expected to leave the activity running.
        assertFalse(game.isFinishing());
    }

    /**
     * A WebResourceError with a fixed code and a description built from it; for example, code c
     * gives "net::error c".
     */
    private static WebResourceError error(int code) {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return "net::error " + code;
            }
        };
    }
}
