/*
 * Checks the Bluetooth side of the main screen from end to end: the switch, the list of bonded and
 * discovered devices, the no-adapter screen, connecting to the module, sending a price frame and
 * cancelling. Each test starts with the bonded devices it passes to switchedOn and drives the
 * screen through clicks, letting the main looper run delayed work through idle. Connecting runs on
 * a real background thread, so tests that touch the socket also wait in real time, through
 * connected, awaitMessage or Thread.sleep, before they check it.
 */
package com.garvalio.mastercoder.myapplication.main;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;

import com.garvalio.mastercoder.myapplication.AppTestSupport;
import com.garvalio.mastercoder.myapplication.R;
import com.garvalio.mastercoder.myapplication.noBlueToothAvailable.NoBluetoothActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BluetoothJobsTest extends AppTestSupport {
    /**
     * The single row the list shows when no bonded device qualifies as a module.
     */
    private static final String PLACEHOLDER = "ماژول یافت نشد";
    private BluetoothDevice speaker;

    @Before
    public void speaker() {
        // Bonded like the module, yet the expected rows leave it out, which checks that only
        // module names are listed.
        speaker = device("Speaker", "00:11:22:33:44:55", BluetoothDevice.BOND_BONDED);
    }

    @Test
    public void switchOnEnablesAdapterAndListsBondedModulesThenSwitchOffStopsAll() {
        // Clicks the switch and idles two seconds with both devices bonded.
        MainActivity activity = switchedOn(module, speaker);

        assertTrue(adapter.isEnabled());
        // While the switch is on, a receiver for found devices stays registered; switching off
        // must unregister it.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
        assertEquals(Arrays.asList("Photon-1\n" + MAC), rows(activity));

        activity.findViewById(R.id.main_bluetooth_switc).performClick();
        assertFalse(adapter.isEnabled());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
    }

    @Test
    public void withNothingBondedThePlaceholderIsListedAndTappingItConnectsNothing() throws Exception {
        MainActivity activity = switchedOn();
        assertEquals(Arrays.asList(PLACEHOLDER), rows(activity));

        tapRow(activity, 0);
        // The connection would start on a background thread, so real time passes before the socket
        // is checked.
        Thread.sleep(200);
        assertFalse(socket().isConnected());
    }

    @Test
    public void withoutAdapterTheNoBluetoothScreenOpens() {
        // Makes getDefaultAdapter return null, so the switch click sends the app to the
        // no-Bluetooth screen.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity activity = start();
        activity.findViewById(R.id.main_bluetooth_switc).performClick();

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoBluetoothActivity.class.getName(), next.getComponent().getClassName());
        // Builds the started screen from the captured intent to check the message it shows.
        NoBluetoothActivity screen = Robolectric.buildActivity(NoBluetoothActivity.class, next).setup().get();
        assertEquals(screen.getString(R.string.no_bluetooth), text(screen, R.id.no_bluetooth_message));
    }

    @Test
    public void searchWithSwitchOffSaysBluetoothIsOff() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.fragment_primary_connect_to_bluetooth).performClick();
        // The message comes through the timer thread, hence awaitMessage rather than a direct
        // read.
        awaitMessage(activity, "Bluetooth is off");
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void searchAddsFoundModulesAndHidesTheLoaderWhenDone() {
        MainActivity activity = switchedOn(module);
        activity.findViewById(R.id.fragment_primary_connect_to_bluetooth).performClick();
        // The search starts after a delay; 900 ms of looper time lets discovery begin and the
        // loader show.
        idle(900);
        assertTrue(adapter.isDiscovering());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llloader).getVisibility());

        BluetoothDevice found = device("PHOTON-7", "00:11:22:33:AA:CC", BluetoothDevice.BOND_NONE);
        BluetoothDevice phone = device("Phone", "00:11:22:33:AA:DD", BluetoothDevice.BOND_NONE);
        // Both finds are unbonded, but only the PHOTON name joins the list; Phone is dropped, as
        // the expected rows show.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        // Discovery finishing hides the loader and shows the main container again.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle(0);

        assertEquals(Arrays.asList("Photon-1\n" + MAC, "PHOTON-7\n00:11:22:33:AA:CC"), rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.llloader).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_primary_main_container).getVisibility());
        // discovery reports devices only with the location permission, which the start asks for
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    @Test
    public void searchThatFindsNoModuleShowsNoneFound() {
        // Only a device that does not qualify is bonded, and nothing is found, so the list falls
        // back to the none_found row.
        MainActivity activity = switchedOn(speaker);
        activity.findViewById(R.id.fragment_primary_connect_to_bluetooth).performClick();
        idle(900);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle(0);
        assertEquals(Arrays.asList(activity.getString(R.string.none_found)), rows(activity));
    }

    @Test
    public void tappingTheModuleConnectsAndTheMessagesFollowOneAnother() throws Exception {
        MainActivity activity = switchedOn(module);
        connected(activity);

        // The three messages arrive in this order through the timer thread, each awaited in turn.
        awaitMessage(activity, "در حال برقراری ارتباط");
        awaitMessage(activity, "ارتباط برقرار شد");
        awaitMessage(activity, "ارتباط با موفقیت با ماژول Photon-1 برقرار شد");
    }

    @Test
    public void failedConnectionIsReported() throws Exception {
        MainActivity activity = switchedOn(module);
        // socket() returns the one socket the shadow shares, so closing it here makes the app's
        // own attempt fail.
        socket().close(); // the shadow socket's connect then throws
        tapRow(activity, 0);

        awaitMessage(activity, "ماژول قادر به برقراری ارتباط نیست");
        assertFalse(socket().isConnected());
    }

    @Test
    public void sendWritesTheWholeFramePaddedToEachLength() throws Exception {
        // Worked frame: b starts it; 1250 is padded with z to length 7; the zero price becomes
        // seven f; 123456789 goes out whole despite length 5; each price is followed by s; then e
        // and p close the frame with no date or time between them.
        storePrices("1:Tea:1250;2:Milk:0;3:Cake:123456789;", "7;7;5;", 3);
        MainActivity activity = switchedOn(module);

        assertEquals("b1250zzzsfffffffs123456789sep", send(activity, connected(activity)));
    }

    @Test
    public void sendWithoutConnectionWritesNothing() throws Exception {
        MainActivity activity = switchedOn(module);
        activity.findViewById(R.id.fragment_primary_send).performClick();
        // Without a connection, the progress bar still shows and then ends.
        idle(350);
        awaitSendEnd(activity);
        // Nothing was written to the module's sink.
        assertEquals(0, shadowOf(socket()).getOutputStreamSink().available());
    }

    @Test
    public void cancelStopsBluetooth() throws Exception {
        MainActivity activity = switchedOn(module);
        BluetoothSocket socket = connected(activity);

        // Cancel closes the socket, turns the adapter off and unregisters the receiver at once;
        // only the message waits for the timer.
        activity.findViewById(R.id.fragment_primary_cancel).performClick();
        assertFalse(socket.isConnected());
        assertFalse(adapter.isEnabled());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
        awaitMessage(activity, "ارتباط با با ماژول قطع شد");
    }
}
