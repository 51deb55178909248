/*
 * Recycler adapter that shows a disabled header row followed by one editable row per Price. The
 * item count comes from the stored row limit plus one, not from the list size, so the list handed
 * to setItems is expected to hold at least that many items. Each data row's watchers write price,
 * name and length edits straight into the bound Price object, which the hosting screen later reads
 * through getItems and saves.
 */
package com.garvalio.mastercoder.myapplication.prices;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalio.mastercoder.myapplication.R;
import com.garvalio.mastercoder.myapplication.main.Price;
import com.garvalio.mastercoder.myapplication.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class PriceRecyclerAdapter extends RecyclerView.Adapter<PriceRecyclerAdapter.PriceHolder> {
    private static final String TAG = "PriceRecyclerAdapter";
    private final OnPriceCallBack mListener;
    /**
     * Starts empty; setItems replaces it with the caller's own list rather than a copy.
     */
    private List<Price> mItems = new ArrayList<>();
    private final Context mContext;

    public PriceRecyclerAdapter(Context context, OnPriceCallBack listener) {
        this.mListener = listener;
        this.mContext = context;
    }

    @Override
    public PriceHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_price_list_holder, null, false);
        return new PriceHolder(view);
    }

    @Override
    public void onBindViewHolder(PriceHolder priceHolder, int i) {
        // position 0 is the header row
        if (i == 0) priceHolder.bindFirstItem();
        else priceHolder.bind(mItems.get(i - 1), i - 1);

    }

    @Override
    public int getItemCount() {
        // With no items nothing is shown, not even the header.
        if (mItems.size() == 0) return 0;
        return PrefUtils.getPriceListSizeLimit(mContext) + 1;
    }

    public void setItems(List<Price> items) {
        // clear() empties the list object held before, which may be the caller's earlier list; the
        // new list is then held by reference.
        mItems.clear();
        mItems = items;
        Log.d(TAG, "setItems: called with size " + items.size());
        notifyDataSetChanged();
    }

    public class PriceHolder extends RecyclerView.ViewHolder {
        private EditText price;
        private EditText product;
        private TextView number;
        private EditText length;
        /**
         * Index into mItems, one less than the adapter position because of the header.
         */
        private int position;
        /**
         * The object the watchers write into; it is the same object stored at that index.
         */
        private Price priceModel;

        public PriceHolder(View itemView) {
            super(itemView);
            price = itemView.findViewById(R.id.price);
            product = itemView.findViewById(R.id.nameprice);
            number = itemView.findViewById(R.id.idprice);
            length = itemView.findViewById(R.id.number_length);
        }

        private void bind(Price item, int position) {
            this.priceModel = item;
            this.position = position;
            price.setText("" + item.getPrice());
            product.setText(item.getNameprice());
            number.setText(item.getIdprice() + "");
            length.setText(item.getNumberLength() + "");
            // Price input is limited to the row's own length, e.g. length 7 allows seven
            // characters.
            price.setMaxEms(item.getNumberLength());
            price.setFilters(new InputFilter[]{new InputFilter.LengthFilter(item.getNumberLength())});
            // this holder may have shown the header, which disables the fields
            price.setEnabled(true);
            product.setEnabled(true);
            length.setEnabled(true);
            // Keeps this holder out of the recycled pool, so the watchers added below stay tied to
            // this one row.
            setIsRecyclable(false);
            setListeners();
        }

        private void setListeners() {
            price.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    // An empty field stores "0" so the saved row still carries a price.
                    if (s.toString().equals(""))
                        priceModel.setPrice("0");
                    else
                        priceModel.setPrice(s.toString());

                    // Puts the same object back at its index in the list.
                    mItems.set(position, priceModel);

                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            product.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    priceModel.setNameprice(s.toString());
                    mItems.set(position, priceModel);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            length.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    try {
                        // Text that is not a number, such as an empty field, keeps the old length
                        // and leaves the price filter as it was.
                        priceModel.setNumberLength(Integer.parseInt(s.toString()));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "onTextChanged: ", e);
                    }
                    mItems.set(position, priceModel);
                    try {
                        // The price field takes the new limit at once, e.g. typing 12 allows
                        // twelve characters; saving later applies its own bounds to the stored
                        // length.
                        price.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(s.toString()))});
                        price.setMaxEms(18);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "onTextChanged: ", e);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }

        /**
         * Fills the header with column titles and disables the editable fields; no watchers are
         * attached here.
         */
        public void bindFirstItem() {
            price.setText(mContext.getString(R.string.price));
            product.setText(mContext.getString(R.string.name));
            number.setText(mContext.getString(R.string.number));
            length.setText(mContext.getString(R.string.length));
            price.setEnabled(false);
            product.setEnabled(false);
            length.setEnabled(false);
        }
    }

    /**
     * Implemented by the hosting screen to receive the item list.
     */
    public interface OnPriceCallBack {
        void onPriceItemClickewd(List<Price> items);
    }

    /**
     * Returns the live list, not a copy, so edits made after the call are visible through it.
     */
    public List<Price> getItems() {
        return mItems;
    }
}
