/*
 * Builds MainActivity through create, start and resume under Robolectric, runs two seconds of the
 * main looper's queued work, and prints the visible view tree as an indented outline of texts and
 * icons.
 */
package com.garvalio.mastercoder.myapplication;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalio.mastercoder.myapplication.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, MainActivity under Robolectric, and prints what the main
 * screen shows. Not a test: README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreen {

    @Test
    public void show() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Virtual time: delayed tasks posted during start run at once, without the test waiting in
        // real time.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped along with everything under it.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id print with an empty name before the colon.
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // A TextView with text prints its text; otherwise an ImageView with a drawable prints the
        // drawable's class name; any other view prints nothing, but its children are still
        // visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + name + ": \"" + ((TextView) view).getText() + "\"");
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
            System.out.println(indent + name + ": icon " + ((ImageView) view).getDrawable().getClass().getSimpleName());
        // Each level of depth adds two spaces of indent.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
