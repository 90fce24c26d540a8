package com.galmeren.android.taxiguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galmeren.android.taxiguide.fragments.CompaniesFragment;
import com.galmeren.android.taxiguide.fragments.DiscountsFragment;
import com.galmeren.android.taxiguide.fragments.SearchFragment;
import com.galmeren.android.taxiguide.model.TaxiCompany;

import org.junit.Test;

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
}
