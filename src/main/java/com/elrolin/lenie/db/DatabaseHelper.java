/*
 * Creates, opens and upgrades the SQLite database of library members and the items they want,
 * through one shared SQLiteOpenHelper. The DAOs get it from getInstance. SQLiteOpenHelper then
 * calls onCreate for a new file, onUpgrade when the stored version is lower than DATABASE_VERSION,
 * and onOpen for each connection it opens. Wanted rows point to a Members row, and onOpen turns on
 * foreign-key enforcement so that removing a member removes its wanted items. An upgrade discards
 * all data and records the previous version for callers.
 */
package com.elrolin.lenie.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elrolin.lenie.db.DatabaseMetaData.MemberGroupTableMetaData;
import com.elrolin.lenie.db.DatabaseMetaData.MemberTableMetaData;
import com.elrolin.lenie.db.DatabaseMetaData.MembersTableMetaData;
import com.elrolin.lenie.db.DatabaseMetaData.WantedTableMetaData;

public class DatabaseHelper extends SQLiteOpenHelper {

  public final static String LOG_TAG = DatabaseHelper.class.getSimpleName();

  /**
   * The single shared helper. getInstance creates it on the first call and returns the same object
   * afterwards, so every DAO uses the same database file and the same oldVersion field.
   */
  private static DatabaseHelper instance;

  public static DatabaseHelper getInstance(Context context) {
    if (instance == null) {
      instance = new DatabaseHelper(context);
    }
    return instance;
  }

  private DatabaseHelper(Context context) {
    super(context, DatabaseMetaData.DATABASE_NAME, null, DatabaseMetaData.DATABASE_VERSION);
    Log.i(LOG_TAG, "DatabaseHelper constructor called");
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.i(LOG_TAG, "Creating new DB");

    db.beginTransaction();
    // Both tables are created in one transaction, so a failure partway through leaves neither
    // table behind.
    try {
      db.execSQL("CREATE TABLE " + MembersTableMetaData.TABLE_NAME + " ("
          + MembersTableMetaData.NUMBER + " TEXT NOT NULL,"
          + MembersTableMetaData.LIBRARY_ID + " INTEGER NOT NULL,"
          + MembersTableMetaData.PINCODE + " TEXT NOT NULL,"
          + MembersTableMetaData.NICKNAME + " TEXT NOT NULL,"
          + MembersTableMetaData.NOTIFICATION + " INTEGER,"
          + MembersTableMetaData.MS_ADDED + " INTEGER, "
          + " PRIMARY KEY (" + MembersTableMetaData.NUMBER + ", " + MembersTableMetaData.LIBRARY_ID + ")"
          + ");");

      // Each wanted item belongs to the member whose (number, libraryId) primary key it repeats.
      // ON DELETE CASCADE removes a member's items together with the member, but only while
      // foreign keys are on.
      db.execSQL("CREATE TABLE " + WantedTableMetaData.TABLE_NAME + " ("
          + WantedTableMetaData.MEMBER_NUMBER + " TEXT NOT NULL,"
          + WantedTableMetaData.MEMBER_LIBRARY_ID + " INTEGER NOT NULL,"
          + WantedTableMetaData.ITEM_ID + " TEXT NOT NULL,"
          + WantedTableMetaData.TITLE + " TEXT,"
          + WantedTableMetaData.AUTHOR + " TEXT,"
          + WantedTableMetaData.COVER_ISBN + " TEXT,"
          + WantedTableMetaData.COVER_LID + " TEXT,"
          + WantedTableMetaData.COVER_PPN + " TEXT,"
          + "PRIMARY KEY (" + WantedTableMetaData.MEMBER_NUMBER + ", " + WantedTableMetaData.MEMBER_LIBRARY_ID + ", " + WantedTableMetaData.ITEM_ID + ") "
          + "FOREIGN KEY (" + WantedTableMetaData.MEMBER_NUMBER + ", " + WantedTableMetaData.MEMBER_LIBRARY_ID
          + ") REFERENCES " + MembersTableMetaData.TABLE_NAME + "(" + MembersTableMetaData.NUMBER + ", " + MembersTableMetaData.LIBRARY_ID + ")"
          + " ON DELETE CASCADE);");

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void onOpen(SQLiteDatabase db) {
    // SQLite starts every new connection with foreign-key enforcement off, so it is switched on at
    // each open. Without it, the cascade delete and the member check on Wanted inserts do nothing.
    db.execSQL("PRAGMA foreign_keys=ON;");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i(LOG_TAG, "Replacing database from version " + oldVersion + " with database of version " + newVersion);

    // Kept so a caller can tell afterwards that an upgrade ran and from which version. It stays
    // null on this instance until an upgrade runs or setOldVersion sets it.
    this.oldVersion = oldVersion;
    db.beginTransaction();
    try {
      // The Member and MemberGroup tables of the older layout are dropped too. Every row in every
      // table is lost, and onCreate then builds the current empty tables inside this same
      // transaction.
      db.execSQL("DROP TABLE IF EXISTS "+MemberTableMetaData.TABLE_NAME);
      db.execSQL("DROP TABLE IF EXISTS "+MemberGroupTableMetaData.TABLE_NAME);
      db.execSQL("DROP TABLE IF EXISTS " + MembersTableMetaData.TABLE_NAME);
      db.execSQL("DROP TABLE IF EXISTS " + WantedTableMetaData.TABLE_NAME);
      onCreate(db);

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  private Integer oldVersion;

  public Integer getOldVersion() {
    return oldVersion;
  }

  public void setOldVersion(Integer oldVersion) {
    this.oldVersion = oldVersion;
  }
}
