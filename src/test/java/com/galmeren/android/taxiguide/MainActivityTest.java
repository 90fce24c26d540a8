package com.galmeren.android.taxiguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.android.taxiguide.fragments.CompaniesFragment;
import com.galmeren.android.taxiguide.fragments.DiscountsFragment;
import com.galmeren.android.taxiguide.fragments.SearchFragment;
import com.galmeren.android.taxiguide.model.TaxiCompany;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithThreeTabsAndPrahaCompanies() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3, activity.getSupportActionBar().getTabCount());
		assertEquals("Companies", activity.getSupportActionBar().getTabAt(1).getText());
		assertNotNull((SearchFragment) page(activity, 0));
		assertNotNull((DiscountsFragment) page(activity, 2));
		ListView list = ((CompaniesFragment) page(activity, 1)).getListView();
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals("Praha", ((TaxiCompany) list.getAdapter().getItem(i)).getCity());
		}
		assertEquals("Radiotaxi Vltava", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.companies_name)).getText().toString());
	}

	private static Fragment page(MainActivity activity, int position) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}
}
