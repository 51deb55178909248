package com.garvalio.mastercoder.myapplication.main;

import android.widget.ImageView;
import android.widget.ListView;

import com.garvalio.mastercoder.myapplication.AppTestSupport;
import com.garvalio.mastercoder.myapplication.R;
import com.garvalio.mastercoder.myapplication.utils.PrefUtils;
import com.mikepenz.iconics.IconicsDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestSupport {

    @Test
    public void firstStartSeedsBlankPricesAndShowsTheLabels() {
        MainActivity activity = start();

        assertEquals("Connect to bluetooth", text(activity, R.id.main_connect_to_bluetooth));
        assertEquals("Exit", text(activity, R.id.main_connect_to_adjust_exit));
        assertEquals("Module name", text(activity, R.id.device_name));
        assertTrue(((ImageView) activity.findViewById(R.id.bluetoothIcon)).getDrawable() instanceof IconicsDrawable);
        String prices = PrefUtils.getData(activity);
        assertEquals(100, prices.split(";").length);
        assertTrue(prices.startsWith("1: - :0;2: - :0;"));
        assertTrue(prices.endsWith(";100: - :0;"));
        assertEquals(new String(new char[100]).replace("\0", "7;"), PrefUtils.getNumberlengthData(activity));
    }

    @Test
    public void laterStartLoadsTheStoredList() {
        PrefUtils.saveData(RuntimeEnvironment.getApplication(), "1:Tea:12345;2:Milk:0;");
        PrefUtils.saveNumberlengthData(RuntimeEnvironment.getApplication(), "5;7;");
        PrefUtils.savePriceListSizeLimit(RuntimeEnvironment.getApplication(), 2);
        MainActivity activity = start();

        assertEquals("1:Tea:12345;2:Milk:0;", PrefUtils.getData(activity));
        activity.adjust_price();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tea", ((Price) list.getAdapter().getItem(0)).getNameprice());
    }
}
