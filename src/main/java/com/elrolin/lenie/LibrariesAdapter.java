/*
 * Turns a list of libraries into a sectioned list for a fast-scroll ListView. setLibraryResults
 * rebuilds two parallel structures. The first is the flat items list that getCount, getView and
 * getLibraryId index by position. The second is the sections list that the SectionIndexer methods
 * use to jump between headers. Members' libraries come first under one section, followed by
 * libraries grouped by the first letter of their city, with a header row opening each group. Both
 * lists are replaced on each call, and notifyDataSetChanged makes the view re-read them.
 */
package com.elrolin.lenie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.managers.LibrariesManager;
import com.elrolin.lenie.managers.MembersManager;
import com.elrolin.lenie.service.dto.Library;

import java.util.ArrayList;
import java.util.List;

public class LibrariesAdapter extends BaseAdapter implements SectionIndexer {
	
	private static final String LOG_TAG = LibrariesAdapter.class.getSimpleName();
	
	private final LayoutInflater layoutInflater;
	private final MembersManager membersManager;
	private final LibrariesManager librariesManager;
	
	/**
	 * Flat list of rows in display order; a header item precedes each group, and each item records
	 * the index of the section it belongs to.
	 */
	private List<Item> items = new ArrayList<Item>();
	/**
	 * One entry per header row; startPosition is that header's index in items, so sections stay in
	 * ascending position order.
	 */
	private List<Section> sections = new ArrayList<Section>();
	
