/*
 * Lets subclasses set a layout and an options menu resource when the fragment is created, then
 * inflates that layout as the fragment's view and that menu into the action bar. Subclasses must
 * call the three-argument onCreate from their own onCreate, because onCreateView and
 * onCreateOptionsMenu later read the ids it stores.
 */
package com.elrolin.lenie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

/**
 * Base fragment that provides some common methods that are being reused
 * throughout the application.
 */
public abstract class BaseCubissFragment extends SherlockFragment {
    private static final String LOG_TAG = BaseCubissFragment.class.getSimpleName();

    private int r_layout;
    private int r_menu;

    public void onCreate(Bundle savedInstanceState, int r_layout, int r_menu) {
        super.onCreate(savedInstanceState);
        this.r_layout = r_layout;
        this.r_menu = r_menu;
        // A menu id of zero or below turns the options menu off, so the framework does not call
        // onCreateOptionsMenu with an unusable id.
        setHasOptionsMenu(r_menu > 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(r_layout, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items already in the menu, so only this fragment's menu resource
        // is shown.
        menu.clear();
        inflater.inflate(r_menu, menu);
    }
}
