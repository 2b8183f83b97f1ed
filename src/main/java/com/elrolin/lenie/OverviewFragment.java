/*
 * Shows the member overview list, loading it through the shared OverviewManager and rebuilding the
 * list adapter each time data arrives. The base fragment chooses between the with-members and
 * no-members hooks for both view creation and menu preparation. Refresh marks the manager's data
 * dirty before loading, while the other reload paths load without doing so. Returning from the
 * prolong or item-details screen reloads the list. Tapping a row that has a details id opens the
 * item-details screen for a result, which leads back into a reload.
 */
package com.elrolin.lenie;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrolin.lenie.managers.OverviewManager;
import com.elrolin.lenie.service.io.MemberOverzichtResponse;

public class OverviewFragment extends BaseMembersDetectionFragment {

	/**
	 * Request codes for startActivityForResult; onActivityResult matches on them, and both codes
	 * lead to the same reload.
	 */
	private static final int ITEM_DETAILS_ACTIVITY_ID = 2;
	private static final int PROLONG_ACTIVITY_ID = 1;
	private static final String LOG_TAG = OverviewFragment.class.getSimpleName();
	
    /**
     * Replaced on every successful showData; the click listener reads this field, so it always
     * uses the newest adapter.
     */
    private OverviewAdapter adapter;
	private OverviewManager overviewManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState, R.layout.screen_overview, R.menu.menu_overview);
        // Set here, before the view hooks can call showData, which relies on it.
        overviewManager = OverviewManager.getInstance(getSherlockActivity());
    }

    @Override
    public void onPrepareOptionsMenuNoMembers(Menu menu) {
    	// With no members there is nothing to prolong or refresh, so both actions stay disabled.
    	menu.findItem(R.id.menu_prolong).setEnabled(false);
    	menu.findItem(R.id.menu_refresh).setEnabled(false);
    }
    
    @Override
    public void onPrepareOptionsMenuWithMembers(Menu menu) {
    	menu.findItem(R.id.menu_prolong).setEnabled(true);
    	menu.findItem(R.id.menu_refresh).setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;
 
    	switch (item.getItemId()) {
    	case R.id.menu_prolong:
    		Intent prolongingIntent = new Intent(getSherlockActivity(), ProlongActivity.class);
    		startActivityForResult(prolongingIntent, PROLONG_ACTIVITY_ID);
    		break;
    	case R.id.menu_refresh:
			// Marking the data dirty first is what separates a refresh from the plain showData
			// calls elsewhere, which load without it.
			overviewManager.markDataDirty();
    		showData();
    		break;
    	case R.id.menu_help:
    		startActivity(new Intent(getSherlockActivity(), HelpActivity.class));
    		break;
    	default:
    		handled = super.onOptionsItemSelected(item);
    	}

        return handled;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// Other request codes cause no reload; the result code is not checked, so a cancelled
    	// prolong screen still reloads.
    	switch (requestCode) {
    	case PROLONG_ACTIVITY_ID:
    		showData();
    		break;
    	case ITEM_DETAILS_ACTIVITY_ID:
    		showData();	
    		break;
    	}
    }    

	@Override
	protected void onCreateViewWithMembers(View view) {
		showData();
	}

	@Override
	protected void onCreateViewNoMembers(View view) {
		view.findViewById(R.id.no_members_text).setVisibility(View.VISIBLE);
		view.findViewById(R.id.overview_data).setVisibility(View.GONE);
	}

	private void showData() {
		// The dialog is dismissed only in done(); success() and failed() are empty here, so done()
		// is the only callback acted on.
		final ProgressDialog progressDialog =
			ProgressDialog.show(getSherlockActivity(), null, getString(R.string.overview_retrieving));
		
		overviewManager.loadOverviewData(new OverviewManager.Callback() {

			@Override
			public void done(MemberOverzichtResponse overzichtResponse) {
				progressDialog.dismiss();
				showData(overzichtResponse);
			}

			@Override
			public void success(MemberOverzichtResponse response) {}

			@Override
			public void failed(String reason, MemberOverzichtResponse overzichtResponse) {}
		});
	}
	
	private void showData(MemberOverzichtResponse overzichtResponse) {
		// A null response only shows a toast, and the list keeps whatever adapter it already had.
		if (overzichtResponse == null) {
			String message = getString(R.string.toast_failed_to_retrieve_data_from_server);
			Toast.makeText(getSherlockActivity(), message, Toast.LENGTH_LONG).show();
		}
		else if (getSherlockActivity() != null) {
			adapter = new OverviewAdapter(getSherlockActivity());
	
	        adapter.setMemberData(overzichtResponse.getMemberOverviewItems());
	
	        ListView lv = (ListView)view.findViewById(R.id.overview_data);
	        lv.setAdapter(adapter);
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String detailsId = adapter.getDetailsId(position);
						String memberId = adapter.getMemberId(position);
						Long libraryId = adapter.getMemberLibraryId(position);
						
						// Rows for which the adapter returns no details id ignore taps.
						if (detailsId != null) {
							Intent intent = new Intent(getSherlockActivity(), ItemDetailsActivity.class);
							intent.putExtra("memberNumber", memberId);
							intent.putExtra("memberLibraryId", libraryId);
	
							// The row's original type chooses which extra carries the id; any
							// other type sends neither loanedItemId nor reservedItemId.
							int type = ((BaseMemberHeaderAdapter.Item)adapter.getItem(position)).originalType;
							switch (type) {
							case BaseMemberHeaderAdapter.ListItem.ORIGINAL_TYPE_LOANED:
								intent.putExtra("loanedItemId", detailsId);
								break;
							case BaseMemberHeaderAdapter.ListItem.ORIGINAL_TYPE_RESERVED:
								intent.putExtra("reservedItemId", detailsId);
								break;
							}
							
							startActivityForResult(intent, ITEM_DETAILS_ACTIVITY_ID);
						}
					}
	        	});
		}
	}
}
