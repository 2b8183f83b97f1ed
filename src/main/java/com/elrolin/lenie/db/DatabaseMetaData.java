/*
 * Names the database file, its schema version and the tables and columns that DatabaseHelper and
 * the DAOs build their SQL from, so both sides share the same strings. MembersTableMetaData and
 * WantedTableMetaData describe the tables in use. The two deprecated classes describe tables of an
 * older layout, which onUpgrade drops by name, along with content URIs and MIME types built from
 * AUTHORITY. The DAOs use each allFields array as the query projection and also find cursor
 * columns by their position in it.
 */
package com.elrolin.lenie.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class DatabaseMetaData {

  /**
   * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes existing
   * databases go through onUpgrade, which drops and recreates all tables.
   */
  public static final int DATABASE_VERSION = 11;
  /**
   * File name under the app's database directory. A different name opens a new, empty database and
   * leaves the old file untouched.
   */
  public static final String DATABASE_NAME = "lenie.db";

  @Deprecated
  public static final String AUTHORITY
          = "com.elrolin.lenie.provider.lenieprovider";

  /**
   * Columns of the Members table. A member is identified by number together with libraryId; the
   * table has no _id column.
   */
  public static final class MembersTableMetaData implements BaseColumns {

    public static final String TABLE_NAME    = "Members";

    // Table columns
    public static final String NUMBER        = "number";
    public static final String LIBRARY_ID    = "libraryId";
    public static final String PINCODE       = "pincode";
    public static final String NICKNAME      = "nickname";
    public static final String NOTIFICATION  = "notification";
    /**
     * Set only when a row is inserted, to the current time in milliseconds, and used for sorting.
     * It is not in allFields, so it is never read back into a Member.
     */
    public static final String MS_ADDED      = "msAdded";

    // Sort order
    public static final String DEFAULT_SORT_ORDER
                               = MS_ADDED + " ASC";

    /**
     * Projection for MembersDAO queries. mapCursorToMember finds each column by its index in this
     * same array, for example NICKNAME at 0 and NOTIFICATION at 4, so reordering the array keeps
     * the query and the mapping in step.
     */
    public static final String[] allFields = { NICKNAME
                                             , NUMBER
                                             , PINCODE
                                             , LIBRARY_ID
                                             , NOTIFICATION
                                             };
  }

  /**
   * Columns of the Wanted table. A row is keyed by memberNumber, memberLibraryId and itemId, so
   * one item can appear once for each member.
   */
  public static final class WantedTableMetaData implements BaseColumns {

    public static final String TABLE_NAME        = "Wanted";

    // Table columns
    public static final String MEMBER_NUMBER     = "memberNumber";
    public static final String MEMBER_LIBRARY_ID = "memberLibraryId";
    public static final String ITEM_ID           = "itemId";
    public static final String TITLE             = "title";
    public static final String AUTHOR            = "author";
    public static final String COVER_ISBN        = "coverIsbn";
    public static final String COVER_LID         = "coverLid";
    public static final String COVER_PPN         = "coverPpn";

    // Sort order
    public static final String DEFAULT_SORT_ORDER
                                 = MEMBER_NUMBER + " ASC";

    // Table fields
    public static final String[] allFields = { MEMBER_NUMBER
                                             , MEMBER_LIBRARY_ID
                                             , ITEM_ID
                                             , TITLE
                                             , AUTHOR
                                             , COVER_ISBN
                                             , COVER_LID
                                             , COVER_PPN
                                             };
  }


  /**
   * Older member layout kept so that DatabaseHelper.onUpgrade can drop its table by name.
   * CONTENT_URI joins AUTHORITY with the members path.
   */
  @Deprecated public static final class MemberTableMetaData implements BaseColumns {

    // URIs
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseMetaData.AUTHORITY + "/members");

    // Database table columns
    public static final String TABLE_NAME   = "Member";
    public static final String MEMBER_NUMBER = "memberNumber";
    public static final String NICKNAME     = "nickname";
    public static final String PINCODE      = "pinCode";
    public static final String AVATAR       = "avatar";
    public static final String ALERTS_ON    = "alertsOn";

    // Sort order
    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    // Helper fields
    public static final String CONTENT_TYPE
                   = "vnd.android.cursor.dir/com.elrolin.lenie.member";
    public static final String CONTENT_ITEM_TYPE
                   = "vnd.android.cursor.item/com.elrolin.lenie.member";

    public static final String[] allFields = { _ID
                                             , NICKNAME
                                             , MEMBER_NUMBER
                                             , PINCODE
                                             , AVATAR
                                             , ALERTS_ON
                                             };
  }

  /**
   * Older library-group layout, kept for the same reason: onUpgrade drops its TABLE_NAME.
   */
  @Deprecated public static final class MemberGroupTableMetaData implements BaseColumns {

    // URIs
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseMetaData.AUTHORITY + "/membergroups");

    // Database table columns
    public static final String TABLE_NAME     = "MemberGroup";
    public static final String LIBRARY_NAME   = "libraryName";
    public static final String LIBRARY_PLACE  = "libraryPlace";
    public static final String LIBRARY_ID     = "libraryId";

    // Sort order
    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    // Helper fields
    public static final String CONTENT_TYPE
                 = "vnd.android.cursor.dir/com.elrolin.lenie.membergroup";
    public static final String CONTENT_ITEM_TYPE
                 = "vnd.android.cursor.item/com.elrolin.lenie.membergroup";

    public static final String[] allFields = { LIBRARY_NAME
                                             , LIBRARY_PLACE
                                             , LIBRARY_ID
                                             };
  }
}
