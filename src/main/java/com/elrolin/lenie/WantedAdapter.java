/*
 * Turns a list of per-member wanted-item groups into the flat row list of the base header adapter.
 * For each group, the member is looked up by id and library id, a header row with the member's
 * nickname is added only when more than one member exists, and then one detail-capable row per
 * wanted item follows. A null argument leaves the current rows untouched and sends no change
 * notification.
 */
package com.elrolin.lenie;

import android.content.Context;

import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.db.dto.WantedItem;
import com.elrolin.lenie.db.io.MemberWithWantedItems;
import com.elrolin.lenie.managers.MembersManager;

import java.util.ArrayList;
import java.util.List;

public class WantedAdapter extends BaseMemberHeaderAdapter
{
	private static final String LOG_TAG = WantedAdapter.class.getSimpleName();
	private MembersManager membersManager;

	public WantedAdapter(Context context)
	{
		super(context);
		this.membersManager = MembersManager.getInstance(context);
	}
	
	public void setData(List<MemberWithWantedItems> membersWithWantedItems)
	{
		if (membersWithWantedItems != null)
		{
			items = new ArrayList<>();
			for (MemberWithWantedItems dtoItemHolder: membersWithWantedItems)
			{
				Member member = membersManager.getMember(dtoItemHolder.getMemberId(), dtoItemHolder.getMemberLibraryId());
				
				// The header is skipped with a single member, so that member's rows appear without
				// a title.
				if (membersManager.getAllMembers().size() > 1)
				{
					HeaderItem header = new HeaderItem();
					header.headerText = "Verlanglijst van";
					header.memberName = member.getNickname();
					items.add(header);
				}
				
				for (WantedItem dtoItem: dtoItemHolder.getItems())
				{
					Item item = new Item();
					
					item.author = dtoItem.getAuthor();
					item.title = dtoItem.getTitle();
					item.id = dtoItem.getId();
					item.memberId = member.getNumber();
					item.memberLibraryId = member.getLibraryId();
					item.coverIsbn = dtoItem.getCoverIsbn();
					item.coverLid = dtoItem.getCoverLid();
					item.coverPpn = dtoItem.getCoverPpn();
					// Every wanted row is marked as having details, so a click on it can open the
					// details screen.
					item.detailsAvailable = true;
					
					items.add(item);
				}
			}
			
			notifyDataSetChanged();
		}
	}

}
