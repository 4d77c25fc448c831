package com.my.zjjh1.mzyw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.my.zjjh1.mzyw.activity.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import platform.PlatformServer;

/**
 * Starts the app as the phone would; not a test, so `mvn test` leaves it out: run it with
 * `mvn -q test -Dtest=Launch`. The stand-in platform server answers from stubs/platform.json; the splash starts
 * from the launcher, the user taps Allow, and the game screen that the splash starts comes up. Prints the app's
 * log and the URL that the game view loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        PlatformServer server = Phone.server("stubs/platform.json");
        try {
            Activity splash = Phone.launch().get();
            Phone.waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
            Phone.answerPermissions(splash, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            GameActivity game = Robolectric.buildActivity(GameActivity.class,
                    shadowOf(splash).getNextStartedActivity()).setup().get();
            System.out.println("The game view loaded " + shadowOf(Phone.gameView(game)).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }
}
