package com.garvalio.mastercoder.myapplication;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.garvalio.mastercoder.myapplication.main.MainActivity;
import com.garvalio.mastercoder.myapplication.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and drives it as a user: clicks, then lets the main
 * looper run the app's delays.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /** PrefUtils keeps the preferences of the first Application it saw; each test gets its own. */
    @Before
    @After
    public void forgetPreferences() throws Exception {
        Field instance = PrefUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Locale.setDefault(Locale.US);
    }

    protected static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message line is fed by a timer thread; waits for it to show the text. */
    protected static void awaitMessage(Activity activity, String message) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle(0);
            if (text(activity, R.id.mainMessage).equals(message)) return;
            Thread.sleep(50);
        }
        fail("message line never showed " + message + ", last: " + text(activity, R.id.mainMessage));
    }
}
