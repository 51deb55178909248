/*
 * Gives fragments a fixed setup sequence run once their view exists: subclasses override the empty
 * hooks, which onViewCreated calls in order, from view lookup through view-model binding.
 */
package com.garvalio.mastercoder.myapplication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

public class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewsAndFields(view);
        prepareViewsAndFields();
        setListeners();
        prepareRecycler();
        animateViews();
        // Only bindViewModel is guarded, so an exception there is logged rather than crashing view
        // creation; exceptions from earlier hooks still propagate.
        try {
            bindViewModel();
        } catch (Exception e) {
            Log.e(TAG, "onViewCreated: ", e);
        }
    }

    public void initViewsAndFields(View view) {

    }

    public void prepareViewsAndFields() {

    }

    public void setListeners() {

    }

    public void prepareRecycler() {

    }

    public void animateViews() {

    }

    public void bindViewModel() {

    }

    public void updateView(final BaseUiModel baseUiModel) {

    }

}
