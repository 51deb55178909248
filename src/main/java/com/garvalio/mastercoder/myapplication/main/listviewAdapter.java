/*
 * Binds a list of Price rows to ListView rows that show the id and let the user edit the name and
 * price. The constructor stores the given list both in the adapter and in the static
 * PriceHelper.priceList, and the text watchers write edits through that static list, marking each
 * changed row with isupdated. Each bind pads prices shorter than five characters with leading
 * zeros and saves the padded value back into the model. Row views are reused through a tag-held
 * ViewHolder whose stored watchers are detached before new text is set.
 */
package com.garvalio.mastercoder.myapplication.main;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalio.mastercoder.myapplication.R;

import java.util.ArrayList;

/**
 * Custom Listview Adapter
 */
public class listviewAdapter extends BaseAdapter{

    public ArrayList<Price> priceList;
    public Typeface ttf;

    Activity activity;

    public listviewAdapter(Activity activity, Typeface typeface, ArrayList<Price> priceList)
    {
        super();
        this.priceList=priceList;
        this.ttf=typeface;
        this.activity=activity;
        // Shares this same list object with the watchers, which look rows up through PriceHelper
        // rather than through this field.
        PriceHelper.priceList=priceList;
    }

    @Override
    public int getCount() {
        return priceList.size();
    }

    @Override
    public Object getItem(int position) {
        return priceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        LayoutInflater inflator = activity.getLayoutInflater();

        if(convertView==null)
        {
            // Inflated with a null parent; the three views are then looked up once and cached in
            // the holder through setTag.
            convertView = inflator.inflate(R.layout.listview_row, null);

            viewHolder=new ViewHolder();
            viewHolder.id=convertView.findViewById(R.id.idprice);
            viewHolder.nameprice=convertView.findViewById(R.id.nameprice);
            viewHolder.price=convertView.findViewById(R.id.price);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder=(ViewHolder) convertView.getTag();
        }

        // a reused row still carries the watchers of the position it showed before
        viewHolder.nameprice.removeTextChangedListener(viewHolder.nameWatcher);
        viewHolder.price.removeTextChangedListener(viewHolder.priceWatcher);

        Price item=priceList.get(position);
        viewHolder.id.setText(String.valueOf(item.idprice));
        viewHolder.id.setTypeface(ttf);

        // Text is set while no watcher is attached, so binding alone never marks the item as
        // updated.
        viewHolder.nameprice.setText(item.nameprice);
        viewHolder.nameprice.setTypeface(ttf);

        viewHolder.price.setTypeface(ttf);

        // Each bind clears the changed flag, so it only reflects edits made since the row was last
        // shown.
        item.isupdated=false;

        // Pads to five characters: for "42", "042" and "0042" are still short, so "00042" is used;
        // an empty price becomes "00000". Prices of five or more characters are shown unchanged.
        if (item.getPrice().length()<5){
            String pr = "0"+item.getPrice();
            if (pr.length()<5){
                pr  = "00"+item.getPrice();
                if (pr.length()<5){
                    pr  = "000"+item.getPrice();
                    if (pr.length()<5){
                        pr  = "0000"+item.getPrice();
                        if (pr.length()<5){
                            pr  = "00000"+item.getPrice();
                        }
                    }
                }
            }
            item.price = pr;
            // Writes the padding into the shared list too, so later comparisons in the watcher see
            // the padded text.
            PriceHelper.priceList.get(position).price=pr;
            viewHolder.price.setText(pr);
        }else
            viewHolder.price.setText(item.getPrice());

        viewHolder.nameprice.addTextChangedListener(viewHolder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Comparing first keeps identical text from flagging the row; position is the one
                // this row was bound for.
                if(!PriceHelper.priceList.get(position).getNameprice().equals(s.toString())) {
                    PriceHelper.priceList.get(position).nameprice=s.toString();
                    PriceHelper.priceList.get(position).isupdated=true;
                }
            }
        });

        viewHolder.price.addTextChangedListener(viewHolder.priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!PriceHelper.priceList.get(position).getPrice().equals(s.toString())) {
                    // an empty price would leave the saved "id:name:price" entry without its price
                    PriceHelper.priceList.get(position).setPrice(s.length() == 0 ? "0" : s.toString());
                    PriceHelper.priceList.get(position).isupdated=true;
                }
            }
        });

        return convertView;
    }


    private class ViewHolder
    {
        TextView id;
        EditText nameprice;
        EditText price;
        TextWatcher nameWatcher;
        /**
         * Held so the next bind of this row can detach them before attaching new ones.
         */
        TextWatcher priceWatcher;
    }


}
