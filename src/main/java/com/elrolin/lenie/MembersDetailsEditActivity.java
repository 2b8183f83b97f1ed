/*
 * Screen that adds a new library member or edits an existing one, depending on whether the
 * launching intent names a member that MembersManager can find. onCreate fills the fields and
 * wires the listeners. The up button and back both go through handleCancel. The save menu item
 * runs handleSave, which builds a Member from the fields, passes it through validateMember and
 * then hands it to addOrUpdateMember. userEditedField is shared state: the text watcher and the
 * notification toggle set it, and handleCancel reads it to decide whether to ask before closing. A
 * successful add or update marks the overview data dirty and finishes the activity.
 */
package com.elrolin.lenie;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.lib.utils.CommonUtils;
import com.elrolin.lenie.managers.BaseManager;
import com.elrolin.lenie.managers.LibrariesManager;
import com.elrolin.lenie.managers.MembersManager;
import com.elrolin.lenie.managers.OverviewManager;
import com.elrolin.lenie.service.dto.Library;

public class MembersDetailsEditActivity extends SherlockFragmentActivity {

	public static final int TAG_LIBRARY_ID = 0;

	private static final String LOG_TAG = MembersDetailsEditActivity.class.getSimpleName();

	/**
	 * Null while adding; set in onCreate when the intent names a stored member. It then decides
	 * the title, whether the number field is locked, and whether save calls addMember or
	 * updateMember.
	 */
	private Member memberToEdit = null;
	private MembersManager memberManager;
	private LibrariesManager librariesManager;
	private OverviewManager overviewManager;
	/** Tracked on TextWatcher */
	private boolean userEditedField = false;

	private EditText fieldNickname;
	private EditText fieldNumber;
	private EditText fieldPincode;
	private ToggleButton buttonNotification;
	private Button buttonLibrary;

