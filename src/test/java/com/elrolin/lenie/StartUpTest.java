package com.elrolin.lenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elrolin.lenie.managers.LibrariesManager;
import com.elrolin.lenie.managers.OverviewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void splashLoadsLibrariesAndOverviewThenOpensMain() {
		TestSupport.storeMember("Jan", 101, "1001", "1234");
		MainActivity main = TestSupport.startApp();
		assertEquals(4, LibrariesManager.getInstance(main).getLibraries().size());
		assertNotNull(OverviewManager.getInstance(main).getOverviewDataCachedDate());
		assertEquals(main.getString(R.string.title_overview), main.getSupportActionBar().getTitle());
		assertEquals(5, main.getSupportActionBar().getTabCount());
	}
}
