/*
 * Declares setup hooks for an activity, parallel to BaseFragment's, plus choosing a fragment,
 * updating from a UI model, and getInfo.
 */
package com.garvalio.mastercoder.myapplication;

public interface GeneralActivityLifeCycle {

    void prepareViewsAndFields();

    void initViewsAndFields();

    void setListeners();

    void prepareRecyclers();

    void animateViews();

    BaseFragment findOrReplaceFragment();

    void bindViewModel();

    void updateView(BaseUiModel baseUiModel);

    void getInfo();

}
