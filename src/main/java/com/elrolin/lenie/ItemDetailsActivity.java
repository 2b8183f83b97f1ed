/*
 * Shows the details of one library item that was opened from a loan, a reservation or a search
 * result, and lets the member keep it as a favorite or reserve it. onCreate copies the item id,
 * member number and library id from the intent, then getDetailsFromService calls the details
 * service that matches the id it found. Each service callback passes the result to
 * showItemDetails, which closes the progress dialog, stores shownItem and fills the views, and
 * then rebuilds the options menu. onPrepareOptionsMenu chooses the menu entries from whichever id
 * is set and from what the managers report. The menu actions call the managers and move the ids
 * between fields, so the next menu rebuild reflects the new state.
 */
package com.elrolin.lenie;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.elrolin.lenie.lib.views.WebImageView;
import com.elrolin.lenie.managers.OverviewManager;
import com.elrolin.lenie.managers.ReservationsManager;
import com.elrolin.lenie.managers.WantedItemsManager;
import com.elrolin.lenie.service.LoanedItemDetailsService;
import com.elrolin.lenie.service.ReservedItemDetailsService;
import com.elrolin.lenie.service.RestService;
import com.elrolin.lenie.service.SearchItemDetailsService;
import com.elrolin.lenie.service.dto.Item;
import com.elrolin.lenie.service.dto.ItemNameValue;
import com.elrolin.lenie.service.dto.LoanedItemDetails;
import com.elrolin.lenie.service.dto.ReservedItemDetails;
import com.elrolin.lenie.service.dto.SearchItemDetails;
import com.elrolin.lenie.service.io.GeneralResponse;
import com.elrolin.lenie.service.io.LoanedItemDetailsResponse;
import com.elrolin.lenie.service.io.ReservedItemDetailsResponse;
import com.elrolin.lenie.service.io.SearchItemDetailsResponse;
import com.elrolin.lenie.utils.CoverServiceUrlBuilder;

import java.util.List;

public class ItemDetailsActivity extends SherlockFragmentActivity {
	private static final String LOG_TAG = ItemDetailsActivity.class.getSimpleName();

