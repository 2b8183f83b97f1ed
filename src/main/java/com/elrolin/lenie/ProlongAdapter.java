/*
 * Builds the list shown for prolonging loans: setMemberData turns per-member overview responses
 * into one flat list of member-name headers and loan rows, with each member's loans sorted by
 * return date. getView inflates one of three row layouts by view type and binds a loan row's
 * cover, title, author, due-date countdown and checkbox. Loans without a prolong id are greyed out
 * and cannot be ticked. Checkbox clicks and checkAll set the selected flag on the shared Item
 * objects and report the new count to the registered CheckedItemsListener.
 * getMembersAndCheckedProlongIds then groups the selected prolong ids under the Member looked up
 * from each item's member and library id.
 */
package com.elrolin.lenie;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.lib.utils.CommonUtils;
import com.elrolin.lenie.lib.views.WebImageView;
import com.elrolin.lenie.managers.MembersManager;
import com.elrolin.lenie.service.dto.LoanedItem;
import com.elrolin.lenie.service.io.GeneralResponse;
import com.elrolin.lenie.service.io.MemberOverviewItem;
import com.elrolin.lenie.utils.CoverServiceUrlBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProlongAdapter extends BaseMemberHeaderAdapter {

    private static final String LOG_TAG = ProlongAdapter.class.getSimpleName();
    private final LayoutInflater mInflater;
    /**
     * Optional and null until setCheckedItemListener is called, so every notification checks it
     * for null first.
     */
    private CheckedItemsListener registeredCheckedItemsListener;
    /**
     * Resolves a member id plus library id to a Member, both for header names and for grouping
     * selected prolong ids.
     */
    private MembersManager ledenManager;

    /**
     * Receives the total number of selected loan rows, recounted over the whole list after each
     * change.
     */
    public static interface CheckedItemsListener {
        public void numberOfCheckedItemsChanged(int nrofCheckedItems);
    }

    public ProlongAdapter(Context context) {
        super(context);

        mInflater = LayoutInflater.from(context);
        ledenManager = MembersManager.getInstance(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.v(LOG_TAG, "getView: " + position);
        // The tag set at inflation holds the row's view type, so a recycled view is only reused
        // when its tag equals the type needed here; otherwise a fresh layout of the right type is
        // inflated and tagged.
        if (convertView == null || !convertView.getTag().equals(getItemViewType(position))) {
            Log.v(LOG_TAG, "getView: " + (convertView == null ? "convertView = null" : "Reuse convertView"));
            switch (getItemViewType(position)) {
                case ListItem.TYPE_ITEM_HEADER:
                    convertView = mInflater.inflate(R.layout.list_item_overview_item_header, null);
                    convertView.setTag(ListItem.TYPE_ITEM_HEADER);
                    break;
                case ListItem.TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.list_item_verleng_item, null);
                    convertView.setTag(ListItem.TYPE_ITEM);
                    break;
                case ListItem.TYPE_ITEM_MESSAGE:
                    convertView = mInflater.inflate(R.layout.list_item_overview_message, null);
                    convertView.setTag(ListItem.TYPE_ITEM_MESSAGE);
                    break;
            }
        }

        switch (getItemViewType(position)) {
            case ListItem.TYPE_ITEM_HEADER:     // Make Member Item View
                HeaderItem itemHeader = (HeaderItem) getItem(position);
                TextView memberNameText = (TextView) convertView.findViewById(R.id.member_name);
                memberNameText.setText(itemHeader.memberName);
                break;
            case ListItem.TYPE_ITEM:
                // Make List Item View
                final Item item = (Item) getItem(position);

                //Cover
                final WebImageView cover = (WebImageView) convertView.findViewById(R.id.item_cover);
                // We have to wait until we know the actual size of the view
                cover.setSizeAvailableCallback(new WebImageView.SizeAvailableCallback() {
                    @Override
                    public void sizeOfViewDetermined(int width, int height) {
                        // The cover URL depends on the measured width, so the image is only
                        // requested once the view reports its size, and clearing the callback
                        // afterwards stops later size reports from loading it again.
                        cover.showImageForUrl(CoverServiceUrlBuilder.getUrlForCover(item.coverIsbn, item.coverLid, item.coverPpn, width));
                        cover.setSizeAvailableCallback(null);
                    }
                });
                cover.setPlaceholderImage(R.drawable.book) ;

                //Titel
                TextView title = (TextView) convertView.findViewById(R.id.title);
                title.setText(item.title);

                //Auteur
                TextView author = (TextView) convertView.findViewById(R.id.author);
                author.setText(item.author);

                //Inlever datum
                RelativeLayout returnBox = (RelativeLayout)convertView.findViewById(R.id.return_box);
                // A null return date hides the whole countdown box; otherwise days is the count
                // CommonUtils.daysDifference gives for that date.
                if (item.returnDate != null) {
                    int days = CommonUtils.daysDifference(item.returnDate);
                    // The box turns red when days is below 2, so 1, 0 or any negative count shows
                    // red while 2 or more shows orange.
                    returnBox.setVisibility(View.VISIBLE);

                    //kleur
                    returnBox.setBackgroundResource(days < 2? R.drawable.box_red:R.drawable.box_orange);
                    //countdown
                    TextView returnDays =(TextView) convertView.findViewById(R.id.return_days);
                    // Concatenating with an empty string turns the int into text, so setText gets
                    // a CharSequence instead of the int overload, which would treat the number as
                    // a string resource id.
                    returnDays.setText("" + days);

                    TextView returnDaysText = (TextView)convertView.findViewById(R.id.return_days_text);

                    // Enkelvoud alleen bij precies een dag (nog over of te laat), anders meervoud
                    returnDaysText.setText((days == -1 || days == 1)? "dag":"dagen");
                } else {
                    returnBox.setVisibility(View.GONE);
                }


                CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);

                // Selection is kept in item.selected rather than in the recycled CheckBox, so
                // every bind restores the box from its item.
                checkbox.setChecked(item.selected);

                // A new listener replaces the old one on each bind, so a reused checkbox always
                // writes into the Item of its current position.
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox checkbox = (CheckBox)view;
                        item.selected = checkbox.isChecked();
                        if (registeredCheckedItemsListener != null) {
                            // The count is recomputed by scanning all items rather than adjusting
                            // a running total.
                            registeredCheckedItemsListener.numberOfCheckedItemsChanged(nrOfCheckedItems());
                        }
                    }
                });

                // Loans with a null or empty prolong id get a disabled checkbox, a dark grey title
                // and a translucent black background; prolongable loans get black text on a
                // transparent background.
                checkbox.setEnabled(!CommonUtils.nullOrEmpty(item.prolongId));

                title.setTextColor(convertView.getResources().getColor(CommonUtils.nullOrEmpty(item.prolongId) ? R.color.grey_dark : android.R.color.black));

                convertView.setBackgroundColor(convertView.getResources().getColor(CommonUtils.nullOrEmpty(item.prolongId) ? R.color.black_0A_alpha : android.R.color.transparent));
                break;
            case ListItem.TYPE_ITEM_MESSAGE:
                // not show any data
                break;
        }

        return convertView;
    }

    /***
     * Set the data to display.
     *
     * @param memberOverviewItems  Data to display
     */
    public void setMemberData(List<MemberOverviewItem> memberOverviewItems) {
        // A null list leaves the current items untouched; any other list replaces them completely,
        // so earlier selections are dropped and an empty input gives an empty list.
        if (memberOverviewItems != null) {
            items = new ArrayList<ListItem>();
            HeaderItem mn ;
            for(final MemberOverviewItem member : memberOverviewItems) {

                // Als we meerdere leden hebben en er minimaal 1 los item is, dan moeten we er wel een membernaam boven zetten.
                if (member.getMemberId() != null
                        && memberOverviewItems.size() > 1
                        && member.getLoanedItems() != null
                        && member.getLoanedItems().size() > 0) {
                    mn = new HeaderItem();
                    Member m = ledenManager.getMember(member.getMemberId(),member.getLibraryId());
                    mn.memberName = m.getNickname();
                    items.add(mn);
                }

                // Loans of members whose response code is not OK are not added as rows.
                if (member.getResponseCode() == GeneralResponse.ResponseCode.OK) {

                    //De response moet ook nog wel sorted worden voordat de client de lijst gaat gebruiken
                    List<LoanedItem> loanedItems = member.getLoanedItems();
                    if (member.getLoanedItems() != null){

                        // Sorts the member's own loan list in place, earliest return date first.
                        // Items that are null or have no return date go last:
                        // Boolean.compare(false, true) is -1, so a dated item sorts before an
                        // undated one, and two undated items compare equal. For dates A, none, B
                        // with A before B, the order becomes A, B, none. Each comparison involving
                        // an undated item writes an error log entry.
                        Collections.sort(loanedItems, new Comparator<LoanedItem>() {
                            public int compare(LoanedItem o1, LoanedItem o2) {
                                int comparisonResult = 0; // By Default equal
                                // An item without a return date sorts after the dated ones, and the
                                // case is logged instead of thrown.
                                boolean undated1 = o1 == null || o1.getReturnDate() == null;
                                boolean undated2 = o2 == null || o2.getReturnDate() == null;
                                if (undated1 || undated2) {
                                    Log.e(LOG_TAG, "NullPointer on ReturnDate of LoanedItem when sorting (Issue #425)!: " + (o1 != null ? o1.toString() : ""));
                                    comparisonResult = Boolean.compare(undated1, undated2);
                                } else {
                                    comparisonResult = o1.getReturnDate().compareTo(o2.getReturnDate());
                                }

                                return comparisonResult;
                            }
                        });

                        // Each loan becomes an Item that also carries the member id and library
                        // id, which getMembersAndCheckedProlongIds later uses to find its Member;
                        // selection is not set here.
                        for(LoanedItem loanItem : member.getLoanedItems()) {

                            Item i = new Item();

                            i.memberId = member.getMemberId();
                            i.memberLibraryId = member.getLibraryId();
                            i.author = loanItem.getAuthor();
                            i.title = loanItem.getTitle();
                            i.returnDate = loanItem.getReturnDate();
                            i.coverIsbn  = loanItem.getCoverIsbn();
                            i.coverLid = loanItem.getCoverLid();
                            i.coverPpn = loanItem.getCoverPpn();
                            i.id = loanItem.getId();
                            i.prolongId = loanItem.getProlongId();

                            items.add(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the given list as it is, with no headers added and no sorting.
     */
    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    public List<ListItem> getItems() {
        return this.items;
    }

    /**
     * Set all prolongable items to checked and inform any registered listener about the change;
     */
    public void checkAll() {
        // Only loan rows with a non-empty prolong id are ticked; rows that are already selected
        // stay selected.
        for (ListItem item : this.items) {
            if (item.getItemViewType() == ListItem.TYPE_ITEM) {
                Item i = (Item)item;
                if (!CommonUtils.nullOrEmpty(i.prolongId)) {
                    i.selected = true;
                }
            }
        }
        if (registeredCheckedItemsListener != null) {
            registeredCheckedItemsListener.numberOfCheckedItemsChanged(nrOfCheckedItems());
        }
        // Redraws the rows so the checkboxes show the new flags, since getView reads them from the
        // items.
        notifyDataSetChanged();
    }

    /**
     * Counts selected loan rows, skipping headers and message rows by view type; a null list
     * counts as 0.
     */
    public int nrOfCheckedItems() {
        int counter = 0;
        if (items != null) {
            for (ListItem item : this.items) {
                if (item.getItemViewType() == ListItem.TYPE_ITEM) {
                    Item i = (Item) item;
                    if (i.selected) {
                        counter++;
                    }
                }
            }
        }
        return counter;
    }

    /**
     * Register a listener
     * @param listener
     */
    public void setCheckedItemListener(CheckedItemsListener listener) {
        this.registeredCheckedItemsListener = listener;
    }

    /**
     * Determine for all members wich items should be prolonged
     * @return a map for each member which items (by id) should be prolonged
     */
    public Map<Member,List<String>> getMembersAndCheckedProlongIds() {
        // Each selected, prolongable item adds its prolong id to the list of the Member the
        // manager returns for it, so items whose Members are equal map keys share one list. Ids
        // keep list order, which within one member is the sorted return-date order. Example:
        // member X with p1 ticked and p2 not, and member Y with p3 ticked, gives X to [p1] and Y
        // to [p3]. Members with nothing ticked are absent, so no selection gives an empty map.
        Map<Member, List<String>>membersWithProlongIds = new HashMap<Member, List<String>>();

        for (ListItem item : this.items) {
            if (item.getItemViewType() == ListItem.TYPE_ITEM) {
                Item i = (Item) item;
                if (!CommonUtils.nullOrEmpty(i.prolongId) && i.selected) {
                    Member m = ledenManager.getMember(i.memberId, i.memberLibraryId);
                    List<String> prolongIds = membersWithProlongIds.get(m);
                    if (prolongIds == null) {
                        prolongIds = new ArrayList<String>();
                        membersWithProlongIds.put(m, prolongIds);
                    }
                    prolongIds.add(i.prolongId);
                }
            }
        }

        return membersWithProlongIds;
    }

}
