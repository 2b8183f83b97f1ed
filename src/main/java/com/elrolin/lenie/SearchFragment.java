/*
 * Searches the library of one chosen member and shows the results as a list that grows one page at
 * a time. onCreate builds the service, the adapter and the "load more" footer, and
 * onActivityCreated attaches them to the list. onCreateViewWithMembers picks the member (restored
 * from saved state, else the first one) and wires the spinner and search field. Choosing a member
 * or pressing the search key resets currentPage to 0 and calls performSearch, while scrolling near
 * the end increments currentPage and calls it again. The service callback then replaces or appends
 * results and updates the footer. currentPage, currentlySearching and lastNumberOfResults are
 * shared between the scroll listener and that callback.
 */
package com.elrolin.lenie;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.lib.utils.CommonUtils;
import com.elrolin.lenie.managers.MembersManager;
import com.elrolin.lenie.service.RestService;
import com.elrolin.lenie.service.SearchService;
import com.elrolin.lenie.service.dto.SearchItem;
import com.elrolin.lenie.service.io.GeneralResponse;
import com.elrolin.lenie.service.io.SearchResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to search the library of the selected member, with paged results.
 *
 */
public class SearchFragment extends BaseMembersDetectionFragment implements AbsListView.OnScrollListener
{

	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreateViewWithMembers (member
	 * pair) and initSearchInput (search text).
	 */
	private static final String SAVED_STATE_SEARCH_TERM = "searchTerm";
	private static final String SAVED_STATE_MEMBER_ID = "memberId";
	private static final String SAVED_STATE_MEMBER_LIBRARY_ID = "memberLibraryId";

	private static final String LOG_TAG = SearchFragment.class.getSimpleName();
	/**
	 * Expected page size: a page with fewer items than this, e.g. 37, sets the footer to "no more
	 * results", while exactly 200 invites loading more.
	 */
	private static final int PAGE_SIZE = 200;

	private View footerView = null;
	private TextView footerText = null;
	private ProgressBar footerProgress = null;

	private ProgressDialog progressDialog = null;

	/**
	 * Its library id is sent with every search, and its number and library id are passed on to the
	 * details screen.
	 */
	private Member selectedMember = null;
	/**
	 * 0 means a fresh search that replaces the list and shows a modal progress dialog; any higher
	 * value appends the next page below the existing results.
	 */
	private long currentPage = 0;
	private SearchAdapter searchAdapter = null;
	private SearchService searchService = null;
	/**
	 * Set to true just before a request and reset only when a usable response is shown;
	 * onScrollStateChanged requests no new page while it is true.
	 */
	private boolean currentlySearching = false;

	private ListView listView = null;

	/**
	 * Kept as a field because onCreateViewWithMembers and initSearchInput run later without a
	 * bundle parameter and restore from it.
	 */
	private Bundle savedInstanceState = null;
	