    private WantedItemsManager wantedManager;
    private ReservationsManager reservationsManager;
    private OverviewManager overviewManager;
    /**
     * Unboxed from Bundle.getLong in onCreate. That call gives 0 when the key is absent, so after
     * onCreate this field holds a value rather than null.
     */
    private Long memberLibraryId;
    private String memberNumber; 
    // set if we need to check service for details
    private String loanedItemId;
    private String reservedItemId;
    private String searchedItemId;
    private ProgressDialog progressDialog;
    /**
     * Null until a service callback delivers details, and set back to null when the details call
     * fails with no cached data. addFavorite and removeFavorite refuse to act while it is null.
     */
    private Item shownItem;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_item_details);

	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	    
		wantedManager = new WantedItemsManager(this);
		reservationsManager = new ReservationsManager(this);
		overviewManager = OverviewManager.getInstance(this);
		    
	    // start by reading extras fromm intent
		Bundle extras = getIntent().getExtras();
		
		reservedItemId = extras.getString("reservedItemId");
		loanedItemId = extras.getString("loanedItemId");
		searchedItemId = extras.getString("searchedItemId");

		memberNumber = extras.getString("memberNumber");
		memberLibraryId = extras.getLong("memberLibraryId");

		// remove intent extras
		getIntent().removeExtra("reservedItemId");
		// The values are already copied into fields at this point, so later reads of this intent's
		// extras no longer return them.
		getIntent().removeExtra("loanedItemId");
		getIntent().removeExtra("searchedItemId");
		getIntent().removeExtra("memberNumber");
		getIntent().removeExtra("memberLibraryId");
		
		// call service to retrieve details
		getDetailsFromService();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.menu_item_details, menu);
	    return true;
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isReserved = false;
        boolean isFavorite = false;
        boolean isSearched = false;

        // Works out which of four states applies. isFavorite and isSearched are exact opposites
        // when searchedItemId is set, and both are false when it is null. For example, a searched
        // item that is not in the wanted list gives isSearched true and isFavorite false.
        if(reservedItemId != null) {
            isReserved = overviewManager.isReserved(
                    reservedItemId, 
                    memberNumber,
                    memberLibraryId);
        }
        
        if(searchedItemId != null) {
            isFavorite = wantedManager.isWantedItem(
                    searchedItemId,
                    memberNumber,
                    memberLibraryId);
        }
        
        if(searchedItemId != null) {
            isSearched = !wantedManager.isWantedItem(
                    searchedItemId,
                    memberNumber,
                    memberLibraryId);
        }
        
        // Both entries are re-enabled on each rebuild, and only their visibility and titles change
        // per state below.
        menu.findItem(R.id.menu_favorite).setEnabled(true);
        menu.findItem(R.id.menu_reserve).setEnabled(true);
        
        // The branches are checked in order, so reserved wins over favorite and favorite wins over
        // searched. An item opened as a loan has neither reservedItemId nor searchedItemId, so it
        // ends up in the final branch with both entries hidden.
        if(isReserved) {
            // already reserved
            menu.findItem(R.id.menu_favorite).setVisible(false);
            // reserve
            menu.findItem(R.id.menu_reserve).setVisible(true);
            menu.findItem(R.id.menu_reserve).setTitle(R.string.menu_remove_reservation);

            // hide if cancelable is false
            if(!overviewManager.isCancelable(reservedItemId, memberNumber, memberLibraryId)) {
                menu.findItem(R.id.menu_reserve).setVisible(false);
            }
        } else if(isFavorite) {
            // favorite
            menu.findItem(R.id.menu_favorite).setVisible(true);

            // reserve
            menu.findItem(R.id.menu_reserve).setVisible(true);
            menu.findItem(R.id.menu_reserve).setTitle(R.string.menu_do_reservation);

            // set title for menu
            menu.findItem(R.id.menu_favorite).setTitle(R.string.menu_remove_favorite);

        } else if(isSearched) {
            // store as favorite
            menu.findItem(R.id.menu_favorite).setVisible(true);
            
            // make a reservation for the item
            menu.findItem(R.id.menu_reserve).setVisible(true);
            menu.findItem(R.id.menu_reserve).setTitle(R.string.menu_do_reservation);

            // set title for menu
            menu.findItem(R.id.menu_favorite).setTitle(R.string.menu_store_favorite);
        } else {
            // no actions available
            menu.findItem(R.id.menu_favorite).setVisible(false);
            menu.findItem(R.id.menu_reserve).setVisible(false);
        }

        return true;
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
            case android.R.id.home:
                // back button
                
                finish();
                
                return true;
            // Whether to cancel or to make a reservation is decided again from overviewManager,
            // using reservedItemId. That id is null for a searched item, which then leads to
            // addReservation.
            case R.id.menu_reserve:
                // reserve

                if(overviewManager.isReserved(reservedItemId, memberNumber, memberLibraryId)) {
                    // item is reserved, cancel reservation
                    removeReservation();
                } else {
                    // reserve current item
                    addReservation();
                }
                
                // Breaks instead of returning true, so for this entry and for the favorite entry
                // the result comes from super.onOptionsItemSelected below.
                break;
            case R.id.menu_favorite:
                // favorite
                
                if(wantedManager.isWantedItem(searchedItemId, memberNumber, memberLibraryId)) {
                    // item is favorite, remove it
                    removeFavorite();
                } else {
                    // add as favorite
                    addFavorite();
                }
                
                break;
            case R.id.menu_help:
                // help
                
                startActivity(new Intent(this, HelpActivity.class));
                
                return true;
	    }

	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
        finish();
	}
	
	private void getDetailsFromService() {
		// The dialog is closed only in showItemDetails, which every callback below calls on both
		// success and connection error.
		progressDialog = ProgressDialog.show(ItemDetailsActivity.this, null, getString(R.string.data_retrieving));
		
		// Checked in order loaned, reserved, searched, so if more than one id were set the loaned
		// details service would win.
		if(loanedItemId != null) {
			Log.d(LOG_TAG, "Calling LoadnedItemDetails service");
			
			LoanedItemDetailsService loanedItemDetailsService = new LoanedItemDetailsService(this);
			loanedItemDetailsService.startGetItemDetails(
					true, 
					loanedItemId,
					memberNumber,
					memberLibraryId,
					new RestService.ServiceCallback< LoanedItemDetailsResponse >() {
						@Override
						public void dataFromService(LoanedItemDetailsResponse response) {
							// A null response and a non-OK code are treated alike: shownItem is
							// cleared through showItemDetails(null), which also closes the dialog,
							// and a short toast follows.
							if((response != null) && (GeneralResponse.ResponseCode.OK == response.getResponseCode())) {
								showItemDetails(response.getLoanedItemDetails());
							} else {
								showItemDetails(null);
                                Toast.makeText(ItemDetailsActivity.this, R.string.toast_no_item_data_from_service, Toast.LENGTH_SHORT).show(); 
							}
							
							// Makes onPrepareOptionsMenu run again now that the item, or its
							// absence, is known.
							invalidateOptionsMenu();
						}

						@Override
						public void connectionError(LoanedItemDetailsResponse cachedResponse) {
							Toast.makeText(ItemDetailsActivity.this, getString(R.string.toast_data_retrieval_from_server_failed), Toast.LENGTH_LONG).show();
							
							// when problem still show cached data when available
							showItemDetails((cachedResponse != null) ? cachedResponse.getLoanedItemDetails() : null);
							
                            invalidateOptionsMenu();
						}
					});
		} else if (reservedItemId != null) {
			Log.d(LOG_TAG, "Calling ReservedItemDetails service");
			ReservedItemDetailsService reservedService = new ReservedItemDetailsService(this);
			reservedService.startGetItemDetails(
					true, 
					reservedItemId,
					memberNumber,
					memberLibraryId,
					new RestService.ServiceCallback< ReservedItemDetailsResponse >() {
						@Override
						public void dataFromService(ReservedItemDetailsResponse response) {
							if((response != null) && (GeneralResponse.ResponseCode.OK == response.getResponseCode())) {
								// Same handling as the loaned branch, using the reserved-item
								// details instead.
								showItemDetails(response.getReservedItemDetails());
							} else {
								showItemDetails(null);
								Toast.makeText(ItemDetailsActivity.this, R.string.toast_no_item_data_from_service, Toast.LENGTH_SHORT).show(); 
							}
							invalidateOptionsMenu();
						}

						@Override
						public void connectionError(ReservedItemDetailsResponse cachedResponse) {
							Toast.makeText(ItemDetailsActivity.this, getString(R.string.toast_data_retrieval_from_server_failed), Toast.LENGTH_LONG).show();
							
							// when problem still show cached data when available
							showItemDetails((cachedResponse != null) ? cachedResponse.getReservedItemDetails() : null);
                            invalidateOptionsMenu();
						}
					});
		} else if (searchedItemId != null) {
			Log.d(LOG_TAG, "Calling SearchItemDetails service");
			SearchItemDetailsService searchService = new SearchItemDetailsService(this);
			searchService.startGetItemDetails(
					true, 
					searchedItemId,
					memberNumber,
					memberLibraryId,
					new RestService.ServiceCallback< SearchItemDetailsResponse >() {
						@Override
						public void dataFromService(SearchItemDetailsResponse response) {
							if((response != null) && (GeneralResponse.ResponseCode.OK == response.getResponseCode())) {
								// Same handling as the other branches, using the search-result
								// details instead.
								showItemDetails(response.getSearchItemDetails());
							} else {
								showItemDetails(null);
								Toast.makeText(ItemDetailsActivity.this, R.string.toast_no_item_data_from_service, Toast.LENGTH_SHORT).show(); 
							}
							invalidateOptionsMenu();
						}

						@Override
						public void connectionError(SearchItemDetailsResponse cachedResponse) {
							Toast.makeText(ItemDetailsActivity.this, getString(R.string.toast_data_retrieval_from_server_failed), Toast.LENGTH_LONG).show();
							
							// when problem still show cached data when available
							showItemDetails((cachedResponse != null) ? cachedResponse.getSearchItemDetails() : null);
                            invalidateOptionsMenu();
						}
					});
		}
	}
	
	/**
	 * Closes the dialog first, so the dialog also goes away when item is null. Otherwise it
	 * records the item for the favorite actions and fills the title, author, cover, summary and
	 * name/value rows.
	 */
	private void showItemDetails(final Item item) {
		progressDialog.dismiss();
		
		if(item == null) {
		    // when item not set (error) we set shownitem to null
		    shownItem = null;
		} else {
		    // when item set set it to shownitem
		    shownItem = item; 
			
			/* boek bestaat wel en aanwezige data moet naar het scherm */
			// titel en auteur vormen de headertitle, we combineren deze met eventueel een komma
			String title = (item.getTitle() == null) ? "" : item.getTitle();
			String author = (item.getAuthor() == null) ? "" : item.getAuthor();

			// The comma appears only when both parts are present. For example, title "Dune" with
			// author "Herbert" gives "Dune, Herbert". A null title with author "Herbert" gives
			// "Herbert", and both null give an empty title.
			String header = title + ((item.getTitle() == null || item.getAuthor() == null) ? "" : ", ") + author;
			getSupportActionBar().setTitle(header);

			// titel en auteur
			TextView title_view = (TextView)findViewById(R.id.item_details_title);
			String title_string = item.getTitle(); 
			// The body views use "..." for a missing value, unlike the action bar header, which
			// uses an empty string.
			if(title_string == null) { title_string = "..."; }
			title_view.setText(title_string);
			TextView author_view = (TextView)findViewById(R.id.item_details_author);
			String author_string = item.getAuthor(); 
			if(author_string == null) { author_string = "..."; }
			author_view.setText(author_string);
	
			final WebImageView cover = (WebImageView)findViewById(R.id.item_details_cover);
			// The cover URL needs the view's real width, so loading waits until the view reports
			// its size. A view measured 120 pixels wide, for example, asks CoverServiceUrlBuilder
			// for a cover built with width 120 from the item's ISBN, lid and ppn.
			cover.setSizeAvailableCallback(new WebImageView.SizeAvailableCallback() {
				@Override
				public void sizeOfViewDetermined(int width, int height) {
					cover.showImageForUrl(CoverServiceUrlBuilder.getUrlForCover(
							item.getCoverIsbn(), 
							item.getCoverLid(), 
							item.getCoverPpn(), 
							width));

					// callback op null zetten zodat deze niet meerdere keren afgaat
					cover.setSizeAvailableCallback(null);
				}
			});
			// Shown until the web image has loaded.
			cover.setPlaceholderImage(R.drawable.book);
	
			TextView beschrijving_view = null;
			
			// Three separate checks that each do the same work for one details type: show the
			// summary header, fill the summary with "..." as fallback, and add the name/value
			// rows. An item of none of these types keeps only the title, author and cover.
			if(item instanceof LoanedItemDetails) {
				LoanedItemDetails lid = (LoanedItemDetails)item;
	
				findViewById(R.id.details_summary_header).setVisibility(View.VISIBLE);

				beschrijving_view = (TextView)findViewById(R.id.item_details_beschrijving);
				beschrijving_view.setText(lid.getSummary() == null ? "..." : lid.getSummary());
				
				addDetailsNameValueData(lid.getDetails());
			}

			if(item instanceof ReservedItemDetails) {
				ReservedItemDetails rid = (ReservedItemDetails)item;

				findViewById(R.id.details_summary_header).setVisibility(View.VISIBLE);

				beschrijving_view = (TextView)findViewById(R.id.item_details_beschrijving);
				beschrijving_view.setText(rid.getSummary() == null ? "..." : rid.getSummary());
				
				addDetailsNameValueData(rid.getDetails());
			}
	
			if(item instanceof SearchItemDetails) {
				SearchItemDetails sid = (SearchItemDetails)item;
	
				findViewById(R.id.details_summary_header).setVisibility(View.VISIBLE);

				beschrijving_view = (TextView)findViewById(R.id.item_details_beschrijving);
				beschrijving_view.setText(sid.getSummary() == null ? "..." : sid.getSummary());
				
				addDetailsNameValueData(sid.getDetails());
			}
		}
	}
	
	/**
	 * Does nothing for a null or empty list. Rows are appended to the existing layout rather than
	 * replacing its content.
	 */
	private void addDetailsNameValueData(List<ItemNameValue> details_fields) {
		if(details_fields != null && details_fields.size() > 0) {
			findViewById(R.id.details_namevalues_header).setVisibility(View.VISIBLE);
			LinearLayout details = (LinearLayout)findViewById(R.id.item_details_namevalues);
			for(ItemNameValue item_namevalue : details_fields) {
				// Inflated with no parent, so the row is attached only by the addView call below.
				View item_namevalue_part = getLayoutInflater().inflate(R.layout.item_details_namevalue_part, null);
	
				TextView details_value_view = (TextView)item_namevalue_part.findViewById(R.id.details_value);
				details_value_view.setText(item_namevalue.getValue());
				
				TextView details_name_view = (TextView)item_namevalue_part.findViewById(R.id.details_name);
				// hide name if there is no name to show
				if(item_namevalue.getName() == null || "".equals(item_namevalue.getName())) {
					details_name_view.setVisibility(View.GONE);
				} else {
					details_name_view.setText(item_namevalue.getName());
				}

				// add to details view
				if(item_namevalue.getValue() != null && !"".equals(item_namevalue.getValue())) {
					details.addView(item_namevalue_part);
				}
			}
		}
	}
	
    /**
     * Needs loaded details in shownItem. Before the service answers, or after a failed load
     * without a cache, this shows the action-failed toast instead.
     */
    private void addFavorite() {
        if(shownItem != null && memberNumber != null && memberLibraryId != null) {
            wantedManager.addWantedItem(memberNumber, memberLibraryId, shownItem);
            invalidateOptionsMenu();
            Toast.makeText(ItemDetailsActivity.this, R.string.toast_added_item_to_favorites, Toast.LENGTH_SHORT).show(); 
        } else {
            Log.w(LOG_TAG, "addFavorite() shownItem or memberNumber/memberLibraryId is null");
            Toast.makeText(ItemDetailsActivity.this, R.string.toast_action_failed, Toast.LENGTH_SHORT).show(); 
        }
    }
    
    private void removeFavorite() {
        if(shownItem != null && memberNumber != null) {
            // Unlike addFavorite, this does not check memberLibraryId before calling the manager.
            wantedManager.deleteWantedItem(memberNumber, memberLibraryId, shownItem);
            invalidateOptionsMenu();
            Toast.makeText(ItemDetailsActivity.this, R.string.toast_removed_item_to_favorites, Toast.LENGTH_SHORT).show(); 
        } else {
            Log.w(LOG_TAG, "removeFavorite() shownItem or memberNumber is null");
            Toast.makeText(ItemDetailsActivity.this, R.string.toast_action_failed, Toast.LENGTH_SHORT).show(); 
        }
    }

    private void addReservation() {
        // Only search results can be reserved from here, because the id sent to the manager is
        // searchedItemId.
        if(searchedItemId != null && memberNumber != null) {
            // A local dialog separate from the field used for loading details. It is closed in
            // done() below.
            final ProgressDialog progressDialog = ProgressDialog.show(ItemDetailsActivity.this, null, getString(R.string.toast_reservation_perform));

            reservationsManager.doReservationForMember(
                    memberNumber, 
                    memberLibraryId,
                    searchedItemId, 
                    new ReservationsManager.Callback() {
                        @Override
                        public void done() {
                            // dismiss progressdialog as soon as possible 
                            progressDialog.dismiss();
                        }

                        @Override
                        public void success() {
                            // toast to user when reservation is made
                            Toast.makeText(ItemDetailsActivity.this, R.string.toast_reservation_succeeded, Toast.LENGTH_SHORT).show(); 

                            // remove as favorite
                            wantedManager.deleteWantedItem(memberNumber, memberLibraryId, shownItem);

                            // add the reservation and mark dirty
                            overviewManager.addReservationAndMarkDirty(searchedItemId, memberNumber);

                            // the item is now reserved instead of searched
                            reservedItemId = searchedItemId;
                            searchedItemId = null;

                            // The menu is rebuilt on success and on failure, so its entries always
                            // match the updated ids.
                            invalidateOptionsMenu();
                        }

                        @Override
                        public void failed(GeneralResponse response) {
                            // An already-reserved item gets its own message, and every other
                            // failure, including a null response, gets the generic one.
                            if(response != null && GeneralResponse.FailType.RESERVATION_ITEM_ALREADY_RESERVED == response.getFailType()) {
                                Toast.makeText(ItemDetailsActivity.this, R.string.toast_reservation_item_already_reserved, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ItemDetailsActivity.this, R.string.toast_reservation_failed, Toast.LENGTH_SHORT).show();
                            }
                            invalidateOptionsMenu();
                        }
                    });
        } else {
            Log.w(LOG_TAG, "addReservation() searchItemId or memberNumber is null");
            Toast.makeText(ItemDetailsActivity.this, R.string.toast_action_failed, Toast.LENGTH_SHORT).show(); 
        }
    }
        
    private void removeReservation() {
        if(reservedItemId != null && memberNumber != null) {
            final ProgressDialog progressDialog = ProgressDialog.show(ItemDetailsActivity.this, null, getString(R.string.toast_reservation_removal_perform));

            reservationsManager.removeReservationForMember(
                    memberNumber,
                    memberLibraryId,
                    reservedItemId, 
                    new ReservationsManager.Callback() {
                        @Override
                        public void done() {
                            // dismiss progressdialog as soon as possible 
                            progressDialog.dismiss();
                        }

                        @Override
                        public void success() {
                            // toast to user when reservation is removed
                            Toast.makeText(ItemDetailsActivity.this, R.string.toast_reservation_removal_succeeded, Toast.LENGTH_SHORT).show();

                            // delete the reservation and mark dirty
                            overviewManager.deleteReservationAndMarkDirty(reservedItemId, memberNumber);
                            
                            // remove linked reservedItemId
                            reservedItemId = null;

                            // With reservedItemId cleared and searchedItemId already null, the
                            // rebuilt menu falls into the no-actions branch.
                            invalidateOptionsMenu();
                        }

                        @Override
                        public void failed(GeneralResponse response) {
                            // Two known failure types get specific messages, and any other type
                            // gets the generic removal-failed toast.
                            if(GeneralResponse.FailType.RESERVATION_NOT_FOUND == response.getFailType()) {
                                Toast.makeText(ItemDetailsActivity.this, R.string.toast_reservation_not_found, Toast.LENGTH_SHORT).show();
                            } else if(GeneralResponse.FailType.RESERVATION_UNABLE_TO_DELETE == response.getFailType()) {
                                Toast.makeText(ItemDetailsActivity.this, R.string.toast_reservation_removal_unable_to_delete, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ItemDetailsActivity.this, R.string.toast_reservation_removal_failed, Toast.LENGTH_SHORT).show();
                            }
                            invalidateOptionsMenu();
                        }
                    });
        } else {
            Log.w(LOG_TAG, "removeReservation() reservedItemId or memberNumber is null");
            Toast.makeText(ItemDetailsActivity.this, R.string.toast_action_failed, Toast.LENGTH_SHORT).show(); 
        }
    }

}
