/*
 * Shows each member's wanted items, or a "no wanted items" message, once the base fragment reports
 * that members exist. onCreateViewWithMembers creates the WantedItemsManager and calls
 * determineToShowWantedItems, which loads the groups and switches between the empty message and
 * the list. A list with items gets a fresh WantedAdapter whose click listener opens the details
 * screen for a result. When that screen returns with INTENT_RETURN_CODE, onActivityResult reloads
 * everything through the same method. Without members, both the message and the list are hidden
 * and only the no-members text is shown.
 */
package com.elrolin.lenie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.elrolin.lenie.db.io.MemberWithWantedItems;
import com.elrolin.lenie.managers.WantedItemsManager;

import java.util.List;

/**
 * Fragment that shows an overview of all wanted items for all available
 * members.
 * 
 */
public class WantedFragment extends BaseMembersDetectionFragment
{
	private static final String LOG_TAG = WantedFragment.class.getSimpleName();
	/**
	 * Request code for the details screen; onActivityResult reloads on it whatever the result code
	 * is.
	 */
	private static final int INTENT_RETURN_CODE = 0;

	private WantedItemsManager wantedManager = null;
	private WantedAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.screen_wanted, R.menu.menu_wanted);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Uses wantedManager, which is only set in onCreateViewWithMembers, so this path relies on
		// that method having run first.
		if (requestCode == INTENT_RETURN_CODE)
		{
			determineToShowWantedItems();
		}
	}

	@Override
	protected void onCreateViewWithMembers(View fragmentsLayoutView)
	{
		wantedManager = new WantedItemsManager(getSherlockActivity());
		determineToShowWantedItems();
	}

	@Override
	protected void onCreateViewNoMembers(View view)
	{
		TextView membersAvailableView = (TextView) view.findViewById(R.id.no_members_text);
		membersAvailableView.setVisibility(View.VISIBLE);
		
		membersAvailableView = (TextView) view.findViewById(R.id.no_wanted_items);
		membersAvailableView.setVisibility(View.GONE);
		
		ListView wantedList = (ListView) view.findViewById(R.id.wanted_list);
		wantedList.setVisibility(View.GONE);
	}

	/**
	 * Based on the wanted items of all members, determines if the "No wanted
	 * items" message is shown or the list with wanted items for each available
	 * <tt>Member</tt>.
	 */
	private void determineToShowWantedItems()
	{
		List<MemberWithWantedItems> membersWithWantedItems = wantedManager.getMembersWithWantedItems();
		
		// A null or empty result shows the "no wanted items" text and hides the list; any group at
		// all shows the list.
		boolean doShowWantedItems = membersWithWantedItems != null && membersWithWantedItems.size() > 0;

		TextView membersAvailableView = (TextView) view.findViewById(R.id.no_wanted_items);
		membersAvailableView.setVisibility(doShowWantedItems ? View.GONE : View.VISIBLE);
		
		ListView wantedList = (ListView) view.findViewById(R.id.wanted_list);
		wantedList.setVisibility(doShowWantedItems ? View.VISIBLE : View.GONE);

		if (doShowWantedItems)
		{
			showWantedItems(membersWithWantedItems);
		}
	}

	/**
	 * Shows the list of available wanted items for each available
	 * <tt>Member</tt>.
	 * 
	 * @param membersWithWantedItems
	 *            The list of available wanted items for each available
	 *            <tt>Member</tt>.
	 */
	private void showWantedItems(List<MemberWithWantedItems> membersWithWantedItems)
	{
		// A new adapter is built on each reload, and the click listener below reads the adapter
		// field, so clicks always resolve against the latest data.
		adapter = new WantedAdapter(getSherlockActivity());
		adapter.setData(membersWithWantedItems);
		ListView listView = (ListView) view.findViewById(R.id.wanted_list);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> av, View view, int pos, long id)
			{
				String searchedItemId = adapter.getDetailsId(pos);
				String memberNumber = adapter.getMemberId(pos);
				Long memberLibraryId = adapter.getMemberLibraryId(pos);
				// Rows for which the adapter yields no details id are ignored; otherwise the id
				// and the row's member number and library id go to the details screen.
				if (searchedItemId != null)
				{
					Intent intent = new Intent(getSherlockActivity(), ItemDetailsActivity.class);
					intent.putExtra("searchedItemId", searchedItemId);
					intent.putExtra("memberNumber",
							memberNumber);
					intent.putExtra("memberLibraryId",
							memberLibraryId);
					// Started for a result so that returning from the details screen triggers
					// onActivityResult and refreshes the lists.
					startActivityForResult(intent, INTENT_RETURN_CODE);
				}
			}
		});
	}
}
