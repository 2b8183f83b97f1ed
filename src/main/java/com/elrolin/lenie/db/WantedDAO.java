/*
 * Stores, looks up, lists and deletes the items members want in the Wanted table, using the same
 * shared DatabaseHelper as MembersDAO. Each item is addressed by three values (item id, member
 * number and member library id), bound as strings into WHERE_ITEM_AND_MEMBER_IS. Each public
 * method opens the database, wraps changes in a transaction and closes the database before
 * returning. Rows become WantedItem objects by looking up each column's position in
 * WantedTableMetaData.allFields.
 */
package com.elrolin.lenie.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elrolin.lenie.db.DatabaseMetaData.WantedTableMetaData;
import com.elrolin.lenie.db.dto.WantedItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WantedDAO {

  /**
   * Arguments must come in the order itemId, memberNumber, memberLibraryId, which differs from the
   * order of the primary-key columns.
   */
  private static final String WHERE_ITEM_AND_MEMBER_IS = WantedTableMetaData.ITEM_ID+" = ? AND "+WantedTableMetaData.MEMBER_NUMBER+" = ? AND "+WantedTableMetaData.MEMBER_LIBRARY_ID+" = ?";
  private static final String LOG_TAG = WantedDAO.class.getSimpleName();

  private DatabaseHelper databaseHelper;

  public WantedDAO(Context context) {
    databaseHelper = DatabaseHelper.getInstance(context);
  }

  public void insertWantedItem(WantedItem wantedItem) {
    // A missing key part is only logged; the insert below still runs and is refused by the NOT
    // NULL columns. With foreign keys on, the insert also fails unless a Members row with the same
    // number and library id exists.
    if ((wantedItem.getId() == null) || (wantedItem.getMemberId() == null) || (wantedItem.getMemberLibraryId() == null))
      Log.e(LOG_TAG, "Key is not set for WantedItem! Can't store it: memberId ["+wantedItem.getMemberId()+"], memberLibraryId ["+wantedItem.getMemberLibraryId()+"], itemId ["+wantedItem.getId()+"]");

    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    db.beginTransaction();

    try {
      ContentValues values = new ContentValues();
      values.put(WantedTableMetaData.MEMBER_NUMBER, wantedItem.getMemberId());
      values.put(WantedTableMetaData.MEMBER_LIBRARY_ID, wantedItem.getMemberLibraryId());
      values.put(WantedTableMetaData.ITEM_ID, wantedItem.getId());
      values.put(WantedTableMetaData.TITLE, wantedItem.getTitle());
      values.put(WantedTableMetaData.AUTHOR, wantedItem.getAuthor());
      values.put(WantedTableMetaData.COVER_ISBN, wantedItem.getCoverIsbn());
      values.put(WantedTableMetaData.COVER_LID, wantedItem.getCoverLid());
      values.put(WantedTableMetaData.COVER_PPN, wantedItem.getCoverPpn());
      db.insert(WantedTableMetaData.TABLE_NAME, null, values);

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      db.close();
    }
  }

  public WantedItem getWantedItem(String itemId, String memberNumber, Long memberLibraryId) {
    // Concatenating with an empty string turns each value into text: ("9", "A12", 3L) binds {"9",
    // "A12", "3"}, in the same order as the WHERE clause.
    return getWantedItem(WHERE_ITEM_AND_MEMBER_IS, new String[] { ""+itemId, memberNumber, ""+memberLibraryId });
  }

  public List<WantedItem> getAllWantedItems() {
    List<WantedItem> wantedItems = new ArrayList<WantedItem>();

    SQLiteDatabase db = databaseHelper.getReadableDatabase();
    Cursor cursor = db.query(WantedTableMetaData.TABLE_NAME
        , WantedTableMetaData.allFields
        , null
        , null
        , null
        , null
        , WantedTableMetaData.DEFAULT_SORT_ORDER
      );

    // An empty table puts the cursor past the end at once, giving an empty list. Rows come back
    // grouped by member number.
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      WantedItem wanted = mapCursorToWantedItem(cursor);
      wantedItems.add(wanted);

      cursor.moveToNext();
    }

    cursor.close();
    db.close();

    return wantedItems;
  }

  public void deleteWantedItem(String itemId, String memberNumber, Long memberLibraryId) {
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    db.beginTransaction();

    try {
      // String.valueOf produces the same text as the lookup method, so a delete hits exactly the
      // row getWantedItem would return. If no row matches, nothing is deleted.
      String[] whereArgs = { String.valueOf(itemId), String.valueOf(memberNumber), String.valueOf(memberLibraryId) };
      db.delete(WantedTableMetaData.TABLE_NAME, WHERE_ITEM_AND_MEMBER_IS, whereArgs);

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      db.close();
    }
  }

  private WantedItem getWantedItem(String where, String[] whereArgs) {
    SQLiteDatabase db = databaseHelper.getReadableDatabase();
    Cursor cursor = db.query(WantedTableMetaData.TABLE_NAME
        , WantedTableMetaData.allFields
        , where
        , whereArgs
        , null
        , null
        , null
      );
    // Only the first row is mapped; the three-column key allows at most one match, and no match
    // gives null.
    cursor.moveToFirst();
    WantedItem wanted = mapCursorToWantedItem(cursor);
    cursor.close();
    db.close();

    return wanted;
  }

  private static WantedItem mapCursorToWantedItem(Cursor cursor) {
    WantedItem wanted = null;
    // Column positions come from allFields, for example ITEM_ID at 2 and COVER_PPN at 7; the
    // member library id is read as a long.
    if (cursor.getCount() != 0) {
      wanted = new WantedItem();
      wanted.setMemberId(cursor.getString(Arrays.asList(WantedTableMetaData.allFields).indexOf(WantedTableMetaData.MEMBER_NUMBER)));
      wanted.setMemberLibraryId(cursor.getLong(Arrays.asList(WantedTableMetaData.allFields).indexOf(WantedTableMetaData.MEMBER_LIBRARY_ID)));
      wanted.setId(cursor.getString(Arrays.asList(WantedTableMetaData.allFields).indexOf(WantedTableMetaData.ITEM_ID)));
      wanted.setTitle(cursor.getString(Arrays.asList(WantedTableMetaData.allFields).indexOf(WantedTableMetaData.TITLE)));
      wanted.setAuthor(cursor.getString(Arrays.asList(WantedTableMetaData.allFields).indexOf(WantedTableMetaData.AUTHOR)));
      wanted.setCoverIsbn(cursor.getString(Arrays.asList(WantedTableMetaData.allFields).indexOf(WantedTableMetaData.COVER_ISBN)));
      wanted.setCoverLid(cursor.getString(Arrays.asList(WantedTableMetaData.allFields).indexOf(WantedTableMetaData.COVER_LID)));
      wanted.setCoverPpn(cursor.getString(Arrays.asList(WantedTableMetaData.allFields).indexOf(WantedTableMetaData.COVER_PPN)));
    }
    return wanted;
  }
}
