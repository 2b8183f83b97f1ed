package com.elrolin.lenie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.managers.MembersManager;

import java.util.List;

/**
 * Base fragment that distinguishes with or without members differently.
 * You should implement the methods:
 *
 * - onCreateViewNoMembers
 * - onCreateViewWithMembers
 *
 * They will be called when the fragment is created and depending whether members
 * were detected or not the corresponding method will be called.
 *
 * The methods onPrepareOptionsMenuNoMembers and onPrepareOptionsMenuWithMembers
 * may be called multiple times as state of the fragment changes. They can be used to remove
 * menu items based on if members are available and such. It is ok to leave these methods
 * unimplemented.
 */
public abstract class BaseMembersDetectionFragment extends BaseCubissFragment {
    private static final String LOG_TAG = BaseMembersDetectionFragment.class.getSimpleName();

    /**
     * Separate copy, because the base class field is private.
     */
    private int r_layout;
    protected View view;

    @Override
    public void onCreate(Bundle savedInstanceState, int r_layout, int r_menu) {
        super.onCreate(savedInstanceState, r_layout, r_menu);
        this.r_layout = r_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates here instead of in the base class so the view is kept in the field. The
        // matching member hook also runs before the view is returned.
        view = inflater.inflate(r_layout, container, false);
        membersAreAvailableSwitch(view);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // The member check runs again on every menu preparation, so menu items follow the current
        // member state.
        membersAreAvailableSwitch(menu);
    }

    /**
     * Exactly one of the two hooks runs, chosen by the member check at the time of the call.
     */
    public void membersAreAvailableSwitch(View view) {
        if(membersAvailable()) {
            onCreateViewWithMembers(view);
        }
        else {
            onCreateViewNoMembers(view);
        }
    }

    public void membersAreAvailableSwitch(Menu menu) {
        if(membersAvailable()) {
            onPrepareOptionsMenuWithMembers(menu);
        }
        else {
            onPrepareOptionsMenuNoMembers(menu);
        }
    }

    private boolean membersAvailable() {
        // Loads the full member list on every call. Any non-empty list counts as members
        // available.
        final MembersManager ledenManager = MembersManager.getInstance(getSherlockActivity());
        final List<Member> members = ledenManager.getAllMembers();

        return !members.isEmpty();
    }

    /**
     * Called when no members were detected in the database.
     * @param menu
     */
    protected void onPrepareOptionsMenuNoMembers(Menu menu) {

    }

    /**
     * Called when members were detected in the database.
     * @param menu
     */
    protected void onPrepareOptionsMenuWithMembers(Menu menu) {

    }

    /**
     * Called when no members were detected in the database.
     * @param view
     */
    protected abstract void onCreateViewNoMembers(View view);

    /**
     * Called when members were detected in the database.
     * @param view
     */
    protected abstract void onCreateViewWithMembers(View view);
}
