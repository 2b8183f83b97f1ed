/*
 * Builds a version-10 database by hand with three M tables and one row. It then opens the database
 * through DatabaseHelper so its upgrade runs, and checks the tables, the recorded old version and
 * the members afterwards.
 */
package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrolin.lenie.db.DatabaseHelper;
import com.elrolin.lenie.db.MembersDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void upgradeReplacesOldAndLegacyTablesAndRecordsTheOldVersionOnce() {
		Context ctx = TestSupport.context();
		SQLiteDatabase old = ctx.openOrCreateDatabase("lenie.db", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE Member (number TEXT)");
		old.execSQL("CREATE TABLE MemberGroup (name TEXT)");
		old.execSQL("CREATE TABLE Members (number TEXT)");
		old.execSQL("INSERT INTO Members VALUES ('1001')");
		old.setVersion(10);
		old.close();

		// AND binds before OR, so this lists tables starting with M in any case, since LIKE
		// ignores ASCII case, plus Wanted; the ordered subquery feeds group_concat the names
		// sorted.
		Cursor tables = DatabaseHelper.getInstance(ctx).getReadableDatabase().rawQuery("SELECT group_concat(name) FROM"
				+ " (SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'M%' OR name = 'Wanted' ORDER BY name)", null);
		tables.moveToFirst();
		assertEquals("Members,Wanted", tables.getString(0));
		tables.close();
		assertEquals(Integer.valueOf(10), DatabaseHelper.getInstance(ctx).getOldVersion());
		// Zero although Members held '1001', so the upgrade recreated the table rather than
		// keeping its rows.
		assertEquals(0, new MembersDAO(ctx).getAllMembers().size());
		TestSupport.storeMember("Jan", 101, "1001", "1234");
		assertEquals(1, new MembersDAO(ctx).getAllMembers().size());

		TestSupport.reset();
		DatabaseHelper.getInstance(ctx).getReadableDatabase();
		// A database created fresh after reset() records no old version at all.
		assertNull(DatabaseHelper.getInstance(ctx).getOldVersion());
	}
}
