/*
 * Hosts five tabs in the action bar, each swapping its fragment into the container view, and after
 * a database upgrade from a version below 11 shows a dialog asking the user to register again
 * until they accept it. A static list fixes the tab order; FragmentsAdapter creates one fragment
 * per entry into fragmentWithTitleList, and onTabSelected uses a tab's position as the index into
 * that list. The selected tab index is saved with the instance state and selected again after the
 * tabs are rebuilt.
 */
package com.elrolin.lenie;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.elrolin.lenie.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	/**
	 * Preference key set to true once the user presses OK in the re-register dialog, after which
	 * the dialog is no longer shown.
	 */
	private static final String RE_REGISTER_ACCEPTED = "reregisterAccepted";
	private static final String LOG_TAG = MainActivity.class.getSimpleName();

	private static String STATE_SELECTED_TAB = "selected_tab";
	/**
	 * The entry order is both the tab order and the fragment index; adding an entry here adds its
	 * tab, fragment and title together.
	 */
	private static List<TabAndFragmentConfig> tabsAndFragments = new ArrayList<MainActivity.TabAndFragmentConfig>();
	static {
		tabsAndFragments.add(new TabAndFragmentConfig(R.string.title_overview, R.drawable.tab_overview,
				OverviewFragment.class.getName()));
		tabsAndFragments.add(new TabAndFragmentConfig(R.string.title_search, R.drawable.tab_search,
				SearchFragment.class.getName()));
		tabsAndFragments.add(new TabAndFragmentConfig(R.string.title_wanted, R.drawable.tab_wanted,
				WantedFragment.class.getName()));
		tabsAndFragments.add(new TabAndFragmentConfig(R.string.title_libraries, R.drawable.tab_libraries,
				LibrariesFragment.class.getName()));
		tabsAndFragments.add(new TabAndFragmentConfig(R.string.title_members, R.drawable.tab_members,
				MembersFragment.class.getName()));
	}

	private ActionBar actionBar;
	private FragmentsAdapter fragmentAdapter;
	/**
	 * Filled by the FragmentsAdapter constructor with one holder per config entry in the same
	 * order, so index i matches tab position i.
	 */
	private final ArrayList<FragmentAndTitleHolder> fragmentWithTitleList = new ArrayList<FragmentAndTitleHolder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_main_tabadapter);

		Log.d(LOG_TAG, "onCreate: savedInstanceState = " + (savedInstanceState == null ? "NULL" : "Not NULL"));

		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Must run before the tabs are added, since onTabSelected reads fragmentWithTitleList by
		// tab position.
		fragmentAdapter = new FragmentsAdapter(this, tabsAndFragments);

		for (TabAndFragmentConfig tabAndFragmentConfig : tabsAndFragments) {
			createAndAddTab(tabAndFragmentConfig.titleResource, tabAndFragmentConfig.imageResource);
		}

		/*
		 * When upgraded from a database version before 11, ask the user to register again.
		 */
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
		// A null old version skips the check.
		if (databaseHelper.getOldVersion() != null && databaseHelper.getOldVersion() < 11) {
			reregisterCheck(this);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Log.d(LOG_TAG, "onRestoreInstanceState: savedInstanceState = " + (savedInstanceState == null ? "NULL" : "Not NULL"));

		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SELECTED_TAB)) {
			int selectedTabIndex = savedInstanceState.getInt(STATE_SELECTED_TAB);
			Log.d(LOG_TAG, "onRestoreInstanceState: selectedTabIndex = " + selectedTabIndex);
			// onCreate has already added all tabs by this point, so the saved index refers to the
			// same five-tab list.
			actionBar.setSelectedNavigationItem(selectedTabIndex);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_TAB, actionBar.getSelectedNavigationIndex());
		Log.d(LOG_TAG, "onSaveInstanceState: outState: " + outState.toString());
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		int titleResource = fragmentWithTitleList.get(tab.getPosition()).titleResource;
		actionBar.setTitle(titleResource);

		// The same fragment instance is reused each time the tab is selected; replace removes
		// whichever fragment the container held.
		Fragment fragment = fragmentAdapter.getItem(tab.getPosition());
		ft.replace(R.id.container, fragment);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		closeSoftkeyboard();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		closeSoftkeyboard();
	}

	/*** Private classes ***/

	private static class FragmentAndTitleHolder {
		private final Fragment fragment;
		private final int titleResource;
		private FragmentAndTitleHolder(Fragment fragment, int titleResource) {
			this.fragment = fragment;
			this.titleResource = titleResource;
		}
	}

	private static class TabAndFragmentConfig {
		public final int titleResource;
		public final int imageResource;
		/**
		 * Fully qualified class name handed to Fragment.instantiate.
		 */
		public final String fragmentClassName;
		private TabAndFragmentConfig(int titleResource, int imageResource, String fragmentClassName) {
			this.titleResource = titleResource;
			this.imageResource = imageResource;
			this.fragmentClassName = fragmentClassName;
		}
	}

	/**
	 * Creates and holds the fragment of each tab.
	 */
	private class FragmentsAdapter extends FragmentStatePagerAdapter {

		private final SherlockFragmentActivity mainActivity;

		public FragmentsAdapter(SherlockFragmentActivity activity, List<TabAndFragmentConfig> tabsAndFragments) {
			super(activity.getSupportFragmentManager());
			mainActivity = activity;
			for (TabAndFragmentConfig tabAndFragmentConfig : tabsAndFragments) {
				// Each fragment is created up front with no arguments bundle, not when its tab is
				// first selected.
				Fragment fragment = Fragment.instantiate(mainActivity, tabAndFragmentConfig.fragmentClassName, null);
				fragmentWithTitleList.add(new FragmentAndTitleHolder(fragment, tabAndFragmentConfig.titleResource));
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return fragmentWithTitleList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentWithTitleList.get(position).fragment;
		}
	}

	private void createAndAddTab(int titleResource, int iconResource) {
		ActionBar.Tab tab = actionBar.newTab();
		tab.setTabListener(this);

		// The custom view must be set before its title and icon views can be looked up.
		tab.setCustomView(R.layout.tab_item);
		((TextView)tab.getCustomView().findViewById(R.id.tab_title)).setText(titleResource);
		((ImageView)tab.getCustomView().findViewById(R.id.tab_icon)).setImageResource(iconResource);

		actionBar.addTab(tab);
	}

	/**
	 * Closes the soft keyboard manually, for example when switching tab or restoring from a tab.
	 */
	private void closeSoftkeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the activity's content root, so no reference to the focused
		// view is needed.
		imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
	}

	private void reregisterCheck(Context ctx) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		// Checked on each creation of the activity, so the dialog keeps appearing until acceptance
		// is stored.
		if (!prefs.getBoolean(RE_REGISTER_ACCEPTED, false)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
			alertDialogBuilder.setTitle(getText(R.string.dialog_title_reregister));
			// Not cancelable, so back or a touch outside can't dismiss it; only OK closes it, and
			// OK records acceptance.
			alertDialogBuilder.setMessage(getText(R.string.dialog_message_reregister)).setCancelable(false)
			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// commit writes the flag synchronously before returning.
					prefs.edit().putBoolean(RE_REGISTER_ACCEPTED, true).commit();
				}
			});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
}