	/** Set userEditedField when text is edited, so we can ask user for exit-confirmation when userEditedField is set */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any change after the watcher is registered counts, even typing a character and
			// deleting it again.
			userEditedField = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_members_details);

		// setup the actionbar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// get the managers
		memberManager = MembersManager.getInstance(this);
		librariesManager = LibrariesManager.getInstance(this);
		overviewManager = OverviewManager.getInstance(this);

		// load the member to edit, if any
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Both extras are read together and getLong's primitive result is boxed; a null result
			// from getMember leaves the screen in add mode.
			String memberNumber = bundle.getString("memberNumber");
			Long memberLibraryId = bundle.getLong("memberLibraryId");
			memberToEdit = memberManager.getMember(memberNumber, memberLibraryId);
		}
		actionBar.setTitle((memberToEdit != null) ? R.string.title_edit_member : R.string.title_add_member);

		fieldNickname = (EditText) findViewById(R.id.leden_details_nickname);
		fieldNumber = (EditText) findViewById(R.id.leden_details_number);
		fieldPincode = (EditText) findViewById(R.id.leden_details_pincode);
		buttonNotification = (ToggleButton) findViewById(R.id.leden_details_notifications_three_days);
		buttonLibrary = (Button) findViewById(R.id.leden_details_library);

		// set the default gcm value
		buttonNotification.setEnabled(memberManager.gcmTokenAvailable());
		// Without a GCM token the toggle is disabled and forced off; for an existing member the
		// stored setting applied below still decides the checked state.
		if (!memberManager.gcmTokenAvailable()) buttonNotification.setChecked(false);

		if (memberToEdit != null) {
			Library library = librariesManager.getLibrary(memberToEdit.getLibraryId());
			fieldNickname.setText(memberToEdit.getNickname());
			fieldNumber.setText(memberToEdit.getNumber());
			fieldPincode.setText(memberToEdit.getPincode());
			buttonNotification.setChecked(memberToEdit.isNotificationThreeDays());
			// The tag holds the Long library id that handleSave reads back. A library id that no
			// longer resolves leaves the button unset, so the user has to choose a library again.
			if (library != null) {
				buttonLibrary.setText(library.getName());
				buttonLibrary.setTag(library.getId());
			}
			// The member number is locked while editing, since number and library id are the pair
			// getMember looks members up by; disabling it, greying it and removing focus together
			// stop any change.
			fieldNumber.setEnabled(false);
			fieldNumber.setTextColor(getResources().getColor(R.color.grey_dark));
			fieldNumber.setFocusable(false);
			fieldNumber.setFocusableInTouchMode(false);
		}

		// Register the fields to watch for changes
		fieldNickname.addTextChangedListener(textWatcher);
		fieldNumber.addTextChangedListener(textWatcher);
		fieldPincode.addTextChangedListener(textWatcher);
		// The toggle is not a text field, so a click listener marks the edit instead.
		buttonNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				userEditedField = true;
			}
		});

		// Library-Adapter
		buttonLibrary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new chooser is created for each click; its callback stores the chosen id in
				// the button tag only when the library resolves.
				LibrariesChooserDialogFragment librariesChooser = new LibrariesChooserDialogFragment();
				librariesChooser.setOnLibraryChosenListener(new LibrariesChooserDialogFragment.OnLibraryChosenListener() {

					@Override
					public void chosenLibraryId(Long chosenLibraryId) {
						Library library = librariesManager.getLibrary(chosenLibraryId);
						if (library != null) {
							Log.d(LOG_TAG, "chosenLibraryId: " + library.getName());
							buttonLibrary.setText(library.getName());
							buttonLibrary.setTag(chosenLibraryId);
						}
					}
				});
				librariesChooser.setStyle(LibrariesChooserDialogFragment.STYLE_NORMAL, R.style.CubissTheme_Dialog);
				librariesChooser.show(getSupportFragmentManager(), "librariesChooser");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_members_details_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			handleCancel();
			break;
		case R.id.menu_save:
			handleSave();
			break;
		case R.id.menu_help:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		handleCancel();
	}

	/** Confirm the cancel action (if something has been done) */
	private void handleCancel() {
		// With nothing changed the screen closes at once. Otherwise a non-cancelable dialog asks
		// first: its positive button finishes, and its negative button only dismisses the dialog,
		// keeping the entered data.
		if (!userEditedField) {
			finish();
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MembersDetailsEditActivity.this);
			alertDialogBuilder
					.setTitle(R.string.register_member_cancelled_title)
					.setMessage(R.string.register_member_cancelled_message)
					.setCancelable(false)
					.setPositiveButton(R.string.register_member_cancelled_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					})
					.setNegativeButton(R.string.register_member_cancelled_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	/** Validate the input fields, handover the new/edited member to worker */
	private void handleSave() {
		Member editedMember;
		if (memberToEdit == null) {
			editedMember = new Member();
		} else {
			// An edit starts from memberToEdit.copy() instead of changing memberToEdit, which
			// addOrUpdateMember later passes to updateMember alongside the edited member.
			editedMember = memberToEdit.copy();
		}
		editedMember.setNickname(fieldNickname.getText().toString());
		editedMember.setNumber(fieldNumber.getText().toString());
		editedMember.setPincode(fieldPincode.getText().toString());
		editedMember.setNotificationThreeDays(buttonNotification.isChecked());
		// The tag is the Long library id set in onCreate or by the chooser, or null if neither set
		// it; validateMember rejects the null case.
		Long selectedLibraryId = (Long) buttonLibrary.getTag();
		editedMember.setLibraryId(selectedLibraryId);

		if (validateMember(editedMember)) {
			addOrUpdateMember(editedMember);
		}
	}

	/** Validate the input fields */
	private boolean validateMember(Member editedMember) {
		// Checks run in a fixed order (nickname, library, number, pincode) and stop at the first
		// failure, so only one toast shows and focus moves to that field. For example, an empty
		// nickname with no library reports only the nickname.
		boolean memberIsValid = false;
		if (CommonUtils.nullOrEmpty(editedMember.getNickname())) {
			topToast(R.string.message_validate_no_nickname);
			fieldNickname.requestFocus();
		} else if (editedMember.getLibraryId() == null) {
			topToast(R.string.message_validate_no_library);
			buttonLibrary.requestFocus();
		} else if (CommonUtils.nullOrEmpty(editedMember.getNumber())) {
			topToast(R.string.message_validate_no_number);
			fieldNumber.requestFocus();
		} else if (CommonUtils.nullOrEmpty(editedMember.getPincode())) {
			topToast(R.string.message_validate_no_pincode);
			fieldPincode.requestFocus();
		} else {
			memberIsValid = true;
		}
		return memberIsValid;
	}

	/** Add or update the member through the members manager */
	private void addOrUpdateMember(final Member editedMember) {
		final ProgressDialog progressDialog;

		// Only a new member gets the local duplicate check; edits go straight to updateMember.
		if (memberToEdit == null) {
			// Check local database for user-already-registered (only when registering new member)
			Member existingMember = memberManager.getMember(editedMember.getNumber(), editedMember.getLibraryId());
			// The add is refused only when a stored member matches number, pincode and library id.
			// For example, the same number and library with a different pincode falls through to
			// addMember.
			if (existingMember != null
					&& editedMember.getNumber().equals(existingMember.getNumber())
					&& editedMember.getPincode().equals(existingMember.getPincode())
					&& editedMember.getLibraryId().equals(existingMember.getLibraryId())) {
				topToast(R.string.message_validate_member_already_exists);
			} else {
				// activate a progressdialog to prevent dropdata
				progressDialog = ProgressDialog.show(MembersDetailsEditActivity.this, null, getString(R.string.register_member_on_server));
				memberManager.addMember(editedMember, new BaseManager.Callback() {
					public @Override void done() {
						progressDialog.dismiss();
					}

					public @Override void success() {
						// mark the overviewmanager dirty
						overviewManager.markDataDirty();
						// close the activity
						finish();
					}

					// On failure the activity stays open with the entered data so the user can
					// retry; a null message is only logged.
					public @Override void failed(String errorMessage) {
						Log.w(LOG_TAG, "AddMember failed: " + errorMessage);
						if (errorMessage != null) Toast.makeText(MembersDetailsEditActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				});
			}
		} else {
			// activate a progressdialog to prevent dropdata
			progressDialog = ProgressDialog.show(MembersDetailsEditActivity.this, null, getString(R.string.register_member_on_server));
			memberManager.updateMember(editedMember, memberToEdit, new BaseManager.Callback() {
				public @Override void done() {
					progressDialog.dismiss();
				}

				public @Override void success() {
					// mark the overviewmanager dirty
					overviewManager.markDataDirty();
					// close the activity
					finish();
				}

				public @Override void failed(String errorMessage) {
					Log.w(LOG_TAG, "UpdateMember failed: " + errorMessage);
					if (errorMessage != null) Toast.makeText(MembersDetailsEditActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/** Show a toast in the center of the screen */
	private void topToast(int toastText) {
		// show a toast and modify the gravity
		Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
