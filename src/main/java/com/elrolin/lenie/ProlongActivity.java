/*
 * Lets the user check prolongable items across members, prolong them in one request, and report
 * the outcome in dialogs. On creation it marks the OverviewManager's data dirty and loads the
 * overview into a ProlongAdapter that tracks which items are checked. The prolong menu action is
 * enabled only while at least one item is checked, kept in step by a listener installed in
 * onPrepareOptionsMenu. Prolonging sends the adapter's checked ids through ProlongService. On a
 * response it reloads the overview and turns per-member errors into warning lines shown in one
 * dialog, or shows a success dialog when there are none.
 */
package com.elrolin.lenie;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.managers.MembersManager;
import com.elrolin.lenie.managers.OverviewManager;
import com.elrolin.lenie.service.ProlongService;
import com.elrolin.lenie.service.RestService;
import com.elrolin.lenie.service.io.GeneralResponse;
import com.elrolin.lenie.service.io.MemberOverzichtResponse;
import com.elrolin.lenie.service.io.ProlongResponse;
import com.elrolin.lenie.service.io.ProlongResponseItem;

import java.util.ArrayList;
import java.util.List;

public class ProlongActivity extends SherlockFragmentActivity {

	public static final String LOG_TAG = "ProlongActivity";
	private ListView listView;
	private ProlongAdapter adapter;
	private OverviewManager overviewManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.i(LOG_TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_prolong);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView)findViewById(R.id.list_view);
        adapter = new ProlongAdapter(this);
        // The adapter starts with no data so onPrepareOptionsMenu can query its checked count
        // before the load finishes.
        adapter.setMemberData(null);

        overviewManager = OverviewManager.getInstance(this);
        getUncachedDataFromServer();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getSupportMenuInflater().inflate(R.menu.menu_prolong, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;
    	
    	switch (item.getItemId()) {
    	// Up finishes without setting a result; OverviewFragment reloads on return whatever the
    	// result code.
    	case android.R.id.home:
    		finish();
    		break;
    	case R.id.menu_help:
    		startActivity(new Intent(this, HelpActivity.class));
    		break;
    	case R.id.menu_prolong_selected:
    		prolongSelectedItems();
    		break;
    	case R.id.menu_select_all:
    		adapter.checkAll();
    		break;
    	default:
    		handled = super.onOptionsItemSelected(item);
    	}

        return handled;
    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem verlengenButton = menu.findItem(R.id.menu_prolong_selected);
		// Sets the initial state from the current count; the listener below updates it afterwards.
		verlengenButton.setEnabled(adapter.nrOfCheckedItems() > 0);
		// The listener is replaced on each menu preparation, so it always targets the item of the
		// current menu.
		adapter.setCheckedItemListener(new ProlongAdapter.CheckedItemsListener() {
			
			@Override
			public void numberOfCheckedItemsChanged(int nrOfCheckedItems) {
				verlengenButton.setEnabled(nrOfCheckedItems > 0);
			}
		});
    	return true;
    }
    
	@Override
	public void onBackPressed() {
		// Back behaves the same as Up.
		finish();
	}

	private void getUncachedDataFromServer() {
		final ProgressDialog progressDialog =
			ProgressDialog.show(this, null, getString(R.string.prolong_retrieve_prolongables));

		// Marked dirty before loading, unlike the plain loads in OverviewFragment.
		overviewManager.markDataDirty();
		overviewManager.loadOverviewData(new OverviewManager.Callback() {
	
			@Override
			public void done(MemberOverzichtResponse overzichtResponse) {
				// The dialog is closed in done(); a failure additionally shows a toast, and done()
				// then still gets whatever response is available.
				progressDialog.dismiss();
				showData(overzichtResponse);
			}
	
			@Override
			public void success(MemberOverzichtResponse response) {}

			@Override
			public void failed(String reason, MemberOverzichtResponse overzichtResponse) {
				Toast.makeText(ProlongActivity.this,
						getString(R.string.toast_data_retrieval_from_server_failed), Toast.LENGTH_LONG).show();
			}
		});
	}

	private void showData(MemberOverzichtResponse overzichtResponse) {
		// Without a loaded or cached overview the screen stays up, empty, beside failed()'s toast.
		if (overzichtResponse == null)
			return;
        adapter.setMemberData(overzichtResponse.getMemberOverviewItems());
        // The same adapter instance is bound again after each load.
        listView.setAdapter(adapter);
	}
    
    private void prolongSelectedItems() {
    	final ProgressDialog progressDialog =
    		ProgressDialog.show(this, null, getString(R.string.prolong_prolonging_items));
    	// A new service is created for every prolong request.
    	final ProlongService prolongingService = new ProlongService(this);
    	
    	prolongingService.startProlong(new RestService.ServiceCallback<ProlongResponse>() {
			
			@Override
			public void dataFromService(final ProlongResponse prolongResponse) {
				// The overview is reloaded after prolonging so the list shows the new state.
				// Result dialogs appear whether or not that reload succeeds, and the progress
				// dialog closes in done() either way.
				overviewManager.markDataDirty();
				overviewManager.loadOverviewData(new OverviewManager.Callback() {
					
					@Override
					public void done(MemberOverzichtResponse response) {
						progressDialog.dismiss();
					}
					
					@Override
					public void success(MemberOverzichtResponse response) {
						showData(response);
						// Uses the prolong response captured from the outer callback, not the
						// overview just loaded.
						List<String> warningMessages = handleProlongResponse(prolongResponse);
						
						// Any warning at all replaces the success dialog; for example, one failed
						// member out of three gives the problems dialog.
						if (warningMessages.size() > 0) {
							showProblemsDialog(warningMessages);
						}
						else
							showSuccesDialog();
					}
					
					@Override
					public void failed(String reason, MemberOverzichtResponse response) {
						// The prolong itself went through, so its results are still shown.
						success(response);
					}
				});
			}
			
			@Override
			public void connectionError(ProlongResponse cachedResponse) {
				progressDialog.dismiss();
				showServiceErrorDialog();
			}
		}, adapter.getMembersAndCheckedProlongIds());
    }

    private List<String> handleProlongResponse(ProlongResponse prolongResponse) {
		MembersManager membersManager = MembersManager.getInstance(this);
		// The member's nickname is added to messages only when more than one member is registered.
		boolean multipleMembers = membersManager.getAllMembers().size() > 1;
    	List<String> warningMessages = new ArrayList<String>();

    	for (ProlongResponseItem item : prolongResponse.getProlongResponseItems()) {
    		// Only items with the ERROR code produce a message; other codes add nothing.
    		if (item.getResponseCode() == GeneralResponse.ResponseCode.ERROR) {
    			String memberMessage = "De geselecteerde items ";
    			if (multipleMembers) {
					Member m = membersManager.getMember(item.getMember().getMemberId(), item.getMember().getLibraryId());
    				// With several members the text reads, for example, "De geselecteerde items
    				// van 'nickname' zijn niet (allemaal) verlengbaar."
    				memberMessage += "van '" + m.getNickname() + "' ";
				}
    			
    			switch (item.getFailType()) {
				case COULD_NOT_PROLONG_ITEMS_OF_MEMBER:
					warningMessages.add(memberMessage + "zijn niet (allemaal) verlengbaar.");
					break;
				case BACKEND_DATA_RETRIEVAL_ERROR:
					warningMessages.add(memberMessage + "zijn niet verlengd vanwege een onbekend probleem.");
					break;
				// An ERROR item with any other fail type adds no message, so if every error is of
				// such a type the success dialog is shown.
				default:
					break;
				}
    		}
    	}
    	
    	return warningMessages;
    }

    /**
     * Resolves the message resource to text and defers to the String overload.
     */
    private void showAlertDialog(int title, int message, int neutralButtonCaption) {
    	showAlertDialog(title, getString(message), neutralButtonCaption);
    }

    private void showAlertDialog(int title, String message, int neutralButtonCaption) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
        alertDialogBuilder.setTitle(title)
        	.setMessage(message)
        	.setCancelable(false)
        	.setNeutralButton(neutralButtonCaption, new DialogInterface.OnClickListener() {
	        		@Override
					public void onClick(DialogInterface dialog, int id) {
        				dialog.dismiss();

					}
        		} 
        	);

    	final AlertDialog alertDialog = alertDialogBuilder.create();
    	alertDialog.show();
    }
    
    private void showSuccesDialog() {
    	showAlertDialog(R.string.prolong_prolonging_success_title,
    					R.string.prolong_prolonging_success,
    					R.string.prolong_prolonging_success_dismiss);
    	
    }
    
    private void showServiceErrorDialog() {
    	showAlertDialog(R.string.prolong_prolonging_service_error_title,
    					R.string.prolong_prolonging_service_error,
    					R.string.prolong_prolonging_service_error_dismiss);
    	
    }
    
    private void showProblemsDialog(List<String> problems) {
    	String message = this.getString(R.string.prolong_prolonging_not_possible) + "\n\n";
    	// A single problem is appended as plain text; several become " - " lines, so two problems
    	// give the header, a blank line, then " - A\n - B\n".
    	if (problems.size() == 1) {
    		for (String problem : problems) {
    			message += problem;
    		}
    	}
    	else if (problems.size() > 1) {
    		for (String problem : problems) {
        		message += " - " + problem + "\n";
        	}
    	}
    	
    	showAlertDialog(R.string.prolong_prolonging_not_possible_title,
    					message,
    					R.string.prolong_prolonging_not_possible_dismiss);
    }
}
