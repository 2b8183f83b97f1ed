/*
 * Reads and writes Member rows in the Members table through the shared DatabaseHelper. Each public
 * method opens the database, runs its work (writes inside a transaction) and closes the database
 * before returning, so no cursor outlives a call. A member is addressed by its number and
 * libraryId, bound as strings into WHERE_ID_IS. Members become ContentValues for writes, and reads
 * rebuild them from cursor columns found by position in MembersTableMetaData.allFields.
 */
package com.elrolin.lenie.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrolin.lenie.db.DatabaseMetaData.MembersTableMetaData;
import com.elrolin.lenie.db.dto.Member;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MembersDAO {

  /**
   * Matches the composite primary key. Arguments are bound in the order number, libraryId.
   */
  private static final String WHERE_ID_IS = MembersTableMetaData.NUMBER+" = ? AND "+MembersTableMetaData.LIBRARY_ID+" = ?";
  private static final String LOG_TAG = MembersDAO.class.getSimpleName();

  private DatabaseHelper databaseHelper;

  public MembersDAO(Context context) {
    databaseHelper = DatabaseHelper.getInstance(context);
  }

  public void insertMember(Member member) {
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    db.beginTransaction();

    try {
      ContentValues values = mapMemberToContentValues(member);
      // The timestamp is added only here, so DEFAULT_SORT_ORDER lists members in the order they
      // were added. Updates leave the original time unchanged.
      values.put(MembersTableMetaData.MS_ADDED, Long.valueOf(System.currentTimeMillis()));

      // A duplicate number and libraryId does not throw here; SQLiteDatabase.insert reports it by
      // returning -1.
      db.insert(MembersTableMetaData.TABLE_NAME, null, values);

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      db.close();
    }
  }

  public Member getMember(String number, Long libraryId) {
    // libraryId is turned into text for binding: number "A12" with 3L binds {"A12", "3"}. Returns
    // null when no row matches.
    return getMember(WHERE_ID_IS, new String[] { number, String.valueOf(libraryId) });
  }

  public List<Member> getAllMembers() {
    List<Member> members = new ArrayList<Member>();

    SQLiteDatabase db = databaseHelper.getReadableDatabase();
    Cursor cursor = db.query(MembersTableMetaData.TABLE_NAME
        , MembersTableMetaData.allFields
        , null
        , null
        , null
        , null
        , MembersTableMetaData.DEFAULT_SORT_ORDER
      );

    // On an empty table moveToFirst leaves the cursor past the end, so the loop is skipped and an
    // empty list comes back.
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Member member = mapCursorToMember(cursor);
      members.add(member);
      cursor.moveToNext();
    }

    cursor.close();
    db.close();

    return members;
  }

  public void updateMember(Member member) {
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    db.beginTransaction();

    try {
      // The key is taken from the member itself, so an update can change nickname, pincode and
      // notification but cannot move the row to another number or library. If no stored row
      // matches, nothing is updated.
      String[] whereArgs = { member.getNumber(), String.valueOf(member.getLibraryId()) };
      db.update(MembersTableMetaData.TABLE_NAME, mapMemberToContentValues(member), WHERE_ID_IS, whereArgs);

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      db.close();
    }
  }

  public void deleteMember(Member member) {
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    db.beginTransaction();

    try {
      String[] whereArgs = { member.getNumber(), String.valueOf(member.getLibraryId()) };
      // Because foreign keys are switched on when the database opens, the cascade in the Wanted
      // table also removes this member's wanted items.
      db.delete(MembersTableMetaData.TABLE_NAME, WHERE_ID_IS, whereArgs);

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      db.close();
    }
  }

  private Member getMember(String where, String[] whereArgs) {
    SQLiteDatabase db = databaseHelper.getReadableDatabase();
    Cursor cursor = db.query(MembersTableMetaData.TABLE_NAME
        , MembersTableMetaData.allFields
        , where
        , whereArgs
        , null
        , null
        , null
      );
    // Only the first row is mapped; the primary key lets at most one row match.
    cursor.moveToFirst();
    Member member = mapCursorToMember(cursor);
    cursor.close();
    db.close();

    return member;
  }

  private static ContentValues mapMemberToContentValues(Member member) {
    ContentValues values = new ContentValues();
    values.put(MembersTableMetaData.NICKNAME, member.getNickname());
    values.put(MembersTableMetaData.LIBRARY_ID, member.getLibraryId());
    values.put(MembersTableMetaData.NUMBER, member.getNumber());
    values.put(MembersTableMetaData.PINCODE, member.getPincode());
    // The boolean is stored as 1 or 0, and mapCursorToMember reads back true only for 1.
    values.put(MembersTableMetaData.NOTIFICATION, Integer.valueOf(member.isNotificationThreeDays() ? 1 : 0));
    return values;
  }

  private static Member mapCursorToMember(Cursor cursor) {
    Member member = null;
    // An empty cursor yields null instead of a Member. Otherwise the current row is read, with
    // positions taken from allFields, for example PINCODE at 2 and LIBRARY_ID at 3.
    if (cursor.getCount() != 0) {
      member = new Member();
      member.setNickname(cursor.getString(Arrays.asList(MembersTableMetaData.allFields).indexOf(MembersTableMetaData.NICKNAME)));
      member.setLibraryId(cursor.getLong(Arrays.asList(MembersTableMetaData.allFields).indexOf(MembersTableMetaData.LIBRARY_ID)));
      member.setNumber(cursor.getString(Arrays.asList(MembersTableMetaData.allFields).indexOf(MembersTableMetaData.NUMBER)));
      member.setPincode(cursor.getString(Arrays.asList(MembersTableMetaData.allFields).indexOf(MembersTableMetaData.PINCODE)));
      member.setNotificationThreeDays(cursor.getInt(Arrays.asList(MembersTableMetaData.allFields).indexOf(MembersTableMetaData.NOTIFICATION)) == 1);
    }
    return member;
  }
}
