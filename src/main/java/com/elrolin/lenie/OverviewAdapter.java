/*
 * Flattens per-member overview results into the adapter's items list of headers, items and
 * messages. setMemberData walks the results in order and looks up each local Member by member id
 * and library id, so that every header carries the member's nickname. A result with an OK response
 * code yields a loans section followed by a reservations section. Each section is either a header
 * plus one Item per entry, or a header plus a message. Any other response code yields a single
 * problem header and message, and a null list leaves items as it was.
 */
package com.elrolin.lenie;

import android.content.Context;

import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.managers.MembersManager;
import com.elrolin.lenie.service.dto.LoanedItem;
import com.elrolin.lenie.service.dto.ReservedItem;
import com.elrolin.lenie.service.io.GeneralResponse;
import com.elrolin.lenie.service.io.MemberOverviewItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OverviewAdapter extends BaseMemberHeaderAdapter {

	private MembersManager membersManager;

	public OverviewAdapter(Context context) {
		super(context);
		this.membersManager = MembersManager.getInstance(context);
	}

	public void setMemberData(List<MemberOverviewItem> memberList) {
		if (memberList != null) {
			// A fresh list replaces any previous items, so each call shows only this response.
			items = new ArrayList<>();

			for (MemberOverviewItem memberOverviewItem : memberList) {
				Item item;
				ItemMessage message;
				HeaderItem header;
				// Find the user
				Member member = membersManager.getMember(memberOverviewItem.getMemberId(), memberOverviewItem.getLibraryId());
				// add the items only if response-code is ok
				if (memberOverviewItem.getResponseCode() == GeneralResponse.ResponseCode.OK) {
					// Add the loaned items to the listAdapter
					if (memberOverviewItem.getLoanedItems() != null && memberOverviewItem.getLoanedItems().size() > 0) {
						header = new HeaderItem();
						header.headerText = "Geleend (" + memberOverviewItem.getLoanedItems().size() + ")";
						header.memberName = member.getNickname();
						items.add(header);

						List<LoanedItem> loanedItemList = memberOverviewItem.getLoanedItems();
						// order the itemList based on the returnDate
						Collections.sort(loanedItemList, new Comparator<LoanedItem>() {

							@Override
							public int compare(LoanedItem o1, LoanedItem o2) {
								if (o1.getReturnDate() != null && o2.getReturnDate() != null) {
									return o1.getReturnDate().compareTo(o2.getReturnDate());
								} else {
									// A loan without a return date goes after the dated ones.
									return Boolean.compare(o1.getReturnDate() == null, o2.getReturnDate() == null);
								}
							}
						});
						for (LoanedItem loanedItem : loanedItemList) {
							item = new Item();
							item.memberId = memberOverviewItem.getMemberId();
							item.memberLibraryId = memberOverviewItem.getLibraryId();
							item.id = loanedItem.getId();
							item.author = loanedItem.getAuthor();
							item.title = loanedItem.getTitle();
							item.returnDate = loanedItem.getReturnDate();
							item.coverIsbn = loanedItem.getCoverIsbn();
							item.coverLid = loanedItem.getCoverLid();
							item.coverPpn = loanedItem.getCoverPpn();
							// a trick to 'un-null' the boolean for our itemclassifier
							item.detailsAvailable = loanedItem.getDetailsAvailable() == null ? true : loanedItem.getDetailsAvailable().booleanValue();
							item.originalType = ListItem.ORIGINAL_TYPE_LOANED;
							items.add(item);
						}
					} else {
						header = new HeaderItem();
						header.headerText = "Geleend (0)";
						header.memberName = member.getNickname();
						items.add(header);
						message = new ItemMessage();
						message.message = "Dit lid heeft geen geleende items";
						items.add(message);
					}
					// Add the reserved items to the listAdapter
					if (memberOverviewItem.getReservedItems() != null && memberOverviewItem.getReservedItems().size() > 0) {
						header = new HeaderItem();
						header.headerText = "Gereserveerd (" + memberOverviewItem.getReservedItems().size() + ")";
						header.memberName = member.getNickname();
						items.add(header);
						for (ReservedItem reservedItem : memberOverviewItem.getReservedItems()) {
							item = new Item();
							item.memberId = memberOverviewItem.getMemberId();
							item.memberLibraryId = memberOverviewItem.getLibraryId();
							item.id = reservedItem.getId();
							item.author = reservedItem.getAuthor();
							item.title = reservedItem.getTitle();
							// Reservations have no return date, so returnDate is left null.
							item.returnDate = null;
							item.coverIsbn = reservedItem.getCoverIsbn();
							item.coverLid = reservedItem.getCoverLid();
							item.coverPpn = reservedItem.getCoverPpn();
							item.detailsAvailable = true;
							item.originalType = ListItem.ORIGINAL_TYPE_RESERVED;
							items.add(item);
						}
					} else {
						header = new HeaderItem();
						header.headerText = "Gereserveerd (0)";
						header.memberName = member.getNickname();
						items.add(header);
						message = new ItemMessage();
						message.message = "Dit lid heeft geen gereserveerde items";
						items.add(message);
					}
				} else {
					// A non-OK result skips both sections and shows one problem header with a
					// message.
					header = new HeaderItem();
					header.headerText = "Probleem...";
					header.memberName = member.getNickname();
					items.add(header);
					message = new ItemMessage();
					message.message = "Het ophalen van gegevens voor dit lid is mislukt";
					items.add(message);
				}
			}
		}
	}
}