	/**
	 * Null until the first response arrives; afterwards it holds the size of the last page, and 0
	 * stops scroll-triggered loading.
	 */
	private Long lastNumberOfResults = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.screen_search, R.menu.menu_search);
		
		this.savedInstanceState = savedInstanceState;

		searchService = new SearchService(getSherlockActivity());

		searchAdapter = new SearchAdapter(getSherlockActivity());

		// Inflated once here without a parent and added to the list in onActivityCreated;
		// performSearch and the callback toggle its text, progress bar and visibility.
		footerView = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.list_load_more_footer,
				null);
		footerText = (TextView) footerView.findViewById(R.id.footer_text);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.footer_progress);

		if (savedInstanceState != null)
		{
			Log.w(LOG_TAG, "onCreate savedInstanceState: " + savedInstanceState.toString());
		}
		else
		{
			Log.w(LOG_TAG, "onCreate savedInstanceState: null");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent nextActivity = null;
		switch (item.getItemId())
		{
			case R.id.menu_help:
				nextActivity = new Intent(getSherlockActivity(), HelpActivity.class);
				startActivity(nextActivity);
				break;
		}
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		listView = (ListView) view.findViewById(R.id.search_results);

		// The footer is passed as not selectable so clicks on it never reach the item listener,
		// and it is added before setAdapter, as older Android versions require.
		listView.addFooterView(footerView, null, false);

		listView.setAdapter(searchAdapter);
		listView.setOnScrollListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> av, View view, int pos, long id)
			{
				// Only rows for which the adapter yields a non-null id open the details screen,
				// which receives that id plus the selected member's number and library id.
				String searchedItemId = searchAdapter.getId(pos);
				if (searchedItemId != null)
				{
					Intent intent = new Intent(getSherlockActivity(), ItemDetailsActivity.class);
					intent.putExtra("searchedItemId", searchedItemId);
					intent.putExtra("memberNumber",
							selectedMember.getNumber());
					intent.putExtra("memberLibraryId",
							selectedMember.getLibraryId());
					startActivity(intent);
				}
			}
		});

		if (savedInstanceState != null)
		{
			Log.w(LOG_TAG, "onActivityCreated savedInstanceState: " + savedInstanceState.toString());
		}
		else
		{
			Log.w(LOG_TAG, "onActivityCreated savedInstanceState: null");
		}
	}

	@Override
	protected void onCreateViewWithMembers(View fragmentsLayoutView)
	{
		MembersManager membersManager = MembersManager.getInstance(getSherlockActivity());
		List<Member> members = membersManager.getAllMembers();
		// A member is restored only when both its number and library id match a saved pair;
		// otherwise selectedMember stays null and the first member is used.
		if (savedInstanceState != null)
		{
			String memberId = savedInstanceState.getString(SAVED_STATE_MEMBER_ID);
			Long memberLibraryId = savedInstanceState.getLong(SAVED_STATE_MEMBER_LIBRARY_ID);

			if (memberId != null && memberLibraryId != null)
			{
				for (Member m : members)
				{
					if (m.getNumber().equals(memberId) && m.getLibraryId().equals(memberLibraryId))
					{
						this.selectedMember = m;
						break;
					}
				}
			}
		}
		if (selectedMember == null)
		{
			// Relies on the list holding at least one member, because next() throws on an empty
			// iterator.
			selectedMember = members.iterator().next();
		}
		// With a single member the selection row is hidden; otherwise the spinner is built, and
		// its listener starts a search each time it reports a selection.
		if (members.size() == 1)
		{
			fragmentsLayoutView.findViewById(R.id.member_selection).setVisibility(View.GONE);
		}
		else
		{
			initSpinner(members);
		}
		initSearchInput();
	}

	@Override
	protected void onCreateViewNoMembers(View fragmentsLayoutView)
	{
		fragmentsLayoutView.findViewById(R.id.no_members_text).setVisibility(View.VISIBLE);
		fragmentsLayoutView.findViewById(R.id.member_selection).setVisibility(View.GONE);
		fragmentsLayoutView.findViewById(R.id.search_bar).setVisibility(View.GONE);
		fragmentsLayoutView.findViewById(R.id.search_results).setVisibility(View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Log.w(LOG_TAG, "onSaveInstanceState");
		EditText searchInput = (EditText) view.findViewById(R.id.search_field);
		String searchTerm = searchInput.getText().toString();
		
		// Without a selected member the member keys are left out, so a restore falls back to the
		// first member.
		if (selectedMember != null)
		{
			outState.putString(SAVED_STATE_MEMBER_ID, selectedMember.getNumber());
			outState.putLong(SAVED_STATE_MEMBER_LIBRARY_ID, selectedMember.getLibraryId());
		}
		outState.putString(SAVED_STATE_SEARCH_TERM, searchTerm);

		Log.w(LOG_TAG, "onSaveInstanceState bundle: " + outState.toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Initializes the spinner that contains the available user / member names.
	 * 
	 * @param members
	 *            The user / member names that can be selected from the spinner.
	 */
	private void initSpinner(List<Member> members)
	{
		// The nicknames fill the spinner, and memberPositions maps each spinner position back to
		// its Member, e.g. position 2 to the third member in the list.
		List<String> list = new ArrayList<String>();
		int pos = 0;
		int preselectPos = 0;
		final SparseArray<Member> memberPositions = new SparseArray<Member>();
		for (Member member : members)
		{
			// Remembers where the restored member sits so the spinner opens on it instead of
			// position 0.
			if (member.equals(selectedMember))
			{
				preselectPos = pos;
			}
			list.add(member.getNickname());
			memberPositions.put(pos++, member);
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getSherlockActivity(),
				android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(R.layout.spinner_item_search);

		Spinner memberSelector = (Spinner) view.findViewById(R.id.member_selector);
		memberSelector.setAdapter(dataAdapter);
		memberSelector.setSelection(preselectPos);

		memberSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Switching member starts over at page 0; false keeps an empty search field from
				// raising a toast and just clears the list.
				selectedMember = memberPositions.get(position);
				currentPage = 0;
				performSearch(false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				Log.w(LOG_TAG, "onNothingSelected was triggered");
			}
		});
	}

	/**
	 * Initializes the search field and the actions to be performed on
	 * interaction with this search field.
	 */
	private void initSearchInput()
	{
		String searchTerm = "";
		if (savedInstanceState != null)
		{
			searchTerm = savedInstanceState.getString(SAVED_STATE_SEARCH_TERM);
			Log.d(LOG_TAG, "Stored searchTerm was: " + searchTerm);
		}
		// getString returns null when the key is missing, so null and empty are both normalised to
		// "".
		if (CommonUtils.nullOrEmpty(searchTerm))
		{
			searchTerm = "";
		}

		EditText searchInput = (EditText) view.findViewById(R.id.search_field);
		searchInput.setText("");
		searchInput.append(searchTerm);
		
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the keyboard's search action starts a search and is consumed; any other
				// action returns false so default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					currentPage = 0;
					performSearch(true);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Performs the actual search based on the data provided in the fragment
	 * layout. An empty search phrase simply empties the result list.
	 * 
	 * @param emptySearchPhraseOk
	 *            Indicates if a toast is shown when the search phrase is
	 *            empty.
	 */
	private void performSearch(boolean emptySearchPhraseOk)
	{
		EditText searchInput = (EditText) view.findViewById(R.id.search_field);
		String searchPhrase = searchInput.getText().toString();

		// A phrase of only spaces counts as empty: the list is cleared and the footer hidden, and
		// a toast appears only when emptySearchPhraseOk is true.
		if (searchPhrase.trim().length() <= 0)
		{
			searchAdapter.setSearchResults(new ArrayList<SearchItem>());
			searchAdapter.notifyDataSetChanged();

			footerView.setVisibility(View.GONE);
			if (emptySearchPhraseOk)
			{
				Toast.makeText(
						getSherlockActivity(),
						getString(R.string.toast_nothing_to_search_for),
						Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// Hides the soft keyboard so the results are visible while loading.
			InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			// Page 0 blocks the screen with a progress dialog; later pages show progress in the
			// footer so the existing results stay usable.
			if (currentPage == 0)
			{
				progressDialog = ProgressDialog.show(getSherlockActivity(), null,
						getString(R.string.search_retrieving_results));
			}
			else
			{
				footerText.setText(R.string.search_retrieving_more_results);
				footerProgress.setVisibility(View.VISIBLE);
			}

			this.currentlySearching = true;

			// Both callbacks end in showDataInList; on a connection error the cached response,
			// which may be null, is used after a toast.
			searchService.startSearch(selectedMember.getLibraryId(), searchPhrase, currentPage,
					new RestService.ServiceCallback<SearchResponse>()
					{
						@Override
						public void dataFromService(SearchResponse searchResponse)
						{
							showDataInList(searchResponse);
						}
						
						@Override
						public void connectionError(SearchResponse cachedObject)
						{
							Context context = getSherlockActivity();
							Toast.makeText(context,
									context.getString(R.string.toast_data_retrieval_from_server_failed),
									Toast.LENGTH_LONG).show();
							showDataInList(cachedObject);
						}
						
						private void showDataInList(SearchResponse searchResponse)
						{
							// The dialog is only created for page 0, so the field may still be
							// null on the first page load that follows a scroll.
							if (progressDialog != null)
							{
								progressDialog.dismiss();
							}
							// A response counts as usable when it is non-null and not marked
							// ERROR; anything else goes to the failure branch below.
							if (searchResponse != null
									&& searchResponse.getResponseCode() != GeneralResponse.ResponseCode.ERROR)
							{
								if (searchResponse.getResponseCode() == GeneralResponse.ResponseCode.ERROR)
								{
									Toast.makeText(getSherlockActivity(),
											getString(R.string.toast_problem_with_search),
											Toast.LENGTH_LONG).show();
								}
								else if (currentPage == 0
										&& (searchResponse.getResults() == null || searchResponse
												.getResults().size() == 0))
								{
									Toast.makeText(getSherlockActivity(),
											getString(R.string.toast_nothing_found_in_search),
											Toast.LENGTH_LONG).show();
								}

								List<SearchItem> newSearchItems = searchResponse.getResults();
								// Page 0 replaces the list and scrolls back to the top; later
								// pages are appended below what is already shown.
								if (currentPage == 0)
								{
									searchAdapter.setSearchResults(newSearchItems);
									searchAdapter.notifyDataSetChanged();
									listView.setSelectionAfterHeaderView();
								}
								else
								{
									searchAdapter.addSearchResults(newSearchItems);
									searchAdapter.notifyDataSetChanged();
								}

								// A null result list counts as 0, which also blocks further scroll
								// loading in onScrollStateChanged.
								lastNumberOfResults = newSearchItems != null ? newSearchItems.size() : 0L;

								currentlySearching = false;
								// The footer is shown only if the adapter now holds items, so an
								// empty first page hides it.
								footerView
										.setVisibility(searchAdapter.getCount() > 0 ? View.VISIBLE
												: View.GONE);

								if (lastNumberOfResults < PAGE_SIZE)
								{
									footerText.setText(R.string.no_more_results);
								}
								else
								{
									footerText.setText(R.string.start_search_more_results);
								}
								footerProgress.setVisibility(View.GONE);
							}
							else
							{
								Toast.makeText(getSherlockActivity(),
										getString(R.string.toast_problem_with_search),
										Toast.LENGTH_LONG).show();
								// currentlySearching stays true in this branch, so scrolling does
								// not request further pages until a new search gets a usable
								// response; existing rows are cleared only for page 0.
								if (currentPage == 0)
								{
									searchAdapter.setSearchResults(null);
									searchAdapter.notifyDataSetChanged();
								}
								footerView.setVisibility(View.GONE);
							}
						}
					});
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
	{
	}

	/**
	 * Loads the next page once scrolling stops near the end. Example: 200 items plus the footer
	 * give a count of 201, so a last visible position of 196 or more increments currentPage to 1
	 * and searches again. No page is requested while a search is running or after a page came back
	 * empty.
	 */
	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState)
	{
		if (scrollState == SCROLL_STATE_IDLE)
		{
			if (!currentlySearching && (lastNumberOfResults == null || lastNumberOfResults != 0))
			{
				if (listView.getLastVisiblePosition() >= listView.getCount() - 5)
				{
					currentPage++;
					performSearch(false);
				}
			}
		}
	}
}
