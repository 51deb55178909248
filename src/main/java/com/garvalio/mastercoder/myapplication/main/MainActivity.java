/*
 * Runs a single-screen controller that links over Bluetooth SPP to a module whose name contains
 * the saved module name, lets the user set date, time and prices, and sends them to it as one text
 * frame. onCreate asks for permissions, applies the saved language, binds views, loads prices from
 * preferences into pl and iniailPriceList, plays the entry animations and wires the listeners.
 * Turning the switch on runs setupBluetooth and, two seconds later, continueProcess, which
 * registers the discovery receiver and lists matching bonded devices; tapping a row connects by
 * its MAC address. The send tile builds a frame from pl plus the pending mDate and mTime and
 * writes it one character at a time on an IO thread. Status text is queued in messageList, which a
 * Timer drains every 500 ms onto the status line.
 */
package com.garvalio.mastercoder.myapplication.main;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.garvalio.mastercoder.myapplication.R;
import com.garvalio.mastercoder.myapplication.library.BluetoothSPP;
import com.garvalio.mastercoder.myapplication.noBlueToothAvailable.NoBluetoothActivity;
import com.garvalio.mastercoder.myapplication.prices.PriceActivity;
import com.garvalio.mastercoder.myapplication.utils.AnimationHelper;
import com.garvalio.mastercoder.myapplication.utils.DialogUtils;
import com.garvalio.mastercoder.myapplication.utils.OverlayDialog;
import com.garvalio.mastercoder.myapplication.utils.PrefUtils;
import com.garvalio.mastercoder.myapplication.utils.StrUtils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Implements both DialogUtils delegates so the module-name and language dialogs can call back
 * here; both callbacks restart this activity so that onCreate rebuilds the screen with the new
 * setting.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        DialogUtils.ModuleDialogDelegate,
        DialogUtils.OnLanguageSelectionDelegate {

    /**
     * Size in dp of every icon drawable built in initViewsAndFields.
     */
    public static final int ICON_SIZE = 36;
    private OverlayDialog mOverlayDialog;
    /**
     * Milliseconds slept after each character in sendInterval. It is static, so it outlives the
     * restarts done by moduleNameChagned and onLanguage within the same process, while
     * intervalClickCounter starts again from zero.
     */
    private static long SEND_INTERVAL = 7;
    private static final String TAG = "mMainActivity";
    /**
     * Set from the last 17 characters of the tapped device row and handed to bt.connect.
     */
    public String macbt;
    /**
     * Tap count for the interval label; its remainder modulo 4 picks the interval, so the first
     * tap always selects 7 ms.
     */
    private int intervalClickCounter = 0;
    private TextView btnIntervalSwitcher;
    private TextView tvConnectToBluetooth, tvCadjustPrice, tvCadjustDateAndTime, tvSend, tvExit, tvSearchModule;

    /**
     * Created fresh by setupBluetooth each time the switch turns on; stays null until then, which
     * is why cancelBluetooth checks it.
     */
    private BluetoothSPP bt;
    private BluetoothAdapter mBtAdapter;
    /**
     * Snapshot of bonded devices taken in continueProcess or processBluetooth; startDiscovery
     * reads it again instead of asking the adapter.
     */
    private Set<BluetoothDevice> pairedDevices;
    /**
     * Rows have the form name, newline, MAC. continueProcess replaces it with a new adapter, and
     * both startDiscovery and mReceiver add rows to whichever adapter is current.
     */
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private ListView pairedListView;
    private Button btsend;
    /**
     * Working price list, rebuilt from preferences by getPriceListFromPrefs; sendPrice encodes its
     * entries by index.
     */
    private ArrayList<Price> pl;
    /**
     * Filled by fetchPrices on start and, after each frame, refilled by sendPrice with the entries
     * of pl.
     */
    private ArrayList<Price> iniailPriceList;
    private ImageView mPrimaryLogo, bluetoothIcon;
    private LabeledSwitch mSwitch;
    private ProgressBar mProgress;
    /**
     * Holds every send subscription started by sendInterval.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Created in initViewsAndFields during onCreate, so every postDelayed body in this class runs
     * on the main thread.
     */
    private Handler mHanlder;
    /**
     * Font loaded from assets and applied to labels and to the views of each dialog.
     */
    private Typeface ttf3;

    private ConstraintLayout connecttobluetooth, sendall, fragment_primary_main_container;
    private ConstraintLayout fragment_primary_adjust_persian_date,
            fragment_primary_adjust_time,
            fragment_primary_exit,
            fragment_primary_cancel,
            fragment_primary_adjust_price;
    private ConstraintLayout listViewContainer;
    private LinearLayout llloader;

    /**
     * Closes every price field inside the frame built by sendPrice.
     */
    public static final String SEPERATOR = "s";
    private static final boolean JUST_DESIGNATED_DEVICE = true;
    /**
     * Synchronized because the Timer thread reads and removes the head while other code appends.
     */
    private List<String> messageList = Collections.synchronizedList(new ArrayList<>());
    /**
     * True only when fetchPrices found no saved prices and wrote the defaults.
     */
    boolean firstrun = false;
    boolean canceled = false;
    /**
     * Pending time and date digits for the next frame, already passed through
     * StrUtils.reverseString; an empty string means nothing is pending.
     */
    private String mTime = "";
    private String mDate = "";
    private TextView mMessage;
    /**
     * Number of default entries created on first run. onCreate reads the preference only after
     * prepareView has run fetchPrices, so the first-run list is built with this value of 100.
     */
    private int priceListSize = 100;

    /**
     * Ticker state read and written only inside the TimerTask: the message being shown and how
     * many ticks it has been shown.
     */
    private String mLastMessage = "";
    private Timer mTimer;
    private long messageShowCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each setup step below sits in its own try so one failure is logged without skipping the
        // rest. The order matters: initViewsAndFields creates mHanlder and finds the views that
        // prepareView, animateViews and setListeners then use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_primary);
        // The request is asynchronous; onRequestPermissionsResult restarts the activity once every
        // permission is granted.
        checkPermission();

        try {
            // Sets the locale before prepareView, whose getString calls then return text in the
            // saved language even though the layout was already inflated at setContentView.
            prepareLocal();
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }
        try {
            initViewsAndFields();
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }
        try {
            prepareView();
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }
        try {
            animateViews();
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }
        try {
            setListeners();
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }

        try {
            // Read after prepareView, so it has no effect on a first-run list that fetchPrices has
            // already built.
            priceListSize = PrefUtils.getPriceListSizeLimit(getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }
    }


    @Override
    public void moduleNameChagned() {
        // Waits 650 ms, then starts a new instance and finishes this one so the new module name is
        // used by every later device filter.
        mHanlder.postDelayed(() -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }, 650);
    }

    @Override
    public void onLanguage(String lang) {
        // Saves the language first so prepareLocal in the restarted instance picks it up; if the
        // switch is on, a simulated tap turns it off and runs its off branch, which stops the
        // service and disables the adapter before the restart 750 ms later.
        PrefUtils.swtichLang(this, lang);
        if (mSwitch.isOn()) {
            mSwitch.performClick();
        }
        mHanlder.postDelayed(() -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }, 750);

    }

    private void prepareLocal() {
        String localSign = PrefUtils.getLocalSign(this);
        // The saved sign becomes both the JVM default locale and the resource configuration, so
        // getString and formatting follow it.
        Locale locale = new Locale(localSign);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View view) {
        // Required by View.OnClickListener but does nothing; every tap on this screen is handled
        // by a lambda set in setListeners.
        view.getId();
    }

    /**
     * Stops the message ticker and shuts Bluetooth down if bt exists; see cancelBluetooth.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) mTimer.cancel();
        cancelBluetooth();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    // Listens for discovered devices and restores the main view when discovery is finished
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: called -=-=-=-=-=--=-=->");
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action " + action);
            // Only unbonded devices are added here, because bonded ones were already listed from
            // pairedDevices by startDiscovery.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Log.d(TAG, "onReceive: a device maybe found ");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // Removes the placeholder row left by startDiscovery when nothing was bonded,
                    // so it does not sit above real results.
                    String noDevices = getIntent().getStringExtra("no_devices_found");
                    if (noDevices == null) {
                        noDevices = "ماژول یافت نشد";
                    }
                    if (mPairedDevicesArrayAdapter.getCount() > 0
                            && mPairedDevicesArrayAdapter.getItem(0).equals("ماژول یافت نشد")) {
                        mPairedDevicesArrayAdapter.remove(noDevices);
                    }
                    if (device.getName() != null && device.getName().isEmpty()) {
                        Log.d(TAG, "onReceive: module not found");
                    }
                    // A device with no name makes getName() null, and the toLowerCase call then
                    // throws; the catch logs it and that device is skipped.
                    try {
                        pairedListView.setVisibility(View.VISIBLE);
                        // The device name is lowercased but the saved module name is compared as
                        // stored, and a match anywhere in the name is enough.
                        if (device.getName().toLowerCase().contains(PrefUtils.getModuleName(MainActivity.this))) {
                            mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onReceive: ", e);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery is over: hide the loader that startDiscovery showed and bring back the
                // main tiles; an empty list gets the none_found string as its only row.
                llloader.setVisibility(View.GONE);
                fragment_primary_main_container.setVisibility(View.VISIBLE);
                if (mPairedDevicesArrayAdapter.getCount() == 0) {
                    String noneFound = getResources().getText(R.string.none_found).toString();
                    mPairedDevicesArrayAdapter.add(noneFound);
                } else {
                    Log.d(TAG, "onReceive:  " + mPairedDevicesArrayAdapter.getItem(0));
                }
            }
            // Runs for every action received, so the list redraws after both additions and the
            // final placeholder.
            mPairedDevicesArrayAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Waits 501 ms and then runs startDiscovery; any exception, such as fields still null because
     * continueProcess has not run yet, is logged and no scan starts.
     */
    private void doDiscovery() {
        Log.d(TAG, "doDiscovery: called -=-=->");
        mHanlder.postDelayed(() -> {
            try {
                startDiscovery();
            } catch (Exception e) {
                Log.e(TAG, "run: startDiscovery", e);
            }
        }, 501);
    }

    private void startDiscovery() throws Exception {
        Log.d(TAG, "startDiscovery: called -=-=->");
        // Rebuilds the list from the bonded snapshot first, so matching paired modules appear
        // before the scan finds anything new.
        mPairedDevicesArrayAdapter.clear();
        if (pairedDevices.size() > 0) {
            Log.d(TAG, "startDiscovery: paired devices has items ");
            for (BluetoothDevice device : pairedDevices) {
                if (device.getName().toLowerCase().contains(PrefUtils.getModuleName(this))) {
                    mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            }
        } else {
            Log.d(TAG, "startDiscovery: no paired devices");
            // The placeholder comes from the launching intent's no_devices_found extra when
            // present, otherwise the built-in text; mReceiver and mDeviceClickListener use the
            // same choice to recognise it.
            String noDevices = getIntent().getStringExtra("no_devices_found") == null ?
                    "ماژول یافت نشد" : getIntent().getStringExtra("no_devices_found");
            mPairedDevicesArrayAdapter.add(noDevices);
        }

        // The loader stays up and the tiles stay hidden until mReceiver handles
        // ACTION_DISCOVERY_FINISHED.
        llloader.setVisibility(View.VISIBLE);
        fragment_primary_main_container.setVisibility(View.GONE);

        // A scan already in progress is cancelled so that a new one starts from the beginning.
        if (mBtAdapter.isDiscovering()) {
            Log.d(TAG, "startDiscovery: canceling alreeady running discvory");
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }


    /**
     * Builds a dialog with a date field and a button that fills it with today's Persian date from
     * getDate. On confirm, slashes are removed and the result goes through StrUtils.reverseString
     * into mDate without any length or digit check, so "12/34/56" is stored as the reversed form
     * of "123456".
     */
    public void adjust_persian_date() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        IconicsDrawable drawable = new IconicsDrawable(getApplicationContext())
                .icon(FontAwesome.Icon.faw_calendar)
                .color(Color.BLACK)
                .sizeDp(18);
        IconicsDrawable drawabledatatime = new IconicsDrawable(getApplicationContext())
                .icon(FontAwesome.Icon.faw_calendar_check)
                .color(Color.WHITE)
                .sizeDp(18);
        final EditText datestart = new EditText(this);
        BootstrapButton buttonpersiandate = new BootstrapButton(this);
        buttonpersiandate.setText("تاریخ امروز");
        buttonpersiandate.setTypeface(ttf3);
        buttonpersiandate.setCompoundDrawables(drawabledatatime, null, null, null);
        buttonpersiandate.setBootstrapBrand(DefaultBootstrapBrand.INFO);

        datestart.setTypeface(ttf3);
        datestart.setCompoundDrawables(drawable, null, null, null);
        // setTextAlignment exists from API 17; older devices centre the text with gravity instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            datestart.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            datestart.setGravity(Gravity.CENTER);
        }
        datestart.setHint("تاریخ شروع را وارد کنید");

        buttonpersiandate.setRounded(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            buttonpersiandate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            datestart.setGravity(Gravity.CENTER);
        }

        // Writes getDate's slash-free digits into the field, which the confirm button accepts as
        // they are.
        buttonpersiandate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    String today = getDate();
                    datestart.setText(today);
                } catch (Exception e) {
                }
            }
        });

        // Both views fill the width; the field gets 10 px side margins and the button 30 px, since
        // setMargins takes pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        lp.setMargins(10, 0, 10, 0);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        lp1.setMargins(30, 0, 30, 0);


        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        alert.setView(linearLayout);

        linearLayout.addView(datestart, lp);
        linearLayout.addView(buttonpersiandate, lp1);

        alert.setTitle("تنظیم تاریخ");

        alert.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String entered = datestart.getText().toString();
                entered = entered.replace("/", "");
                mDate = entered;
                mDate = StrUtils.reverseString(mDate);

            }
        });

        // Cancel leaves mDate as it was, so a date set earlier is still sent with the next frame.
        alert.setNegativeButton("لغو", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        // The title, message and button views exist in the dialog window only after show(), so the
        // font is applied afterwards.
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        TextView txtMessage = alertDialog.getWindow().findViewById(android.R.id.message);
        TextView txttitle = alertDialog.getWindow().findViewById(R.id.alertTitle);
        Button positiveButton = alertDialog.getWindow().findViewById(android.R.id.button1);
        Button negativeButton = alertDialog.getWindow().findViewById(android.R.id.button2);
        txtMessage.setTypeface(ttf3);
        txttitle.setTypeface(ttf3);
        positiveButton.setTypeface(ttf3);
        negativeButton.setTypeface(ttf3);
    }


    /**
     * Formats the current Persian date as year/month/day, drops the first two characters so a
     * four-digit year keeps only its last two digits, then removes the slashes, giving six digits
     * in YYMMDD order.
     */
    private String getDate() {

        PersianDate pdate = new PersianDate();
        PersianDateFormat pdformater1 = new PersianDateFormat("Y/m/d");
        String formatted = pdformater1.format(pdate);
        formatted = formatted.substring(2);
        formatted = formatted.replace("/", "");
        return formatted;
    }

    /**
     * Dialog for setting the time by hand; its button fills the field with the phone's time.
     */
    public void adjust_time() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        IconicsDrawable drawable = new IconicsDrawable(getApplicationContext())
                .icon(FontAwesome.Icon.faw_clock)
                .color(Color.BLACK)
                .sizeDp(18);
        IconicsDrawable drawabletime = new IconicsDrawable(getApplicationContext())
                .icon(FontAwesome.Icon.faw_stopwatch)
                .color(Color.WHITE)
                .sizeDp(18);
        final EditText timeField = new EditText(this);

        BootstrapButton phoneTimeButton = new BootstrapButton(this);
        phoneTimeButton.setText("از دستگاه بخوان");
        phoneTimeButton.setTypeface(ttf3);
        phoneTimeButton.setCompoundDrawables(drawabletime, null, null, null);
        phoneTimeButton.setBootstrapBrand(DefaultBootstrapBrand.INFO);

        timeField.setTypeface(ttf3);
        timeField.setCompoundDrawables(drawable, null, null, null);
        // Same API 17 check as in adjust_persian_date.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            timeField.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            timeField.setGravity(Gravity.CENTER);
        }
        timeField.setHint("ساعت و دقیقه و ثانیه را وارد کنید");


        phoneTimeButton.setRounded(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            phoneTimeButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            timeField.setGravity(Gravity.CENTER);
        }
        phoneTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {


                    // HH:mm:ss, the form the positive button accepts
                    String now = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
                    timeField.setText(now);
                } catch (Exception e) {

                }
            }
        });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        lp.setMargins(10, 0, 10, 0);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        lp1.setMargins(30, 0, 30, 0);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        alert.setView(linearLayout);


        linearLayout.addView(timeField, lp);
        linearLayout.addView(phoneTimeButton, lp1);


        alert.setTitle("تنظیم ساعت");

        alert.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                // Needs at least three colon-separated parts; "12:34:56" becomes "123456" before
                // StrUtils.reverseString, extra parts are ignored, and any other input leaves
                // mTime unchanged so an earlier pending time stays.
                if (timeField.getText().toString().contains(":")) {
                    String timeParts[] = timeField.getText().toString().split(":");
                    if (timeParts.length >= 3) {
                        String enteredTime = timeParts[0] + timeParts[1] + timeParts[2];
                        mTime = enteredTime;
                        mTime = StrUtils.reverseString(mTime);
                    }
                }
            }
        });

        // Cancel leaves any pending mTime in place.
        alert.setNegativeButton("لغو", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        // The font is applied after show() for the same reason as in adjust_persian_date.
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        TextView txtMessage = alertDialog.getWindow().findViewById(android.R.id.message);
        TextView txttitle = alertDialog.getWindow().findViewById(R.id.alertTitle);
        Button positiveButton = alertDialog.getWindow().findViewById(android.R.id.button1);
        Button negativeButton = alertDialog.getWindow().findViewById(android.R.id.button2);
        txtMessage.setTypeface(ttf3);
        txttitle.setTypeface(ttf3);
        positiveButton.setTypeface(ttf3);
        negativeButton.setTypeface(ttf3);
    }


    /**
     * Locale.US keeps the digits ASCII whatever the current locale is; the colon parts are joined,
     * so 12:34:56 gives "123456".
     */
    private String gettime() {
        Date currentTime = new Date();
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm:ss", Locale.US);
        String dateString = formater.format(currentTime);
        String timeParts[] = dateString.split(":");
        return timeParts[0] + timeParts[1] + timeParts[2];
    }


    private void scrollMyListViewToBottom(final ListView listView, final listviewAdapter adapter) {
        // Posted so the selection is made after the list has taken its adapter and laid out.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    private void showPriceList() {
        // The price tile opens the separate PriceActivity through its static newInstance.
        PriceActivity.newInstance(this);
    }

    public void adjust_price() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The dialog lists the entries of pl, while the confirm button saves
        // PriceHelper.priceList.
        final listviewAdapter adapter = new listviewAdapter(MainActivity.this, ttf3, pl);
        alert.setView(R.layout.alertll);
        alert.setTitle("تنظیم قیمت");

        alert.setPositiveButton("تنظیم قیمت", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String data = "";
                // Each entry is written as id:name:price followed by a semicolon, the same layout
                // fetchPrices and getPriceListFromPrefs split; the number lengths live in their
                // own preference and are paired with entries by position.
                for (Price p : PriceHelper.priceList) {
                    // ":" and ";" separate the stored fields, so they cannot stay in a name
                    data = data + p.idprice + ":" + p.nameprice.replaceAll("[:;]", " ") + ":" + p.price + ";";
                }
                PrefUtils.saveData(getApplicationContext(), data);
            }
        });

        alert.setNegativeButton("لغو", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        final AlertDialog adl = alert.create();
        adl.show();
        final ListView listview = adl.getWindow().findViewById(R.id.listview);
        listview.setAdapter(adapter);
        TextView idHeader = adl.getWindow().findViewById(R.id.idtext);
        TextView nameHeader = adl.getWindow().findViewById(R.id.nametext);
        TextView priceHeader = adl.getWindow().findViewById(R.id.pricetext);
        idHeader.setTypeface(ttf3);
        nameHeader.setTypeface(ttf3);
        priceHeader.setTypeface(ttf3);

        TextView txtMessage = adl.getWindow().findViewById(android.R.id.message);
        TextView txttitle = adl.getWindow().findViewById(R.id.alertTitle);
        Button positiveButton = adl.getWindow().findViewById(android.R.id.button1);
        Button negativeButton = adl.getWindow().findViewById(android.R.id.button2);
        txtMessage.setTypeface(ttf3);
        txttitle.setTypeface(ttf3);
        positiveButton.setTypeface(ttf3);
        negativeButton.setTypeface(ttf3);
        // Posted so it runs after the dialog has set up its window, letting the text fields in the
        // list rows take focus and open the soft keyboard.
        listview.post(new Runnable() {
            @Override
            public void run() {
                adl.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        });
        // Shows the last price row once the dialog opens.
        scrollMyListViewToBottom(listview, adapter);

    }


    private void setListeners() {
        mModuleName.setOnClickListener(view -> onModuleNameClicked());
        btnIntervalSwitcher.setOnClickListener(view -> onIntervalSwitchClicked());
        tvLang.setOnClickListener(view -> onSwitchLangClicked());
        // On turns Bluetooth on through setupBluetooth; off stops the service, cancels any scan,
        // disables the adapter and unregisters mReceiver last, with any failure, for example a
        // receiver that was never registered, only logged.
        mSwitch.setOnToggledListener((toggleableView, isOn) -> {
            if (isOn) {
                setupBluetooth();
            } else {
                try {
                    bt.stopService();
                    if (mBtAdapter != null) mBtAdapter.cancelDiscovery();
                    if (bt.isBluetoothEnabled()) bt.getBluetoothAdapter().disable();
                    unregisterReceiver(mReceiver);
                } catch (Exception e) {
                    Log.e(TAG, "setListeners: ", e);
                }
            }
        });

        // Each tile first plays the damp animation and then posts its action 350 ms later; the
        // Bluetooth tiles check only the switch position through getBluetoothState.
        connecttobluetooth.setOnClickListener((v) -> {
            AnimationHelper.damp(connecttobluetooth);
            if (getBluetoothState()) mHanlder.postDelayed(() -> doDiscovery(), 350);
            else showMessage("Bluetooth is off");
        });
        sendall.setOnClickListener(v -> {
            AnimationHelper.damp(sendall);
            if (getBluetoothState()) mHanlder.postDelayed(() -> sendPrice(), 350);
            else showMessage("Bluetooth is off");
        });
        // The date tile takes date and time from the phone clock at once through
        // processDateAndTime rather than opening a dialog.
        fragment_primary_adjust_persian_date.setOnClickListener(view -> {
            AnimationHelper.damp(fragment_primary_adjust_persian_date);
            mHanlder.postDelayed(() -> processDateAndTime(), 350);
        });
        fragment_primary_adjust_time.setOnClickListener(view -> {
            AnimationHelper.damp(fragment_primary_adjust_time);
            mHanlder.postDelayed(() -> adjust_time(), 350);
        });
        fragment_primary_adjust_price.setOnClickListener(view -> {
            AnimationHelper.damp(fragment_primary_adjust_price);
            mHanlder.postDelayed(() -> showPriceList(), 350);
        });
        fragment_primary_cancel.setOnClickListener(view -> {
            onCancelClicked();
        });
        // finish leads to onDestroy, which stops the ticker and shuts Bluetooth down.
        fragment_primary_exit.setOnClickListener(view -> {
            finish();
        });

    }

    private void sendPrice() {
        Log.d(TAG, "sendPrice: start sending price ");
        try {
            // Reloads pl from preferences so the frame reflects what is saved now; a failure is
            // logged and the previous pl is used.
            getPriceListFromPrefs();
        } catch (Exception e) {
            Log.e(TAG, "sendPrice: ", e);
        }

        String data = "";
        String pricecoded = "";

        // price list segment
        int size = PrefUtils.getPriceListSizeLimit(getApplicationContext());
        for (int i = 0; i < size; i++) {
            Price p = pl.get(i);
            Price oldprice;
            try {
                oldprice = iniailPriceList.get(i);
            } catch (Exception e) {
                Log.e(TAG, "sendPrice: ", e);
                oldprice = pl.get(i);
            }

            String padding, field, priceText;
            // Trace with a number length of 5: price "120" becomes "120zz" followed by "s", while
            // price "0" becomes "fffff" followed by "s". A price longer than its length is sent in
            // full.
            if (p.getPrice().equals("0")) {
                // an empty price is sent as a run of "f"
                field = "";
                for (int l = 0; l < p.getNumberLength(); l++) {
                    field = field + "f";
                }
                pricecoded = pricecoded + field + SEPERATOR;
            } else {
                priceText = p.getPrice();

                // shorter prices are padded with "z" up to the number length
                if (priceText.length() < p.getNumberLength()) {
                    padding = "";
                    for (int j = 0; j < p.getNumberLength() - priceText.length(); j++) {
                        padding = padding + "z";
                    }

                } else
                    padding = "";

                field = priceText + padding;
                pricecoded = pricecoded + field + SEPERATOR;
            }

        }

        // date and time segment
        if (mDate.length() != 0 || mTime.length() != 0) {
            if (mDate.length() == 0 && mTime.length() != 0) {
                data = data + mTime;
            }
            if (mDate.length() != 0 && mTime.length() == 0) {
                data = data + mDate;
            }
            if (mDate.length() != 0 && mTime.length() != 0) {
                data = data + mDate;
                data = data + mTime;
            }
        }
        // Date and time are cleared once they are in the frame, so each adjustment is sent only
        // once; one made while this frame goes out is kept for the next.
        mTime = "";
        mDate = "";


        // For two entries of length 3 holding "45" and "0" with nothing pending, the frame is
        // "b45zsfffsep".
        String frame = "b" + pricecoded + "e" + data + "p";

        frame = frame.trim();
        frame = StrUtils.convertBunchFromPersianToEnglish(frame);


        Log.d(TAG, frame);
        try {
            // Returns as soon as the background send is queued, so the lines after it run before
            // the frame has gone out.
            sendInterval(frame);
        } catch (Exception e) {
            Log.e(TAG, "sendPrice: ", e);
        }
        // Snapshot of what was just encoded.
        iniailPriceList.clear();
        iniailPriceList.addAll(pl);
        showSpaceCode();

    }

    private void sendInterval(String response) {
        AtomicLong endTime = new AtomicLong();

        // The bar is shown on the calling thread before the work moves to the IO scheduler.
        showProgress(true);
        Calendar calendar = Calendar.getInstance();
        long startTime = calendar.getTimeInMillis();
        // Runs on an IO thread because each character is followed by a Thread.sleep; a
        // 300-character frame at 7 ms takes at least 2.1 s. Both handlers run on the main thread,
        // so they can touch mProgress.
        mCompositeDisposable.add(
                Observable.create(emitter -> {

                    // send one character at a time with a pause in between
                    for (int i = 0; i < response.length(); i++) {
                        // trim turns a space character into an empty string, which is then what is
                        // sent for that position.
                        bt.send(Character.toString(response.charAt(i)).trim(), false);
                        try {
                            Thread.sleep(SEND_INTERVAL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    endTime.set(Calendar.getInstance().getTimeInMillis());
                    runOnUiThread(() -> {
                    });

                    // The emitter sends one onNext and never completes, so the onNext consumer
                    // hides the bar on success and doFinally hides it when the stream ends by
                    // error or disposal.
                    emitter.onNext(new Object());
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> {
                            showProgress(false);
                        })
                        .subscribe(objects -> {
                            showProgress(false);
                            Log.d(TAG, "sendInterval: all data sent");
                        })
        );


    }

    private void showProgress(boolean state) {
        if (state) mProgress.setVisibility(View.VISIBLE);
        else mProgress.setVisibility(View.GONE);

    }


    private void animateViews() {

        // Tiles appear one after another between 700 and 1600 ms after onCreate, each fading in
        // over 300 ms; the device list and the Bluetooth icon share the 900 ms slot.
        mHanlder.postDelayed(() -> {
            AnimationHelper.unHideViewPump(connecttobluetooth, 300);
        }, 700);
        mHanlder.postDelayed(() -> {
            AnimationHelper.unHideViewPump(listViewContainer, 300);
        }, 900);

        mHanlder.postDelayed(() -> {
            AnimationHelper.unHideViewPump(bluetoothIcon, 300);
        }, 900);
        mHanlder.postDelayed(() -> {
            AnimationHelper.unHideViewPump(fragment_primary_adjust_price, 300);
        }, 1100);
        mHanlder.postDelayed(() -> {
            AnimationHelper.unHideViewPump(fragment_primary_adjust_persian_date, 300);
        }, 1300);
        mHanlder.postDelayed(() -> {
            AnimationHelper.unHideViewPump(sendall, 300);
        }, 1400);
        mHanlder.postDelayed(() -> {
            AnimationHelper.unHideViewPump(fragment_primary_exit, 300);
        }, 1600);

    }


    private void prepareView() {
        // Labels are set again with getString so they follow the locale that prepareLocal applied
        // after inflation.
        tvConnectToBluetooth.setText(getString(R.string.connect_bluetooth));
        tvCadjustPrice.setText(getString(R.string.adjust_price));
        tvCadjustDateAndTime.setText(getString(R.string.adjust_date_persian));
        tvSend.setText(getString(R.string.send));
        tvExit.setText(getString(R.string.exit));
        tvSearchModule.setText(getString(R.string.searching_for_module));
        tvLang.setText(getString(R.string.main_language));
        mModuleName.setText(R.string.device_name);
        try {
            // Loads prices last; a parse failure is logged and leaves the price fields as
            // fetchPrices left them.
            fetchPrices();
        } catch (Exception e) {
            Log.e(TAG, "prepareView: ", e);
        }
    }

    /**
     * Registers mReceiver for found devices and for discovery end, then branches on the adapter:
     * none present leads to NoBluetoothActivity and finish, off is switched on and processed after
     * 400 ms, and on is processed after 4000 ms.
     */
    private void prepareBluetooth() throws Exception {
        Log.d(TAG, "prepareBluetooth: called-=-=-=-=-=-=-=-=-=--=-=-=->");
        bt = new BluetoothSPP(getApplicationContext());
        Log.d(TAG, "prepareBluetooth: registering receivers run-time");
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        try {
            registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            Log.e(TAG, "prepareBluetooth: ", e);
        }
        IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        try {
            registerReceiver(mReceiver, filter1);
        } catch (Exception e) {
            Log.e(TAG, "prepareBluetooth: ", e);
        }


        if (!bt.isBluetoothAvailable()) {
            Log.d(TAG, "prepareBluetooth: bluetooth NOT available , so ending activity");
            startActivity(new Intent(this, NoBluetoothActivity.class));
            finish();
        } else if (!bt.isBluetoothEnabled()) {
            Log.d(TAG, "prepareBluetooth: bluetooth NOT enabled , so enable it ");
            bt.enable();
            mHanlder.postDelayed(() -> {

                try {
                    processBluetooth();
                } catch (Exception e) {
                    Log.e(TAG, "prepareBluetooth: ", e);
                }

            }, 400);

        } else {
            Log.d(TAG, "prepareBluetooth: bluetooth avaible");
            mHanlder.postDelayed(() -> {
                try {
                    processBluetooth();
                } catch (Exception e) {
                    Log.e(TAG, "prepareBluetooth: ", e);
                }

            }, 4000);

        }
    }

    /**
     * Starts the SPP service, lists bonded devices whose name contains the saved module name or
     * the placeholder when none are bonded, and sets the connection and state listeners; it does
     * not register mReceiver.
     */
    private void processBluetooth() throws Exception {
        Log.d(TAG, "processBluetooth: start processing bluetooth connection -=-=->");
        bt.setupService();
        bt.startService(false);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name_layout);
        pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            Log.d(TAG, "processBluetooth: some device found");
            for (BluetoothDevice device : pairedDevices) {
                if (device.getName().toLowerCase().contains(PrefUtils.getModuleName(this))) {
                    mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            }
        } else {
            Log.d(TAG, "processBluetooth: no device found");
            mPairedDevicesArrayAdapter.add("ماژول یافت نشد");
        }


        pairedListView = findViewById(R.id.list_devices);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);


        bt.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            public void onDeviceConnected(String name, String address) {
                Log.d(TAG, "processBluetooth onDeviceConnected: device connected");
                showMessage("ارتباط با موفقیت با ماژول " + name + " برقرار شد");
            }

            public void onDeviceDisconnected() {
                Log.d(TAG, "processBluetooth onDeviceDisconnected: device discounecred");
                showMessage("ارتباط با با ماژول قطع شد");
            }

            public void onDeviceConnectionFailed() {
                Log.d(TAG, "processBluetooth onDeviceConnectionFailed: failed to connect to deivce");
                showMessage("ماژول قادر به برقراری ارتباط نیست");
            }
        });

        Log.d(TAG, "processBluetooth: setting bluetooth state listener");
        bt.setBluetoothStateListener(state -> {
            if (state == BluetoothSPP.STATE_CONNECTED) {
                Log.d(TAG, "processBluetooth: state listener ;  connected ");
                showMessage("ارتباط برقرار شد");
            } else if (state == BluetoothSPP.STATE_CONNECTING) {
                Log.d(TAG, "processBluetooth: state listener ; disConnected ");
                showMessage("در حال برقراری ارتباط");
            }
        });
    }

    private void fetchPrices() throws Exception {
        String savedPrices = PrefUtils.getData(getApplicationContext());
        // split drops the trailing empty string after the last semicolon, so "7;7;" gives two
        // parts; parts that are not integers are skipped, which shifts the later pairing by
        // position.
        String numberLengthParts[] = PrefUtils.getNumberlengthData(getApplicationContext()).split(";");
        List<Integer> listnumberlength = new ArrayList<>();
        for (String part : numberLengthParts) {
            try {
                int numberLength = Integer.parseInt(part);

                listnumberlength.add(numberLength);
            } catch (NumberFormatException nfe) {
                //Not an integer
                Log.e(TAG, "onRowConfirmClicked: ", nfe);
            }
        }

        iniailPriceList = new ArrayList<>();
        pl = new ArrayList<>();

        // First run with no saved prices: creates priceListSize entries with id 1 upward, name " -
        // ", price "0" and length 7, and saves them. With two entries the strings are "1: - :0;2:
        // - :0;" and "7;7;".
        if (savedPrices.length() == 0) {
            firstrun = true;
            pl = new ArrayList<>();
            String data = "";
            String lengths = "";

            for (int i = 1; i <= priceListSize; i++) {
                Price p = new Price(i, " - ", "0", 7);
                lengths = lengths + "7" + ";";
                data = data + String.valueOf(p.idprice) + ":" + p.nameprice + ":" + p.price + ";";

                pl.add(p);
            }
            iniailPriceList.addAll(pl);
            PrefUtils.saveData(this, data);
            PrefUtils.saveNumberlengthData(this, lengths);


        } else {
            firstrun = false;
            String[] prices = (PrefUtils.getData(this)).split(";");
            int allowedSize = PrefUtils.getPriceListSizeLimit(this);
            if (allowedSize > 349) allowedSize = 350;
            int lengthIndex = 0;
            for (String priceEntry : prices) {
                // "1: - :0" splits into "1", " - " and "0"; the i-th length goes with the i-th
                // entry, and a missing length makes get throw, which ends in prepareView's catch.
                String[] DataSections = priceEntry.split(":");
                Price price = new Price(
                        Integer.parseInt(DataSections[0]),
                        DataSections[1],
                        DataSections[2],
                        listnumberlength.get(lengthIndex)
                );
                lengthIndex++;
                iniailPriceList.add(price);
                if (allowedSize < 0) break;
            }
            try {
                // Fills pl from the same preferences, so pl and iniailPriceList start with the
                // same values.
                getPriceListFromPrefs();
            } catch (Exception e) {
                Log.e(TAG, "fetchPrices: ", e);
            }
        }
    }

    private void getPriceListFromPrefs() throws Exception {
        String numberLengthParts[] = PrefUtils.getNumberlengthData(getApplicationContext()).split(";");
        List<Integer> listnumberlength = new ArrayList<>();
        for (String part : numberLengthParts) {
            try {
                int numberLength = Integer.parseInt(part);

                listnumberlength.add(numberLength);
            } catch (NumberFormatException nfe) {
                //Not an integer
                Log.e(TAG, "onRowConfirmClicked: ", nfe);
            }
        }


        // Same entry format as fetchPrices; the limit from preferences is capped at 250 here.
        String[] prices = (PrefUtils.getData(getApplicationContext())).split(";");
        pl = new ArrayList<>();
        int allowdSize = PrefUtils.getPriceListSizeLimit(getApplicationContext());
        if (allowdSize > 250) allowdSize = 250;
        int lengthIndex = 0;
        int counter = 0;
        for (String priceEntry : prices) {
            String[] DataSections = priceEntry.split(":");

            Price price = new Price(
                    Integer.parseInt(DataSections[0]),
                    DataSections[1],
                    DataSections[2],
                    listnumberlength.get(lengthIndex)
            );

            pl.add(price);
            lengthIndex++;
            // The entry is added before the check, so with a limit of 100 the break comes after
            // the 102nd entry; pl holds at most limit plus two entries.
            if (counter > allowdSize) break;
            counter++;
        }
    }


    private void initViewsAndFields() {

        ttf3 = Typeface.createFromAsset(getAssets(), "irsans2.ttf");
        // Created here, during onCreate on the main thread, so it posts to the main looper.
        mHanlder = new Handler();
        mCompositeDisposable = new CompositeDisposable();
        btnIntervalSwitcher = findViewById(R.id.mainIntervalSwitcher);
        pairedListView = findViewById(R.id.list_devices);
        listViewContainer = findViewById(R.id.listViewContainer);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);
        bluetoothIcon = findViewById(R.id.bluetoothIcon);
        mMessage = findViewById(R.id.mainMessage);
        // Ticks every 500 ms after a 100 ms start, on the Timer's own thread. With a queued
        // message: one tick sets mLastMessage and shows it, six more ticks show it while
        // messageShowCount goes from 0 to 6, and the next tick shows "-" and removes it, so each
        // message takes eight ticks, about 4 s, before the next one starts.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!mLastMessage.equalsIgnoreCase("") && messageShowCount < 6) {
                    showMessageOnMainThread(messageList.get(0));
                    messageShowCount++;
                } else if (messageShowCount > 5) {
                    messageShowCount = 0;
                    mLastMessage = "";
                    showMessageOnMainThread("-");
                    if (!messageList.isEmpty()) {
                        messageList.remove(0);
                    }

                } else if (messageShowCount == 0) { //edge case in order to fill message box for the first time
                    if (!messageList.isEmpty()) {
                        mLastMessage = messageList.get(0);
                        showMessageOnMainThread(messageList.get(0));
                    }

                }
            }
        }, 100, 500);

        // Reused by onIntervalSwitchClicked to show the chosen interval.
        mOverlayDialog = new OverlayDialog(this);

        // Each tile icon is a Font Awesome glyph drawn at ICON_SIZE dp in its own colour.
        IconicsDrawable bluetoothDrawable = new IconicsDrawable(getApplicationContext())
                .icon(FontAwesome.Icon.faw_bluetooth_b)
                .color(Color.WHITE)
                .sizeDp(ICON_SIZE);
        bluetoothIcon.setImageDrawable(bluetoothDrawable);

        IconicsDrawable searchdrawble = new IconicsDrawable(getApplicationContext())
                .icon(FontAwesome.Icon.faw_search)
                .color(Color.WHITE)
                .sizeDp(ICON_SIZE);
        ImageView searchIcon = findViewById(R.id.imageView16);
        searchIcon.setImageDrawable(searchdrawble);

        IconicsDrawable calendar = new IconicsDrawable(getApplicationContext())
                .icon(FontAwesome.Icon.faw_calendar)
                .color(Color.CYAN)
                .sizeDp(ICON_SIZE);
        ImageView calendarIcon = findViewById(R.id.imageView17);

        calendarIcon.setImageDrawable(calendar);

        IconicsDrawable clock = new IconicsDrawable(getApplicationContext())
                .icon(FontAwesome.Icon.faw_clock)
                .color(Color.WHITE)
                .sizeDp(ICON_SIZE);

        ImageView clockIcon = findViewById(R.id.imagedawdViewerfw17);
        clockIcon.setImageDrawable(clock);


        IconicsDrawable money = new IconicsDrawable(getApplicationContext())
                .icon(FontAwesome.Icon.faw_money_bill_alt)
                .color(Color.GREEN)
                .sizeDp(ICON_SIZE);

        ImageView moneyIcon = findViewById(R.id.iuashduahsd89yas807dy);
        moneyIcon.setImageDrawable(money);


        IconicsDrawable papperplane = new IconicsDrawable(getApplicationContext())
                .icon(FontAwesome.Icon.faw_paper_plane)
                .color(Color.CYAN)
                .sizeDp(ICON_SIZE);
        ImageView sendIcon = findViewById(R.id.imagedawdViewwdg4t17);
        sendIcon.setImageDrawable(papperplane);

        IconicsDrawable remove = new IconicsDrawable(getApplicationContext())
                .icon(FontAwesome.Icon.faw_window_close1)
                .color(Color.BLUE)
                .sizeDp(ICON_SIZE);
        ImageView removeIcon = findViewById(R.id.as0i9wdqwdd029dugh);
        removeIcon.setImageDrawable(remove);

        IconicsDrawable close = new IconicsDrawable(getApplicationContext())
                .icon(FontAwesome.Icon.faw_window_close)
                .color(Color.RED)
                .sizeDp(ICON_SIZE);
        ImageView closeIcon = findViewById(R.id.as0i9d029dugh);
        closeIcon.setImageDrawable(close);

        // These lookups must come before prepareView, animateViews and setListeners, which use
        // these fields directly.
        mSwitch = findViewById(R.id.main_bluetooth_switc);
        mProgress = findViewById(R.id.main_progress);
        mPrimaryLogo = findViewById(R.id.primary_fragment_logo);
        tvConnectToBluetooth = findViewById(R.id.main_connect_to_bluetooth);
        tvCadjustPrice = findViewById(R.id.main_connect_to_adjust_price);
        tvCadjustDateAndTime = findViewById(R.id.main_connect_to_adjust_date_time);
        tvSend = findViewById(R.id.main_connect_to_adjust_send);
        tvExit = findViewById(R.id.main_connect_to_adjust_exit);
        tvSearchModule = findViewById(R.id.textloader);
        tvLang = findViewById(R.id.main_lang);
        mModuleName = findViewById(R.id.device_name);

        tvSearchModule.setTypeface(ttf3);
        mModuleName.setTypeface(ttf3);
        tvCadjustDateAndTime.setTypeface(ttf3);
        tvCadjustPrice.setTypeface(ttf3);
        tvSend.setTypeface(ttf3);
        tvExit.setTypeface(ttf3);
        tvLang.setTypeface(ttf3);

        connecttobluetooth = findViewById(R.id.fragment_primary_connect_to_bluetooth);
        sendall = findViewById(R.id.fragment_primary_send);
        llloader = findViewById(R.id.llloader);
        fragment_primary_main_container = findViewById(R.id.fragment_primary_main_container);
        fragment_primary_adjust_persian_date = findViewById(R.id.fragment_primary_adjust_persian_date);
        fragment_primary_adjust_time = findViewById(R.id.fragment_primary_adjust_time);
        fragment_primary_adjust_price = findViewById(R.id.fragment_primary_adjust_price);
        fragment_primary_exit = findViewById(R.id.fragment_primary_exit);
        fragment_primary_cancel = findViewById(R.id.fragment_primary_cancel);
    }

    private void onCancelClicked() {
        // Same teardown as the switch's off branch, with unregistering last; canceled becomes true
        // only when every step succeeds, and any exception is also shown as a toast.
        try {
            bt.stopService();
            if (mBtAdapter != null) mBtAdapter.cancelDiscovery();
            if (bt.isBluetoothEnabled()) bt.getBluetoothAdapter().disable();
            unregisterReceiver(mReceiver);
            canceled = true;
        } catch (Exception e) {
            Log.e(TAG, "onCancelClicked: ", e);
            Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_SHORT).show();

        }
    }

    final private AdapterView.OnItemClickListener mDeviceClickListener
            = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            try {

                // Any running scan is stopped before connecting.
                if (mBtAdapter.isDiscovering()) {
                    mBtAdapter.cancelDiscovery();
                }
                String noDevices = getIntent().getStringExtra("no_devices_found") == null ?
                        "ماژول یافت نشد" : getIntent().getStringExtra("no_devices_found");
                // A tap on the placeholder row does nothing.
                if (((TextView) v).getText().toString().equals(noDevices)) {

                } else {
                    // the row ends with the 17 character MAC address
                    String bt = ((TextView) v).getText().toString();
                    // A MAC written as six two-digit hex pairs with colons is 17 characters, so
                    // the address is taken from the end of the row and the name before it can be
                    // any length.
                    macbt = bt.substring(bt.length() - 17);
                    MainActivity.this.bt.connect(macbt);
                    showMessage("در حال برقراری ارتباط");

                }
            } catch (Exception e) {
                Log.e(TAG, "onItemClick: ", e);
                Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };


    private void setupBluetooth() {
        Log.d(TAG, "setupBluetooth: called");
        // A new BluetoothSPP is made on every switch-on. Unavailable hardware leads to
        // NoBluetoothActivity; otherwise continueProcess runs 2000 ms later, after the adapter has
        // been enabled when it was off.
        bt = new BluetoothSPP(getApplicationContext());
        if (!bt.isBluetoothAvailable()) {
            Log.d(TAG, "prepareBluetooth: bluetooth NOT available , so ending activity");
            startActivity(new Intent(this, NoBluetoothActivity.class));
            finish();
        } else if (!bt.isBluetoothEnabled()) {
            Log.d(TAG, "prepareBluetooth: bluetooth NOT enabled , so enable it ");
            bt.enable();
            mHanlder.postDelayed(this::continueProcess, 2000);

        } else {
            Log.d(TAG, "prepareBluetooth: bluetooth avaible");
            bt.setupService();
            bt.startService(false);
            mHanlder.postDelayed(this::continueProcess, 2000);

        }
    }

    private void continueProcess() {
        // Starts the SPP service, registers mReceiver for found devices and discovery end, and
        // rebuilds the device list from the bonded set; doDiscovery and mDeviceClickListener
        // depend on the fields set here.
        bt.setupService();
        bt.startService(false);
        Log.d(TAG, "prepareBluetooth: registering receivers run-time");
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        try {
            registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            Log.e(TAG, "prepareBluetooth: ", e);
        }
        IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        try {
            registerReceiver(mReceiver, filter1);
        } catch (Exception e) {
            Log.e(TAG, "prepareBluetooth: ", e);
        }


        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name_layout);
        pairedDevices = mBtAdapter.getBondedDevices();
        // Only names containing the saved module name are listed; when bonded devices exist but
        // none match, the list stays empty and gets no placeholder.
        if (pairedDevices.size() > 0) {
            Log.d(TAG, "processBluetooth: some device found");
            for (BluetoothDevice device : pairedDevices) {
                if (device.getName().toLowerCase().contains(PrefUtils.getModuleName(this))) {
                    mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            }
        } else {
            Log.d(TAG, "processBluetooth: no device found");
            mPairedDevicesArrayAdapter.add("ماژول یافت نشد");
        }


        pairedListView = findViewById(R.id.list_devices);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);


        // All connection and state events only queue text through showMessage, so they appear in
        // order on the ticker.
        bt.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            public void onDeviceConnected(String name, String address) {
                Log.d(TAG, "processBluetooth onDeviceConnected: device connected");
                showMessage("ارتباط با موفقیت با ماژول " + name + " برقرار شد");
            }

            public void onDeviceDisconnected() {
                Log.d(TAG, "processBluetooth onDeviceDisconnected: device discounecred");
                showMessage("ارتباط با با ماژول قطع شد");
            }

            public void onDeviceConnectionFailed() {
                Log.d(TAG, "processBluetooth onDeviceConnectionFailed: failed to connect to deivce");
                showMessage("ماژول قادر به برقراری ارتباط نیست");
            }
        });

        Log.d(TAG, "processBluetooth: setting bluetooth state listener");
        bt.setBluetoothStateListener(state -> {
            if (state == BluetoothSPP.STATE_CONNECTED) {
                Log.d(TAG, "processBluetooth: state listener ;  connected ");
                showMessage("ارتباط برقرار شد");
            } else if (state == BluetoothSPP.STATE_CONNECTING) {
                Log.d(TAG, "processBluetooth: state listener ; disConnected ");
                showMessage("در حال برقراری ارتباط");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty result means the request was cancelled and any denial returns at once; only
        // when all are granted does the activity restart so setup runs with the permissions, and
        // super runs for that case and for other request codes.
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_BLUETOOTH) {
            if (grantResults.length == 0) {
                return;
            }

            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Request code sent by checkPermission and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_BLUETOOTH = 2;

    /**
     * Asks for all three permissions together whenever any one is missing. From Android 6,
     * discovery reports no devices without the location permission.
     */
    private void checkPermission() {
        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_BLUETOOTH);
        }
    }

    /**
     * Reports the switch position, not whether the adapter is actually on or connected.
     */
    private Boolean getBluetoothState() {
        return mSwitch.isOn();
    }

    private void processDateAndTime() {
        // Reads the phone clock and Persian date now; both stay pending in mTime and mDate until
        // the next sendPrice puts them in a frame.
        String time = gettime();
        String date = getDate();
        Log.d(TAG, "processDateAndTime: time is : " + time);
        Log.d(TAG, "processDateAndTime: date is : " + date);
        mTime = StrUtils.reverseString(time);
        mDate = StrUtils.reverseString(date);
        Log.d(TAG, "processDateAndTime: reversed time is : " + mTime);
        Log.d(TAG, "processDateAndTime: reversed date is : " + mDate);
        showMessage("Date & Time adjusted");
    }

    /**
     * Label that opens the language dialog.
     */
    private TextView tvLang;

    /**
     * Label that opens the module name dialog.
     */
    private TextView mModuleName;

    private void onSwitchLangClicked() {
        // The dialog calls back onLanguage, which saves the choice and restarts the activity.
        DialogUtils.showLanguageDialog(this, new OverlayDialog(this), this);
    }

    private void onModuleNameClicked() {
        // The dialog calls back moduleNameChagned, which restarts the activity.
        DialogUtils.showModuleNameDialog(MainActivity.this, this, new OverlayDialog(this));
    }

    /**
     * Does nothing when bt was never created. Unregistering comes last so that, if it throws for a
     * receiver that was never registered, the service and adapter are already stopped.
     */
    private void cancelBluetooth() {
        if (bt == null) return;
        try {
            bt.stopService();
            if (mBtAdapter != null) mBtAdapter.cancelDiscovery();
            if (bt.isBluetoothEnabled()) bt.getBluetoothAdapter().disable();
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: ", e);
        }
    }

    private void showMessage(String message) {
        // Only queues the text; the Timer ticker shows it after every earlier message has had its
        // turn of about 4 s.
        messageList.add(message);  //add data into array
    }

    private void showMessageOnMainThread(String msg) {
        // Called from the Timer thread, which may not touch views, so the update is posted to the
        // UI thread.
        runOnUiThread(() -> {
            mMessage.setText(msg);
        });
    }

    private void onIntervalSwitchClicked() {
        // Cycles on each tap: taps one to five give 7, 9, 12, 14 and then 7 ms again; the value is
        // shown in a dialog and used by the next sendInterval.
        intervalClickCounter++;
        final int FIRST_INTERVAL = 7;
        final int SECOND_INTERVAL = 9;
        final int THIRD_INTERVAL = 12;
        final int FOURTH_INTERVAL = 14;
        if (intervalClickCounter % 4 == 1) {
            SEND_INTERVAL = FIRST_INTERVAL;
            DialogUtils.showGeneralDialog(this, mOverlayDialog, "7");
        } else if (intervalClickCounter % 4 == 2) {
            SEND_INTERVAL = SECOND_INTERVAL;
            DialogUtils.showGeneralDialog(this, mOverlayDialog, "9");
        } else if (intervalClickCounter % 4 == 3) {
            SEND_INTERVAL = THIRD_INTERVAL;
            DialogUtils.showGeneralDialog(this, mOverlayDialog, "12");
        } else if (intervalClickCounter % 4 == 0) {
            DialogUtils.showGeneralDialog(this, mOverlayDialog, "14");
            SEND_INTERVAL = FOURTH_INTERVAL;
        }

    }


    private void showSpaceCode() {
    }
}