	public LibrariesAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		membersManager = MembersManager.getInstance(context);
		librariesManager = LibrariesManager.getInstance(context);
	}

	@Override
	public int getViewTypeCount() {
		// Three row kinds exist (header, library, member library), matching the constants in Item;
		// the count must cover every value getItemViewType can return.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).type;
	}
	
	private class Item {
		public static final int HEADER_ITEM = 0;
		public static final int LIBRARY_ITEM = 1;
		public static final int MEMBER_LIBRARY_ITEM = 2;
		
		public int type;
		/**
		 * Index into sections of the group this row sits in; getSectionForPosition returns it
		 * directly.
		 */
		public int sectionNumber;
	}
	
	private class Section {
		public String header;
		public int startPosition;
		
		public String toString() {
			return header;
		}
	}
	
	private class HeaderItem extends Item {		

		public HeaderItem() {
			super();
			this.type = Item.HEADER_ITEM;
		}
		
		public String text;
		public String letter;
	}
	
	private class LibraryItem extends Item {
		
		public LibraryItem() {
			super();
			this.type = Item.LIBRARY_ITEM;
		}
		
		public Long id;
		public String name;
		public String city;
	}
	
	private class MemberLibraryItem extends Item {
		
		public MemberLibraryItem() {
			super();
			this.type = Item.MEMBER_LIBRARY_ITEM;
		}
		
		public Long id;
		public String name;
		public String member;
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
		// The row position doubles as its id; the actual library id comes from getLibraryId.
		return position;
	}

	@Override
	@SuppressLint("CutPasteId")
	public View getView(int position, View convertView, ViewGroup parent) {		
		
		// First time for a view: inflate it
		// Or: check if this view was used before for another item type, 
		//     if so: inflate a new view to replace old one
		if (convertView == null || !convertView.getTag().equals(getItemViewType(position))) { 
			
			// Each inflated view is tagged with a type so the check above can tell a recycled view
			// of another kind and replace it instead of rebinding it.
			switch (getItemViewType(position)) {
				case Item.HEADER_ITEM:
					convertView = layoutInflater.inflate(R.layout.list_item_libraries_header, null);
					convertView.setTag(Item.HEADER_ITEM);
					break;
					
				case Item.LIBRARY_ITEM:
					convertView = layoutInflater.inflate(R.layout.list_item_libraries_item, null);
					convertView.setTag(Item.LIBRARY_ITEM);
					break;
					
				case Item.MEMBER_LIBRARY_ITEM:
					convertView = layoutInflater.inflate(R.layout.list_item_libraries_item, null);
					convertView.setTag(Item.LIBRARY_ITEM);
					break;
			}
		}
		
		// Binding runs for new and recycled views alike; the cast to the subclass relies on the
		// type field that each subclass constructor sets.
		switch (getItemViewType(position)) {
			
			case Item.HEADER_ITEM:		        	
	        	HeaderItem headerItem = (HeaderItem) getItem(position);
	        	
	        	TextView textView = (TextView) convertView.findViewById(R.id.text);		        	
	        	textView.setText(headerItem.text);
	        	
	        	TextView letterView = (TextView) convertView.findViewById(R.id.letter);
	        	letterView.setText(headerItem.letter);
	        	break;
	        	
			case Item.LIBRARY_ITEM:
				LibraryItem libraryItem = (LibraryItem) getItem(position);
				
				TextView libraryName = (TextView) convertView.findViewById(R.id.line);
				libraryName.setText(libraryItem.name);
				
				TextView libraryCity = (TextView) convertView.findViewById(R.id.subline);
				libraryCity.setText(libraryItem.city);
				break;
				
			case Item.MEMBER_LIBRARY_ITEM:
				MemberLibraryItem memberLibraryItem = (MemberLibraryItem) getItem(position);
				
				TextView memberLibraryName = (TextView) convertView.findViewById(R.id.line);
				memberLibraryName.setText(memberLibraryItem.name);
				// Member rows show name and owner in italics to set them apart from ordinary
				// library rows.
				memberLibraryName.setTypeface(null, Typeface.ITALIC);
				
				TextView memberLibraryMember = (TextView) convertView.findViewById(R.id.subline);
				memberLibraryMember.setText(memberLibraryItem.member);
				memberLibraryMember.setTypeface(null, Typeface.ITALIC);
				break;
		}

		return convertView;
	}

	@Override
	public int getPositionForSection(int sectionNumber) {
		// Indexes past the last section are clamped to the last one, e.g. with sections starting
		// at positions 0, 3 and 6, a request for section 5 returns 6.
		if (sectionNumber >= sections.size()) {
			Log.w(LOG_TAG, "Asked for sectionNumber: " + sectionNumber + 
					  " while sections.size(): " + sections.size());
			sectionNumber = sections.size() - 1;
			Log.w(LOG_TAG, "Using sectionNumber: " + sectionNumber + 
						", startPosition: " + sections.get(sectionNumber).startPosition);
		}
		return sections.get(sectionNumber).startPosition;
	}

	@Override
	public int getSectionForPosition(int itemPosition) {
		return items.get(itemPosition).sectionNumber;
	}

	@Override
	public Object[] getSections() {
		// Section.toString returns the header, so the fast-scroll overlay shows the city letter,
		// or an empty label for the members' section.
		return sections.toArray();
	}
	
	/**
	 * Rebuilds items and sections from scratch. Example with two members and cities Amsterdam,
	 * Arnhem and Breda: the members' header is at 0 and member rows at 1 and 2. Header "A" is at
	 * 3, Amsterdam at 4 and Arnhem at 5, then header "B" at 6 and Breda at 7. Sections start at 0,
	 * 3 and 6. A null list leaves both lists empty but still notifies the view.
	 */
	public void setLibraryResults(List<Library> libraries) {
		items = new ArrayList<Item>();
		sections = new ArrayList<Section>();
		
		if (libraries != null) {
			// Add libraries that are linked to members first
			List<Member> members = membersManager.getAllMembers();			
			if (members.size() > 0) {
				Section ms = new Section();
				ms.header = "";
				ms.startPosition = items.size();
				sections.add(ms);
				
				HeaderItem mh = new HeaderItem();
				mh.text = "Bibliotheken van";
				mh.letter = "leden";
				mh.sectionNumber = sections.size() - 1;
				items.add(mh);
				
				for (Member member : members) {
					// The member's library is looked up for its name; when the lookup gives null
					// the row shows "..." while still carrying the member's library id.
					Library memberLibrary = librariesManager.getLibrary(member.getLibraryId());
					
					MemberLibraryItem mi = new MemberLibraryItem();
					mi.id = member.getLibraryId();
	        		mi.name = (memberLibrary != null) ? memberLibrary.getName() : "...";
	        		mi.member = "Bibliotheek van lid: " + member.getNickname();
	        		mi.sectionNumber = sections.size() - 1;
	        		items.add(mi);
				}
			}
			
			// Starts empty so the first library always opens a new section.
			String cityLettersForSection = "";
			for (Library library : libraries) {				
	        	String letters = library.getCity().substring(0, 1);
	        	// Only consecutive libraries whose city starts with the same letter, compared
	        	// case-insensitively, share a section. The header keeps the letter as written in
	        	// the first of them, so the grouping per letter depends on the incoming order.
	        	if (!cityLettersForSection.equalsIgnoreCase(letters)) {
	        		// Add a new header
	        		cityLettersForSection = letters;
	        		
	        		Section s = new Section();
	        		s.header = cityLettersForSection;
	        		s.startPosition = items.size();
					sections.add(s);
					
	        		HeaderItem h = new HeaderItem();
	        		h.text = "Plaatsen met letter";
	        		h.letter = cityLettersForSection;
	        		h.sectionNumber = sections.size() - 1;
	        		items.add(h);	        		
	        	}
	        	
	        	LibraryItem i = new LibraryItem();
	        	i.id = library.getId();
	        	i.name = library.getName();
	        	i.city = library.getCity();
	        	i.sectionNumber = sections.size() - 1;
				items.add(i);
	        }
			
			notifyDataSetChanged();
		} else {
			
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Header rows give -1, which callers use to tell them apart from library rows; library and
	 * member rows give their stored id.
	 */
	public Long getLibraryId(int position) {
		Item item = items.get(position);
		Long id;
		switch (item.type) {
			case Item.LIBRARY_ITEM:
				id = ((LibraryItem) item).id;
				break;
			case Item.MEMBER_LIBRARY_ITEM:
				id = ((MemberLibraryItem) item).id;
				break;
			default:
				id = -1L;
				break;
		}
		return id;
	}

}
