/*
 * Keeps the local list of items a member wants, each row keyed by member number, library id and
 * item id, and groups those rows per member. Adding copies an item's id, title, author and cover
 * identifiers into a new row. Lookup and deletion use only the item id plus the member key.
 */
package com.elrolin.lenie.managers;

import android.content.Context;

import com.elrolin.lenie.db.MembersDAO;
import com.elrolin.lenie.db.WantedDAO;
import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.db.dto.WantedItem;
import com.elrolin.lenie.db.io.MemberWithWantedItems;
import com.elrolin.lenie.service.dto.Item;

import java.util.ArrayList;
import java.util.List;

public class WantedItemsManager extends BaseManager {

    private static final String LOG_TAG = WantedItemsManager.class.getSimpleName();
    private WantedDAO wantedDAO;
    private MembersDAO membersDAO;

    public WantedItemsManager(Context context) {
        super();
        wantedDAO = new WantedDAO(context);
        membersDAO = new MembersDAO(context);
    }

    /**
     * Loads every member and every wanted item once, then matches them in memory, so the cost
     * grows with members times items. Example: member A at library 1 with two wanted rows and
     * member B at library 2 with none gives one entry for A holding both rows; B is left out. Rows
     * whose member is not stored appear nowhere, and entries follow the order returned by
     * getAllMembers.
     */
    public List<MemberWithWantedItems> getMembersWithWantedItems() {
        List<MemberWithWantedItems> items = new ArrayList<MemberWithWantedItems>();

        List<Member> members = membersDAO.getAllMembers();
        List<WantedItem> wantedItems = wantedDAO.getAllWantedItems();

        for (Member member : members) {
            List<WantedItem> wantedByMember = new ArrayList<WantedItem>();
            for (WantedItem wanted : wantedItems) {
                // Both the number and the library id must match, because the same member number
                // can exist at different libraries.
                if (wanted.getMemberId().equals(member.getNumber()) &&
                    wanted.getMemberLibraryId().equals(member.getLibraryId())) {
                    wantedByMember.add(wanted);
                }
            }
            if (wantedByMember.size() > 0) {
                MemberWithWantedItems mwi = new MemberWithWantedItems();
                mwi.setMemberId(member.getNumber());
                mwi.setMemberLibraryId(member.getLibraryId());
                mwi.setItems(wantedByMember);
                items.add(mwi);
            }
        }

        return items;
    }

    public WantedItem getWantedItem(String itemId, String memberNumber, Long memberLibraryId) {
        return wantedDAO.getWantedItem(itemId, memberNumber, memberLibraryId);
    }

    /**
     * Existence check built on getWantedItem: true exactly when a row is found for this item and
     * member key.
     */
    public boolean isWantedItem(String itemId, String memberNumber, Long memberLibraryId) {
        WantedItem wantedItem = getWantedItem(itemId, memberNumber, memberLibraryId);
        return wantedItem != null;
    }

    /**
     * The member key comes from the arguments, not from the item; only display fields are taken
     * from the item.
     */
    public void addWantedItem(String memberNumber, Long memberLibraryId, Item item) {
        WantedItem wantedItem = new WantedItem();
        wantedItem.setMemberId(memberNumber);
        wantedItem.setMemberLibraryId(memberLibraryId);
        wantedItem.setId(item.getId());
        wantedItem.setTitle(item.getTitle());
        wantedItem.setAuthor(item.getAuthor());
        wantedItem.setCoverIsbn(item.getCoverIsbn());
        wantedItem.setCoverLid(item.getCoverLid());
        wantedItem.setCoverPpn(item.getCoverPpn());

        wantedDAO.insertWantedItem(wantedItem);
    }

    /**
     * Only the item's id is used to find the row to delete.
     */
    public void deleteWantedItem(String memberNumber, Long memberLibraryId, Item item) {
        wantedDAO.deleteWantedItem(item.getId(), memberNumber, memberLibraryId);
    }

}
