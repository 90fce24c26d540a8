/*
 * Checks MainActivity through helpers of its AppTest base, reading fragments by pager index: 0 is
 * a SearchFragment, 1 a CompaniesFragment and 2 a DiscountsFragment. A plain start must show three
 * tabs and three companies, all in Praha. A recreate during loading must still leave three
 * companies and an empty discounts list.
 */
package com.galmeren.android.taxiguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galmeren.android.taxiguide.fragments.CompaniesFragment;
import com.galmeren.android.taxiguide.fragments.DiscountsFragment;
import com.galmeren.android.taxiguide.fragments.SearchFragment;
import com.galmeren.android.taxiguide.model.TaxiCompany;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

	@Test
	public void startsWithThreeTabsAndPrahaCompanies() {
		MainActivity activity = start();
		selectTab(activity, 2);

		assertEquals(3, activity.getSupportActionBar().getTabCount());
		assertEquals("Search", activity.getSupportActionBar().getTabAt(0).getText());
		assertEquals("Discounts", activity.getSupportActionBar().getTabAt(2).getText());
		assertTrue(page(activity, 0) instanceof SearchFragment);
		assertTrue(page(activity, 2) instanceof DiscountsFragment);
		CompaniesFragment companies = (CompaniesFragment) page(activity, 1);
		assertEquals(3, companies.getListAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals("Praha", ((TaxiCompany) companies.getListAdapter().getItem(i)).getCity());
		}
	}

	@Test
	public void listsLoadWhenTheScreenRotatesDuringTheLoad() {
		List<Runnable> held = hold();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		selectTab(controller.get(), 2);
		// The activity is recreated before release(held) lets go of what hold() kept back, so both
		// lists are read from the new activity that controller.get() now returns.
		controller.recreate();
		release(held);

		assertEquals(3, ((CompaniesFragment) page(controller.get(), 1)).getListAdapter().getCount());
		assertEquals(0, ((DiscountsFragment) page(controller.get(), 2)).getListAdapter().getCount());
	}
}
