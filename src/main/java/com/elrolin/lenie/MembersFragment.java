/*
 * Lists the stored library members and lets the user add, edit or delete them.
 * onCreateViewWithMembers turns each Member into a map of display strings for a SimpleAdapter and
 * keeps the members list in the same order, so a list position indexes straight into it. Tapping
 * an item starts a contextual action mode whose edit and delete actions read the selected member
 * through selectedPosition. onDestroyActionMode resets that position to -1 and clears actionMode,
 * and onPause finishes any open mode. Adding from the options menu opens
 * MembersDetailsEditActivity empty, while editing passes it the member number and library id.
 */
package com.elrolin.lenie;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.managers.BaseManager;
import com.elrolin.lenie.managers.LibrariesManager;
import com.elrolin.lenie.managers.MembersManager;
import com.elrolin.lenie.managers.OverviewManager;
import com.elrolin.lenie.service.dto.Library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MembersFragment extends BaseMembersDetectionFragment implements ActionMode.Callback {

	public static final String LOG_TAG = "MembersFragment";

	// request code for changing the member
	public static final int INTENT_RETURN_CODE = 64234;

	private ActionMode actionMode;

	// resources for constructing the listview
	private int selectedPosition = -1;
	private List<Member> members;
	// needed to get the library-name
	private LibrariesManager librariesManager; 

	// managers to manipulate the data
	private MembersManager membersManager;
	private OverviewManager overviewManager;

	// standard values for constructing an adapter
	private static String[] fromHashMapIdsMapping = {
			"name",
			"id",
			"library"
	};

	private static int[] toViewsIdsMapping = {
			R.id.member_name,
			R.id.member_id,
			R.id.member_library
	};

	// the currently selected list item view
	private View selectedView;

	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// start the action mode for the clicked item, finishing the one for another item
			if (actionMode != null && selectedPosition != position) actionMode.finish();
			if (actionMode == null) {
				actionMode = getSherlockActivity().startActionMode(MembersFragment.this);
				selectedPosition = position;
			}
			// The tapped row is highlighted and remembered so onDestroyActionMode can clear the
			// highlight.
			view.setSelected(true);
			selectedView = view;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and options menu ids go to the base fragment's onCreate; the managers are
		// obtained afterwards.
		super.onCreate(savedInstanceState, R.layout.screen_members, R.menu.menu_members);
		membersManager = MembersManager.getInstance(getSherlockActivity());
		overviewManager = OverviewManager.getInstance(getSherlockActivity());
		librariesManager = LibrariesManager.getInstance(getSherlockActivity());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.menu_leden_add:
			intent = new Intent(getSherlockActivity(), MembersDetailsEditActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_help:
			startActivity(new Intent(getSherlockActivity(), HelpActivity.class));
			break;
		default:
		}
		return result;
	}

	@Override
	public void onPause() {
		// Finishing the action mode before pausing clears the selection and highlight through
		// onDestroyActionMode.
		if (actionMode != null) actionMode.finish();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume with the fragment's view, so coming back from the edit screen
		// re-evaluates the member list.
		membersAreAvailableSwitch(view);
	}

	@Override
	protected void onCreateViewWithMembers(View view) {
		// members is fetched again here and must stay in the same order as items, because click
		// positions index both.
		members = membersManager.getAllMembers();
		List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

		for (Member member : members) {
			Library library = librariesManager.getLibrary(member.getLibraryId());
			HashMap<String, String> mapValue = new HashMap<String, String>();
			mapValue.put("name", member.getNickname());
			mapValue.put("id", "Lidnummer: " + member.getNumber());
			// A member whose library id no longer resolves shows "-" in place of a library name.
			mapValue.put("library", "Bibliotheek: " + (library != null ? library.getName() : "-"));
			items.add(mapValue);
		}

		// get references to ui elements
		ListView listView = (ListView) view.findViewById(R.id.list_members);
		listView.setVisibility(View.VISIBLE);

		// construct the adapter
		listView.setAdapter(new SimpleAdapter(
				getSherlockActivity(),
				items,
				R.layout.list_item_members,
				fromHashMapIdsMapping, toViewsIdsMapping));
		// listview click event
		listView.setOnItemClickListener(listItemClickListener);
		// text label
		TextView infoText = (TextView) view.findViewById(R.id.no_members_text);
		infoText.setVisibility(View.GONE);
	}

	@Override
	protected void onCreateViewNoMembers(View view) {
		TextView infoText = (TextView) view.findViewById(R.id.no_members_text);
		infoText.setVisibility(View.VISIBLE);
		ListView listView = (ListView) view.findViewById(R.id.list_members);
		listView.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.menu_members_contextual, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False tells the mode that the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// startMemberEditActivity must run before mode.finish(), because onDestroyActionMode
		// resets selectedPosition to -1, which members.get could not use.
		case R.id.menu_lid_edit:
			// Start an activityForResult to edit the selected member
			startMemberEditActivity();
			// mark the menu finished
			mode.finish();

			break;
		case R.id.menu_lid_delete:
			// confirm the deletion
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			// Deletion waits for confirmation. Only a confirmed delete finishes the mode, so
			// Cancel leaves the item selected. deleteMember reads selectedPosition before
			// mode.finish() resets it.
			alertDialogBuilder
					.setTitle(R.string.delete_member_sure_title)
					.setMessage(R.string.delete_member_sure_message)
					.setCancelable(false)
					.setPositiveButton(R.string.delete_member_sure_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// delete the member
							deleteMember();
							// close the dialog
							dialog.dismiss();
							// mark the menu finished
							mode.finish();
						}
					})
					.setNegativeButton(R.string.delete_member_sure_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			break;
		default:
			// Items this menu does not know are reported as not handled.
			result = false;
		}
		return result;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// unselect selectedview
		if (selectedView != null) {
			selectedView.setSelected(false);
			selectedView = null;
		}
		// reset the selected position
		selectedPosition = -1;
		actionMode = null;
	}

	/** Start an activity to edit a member */
	private void startMemberEditActivity() {
		Member selectedMember = members.get(selectedPosition);
		Intent intent = new Intent(getSherlockActivity(), MembersDetailsEditActivity.class);
		intent.putExtra("memberNumber", selectedMember.getNumber());
		intent.putExtra("memberLibraryId", selectedMember.getLibraryId());
		startActivityForResult(intent, INTENT_RETURN_CODE);
	}

	/** Remove a member and refresh the list */
	private void deleteMember() {
		// activate a progressdialog
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.delete_member_on_server));
		// members.get(selectedPosition) is evaluated here, before mode.finish() in the dialog
		// handler resets the position.
		membersManager.deleteMember(members.get(selectedPosition), new BaseManager.Callback() {
			public @Override void done() {
				progressDialog.dismiss();
			}

			// After success the list is rebuilt through membersAreAvailableSwitch and the overview
			// is marked dirty.
			public @Override void success() {
				// inform the user
				Toast.makeText(getActivity(), getString(R.string.toast_member_removed), Toast.LENGTH_LONG).show();
				// refresh the list of members
				membersAreAvailableSwitch(view);
				// mark the overviewmanager dirty
				overviewManager.markDataDirty();
			}

			// The text passed to failed is not shown; a fixed string is used instead.
			public @Override void failed(String toastText) {
				Toast.makeText(getActivity(), getString(R.string.toast_failed_to_remove_member), Toast.LENGTH_LONG).show();
			}
		});
	}
}
