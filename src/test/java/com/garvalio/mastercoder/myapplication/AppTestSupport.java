package com.garvalio.mastercoder.myapplication;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalio.mastercoder.myapplication.library.BluetoothSPP;
import com.garvalio.mastercoder.myapplication.main.MainActivity;
import com.garvalio.mastercoder.myapplication.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and drives it as a user: clicks, then lets the main
 * looper run the app's delays. Robolectric's Bluetooth shadows stand in for the radio and the
 * module "Photon-1".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected static final String MAC = "00:11:22:33:AA:BB";

    protected Application app;
    protected BluetoothAdapter adapter;
    protected BluetoothDevice module;

    /** PrefUtils keeps the preferences of the first Application it saw; each test gets its own. */
    @Before
    @After
    public void forgetPreferences() throws Exception {
        Field instance = PrefUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Locale.setDefault(Locale.US);
    }

    @Before
    public void devices() {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        module = device("Photon-1", MAC, BluetoothDevice.BOND_BONDED);
    }

    protected BluetoothDevice device(String name, String mac, int bondState) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    protected void storePrices(String prices, String lengths, int limit) {
        PrefUtils.saveData(app, prices);
        PrefUtils.saveNumberlengthData(app, lengths);
        PrefUtils.savePriceListSizeLimit(app, limit);
    }

    /** Stores count rows "i:Itemi:1000i" of length 7 and returns the stored text. */
    protected String storeItems(int count) {
        StringBuilder prices = new StringBuilder();
        for (int i = 1; i <= count; i++) prices.append(i).append(":Item").append(i).append(':').append(10000 + i).append(';');
        storePrices(prices.toString(), "7;".repeat(count), count);
        return prices.toString();
    }

    protected static MainActivity start() {
        return start(null);
    }

    /** Starts MainActivity with the intent, as the launcher or a relaunch does. */
    protected static MainActivity start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** Destroying each main screen stops its message ticker before the next test starts. */
    @After
    public void destroyStarted() {
        for (ActivityController<MainActivity> controller : started) controller.pause().stop().destroy();
        started.clear();
    }

    protected MainActivity switchedOn(BluetoothDevice... bonded) {
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(bonded)));
        MainActivity activity = start();
        activity.findViewById(R.id.main_bluetooth_switc).performClick();
        idle(2000);
        return activity;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view of the type under the root, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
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

    protected static List<String> rows(MainActivity activity) {
        ListAdapter list = ((ListView) activity.findViewById(R.id.list_devices)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getCount(); i++) rows.add((String) list.getItem(i));
        return rows;
    }

    protected static void tapRow(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_devices);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    /** The socket the app gets for the module; the shadow hands out one socket for all. */
    protected BluetoothSocket socket() throws IOException {
        return module.createRfcommSocketToServiceRecord(BluetoothSPP.UUID_SPP);
    }

    /** Taps the module's row and waits for the connection. */
    protected BluetoothSocket connected(MainActivity activity) throws Exception {
        BluetoothSocket socket = socket();
        tapRow(activity, 0);
        for (int i = 0; i < 100 && !socket.isConnected(); i++) Thread.sleep(20);
        idle(0);
        assertTrue(socket.isConnected());
        return socket;
    }

    /** Presses "send" and returns the frame the module received. */
    protected String send(MainActivity activity, BluetoothSocket socket) throws Exception {
        activity.findViewById(R.id.fragment_primary_send).performClick();
        idle(350);
        assertTrue(progressShown(activity));
        InputStream in = shadowOf(socket).getOutputStreamSink();
        StringBuilder frame = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            frame.append((char) c);
            if (c == 'p') break;
        }
        awaitSendEnd(activity);
        return frame.toString();
    }

    protected static boolean progressShown(MainActivity activity) {
        return activity.findViewById(R.id.main_progress).getVisibility() == View.VISIBLE;
    }

    /** Each character is followed by a SEND_INTERVAL pause, sent or not. */
    protected static void awaitSendEnd(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 500 && progressShown(activity); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertFalse(progressShown(activity));
    }
}
