/*
 * Drives the price list screen through Robolectric the way a user reaches it, edits rows in its
 * RecyclerView, and checks what ends up stored through PrefUtils. The helpers open the screen from
 * the main activity, find a row view by adapter position, read or type into a cell, and submit a
 * new row count. Each test then asserts the stored price string, the stored length string or the
 * size limit. Row 0 is a header whose price cell reads "Price", so stored entry n sits at position
 * n.
 */
package com.garvalio.mastercoder.myapplication.prices;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalio.mastercoder.myapplication.AppTestSupport;
import com.garvalio.mastercoder.myapplication.R;
import com.garvalio.mastercoder.myapplication.main.MainActivity;
import com.garvalio.mastercoder.myapplication.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PriceActivityTest extends AppTestSupport {

    /** Opens the price list as the user does, with the main screen's "adjust price" tile. */
    private static PriceActivity open() {
        MainActivity main = start();
        main.findViewById(R.id.fragment_primary_adjust_price).performClick();
        idle(350);
        // The click only records the intent that the main activity started, so the test builds the
        // price screen from that same intent rather than a fresh one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PriceActivity.class.getName(), intent.getComponent().getClassName());
        PriceActivity activity = Robolectric.buildActivity(PriceActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    private static View row(PriceActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.fragment_peice_dialog_recycler);
        // findViewHolderForAdapterPosition gives back only rows that are laid out, so callers ask
        // only for positions on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void type(View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    private static void changeRowCount(PriceActivity activity, String count) {
        ((EditText) activity.findViewById(R.id.fragment_peice_dialog_row_size)).setText(count);
        activity.findViewById(R.id.fragment_peice_dialog_confirm_row_size).performClick();
        idle(250);
    }

    @Test
    public void confirmSavesTheEditedRowsAndTheNextSendUsesThem() throws Exception {
        storePrices("1:Tea:1250;2:Milk:0;", "7;7;", 2);
        PriceActivity prices = open();
        assertEquals("Price", cell(row(prices, 0), R.id.price));
        assertEquals("Tea", cell(row(prices, 1), R.id.nameprice));
        assertEquals("Milk", cell(row(prices, 2), R.id.nameprice));

        type(row(prices, 1), R.id.nameprice, "Coffee;Tea:Hot");
        type(row(prices, 1), R.id.price, "990");
        type(row(prices, 1), R.id.number_length, "5");
        prices.findViewById(R.id.fragment_peice_dialog_confirm).performClick();

        assertTrue(prices.isFinishing());
        assertEquals("1:Coffee Tea Hot:990;2:Milk:0;", PrefUtils.getData(app));
        assertEquals("5;7;", PrefUtils.getNumberlengthData(app));
        MainActivity main = switchedOn(module);
        // The send after switching on carries 990 rather than 1250, which shows that the saved row
        // is read again.
        assertEquals("b990zzsfffffffsep", send(main, connected(main)));
    }

    @Test
    public void headerViewReusedForAPriceRowLetsItBeEdited() {
        storeItems(40);
        PriceActivity prices = open();
        RecyclerView list = prices.findViewById(R.id.fragment_peice_dialog_recycler);
        // Scrolling to the end pushes the header out of view, so its view goes back to the pool
        // before the list is refilled.
        list.scrollBy(0, 100000);
        idle(0);
        changeRowCount(prices, "40"); // the refilled list takes the header's view from the pool

        // Every child laid out after the refill must have an editable name cell, including the one
        // that was the header's view.
        for (int i = 0; i < list.getChildCount(); i++)
            assertTrue(list.getChildAt(i).findViewById(R.id.nameprice).isEnabled());
    }

    @Test
    public void cancelClosesWithoutSaving() {
        storePrices("1:Tea:1250;", "7;", 1);
        PriceActivity prices = open();
        type(row(prices, 1), R.id.nameprice, "Coffee");
        prices.findViewById(R.id.fragment_peice_dialog_cancel).performClick();

        assertTrue(prices.isFinishing());
        assertEquals("1:Tea:1250;", PrefUtils.getData(app));
    }

    @Test
    public void lengthIsClampedOnSave() {
        storePrices("1:A:1;2:B:2;3:C:3;", "7;7;7;", 3);
        PriceActivity prices = open();
        type(row(prices, 1), R.id.number_length, "2");
        type(row(prices, 2), R.id.number_length, "30");
        type(row(prices, 3), R.id.number_length, "21");
        prices.findViewById(R.id.fragment_peice_dialog_confirm).performClick();

        // The expected string shows the bounds: 2 is raised to 7, 30 is lowered to 22, and 21 is
        // kept.
        assertEquals("7;22;21;", PrefUtils.getNumberlengthData(app));
    }

    @Test
    public void rowCountExtendsThenCutsTheList() {
        storePrices("1:Tea:1250;2:Milk:0;", "5;7;", 2);
        PriceActivity prices = open();

        // Going from 2 rows to 4 adds entries "-:000000" with length 7, and the two rows already
        // stored keep their own values.
        changeRowCount(prices, "4");
        assertEquals("Successful", ShadowToast.getTextOfLatestToast());
        assertEquals(4, PrefUtils.getPriceListSizeLimit(app));
        assertEquals("1:Tea:1250;2:Milk:0;3:-:000000;4:-:000000;", PrefUtils.getData(app));
        assertEquals("5;7;7;7;", PrefUtils.getNumberlengthData(app));

        // Cutting to 1 row drops the trailing entries from both the price string and the length
        // string.
        changeRowCount(prices, "1");
        assertEquals(1, PrefUtils.getPriceListSizeLimit(app));
        assertEquals("1:Tea:1250;", PrefUtils.getData(app));
        assertEquals("5;", PrefUtils.getNumberlengthData(app));
    }

    @Test
    public void rowCountIsKeptWithin1To200() {
        storePrices("1:Tea:1250;", "7;", 1);
        PriceActivity prices = open();

        // A count of 0 is raised to 1 and a count of 500 is lowered to 200. The price string is
        // then filled to exactly 200 entries.
        changeRowCount(prices, "0");
        assertEquals(1, PrefUtils.getPriceListSizeLimit(app));
        changeRowCount(prices, "500");
        assertEquals(200, PrefUtils.getPriceListSizeLimit(app));
        assertEquals(200, PrefUtils.getData(app).split(";").length);
    }
}
