/*
 * Lists search results as a company name and a computed price with a currency label, plus a phone
 * icon on each row. getView reuses a passed-in row with the text views cached in its tag holder,
 * or inflates and caches a new one, then rebinds from the backing list. Tapping the phone icon
 * logs a Flurry event with the company name and price, then opens the dialer with the result's
 * phone number.
 */
package com.galmeren.android.taxiguide.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmeren.android.taxiguide.R;
import com.galmeren.android.taxiguide.model.SearchResult;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultListAdapter extends ArrayAdapter<SearchResult> {
	private final Activity activity;
	private final List<SearchResult> records;
	/**
	 * String resource id for the currency label; setCurrencyResource must set it before rows are
	 * drawn.
	 */
	private int currencyResource;

	public ResultListAdapter(Activity context, List<SearchResult> records) {
		super(context, R.layout.item_search_result, records);
		this.activity = context;
		this.records = records;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ResultQuoteView resultView;
		// Inflation and view lookups run only for new rows; recycled rows bring their holder in
		// the tag.
		if (rowView == null) {
			LayoutInflater inflator = activity.getLayoutInflater();
			rowView = inflator.inflate(R.layout.item_search_result, null);
			// configure view holder
			resultView = new ResultQuoteView();
			resultView.price = (TextView) rowView
					.findViewById(R.id.search_price);
			resultView.currency = (TextView) rowView
					.findViewById(R.id.search_price_currency);
			resultView.company = (TextView) rowView
					.findViewById(R.id.search_company);
			rowView.setTag(resultView);
		} else {
			resultView = (ResultQuoteView) rowView.getTag();
		}

		// fill data
		SearchResult result = records.get(position);
		resultView.company.setText(result.getName());
		resultView.currency.setText(currencyResource);
		resultView.price.setText(String.valueOf(result.getPrice()));

		// set on click listener
		ImageButton ib = (ImageButton) rowView.findViewById(R.id.phone_icon);
		// A new listener on every bind ties a recycled row's icon to its current position.
		ib.setOnClickListener(new OnItemClickListener(position));

		return rowView;
	}

	/**
	 * Initializes and holds views of the list item.
	 * 
	 */
	protected static class ResultQuoteView {
		protected TextView company;
		protected TextView price;
		protected TextView currency;
	}

	/**
	 * Sets the currency resource id.
	 * 
	 * @param currencyResource
	 *            Currency resource id.
	 */
	public void setCurrencyResource(int currencyResource) {
		this.currencyResource = currencyResource;
	}

	private class OnItemClickListener implements OnClickListener {
		private int mPosition;

		OnItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			SearchResult r = getItem(mPosition);
			// track event
			Map<String, String> map = new HashMap<String,String>();
			map.put("company name", r.getName());
			// The price is logged as its String.valueOf text, the same text shown in the row.
			map.put("calculated price", String.valueOf(r.getPrice()));
			FlurryAgent.logEvent("Call from result", map);
			// perform call
			try {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL fills in the number without placing the call; if no app can handle
				// it, the exception is logged and the tap does nothing.
				callIntent.setData(Uri.parse("tel:" + r.getPhone()));
				activity.startActivity(callIntent);
			} catch (ActivityNotFoundException activityException) {
				Log.e("SearchResultActivity",
						"Call failed", activityException);
			}
		}
	}
}
