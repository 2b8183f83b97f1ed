/*
 * Feeds a ListView with a flat, mixed list of member header rows, item rows and message rows, each
 * stored in items and reporting its own view type. Code with access to the protected items list
 * fills it. getView picks a layout by the row's type, reuses a recycled view only when its tag
 * matches that type, and binds the row's fields. For item rows the cover image is fetched only
 * once the image view knows its width, and a colored box shows a day count until the return date.
 * The id getters at the end let click handlers read ids by position.
 */
package com.elrolin.lenie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrolin.lenie.lib.utils.CommonUtils;
import com.elrolin.lenie.lib.views.WebImageView;
import com.elrolin.lenie.utils.CoverServiceUrlBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseMemberHeaderAdapter extends BaseAdapter {
	private static final String LOG_TAG = BaseMemberHeaderAdapter.class.getSimpleName();

	/**
	 * The row type constants run from 1 to 3 and VIEW_TYPES_COUNT is 4, so every type stays below
	 * the count, as ListView requires of getItemViewType.
	 */
	protected interface ListItem {
		final public int TYPE_ITEM_HEADER = 1;
		final public int TYPE_ITEM = 2;
		final public int TYPE_ITEM_MESSAGE = 3;
		final public int VIEW_TYPES_COUNT = 4;

        public int ORIGINAL_TYPE_LOANED = 0;
        public int ORIGINAL_TYPE_RESERVED = 1;

		int getItemViewType();
	}

	protected class HeaderItem implements ListItem {
        public String memberName;
        public String headerText;

		@Override
		public int getItemViewType() {
			return TYPE_ITEM_HEADER;
		}
	}

	protected class Item implements ListItem {
        public String id;
		public String title;
		public String author;
        public boolean detailsAvailable;
        public String prolongId;
        public String memberId;
        public Date returnDate;
        public String coverIsbn;
        public String coverPpn;
        public String coverLid;
        public boolean selected;
        public Long memberLibraryId;
        public int originalType;

		@Override
		public int getItemViewType() {
			return TYPE_ITEM;
		}
	}

	protected class ItemMessage implements ListItem {
		public String message;

		@Override
		public int getItemViewType() {
			return TYPE_ITEM_MESSAGE;
		}

	}

    /**
     * Rows in display order. A list position indexes straight into this list, and getItemId simply
     * returns that position.
     */
    protected List<ListItem> items = new ArrayList<BaseMemberHeaderAdapter.ListItem>();
	private final LayoutInflater mInflater;

	public BaseMemberHeaderAdapter(final Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		return ListItem.VIEW_TYPES_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
        final ListItem item = items.get(position);
        return item.getItemViewType();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

        // A recycled view is reused only if its tag, the boxed type set when it was inflated,
        // equals this row's type; otherwise a fresh layout of the right kind is inflated. Example:
        // a header view offered for an item row has tag 1 against type 2, so it is replaced.
        if (convertView == null || !convertView.getTag().equals(getItemViewType(position))) {
			switch (getItemViewType(position)) {
            case ListItem.TYPE_ITEM_HEADER:
				convertView = mInflater.inflate(R.layout.list_item_overview_item_header, null);
				convertView.setTag(ListItem.TYPE_ITEM_HEADER);
				break;
			case ListItem.TYPE_ITEM:
				convertView = mInflater.inflate(R.layout.list_item_overview_item, null);
				convertView.setTag(ListItem.TYPE_ITEM);
				break;
			case ListItem.TYPE_ITEM_MESSAGE:
				convertView = mInflater.inflate(R.layout.list_item_overview_message, null);
				convertView.setTag(ListItem.TYPE_ITEM_MESSAGE);
				break;
			}
		}

		// The second pass binds the data. Every row is rebound, because a recycled view still
		// holds the previous row's content.
		switch (getItemViewType(position)) {
        case ListItem.TYPE_ITEM_HEADER:
            final HeaderItem itemHeader = (HeaderItem) getItem(position);

            if(itemHeader.headerText != null) {
                TextView typeAndCounter = (TextView) convertView.findViewById(R.id.type_and_counter);
                typeAndCounter.setText(itemHeader.headerText);
            }

            TextView memberNameText = (TextView) convertView.findViewById(R.id.member_name);
            memberNameText.setText(itemHeader.memberName);

			break;
		case ListItem.TYPE_ITEM:

			final Item item = (Item) getItem(position);

            // Consume clicks on the row when no details are available
            convertView.setClickable(!item.detailsAvailable);

			final WebImageView cover = (WebImageView) convertView.findViewById(R.id.item_cover);

            // The cover URL needs the view's width, so loading waits for this callback. Clearing
            // the callback afterwards makes the load happen only once per binding.
            cover.setSizeAvailableCallback(new WebImageView.SizeAvailableCallback() {
              @Override
              public void sizeOfViewDetermined(final int width, final int height) {

                cover.showImageForUrl(
                  CoverServiceUrlBuilder.getUrlForCover(item.coverIsbn, item.coverLid, item.coverPpn, width));

                cover.setSizeAvailableCallback(null);
              }
            });

            cover.setPlaceholderImage(R.drawable.book);

			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(item.title);

			TextView author = (TextView) convertView.findViewById(R.id.author);
			author.setText(item.author);

            final RelativeLayout returnBox = (RelativeLayout) convertView.findViewById(R.id.return_box);

            // Rows without a return date hide the box, so a recycled view does not keep showing
            // another row's count.
            if(item.returnDate != null) {
                int returnDays = CommonUtils.daysDifference(item.returnDate);

                returnBox.setVisibility(View.VISIBLE);
                // Fewer than 2 days gives red, otherwise orange: a count of 1 shows red, a count
                // of 5 shows orange.
                returnBox.setBackgroundResource((returnDays < 2) ? R.drawable.box_red : R.drawable.box_orange);

                TextView returnDaysNumber = (TextView) convertView.findViewById(R.id.return_days);
                returnDaysNumber.setText(""+returnDays);

                TextView returnDaysText = (TextView) convertView.findViewById(R.id.return_days_text);

                // The singular word is used for 1 or -1, and the plural for every other count,
                // including 0.
                returnDaysText.setText((returnDays == -1 || returnDays == 1)? "dag" : "dagen");
            } else {
                returnBox.setVisibility(View.GONE);
            }

			break;

		case ListItem.TYPE_ITEM_MESSAGE: {
			ItemMessage itemMessage = (ItemMessage) getItem(position);

			TextView message = (TextView) convertView.findViewById(R.id.message);
			message.setText(itemMessage.message);
		}
			break;
		default:
			break;
		}
		return convertView;
	}

    /**
     * Only item rows carry ids, and this getter and the two below return null for header and
     * message rows, so callers must check the result before using it.
     */
    public String getDetailsId(final int position) {
        String detailsId = null;

        if (ListItem.TYPE_ITEM == getItemViewType(position)) {
            final Item item = (Item) getItem(position);
            detailsId = item.id;
        }

        return detailsId;
    }

    public String getMemberId(final int position) {
        String memberId = null;

        if (ListItem.TYPE_ITEM == getItemViewType(position)) {
            final Item item = (Item) getItem(position);
            memberId = item.memberId;
        }

        return memberId;
    }

    public Long getMemberLibraryId(final int position) {
        Long memberLibraryId = null;

        if (ListItem.TYPE_ITEM == getItemViewType(position)) {
            final Item item = (Item) getItem(position);
            memberLibraryId = item.memberLibraryId;
        }

        return memberLibraryId;
    }
}
