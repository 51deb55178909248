/*
 * Drives the main screen's other tiles and dialogs and checks their effect on stored preferences,
 * restarts and the frame sent to the module. send reads each frame from the shadow socket's sink,
 * so tests of date or time connect first, through connectedWithOnePrice or connected, and then
 * match the stored price followed by whatever digits sit between e and p. Dialogs are fetched with
 * ShadowDialog.getLatestDialog after the click and an idle, and closed through ok, which idles
 * again so that posted work runs.
 */
package com.garvalio.mastercoder.myapplication.main;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.garvalio.mastercoder.myapplication.AppTestSupport;
import com.garvalio.mastercoder.myapplication.R;
import com.garvalio.mastercoder.myapplication.utils.PrefUtils;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.mikepenz.iconics.IconicsDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestSupport {
    /**
     * One row, Tea at 1250 with length 7, which gives the frame prefix b1250zzzs seen throughout.
     */
    private static final String PRICES = "1:Tea:1250;";

    /** Today's Jalali date as yyMMdd. */
    private static String today() {
        com.github.mfathi91.time.PersianDate date = com.github.mfathi91.time.PersianDate.now();
        // Each part has two digits, the year taken modulo 100, matching the digits the
        // persian-date dialog fills in.
        return String.format("%02d%02d%02d", date.getYear() % 100, date.getMonthValue(), date.getDayOfMonth());
    }

    private static String reversed(String text) {
        // Date and time digits travel in reverse order, so expected frames are built with this.
        return new StringBuilder(text).reverse().toString();
    }

    /**
     * Set by connectedWithOnePrice and read by the tests that send after it.
     */
    private BluetoothSocket socket;

    /** Switched on and connected to the module, with one stored price: Tea at 1250. */
    private MainActivity connectedWithOnePrice() throws Exception {
        storePrices(PRICES, "7;", 1);
        MainActivity activity = switchedOn(module);
        socket = connected(activity);
        return activity;
    }

    private static AlertDialog timeDialog(MainActivity activity, String typed) {
        activity.findViewById(R.id.fragment_primary_adjust_time).performClick();
        // The tile opens its dialog after a delay, which 350 ms of looper time covers.
        idle(350);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // null leaves the field as the dialog opened it.
        if (typed != null) field(dialog).setText(typed);
        return dialog;
    }

    private static EditText field(Dialog dialog) {
        // The dialog's first EditText, found depth first.
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void firstStartSeedsBlankPricesAndShowsTheLabels() {
        MainActivity activity = start();

        assertEquals("Connect to bluetooth", text(activity, R.id.main_connect_to_bluetooth));
        assertEquals("Exit", text(activity, R.id.main_connect_to_adjust_exit));
        assertEquals("Module name", text(activity, R.id.device_name));
        assertTrue(((ImageView) activity.findViewById(R.id.bluetoothIcon)).getDrawable() instanceof IconicsDrawable);
        String prices = PrefUtils.getData(activity);
        // A first start seeds 100 rows, each with the name " - " and price 0, and a length of 7
        // for every row.
        assertEquals(100, prices.split(";").length);
        assertTrue(prices.startsWith("1: - :0;2: - :0;"));
        assertTrue(prices.endsWith(";100: - :0;"));
        assertEquals("7;".repeat(100), PrefUtils.getNumberlengthData(activity));
    }

    @Test
    public void laterStartLoadsTheStoredList() {
        storePrices("1:Tea:12345;2:Milk:0;", "5;7;", 2);
        MainActivity activity = start();

        assertEquals("1:Tea:12345;2:Milk:0;", PrefUtils.getData(activity));
        // Opening the price dialog directly shows that the list built at start came from the
        // stored text.
        activity.adjust_price();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tea", ((Price) list.getAdapter().getItem(0)).getNameprice());
    }

    @Test
    public void dateTileSetsTodayAndTheTimeForTheNextFrameOnly() throws Exception {
        storePrices(PRICES, "7;", 1);
        MainActivity activity = switchedOn(module);
        activity.findViewById(R.id.fragment_primary_adjust_persian_date).performClick();
        idle(350);
        // The date is set and confirmed before connecting, so the first frame after connecting
        // still carries it.
        awaitMessage(activity, "Date & Time adjusted");
        BluetoothSocket socket = connected(activity);

        String frame = send(activity, socket);
        // After e come today's yyMMdd digits reversed, then six digits of the phone's time; the
        // next frame at 731 carries neither, so the date and time go out only once.
        assertTrue(frame, frame.matches("b1250zzzse" + reversed(today()) + "\\d{6}p"));
        assertEquals("b1250zzzsep", send(activity, socket));
    }

    @Test
    public void timeDialogTakesTypedTimeOrThePhoneTime() throws Exception {
        MainActivity activity = connectedWithOnePrice();

        ok(timeDialog(activity, "12:34:56"));
        // Typed 12:34:56 arrives as its six digits reversed, 654321.
        assertEquals("b1250zzzse654321p", send(activity, socket));

        AlertDialog dialog = timeDialog(activity, null);
        // The button fills the field with the phone's time in the HH:mm:ss shape, which ok then
        // stores.
        find(dialog.getWindow().getDecorView(), BootstrapButton.class).performClick();
        assertTrue(field(dialog).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        ok(dialog);
        assertTrue(send(activity, socket).matches("b1250zzzse\\d{6}p"));
    }

    @Test
    public void timeWithoutColonsOrThreePartsIsIgnored() throws Exception {
        MainActivity activity = connectedWithOnePrice();

        // A time with no colons, then one with only two parts, each confirmed; neither reaches the
        // frame.
        ok(timeDialog(activity, "123456"));
        ok(timeDialog(activity, "12:34"));
        assertEquals("b1250zzzsep", send(activity, socket));
    }

    @Test
    public void moduleNameIsSavedAndTheRestartedAppListsOnlyThatModule() {
        MainActivity activity = start();
        activity.findViewById(R.id.device_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_general_message)).setText("Board");
        dialog.findViewById(R.id.dialog_general_agree).performClick();
        // 650 ms of looper time lets the saved name trigger the restart.
        idle(650);

        // The typed name Board is stored in lower case.
        assertEquals("board", PrefUtils.getModuleName(app));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        BluetoothDevice board = device("BOARD-2", "00:11:22:33:AA:EE", BluetoothDevice.BOND_BONDED);
        // After the restart only BOARD-2 is listed; Photon-1 no longer matches, and the upper-case
        // name still matches the stored lower-case one.
        assertEquals(Arrays.asList("BOARD-2\n00:11:22:33:AA:EE"), rows(switchedOn(module, board)));
    }

    @Test
    public void languageChoiceTurnsTheSwitchOffAndRestartsInThatLanguage() {
        MainActivity activity = switchedOn(module);
        activity.findViewById(R.id.main_lang).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing the language closes the dialog and turns the switch and the adapter off at
        // once; the restart waits for the idle below.
        dialog.findViewById(R.id.dialog_lang_fa).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(((LabeledSwitch) activity.findViewById(R.id.main_bluetooth_switc)).isOn());
        assertFalse(adapter.isEnabled());
        idle(750);
        assertTrue(activity.isFinishing());
        // The relaunch intent is replayed, so the new screen shows its labels in the chosen
        // language.
        MainActivity restarted = start(shadowOf(activity).getNextStartedActivity());
        assertEquals("اتصال به بلوتوث", text(restarted, R.id.main_connect_to_bluetooth));
        assertEquals("زبان", text(restarted, R.id.main_lang));
    }

    @Test
    public void intervalCyclesThroughFourValuesInTheGeneralDialog() {
        MainActivity activity = start();
        // Each click moves to the next of four values, 7, 9, 12 and 14 ms, then wraps back to 7.
        for (String millis : new String[]{"7", "9", "12", "14", "7"}) {
            activity.findViewById(R.id.mainIntervalSwitcher).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(millis, ((TextView) dialog.findViewById(R.id.dialog_general_message)).getText().toString());
            View agree = dialog.findViewById(R.id.dialog_general_agree);
            // Agree stays hidden at first and shows once 1000 ms of looper time has passed.
            assertEquals(View.INVISIBLE, agree.getVisibility());
            idle(1000);
            assertEquals(View.VISIBLE, agree.getVisibility());
            agree.performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void exitTileClosesTheApp() {
        MainActivity activity = start();
        activity.findViewById(R.id.fragment_primary_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void persianDateDialogStoresTheDateForTheNextFrame() throws Exception {
        MainActivity activity = connectedWithOnePrice();

        activity.adjust_persian_date();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), BootstrapButton.class).performClick();
        // The button fills in today's date as yyMMdd.
        assertEquals(today(), field(dialog).getText().toString());
        field(dialog).setText("1405/09/26");
        ok(dialog);
        // The typed date's eight digits arrive reversed between e and p.
        assertEquals("b1250zzzse62905041p", send(activity, socket));
    }

    @Test
    public void priceDialogStoresTheEditedPrices() {
        storePrices("1:Tea:12345;2:Milk:0;", "5;7;", 2);
        MainActivity activity = start();
        activity.adjust_price();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listview);
        // Lets the list lay out its rows, so that getChildAt returns them.
        idle(0);
        View row = list.getChildAt(0);
        ((EditText) row.findViewById(R.id.nameprice)).setText("Coffee");
        ((EditText) row.findViewById(R.id.price)).setText("99999");
        row = list.getChildAt(1);
        ((EditText) row.findViewById(R.id.nameprice)).setText("Tea;Milk:Hot");
        ((EditText) row.findViewById(R.id.price)).setText("");
        ok(dialog);

        assertEquals("1:Coffee:99999;2:Tea Milk Hot:0;", PrefUtils.getData(activity));
        // A fresh start reads the edited text back and still finds two rows.
        activity = start();
        activity.adjust_price();
        list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void priceDialogKeepsEachRowWhenItsViewIsReused() {
        String prices = storeItems(40);
        MainActivity activity = start();
        activity.adjust_price();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Forty rows are more than the list shows at once, so scrolling back up reuses the views
        // of the last rows.
        idle(100); // the dialog opens on the last rows
        ListView list = dialog.findViewById(R.id.listview);
        for (int i = 0; i < 10; i++) list.scrollListBy(-100); // their views are reused for rows above
        idle(100);
        ok(dialog);

        // Every row comes back exactly as stored, so no row took another row's values when its
        // view was reused.
        assertEquals(prices, PrefUtils.getData(activity));
    }

    @Test
    public void dateSetWhileAFrameGoesOutIsSentWithTheNext() throws Exception {
        // Eight items make the frame long enough that the date tile can be pressed while it is
        // still being sent.
        storePrices("1:A:1;2:B:2;3:C:3;4:D:4;5:E:5;6:F:6;7:G:7;8:H:8;", "7;7;7;7;7;7;7;7;", 8);
        MainActivity activity = switchedOn(module);
        socket = connected(activity);
        activity.findViewById(R.id.fragment_primary_send).performClick();
        idle(350);
        activity.findViewById(R.id.fragment_primary_adjust_persian_date).performClick();
        idle(350);
        assertTrue(progressShown(activity));
        awaitSendEnd(activity);
        // Drains the first frame up to its closing p, which carries no date.
        for (InputStream in = shadowOf(socket).getOutputStreamSink(); in.read() != 'p'; ) ;

        String frame = send(activity, socket);
        // The date set during the first frame goes out with this second one.
        assertTrue(frame, frame.matches("b.*e" + reversed(today()) + "\\d{6}p"));
    }

    @Test
    public void closingTheMainScreenStopsItsMessageTimer() throws Exception {
        // Snapshot of threads before start, so only threads created by this screen are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) timers.add(thread);
        // java.util.Timer names its threads Timer-N; exactly one is started per screen.
        assertEquals(1, timers.size());

        controller.pause().stop().destroy();
        // Waits up to two seconds of real time for the destroyed screen's timer thread to end.
        timers.get(0).join(2000);
        assertFalse(timers.get(0).isAlive());
    }
}
