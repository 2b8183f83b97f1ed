/*
 * Shows search results as a list with one row type. setSearchResults replaces and addSearchResults
 * appends copies of SearchItem fields held in private Item rows, and getView binds each row's
 * cover, title and author. A cover is requested only after its view reports a width. A missing
 * title or author is replaced by fixed text shown in the SearchFieldEmtpy style. getId returns a
 * position's result id as a string.
 */
package com.elrolin.lenie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrolin.lenie.lib.views.WebImageView;
import com.elrolin.lenie.service.dto.SearchItem;
import com.elrolin.lenie.utils.CoverServiceUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private static final String LOG_TAG = SearchAdapter.class.getSimpleName();

    /**
     * Holds the fields a row needs, with the result id already converted to a string.
     */
    private class Item {
        public String type;
        public String id;
        public String title;
        public String author;
        public String coverIsbn;
        public String coverLid;
        public String coverPpn;
    }

    private final LayoutInflater layoutInflater;
    /**
     * Starts empty, so getCount is 0 before any results are set.
     */
    private List<Item> items = new ArrayList<Item>();

    public SearchAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Only one row layout exists, so any recycled view fits any position and needs no type
        // tag.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not tied to a particular result once the list
        // is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Recycled rows are reused as they are; only a missing view is inflated.
        if (view == null) {
                    view = layoutInflater.inflate(R.layout.list_item_search_item, null);
                }

        final Item item = getItem(position);

        //Cover
        final WebImageView cover = (WebImageView) view.findViewById(R.id.item_cover);
        // Runs before the new size callback is set, because the row may have been recycled from
        // another position.
        cover.cancelPreviousImageLoad();
        // We have to wait until we know the actual size of the view
        cover.setSizeAvailableCallback(new WebImageView.SizeAvailableCallback() {
            @Override
            public void sizeOfViewDetermined(int width, int height) {
                // The requested cover width is the measured width of the view; the callback is
                // removed so the image is requested once.
                cover.showImageForUrl(CoverServiceUrlBuilder.getUrlForCover(item.coverIsbn, item.coverLid, item.coverPpn, width));
                cover.setSizeAvailableCallback(null);
            }
        });
        cover.setPlaceholderImage(R.drawable.book);

                //Titel
                TextView title = (TextView) view.findViewById(R.id.title);
        // Only null triggers the fallback text and the empty style; an empty title string is shown
        // as it is.
        title.setText(item.title == null? "Geen titel gevonden":item.title);
        if (item.title == null) {
            title.setTextAppearance(view.getContext(),R.style.SearchFieldEmtpy);
        }

                //Auteur
                TextView author = (TextView) view.findViewById(R.id.author);
        author.setText(item.author == null?"Geen auteur/artiest gevonden":item.author);
        if (item.author == null) {
            author.setTextAppearance(view.getContext(), R.style.SearchFieldEmtpy);
        }

        return view;
    }

    /***
     * Set the data to display.
     *
     * @param searchItems  Data to display
     */
    public void setSearchResults(List<SearchItem> searchItems) {
        // Always starts a new list, so a null input leaves the adapter empty rather than keeping
        // old results.
        items = new ArrayList<Item>();

        if (searchItems != null) {
            for ( SearchItem searchItem : searchItems) {
                Item i = new Item();

                // String.valueOf turns the id into the string that getId later returns.
                i.id = String.valueOf(searchItem.getId());
                i.author = searchItem.getAuthor();
                i.title = searchItem.getTitle();
                i.coverIsbn = searchItem.getCoverIsbn();
                i.coverLid = searchItem.getCoverLid();
                i.coverPpn = searchItem.getCoverPpn();

                items.add(i);

            }
        }
    }

    /***
     * Add more search results to the existing ones.
     *
     * @param searchItems  Additional data to display
     */
    public void addSearchResults(List<SearchItem> searchItems) {
        // New results go after the existing ones in arrival order, so earlier positions keep their
        // rows; a null input changes nothing.
        if (searchItems != null) {
            for ( SearchItem searchItem : searchItems) {
                Item i = new Item();

                i.id = String.valueOf(searchItem.getId());
                i.author = searchItem.getAuthor();
                i.title = searchItem.getTitle();
                i.coverIsbn = searchItem.getCoverIsbn();
                i.coverLid = searchItem.getCoverLid();
                i.coverPpn = searchItem.getCoverPpn();

                items.add(i);

            }
        }
    }

    /**
     * Reads through getItem, so a position outside the list throws as List.get does.
     */
    public String getId(int position) {
        return getItem(position).id;
    }


}
