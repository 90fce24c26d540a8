/*
 * Checks the companies and discounts pages, the discount form and delete dialog, the info screen,
 * and the database queries. The form helpers type into the dialog and press its positive button as
 * a user would. Calls to hold and release wrap the clicks whose loading or saving must happen
 * after the dialog is gone, so assertions see the state once those tasks have run. Expected texts
 * come from the bundled companies data for Praha, which the pages show when no location fix has
 * arrived.
 */
package com.galmeren.android.taxiguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.android.taxiguide.database.DatabaseHelper;
import com.galmeren.android.taxiguide.fragments.CompaniesFragment;
import com.galmeren.android.taxiguide.fragments.DiscountsFragment;
import com.galmeren.android.taxiguide.model.Discount;
import com.galmeren.android.taxiguide.model.TaxiCompany;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cymenia.DonationsActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CompaniesDiscountsInfoTest extends AppTest {

	@Test
	public void companiesShowPricesWithCurrencyAndDial() {
		MainActivity activity = start();
		selectTab(activity, 1);
		ListView list = ((CompaniesFragment) page(activity, 1)).getListView();
		// Row 1 is the second company shown in the list.
		View row = list.getChildAt(1);

		assertEquals("Žlutý vůz", text(row, R.id.companies_name));
		// Prices show as Java renders a double, so 24 reads "24.0".
		assertEquals("24.0", text(row, R.id.companies_price_per_km));
		assertEquals("35.0", text(row, R.id.entering_price));
		assertEquals("5.0", text(row, R.id.waiting_price));
		// The currency follows the city: Praha rows show CZK, whereas LocationMapTest expects EUR
		// for Bratislava.
		assertEquals("CZK", text(row, R.id.waiting_price_currency));
		// The phone icon must open the dialler with the number rather than place a call.
		row.findViewById(R.id.phone_icon).performClick();
		Intent dial = nextStarted(activity);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+420233444555", dial.getDataString());
	}

	private static AlertDialog discountForm(MainActivity activity) {
		// The button is found by its label, so a change of that string breaks these tests.
		withText(activity.findViewById(R.id.pager), "Add a discount").performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void fill(AlertDialog dialog, String name, String pricePerKm, String enteringPrice) {
		((TextView) dialog.findViewById(R.id.name)).setText(name);
		((TextView) dialog.findViewById(R.id.price_per_km_edit_text)).setText(pricePerKm);
		((TextView) dialog.findViewById(R.id.entering_price_edit_text)).setText(enteringPrice);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void addedDiscountIsListedWithTheCompanysOtherPrices() {
		MainActivity activity = start();
		selectTab(activity, 2);
		AlertDialog form = discountForm(activity);
		// the save runs after the dialog has closed
		List<Runnable> held = hold();
		// Only a price per km is given, and the listed row is expected to carry the company's own
		// entering and waiting prices, 40 and 6.
		fill(form, "Night ride", "20", "");
		release(held);

		ListView list = ((DiscountsFragment) page(activity, 2)).getListView();
		View row = list.getChildAt(0);
		assertEquals("Night ride", text(row, R.id.discount_name));
		assertEquals("Radiotaxi Vltava", text(row, R.id.discount_company));
		assertEquals("20.0", text(row, R.id.discount_price_per_km));
		assertEquals("40.0", text(row, R.id.discount_entering_price));
		assertEquals("6.0", text(row, R.id.discount_waiting_price));
		// With a discount listed, the empty-list message must be hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.text_no_discounts).getVisibility());
	}

	@Test
	public void discountWithoutPriceOrWithALoneDotIsRefused() {
		MainActivity activity = start();
		selectTab(activity, 2);
		// "" leaves both prices empty and "." gives a lone dot; "20" gives an entering price but
		// is sent while the company load is held back, and all three must be refused.
		for (String price : new String[] {"", ".", "20"}) {
			// with a price, Create is clicked before the companies have loaded
			List<Runnable> held = price.equals("20") ? hold() : new ArrayList<Runnable>();
			AlertDialog dialog = discountForm(activity);
			fill(dialog, "Night ride", "", price);
			release(held);

			assertEquals(app().getString(R.string.please_fill_in_one_price), ShadowToast.getTextOfLatestToast());
			// A refusal opens a new dialog in place of the filled one and keeps the fragment
			// tagged "discount".
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
			assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("discount"));
			// Dismissed so the next round opens its own form.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// None of the refused cases may have saved anything.
		assertTrue(DatabaseHelper.getInstance(app()).getDiscountsByCity("Praha").isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.text_no_discounts).getVisibility());
	}

	@Test
	public void deleteAsksFirstAndYesDeletes() {
		DatabaseHelper db = DatabaseHelper.getInstance(app());
		// Seeded through the helper before the activity starts, so the discounts page shows it on
		// first load.
		db.saveDiscounts(Arrays.asList(new Discount("Night ride", db.getCompaniesByCity("Praha").get(0), 20, 40, 6)));
		MainActivity activity = start();
		selectTab(activity, 2);
		ListView list = ((DiscountsFragment) page(activity, 2)).getListView();

		list.getChildAt(0).findViewById(R.id.delete_discount_icon).performClick();
		idle();
		// Answering no must keep the row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());

		list.getChildAt(0).findViewById(R.id.delete_discount_icon).performClick();
		idle();
		// The delete runs on a held task, so its effect is checked after release.
		List<Runnable> held = hold();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		release(held);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(db.getDiscountsByCity("Praha").isEmpty());
	}

	@Test
	public void infoMailsAndOpensDonationsWhichTakeNoPayment() {
		// The info menu item is reached from the map screen.
		MapActivity map = Robolectric.setupActivity(MapActivity.class);
		shadowOf(map).clickMenuItem(R.id.info);
		InfoActivity info = follow(map, InfoActivity.class);

		withText(info.findViewById(android.R.id.content), "E-mail us").performClick();
		Intent mail = nextStarted(info);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:contact@app.example", mail.getDataString());
		withText(info.findViewById(android.R.id.content), "Donate").performClick();
		DonationsActivity donations = follow(info, DonationsActivity.class);
		// The donations screen shows its not-available text, so no payment can start.
		assertNotNull(withText(donations.findViewById(android.R.id.content), DonationsActivity.NOT_AVAILABLE));

		shadowOf(info).clickMenuItem(android.R.id.home);
		Intent up = nextStarted(info);
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		// Up goes to the main activity with CLEAR_TOP, so an existing instance is brought back
		// instead of a new one being stacked.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void databaseQueriesByCityAndDeleteOfAMissingId() {
		DatabaseHelper db = DatabaseHelper.getInstance(app());
		List<TaxiCompany> companies = db.getCompaniesByCities(Arrays.asList("Brno", "Plzeň"));
		// The bundled data holds five companies in Brno and Plzeň together.
		assertEquals(5, companies.size());
		for (TaxiCompany c : companies) {
			assertTrue(c.getCity().equals("Brno") || c.getCity().equals("Plzeň"));
		}
		db.saveDiscounts(Arrays.asList(new Discount("A", companies.get(0), 1, 2, 3),
				new Discount("B", db.getCompaniesByCity("Praha").get(0), 4, 5, 6)));

		List<Discount> brno = db.getDiscountsByCity("Brno");
		assertEquals(1, brno.size());
		assertEquals("Taxi Špilberk", brno.get(0).getCompany().getName());
		// One discount lies in each city, so a query over both cities returns two.
		assertEquals(2, db.getDiscountsByCities(Arrays.asList("Brno", "Praha")).size());
		// An id 100 above the saved one matches no row.
		assertFalse(db.deleteDiscount(brno.get(0).getId() + 100));
		assertTrue(db.deleteDiscount(brno.get(0).getId()));
		// A second delete of the same id finds nothing left.
		assertFalse(db.deleteDiscount(brno.get(0).getId()));
	}
}
