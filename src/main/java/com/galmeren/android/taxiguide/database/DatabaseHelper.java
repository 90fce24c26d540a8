/*
 * Creates and serves one SQLite database. On first open it runs the statements of the raw schema
 * resource and loads the raw companies resource, semicolon-separated text whose first line names
 * the columns. An upgrade drops both tables and repeats this, so saved discounts are lost. Queries
 * read companies, or discounts joined with their company, for a list of cities through one shared
 * column list, so every TaxiCompany is read from the same first seven cursor columns. getInstance
 * hands out a single helper per application context.
 */
package com.galmeren.android.taxiguide.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.galmeren.android.taxiguide.R;
import com.galmeren.android.taxiguide.model.Discount;
import com.galmeren.android.taxiguide.model.TaxiCompany;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The taxi companies of the six cities (res/raw/companies.csv, created with res/raw/schema.sql)
 * and the user's discounts, each bound to one company.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "taxiguide.db";
	/**
	 * Raising this makes onUpgrade drop and rebuild both tables.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * This column order fixes cursor indexes 0 to 6, which readCompany reads; discount columns
	 * follow from index 7.
	 */
	private static final String COMPANY_COLUMNS =
		"c._id, c.name, c.number, c.city, c.price_per_unit, c.entering_price, c.waiting_price";

	private static DatabaseHelper instance;

	private final Context context;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * One helper for the application, shared by the activities, fragments and dialogs.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		Context application = context.getApplicationContext();
		// A new helper is built when the caller's application context differs from the stored one,
		// so the returned helper always holds the current application context.
		if (instance == null || instance.context != application) {
			instance = new DatabaseHelper(application);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The schema text is split on every semicolon, so no statement may contain one inside a
		// literal; blank pieces, such as the one after the last semicolon, are skipped.
		for (String statement : readRaw(R.raw.schema).split(";")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
		String[] lines = readRaw(R.raw.companies).split("\n");
		// the first line names the columns
		String[] columns = lines[0].trim().split(";");
		for (int i = 1; i < lines.length; i++) {
			String[] fields = lines[i].trim().split(";");
			ContentValues values = new ContentValues();
			for (int j = 0; j < columns.length; j++) {
				values.put(columns[j], fields[j]);
			}
			// insertOrThrow aborts creation on a rejected row instead of skipping it.
			db.insertOrThrow("companies", null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Discounts are dropped first because they refer to companies.
		db.execSQL("DROP TABLE IF EXISTS discounts");
		db.execSQL("DROP TABLE IF EXISTS companies");
		onCreate(db);
	}

	private String readRaw(int resource) {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(resource), "UTF-8"));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					// Each line is ended with '\n', the separator onCreate splits on.
					text.append(line).append('\n');
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// An unreadable resource makes database creation fail with the resource id in the
			// message.
			throw new IllegalStateException("Cannot read raw resource " + resource, e);
		}
		return text.toString();
	}

	public List<TaxiCompany> getCompaniesByCity(String city) {
		return getCompaniesByCities(Arrays.asList(city));
	}

	public List<TaxiCompany> getCompaniesByCities(List<String> cities) {
		List<TaxiCompany> companies = new ArrayList<TaxiCompany>();
		// One placeholder per city, bound from the list, keeps city names out of the SQL text;
		// rows come in company id order.
		Cursor c = getReadableDatabase().rawQuery("SELECT " + COMPANY_COLUMNS + " FROM companies c WHERE c.city IN ("
				+ placeholders(cities.size()) + ") ORDER BY c._id", cities.toArray(new String[cities.size()]));
		try {
			while (c.moveToNext()) {
				companies.add(readCompany(c));
			}
		} finally {
			c.close();
		}
		return companies;
	}

	public List<Discount> getDiscountsByCity(String city) {
		return getDiscountsByCities(Arrays.asList(city));
	}

	/**
	 * Each discount comes with its company.
	 */
	public List<Discount> getDiscountsByCities(List<String> cities) {
		List<Discount> discounts = new ArrayList<Discount>();
		Cursor c = getReadableDatabase().rawQuery("SELECT " + COMPANY_COLUMNS + ", d._id, d.name, d.price_per_unit, "
				+ "d.entering_price, d.waiting_price FROM discounts d JOIN companies c ON d.company_id = c._id "
				+ "WHERE c.city IN (" + placeholders(cities.size()) + ") ORDER BY d._id",
				cities.toArray(new String[cities.size()]));
		try {
			while (c.moveToNext()) {
				// Indexes 7 to 11 are the discount's own columns; readCompany reads the joined
				// company from columns 0 to 6 of the same row.
				discounts.add(new Discount(c.getLong(7), c.getString(8), readCompany(c), c.getDouble(9),
						c.getDouble(10), c.getDouble(11)));
			}
		} finally {
			c.close();
		}
		return discounts;
	}

	public void saveDiscounts(List<Discount> discounts) {
		SQLiteDatabase db = getWritableDatabase();
		// Each discount becomes a new row; its id field is not written, only name, company id and
		// the three prices.
		for (Discount d : discounts) {
			ContentValues values = new ContentValues();
			values.put("name", d.getName());
			values.put("company_id", d.getCompany().getId());
			values.put("price_per_unit", d.getPricePerUnit());
			values.put("entering_price", d.getEnteringPrice());
			values.put("waiting_price", d.getWaitingPrice());
			db.insertOrThrow("discounts", null, values);
		}
	}

	/**
	 * @return whether a discount with that id was there and is gone
	 */
	public boolean deleteDiscount(long id) {
		// delete returns the count of rows removed, so an id with no row gives false.
		return getWritableDatabase().delete("discounts", "_id = ?", new String[] {String.valueOf(id)}) > 0;
	}

	private TaxiCompany readCompany(Cursor c) {
		return new TaxiCompany(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getDouble(4),
				c.getDouble(5), c.getDouble(6));
	}

	private static String placeholders(int count) {
		// e.g. a count of 3 gives "?,?,?", one per city in the IN list.
		return TextUtils.join(",", Collections.nCopies(count, "?"));
	}

}
