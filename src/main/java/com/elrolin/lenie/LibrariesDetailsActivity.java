/*
 * Shows one library's details: name, address, weekly opening hours, and buttons for website,
 * email, phone, Twitter and Facebook. onCreate reads libraryId and fromGoogleMap from the intent
 * extras. getLibrary then fetches the library from LibrariesManager, and showLibrary fills the
 * views. It sorts the opening times and groups them per weekday through addFromTo and
 * setOpeningTimesInView. The options menu offers a map of this library, help, and Up, which closes
 * the activity.
 */
package com.elrolin.lenie;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrolin.lenie.managers.LibrariesManager;
import com.elrolin.lenie.service.dto.Library;
import com.elrolin.lenie.service.dto.OpeningTime;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LibrariesDetailsActivity extends SherlockFragmentActivity {

	private static final String LOG_TAG = LibrariesDetailsActivity.class.getSimpleName();
	
	private ActionBar actionBar;
	private Long libraryId = null;
	private Library library = null;
	/**
	 * Boxed so that "not given" (null, when there are no extras) differs from false; the map menu
	 * item is shown only when this is explicitly false.
	 */
	private Boolean fromGoogleMap = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.screen_libraries_details);

	    actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true); // Show the Up button in the action bar
	    // Interim title shown while loading; showLibrary replaces it with the library name.
	    actionBar.setTitle("Bibliotheek gegevens halen");

	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	        // Bundle.getLong returns 0 when the key is absent, so libraryId is non-null whenever
	        // extras exist.
	        libraryId = extras.getLong("libraryId");
	        fromGoogleMap = extras.getBoolean("fromGoogleMap");
	        LibrariesManager librariesManager = LibrariesManager.getInstance(this);
	        library = librariesManager.getLibrary(libraryId);
	    }
	    
	    // Must run after the extras are read, since it depends on libraryId.
	    getLibrary();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_libraries_details, menu);
        return true;
    }
	
	/**
	 * Prepare the Screen's standard options menu to be displayed. This is called right before the menu
	 * is shown, every time it is shown. You can use this method to efficiently enable/disable items 
	 * or otherwise dynamically modify the contents.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Show map menu item, when location is available
		MenuItem menuItem_kaart = menu.findItem(R.id.menu_kaart);
	    // Requires a known coordinate and an activity not opened from the map, so when this screen
	    // was reached from the map no map item is offered.
	    menuItem_kaart.setVisible(library != null && library.getCoordinate() != null && 
	    							fromGoogleMap != null && !fromGoogleMap);
	    
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {  	
	    	case R.id.menu_kaart:
	    		if (libraryId != null) {	    	
	    			Intent intent = new Intent(this, LibrariesMapActivity.class);
	    			// The map activity receives the same libraryId extra so it can focus on this
	    			// library.
	    			intent.putExtra("libraryId", libraryId);
	    			startActivity(intent);
	    		}
	    		break;
	    	
	    	case R.id.menu_help:
	    		Intent intent2 = new Intent(this, HelpActivity.class);
	    		startActivity(intent2);    		
	    		break;
	    		
	    	case android.R.id.home: // Here you handle your actionbar items by using their IDs
	           this.finish();
	           break;
	    	    	
	    	default:
	            return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}

	private void getLibrary() {
		// Without an id there is nothing to show, so the user is told and the activity closes
		// before any view is filled.
		if (libraryId == null) {
			Log.e(LOG_TAG, "Required LibraryId was not sent to this Activity in Bundle Extras. Closing Activity now.");
			Toast.makeText(this, getString(R.string.toast_problem_getting_library), Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		LibrariesManager librariesManager = LibrariesManager.getInstance(this);
		// Fetched again here instead of reusing the field set in onCreate; showLibrary works on
		// this local reference.
		Library library = librariesManager.getLibrary(libraryId);
		showLibrary(library);		
	}
	
	private void showLibrary(final Library library) {
		
		actionBar.setTitle(library.getName());
		
		TextView nameView = (TextView) findViewById(R.id.library_name);
		nameView.setText(library.getName());
		
		TextView addressView = (TextView) findViewById(R.id.library_address);
		// Address on the first line, then postcode and city on a second line, separated by two
		// spaces.
		addressView.setText(library.getAddress() + "\n" + library.getPostcode() + "  " + library.getCity());
		
		// The opening-times block stays in its layout default state unless at least one opening
		// time exists.
		final List<OpeningTime> openingTimes = library.getOpeningTimes();
		if (openingTimes != null && openingTimes.size() > 0) {
			LinearLayout openTimesLayout = (LinearLayout) findViewById(R.id.library_open_times);
			openTimesLayout.setVisibility(View.VISIBLE);
			
			// Sorted by opening time before grouping, so each day's periods come out in time
			// order. Times are compared as strings, so a four-character time such as "9:00"
			// becomes "09:00" and sorts before "10:00"; without the padding "9:00" would sort
			// after "10:00".
			Collections.sort(openingTimes, new Comparator<OpeningTime>() { // If single digit hour, prepend 0 for comparing
			    public int compare(OpeningTime left, OpeningTime right) {
			    	String leftTime = (left.getTimeOpen().length() == 4) ? "0" + left.getTimeOpen() : left.getTimeOpen();
			    	String rightTime = (right.getTimeOpen().length() == 4) ? "0" + right.getTimeOpen() : right.getTimeOpen();
			        return leftTime.compareTo(rightTime);
			    }
			});
			
			String monday = "", tuesday = "", wednesday = "", thursday = "", friday = "", saturday = "", sunday = "";
			for (OpeningTime openingTime : openingTimes) {
				// Each period reads like "09:00 - 12:30"; addFromTo joins several periods on one
				// day with newlines.
				String fromTo = openingTime.getTimeOpen() + " - " + openingTime.getTimeClosed();
				OpeningTime.Day day = openingTime.getDay();
				switch (day) {
					case MONDAY:
						monday = addFromTo(monday, fromTo);
						break;
					case TUESDAY:
						tuesday = addFromTo(tuesday, fromTo);
						break;
					case WEDNESDAY:
						wednesday = addFromTo(wednesday, fromTo);
						break;
					case THURSDAY:
						thursday = addFromTo(thursday, fromTo);
						break;
					case FRIDAY:
						friday = addFromTo(friday, fromTo);
						break;
					case SATURDAY:
						saturday = addFromTo(saturday, fromTo);
						break;
					case SUNDAY:
						sunday = addFromTo(sunday, fromTo);
						break;
				}
			}
			
			// Every weekday view is set, so days without any period show "Gesloten".
			setOpeningTimesInView(R.id.open_times_monday, monday);
			setOpeningTimesInView(R.id.open_times_tuesday, tuesday);
			setOpeningTimesInView(R.id.open_times_wednesday, wednesday);
			setOpeningTimesInView(R.id.open_times_thursday, thursday);
			setOpeningTimesInView(R.id.open_times_friday, friday);
			setOpeningTimesInView(R.id.open_times_saturday, saturday);
			setOpeningTimesInView(R.id.open_times_sunday, sunday);
		}
		
		// Contact: url & email & phone
		TextView listsTitleView = (TextView) findViewById(R.id.library_contact);
		// The contact header hides only when url, email and phone are all null; Twitter and
		// Facebook do not affect it.
		if (library.getUrl() == null && library.getEmail() == null && library.getPhone() == null) {
			listsTitleView.setVisibility(View.GONE);
		} else {
			listsTitleView.setVisibility(View.VISIBLE);
		}
			
		// Website
		Button websiteButton = (Button) findViewById(R.id.library_website);
		if (library.getUrl() != null) {
			websiteButton.setVisibility(View.VISIBLE);
			websiteButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View button) {
		        	Log.d(LOG_TAG, "Go to website: " + library.getUrl());
		        	String url = library.getUrl();
					if (!url.startsWith("https://") && !url.startsWith("http://")) {
						url = "http://" + url;
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);		        	
		        }
			});
		}
		
		// Email / mail
		Button emailButton = (Button) findViewById(R.id.library_email);
		if (library.getEmail() != null) {
			emailButton.setVisibility(View.VISIBLE);
			emailButton.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View button) {
			    	Log.d(LOG_TAG, "Write email to: " + library.getEmail());					
					Intent i = new Intent(Intent.ACTION_VIEW);
					// The mailto: URI opens a mail app with the address filled in.
					i.setData(Uri.parse("mailto:" + library.getEmail()));
					startActivity(i);		        	
			    }
			});
		}
		
		// Phone
		Button phoneButton = (Button) findViewById(R.id.library_phone);
		if (library.getPhone() != null) {
			phoneButton.setVisibility(View.VISIBLE);
			
			// Check if we are on a real phone
			PackageManager pm = getBaseContext().getPackageManager();
		    // Devices without telephony get a disabled button that shows the number as text
		    // instead of placing a call.
		    if (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
		    	phoneButton.setEnabled(false);
		    	phoneButton.setText("Tel: " + library.getPhone());
		    }

			phoneButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View button) {
					Log.d(LOG_TAG, "Call: " + library.getPhone());					
					// ACTION_CALL dials directly and needs the CALL_PHONE permission named here.
					Intent i = new Intent(Intent.ACTION_CALL); // In Manifest add: android.permission.CALL_PHONE
					i.setData(Uri.parse("tel:" + library.getPhone()));
					startActivity(i);
				}
			});
		}
		
		// Twitter
		Button twitterButton = (Button) findViewById(R.id.library_twitter);
		if (library.getTwitter() != null) {
			twitterButton.setVisibility(View.VISIBLE);
			twitterButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View button) {
					Log.d(LOG_TAG, "Twitter: " + library.getTwitter());
					String twitterUrl = library.getTwitter();
					// Same scheme prefixing as the website button, applied to the Twitter address.
					if (!twitterUrl.startsWith("https://") && !twitterUrl.startsWith("http://")) {
						twitterUrl = "http://" + twitterUrl;
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(twitterUrl));
					startActivity(i);
				}
			});
		}
		
		// Facebook
		Button facebookButton = (Button) findViewById(R.id.library_facebook);
		if (library.getFacebook() != null) {
			facebookButton.setVisibility(View.VISIBLE);
			facebookButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View button) {
					Log.d(LOG_TAG, "Facebook: " + library.getFacebook());
					String facebookUrl = library.getFacebook();
					if (!facebookUrl.startsWith("https://") && !facebookUrl.startsWith("http://")) {
						facebookUrl = "http://" + facebookUrl;
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(facebookUrl));
					startActivity(i);
				}
			});
		}

	}
	
	/**
	 * Appends fromTo on a new line when the day already has text; the first period for a day is
	 * returned as is.
	 */
	private String addFromTo(String day, String fromTo) {
		return day != "" ? day + "\n" + fromTo : fromTo;
	}
	
	private void setOpeningTimesInView(int id, String fromTo) {
		TextView textView = (TextView) findViewById(id);
		// An empty string means no period was added for that day.
		textView.setText(fromTo == "" ? "Gesloten" : fromTo);
	}
}
