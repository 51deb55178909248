/*
 * Screen for editing the stored price rows and the number of rows. On create it parses two
 * semicolon-separated preference strings, the rows as id:name:price and the per-row length limits,
 * into Price objects and hands them to the recycler adapter, whose list then holds the edits.
 * Confirm writes the adapter's items back to preferences and closes; cancel closes without saving.
 * The row-count button saves first, then after a short delay rebuilds the list to the new count by
 * cutting or padding the stored rows, and saves again.
 */
package com.garvalio.mastercoder.myapplication.prices;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalio.mastercoder.myapplication.BaseFragment;
import com.garvalio.mastercoder.myapplication.BaseUiModel;
import com.garvalio.mastercoder.myapplication.GeneralActivityLifeCycle;
import com.garvalio.mastercoder.myapplication.R;
import com.garvalio.mastercoder.myapplication.main.Price;
import com.garvalio.mastercoder.myapplication.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class PriceActivity extends AppCompatActivity implements GeneralActivityLifeCycle, PriceRecyclerAdapter.OnPriceCallBack {
    private static final String TAG = "tPriceActivity";
    RecyclerView mRecycler;
    PriceRecyclerAdapter mAdapter;

    /**
     * Starts this screen from any context; no extras are passed.
     */
    public static void newInstance(Context context) {
        Intent intent = new Intent(context, PriceActivity.class);
        context.startActivity(intent);
    }

    private View mView;
    private TextView mConfirm;
    private TextView mCancel;
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor editor;
    private TextView mRowConfirm;
    private EditText mEtRow;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(this).inflate(R.layout.activity_price, null, false);
        setContentView(mView);

        setSupportActionBar(findViewById(R.id.toolbar));

        // The setup steps run in this order because later ones use the views and the adapter
        // created in initViewsAndFields.
        getInfo();
        initViewsAndFields();
        prepareViewsAndFields();
        animateViews();
        setListeners();
        prepareRecyclers();
        try {
            // A failure while parsing stored data is only logged, leaving the adapter with no
            // items.
            bindViewModel();
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void getInfo() {

    }

    @Override
    public void initViewsAndFields() {
        mRecycler = mView.findViewById(R.id.fragment_peice_dialog_recycler);
        mConfirm = mView.findViewById(R.id.fragment_peice_dialog_confirm);
        mCancel = mView.findViewById(R.id.fragment_peice_dialog_cancel);
        mRowConfirm = mView.findViewById(R.id.fragment_peice_dialog_confirm_row_size);
        mEtRow = mView.findViewById(R.id.fragment_peice_dialog_row_size);
        mAdapter = new PriceRecyclerAdapter(this, this);
        sharedPrefs =
                getSharedPreferences("database", MODE_PRIVATE);
        editor = sharedPrefs.edit();
        // Created on the main thread, so posted work runs there; it delays the row rebuild.
        mHandler = new Handler();
    }

    @Override
    public void prepareViewsAndFields() {
        // Shows the currently stored row count as text.
        mEtRow.setText("" + PrefUtils.getPriceListSizeLimit(this));
        mConfirm.setText(getString(R.string.confirm));
        mCancel.setText(getString(R.string.cancel));
        mRowConfirm.setText(getString(R.string.change_field_numbers));
    }

    @Override
    public void animateViews() {

    }

    @Override
    public void setListeners() {
        mConfirm.setOnClickListener(view -> {
            saveData();
            finish();
        });

        mCancel.setOnClickListener(view -> finish());

        mRowConfirm.setOnClickListener(view -> {
            try {
                // Edits are saved first because the rebuild reads the rows back from preferences,
                // not from the adapter.
                saveData();
                // Runs the rebuild 250 ms later on the main thread.
                mHandler.postDelayed(this::onRowConfirmClicked, 250);

            } catch (Exception e) {
                Log.e(TAG, "setListeners: ", e);
            }
        });
    }

    @Override
    public void onPriceItemClickewd(List<Price> items) {

    }

    @Override
    public void prepareRecyclers() {
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void updateView(BaseUiModel uiModel) {

    }

    @Override
    public BaseFragment findOrReplaceFragment() {
        return null;
    }

    @Override
    public void bindViewModel() {
        // Lengths are stored as, e.g., "7;7;12;", one per row; split drops the trailing empty
        // part, and any part that is not a number is logged and skipped.
        String lengths = PrefUtils.getNumberlengthData(this);
        String[] lengthParts = lengths.split(";");
        Log.d(TAG, "bindViewModel: length list : " + lengths);

        ArrayList<Integer> lengthsNumbers = new ArrayList<>();
        for (String part : lengthParts
        ) {
            try {
                int n = Integer.parseInt(part);
                lengthsNumbers.add(n);
            } catch (NumberFormatException e) {
                Log.e(TAG, "onRowConfirmClicked: ", e);
            }
        }

        String s = PrefUtils.getData(this);
        String[] rows = s.split(";");
        pl = new ArrayList<>();
        int i = 0;
        for (String rowData : rows
        ) {
            String[] fields = rowData.split(":");
            // Row i takes the i-th parsed length, so the two stored strings need the same number
            // of entries; a shorter length list throws, and onCreate catches it.
            Price priceField = new Price(Integer.parseInt(fields[0]), fields[1], fields[2], lengthsNumbers.get(i));
            pl.add(priceField);
            i++;
        }
        // The adapter keeps this list itself, so edits in the UI change these same Price objects.
        mAdapter.setItems(pl);
    }

    private ArrayList<Price> pl;

    /**
     * Builds both strings from the adapter's items in order, e.g. id 3, name "Tea; hot", price
     * 00042 gives "3:Tea  hot:00042;".
     */
    private void saveData() {
        String prices = "";
        String lengths = "";
        for (Price p : mAdapter.getItems()
        ) {
            // ":" and ";" separate the stored fields, so they cannot stay in a name
            prices +=
                    p.getIdprice()
                            + ":" +
                            p.getNameprice().replaceAll("[:;]", " ") + ":" +
                            p.getPrice() + ";";

            // Length limits from 3 to 21 are kept; 22 and above store 22, and 2 or less store the
            // default 7, e.g. 0 becomes 7.
            if (p.getNumberLength() > 2 && p.getNumberLength() < 22)

                lengths += p.getNumberLength() + ";";
            else if (p.getNumberLength() >= 22) {
                lengths += 22 + ";";
            } else lengths += 7 + ";";
        }

        Log.d(TAG, "saveData: prices : " + prices);
        PrefUtils.saveData(this, prices);
        Log.d(TAG, "saveData: length list : " + lengths);
        PrefUtils.saveNumberlengthData(this, lengths);
    }

    /**
     * Rebuilds the list at the requested size from the saved strings and persists the result.
     */
    private void onRowConfirmClicked() {
        Log.d(TAG, "onRowConfirmClicked: called");
        int rowCount = PrefUtils.getPriceListSizeLimit(this);
        try {
            // Input that is not a number keeps the stored limit; the result is then held between 1
            // and 200.
            rowCount = Integer.parseInt(mEtRow.getText().toString());
        } catch (NumberFormatException e) {
            Log.e(TAG, "onRowConfirmClicked: ", e);
        }
        if (rowCount > 200) rowCount = 200;
        if (rowCount < 1) rowCount = 1;

        String lengths = PrefUtils.getNumberlengthData(this);
        String[] lengthParts = lengths.split(";");
        List<Integer> lengthsNumbers = new ArrayList<>();
        for (String part : lengthParts
        ) {
            try {
                int n = Integer.parseInt(part);
                lengthsNumbers.add(n);
            } catch (NumberFormatException e) {
                Log.e(TAG, "onRowConfirmClicked: ", e);
            }
        }

        String s = PrefUtils.getData(this);
        String[] rows = s.split(";");
        pl = new ArrayList<>();
        // More rows are stored than requested, so only the first rowCount are kept: with 5 rows
        // and a count of 3, index reaches 4 on the fourth row and the loop breaks before adding
        // it.
        if (rows.length >= rowCount) {
            Log.d(TAG, "onRowConfirmClicked: row data is less or equal");
            int index = 0;
            for (String rowData : rows
            ) {
                String[] fields = rowData.split(":");
                Price price = new Price(Integer.parseInt(fields[0]), fields[1], fields[2], lengthsNumbers.get(index));
                index++;
                if (index > rowCount) break;
                pl.add(price);
            }
        } else {
            Log.d(TAG, "onRowConfirmClicked: row number is more than data");
            // Numbers the new rows after the last stored one: with 3 stored rows, row ends at 4.
            int row = 1;
            int index = 0;
            for (String rowData : rows
            ) {
                Log.d(TAG, "onRowConfirmClicked: data row " + rowData);
                String[] fields = rowData.split(":");

                Price price = new Price(Integer.parseInt(fields[0]), fields[1], fields[2], lengthsNumbers.get(index));
                index++;
                pl.add(price);
                row++;
            }

            for (int ii = 0; ii < (rowCount - rows.length); ii++) {
                // Filler rows use name "-", price "000000" and length 7; with 3 stored rows and a
                // count of 5, they get ids 4 and 5.
                Price price = new Price(row + ii, "-", "000000", 7);
                Log.d(TAG, "onRowConfirmClicked: data row " + price.toString());
                pl.add(price);
            }
            Log.d(TAG, "onRowConfirmClicked: data array size " + pl.size());
        }

        // Saved before setItems because the adapter reads its item count from this stored limit.
        PrefUtils.savePriceListSizeLimit(this, rowCount);
        mAdapter.setItems(pl);
        // Persists the resized list right away, including any padding rows.
        saveData();
        Toast.makeText(this, "Successful", Toast.LENGTH_SHORT).show();
    }


}
