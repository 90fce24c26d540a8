/*
 * Shows each discount with its name, its company's name, three prices and a shared currency label,
 * and puts a delete icon on each row. Rows are inflated only when none is passed in for reuse,
 * with their text views cached in a holder stored as the row tag. The delete icon removes nothing
 * by itself: it shows a confirmation dialog through the activity's support fragment manager,
 * tagged with the discount id. The constructor needs a SherlockFragmentActivity, since that
 * fragment manager comes from it.
 */
package com.galmeren.android.taxiguide.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galmeren.android.taxiguide.R;
import com.galmeren.android.taxiguide.dialogs.DiscountDeleteConfirmDialog;
import com.galmeren.android.taxiguide.model.Discount;

import java.util.List;

public class DiscountsListAdapter extends ArrayAdapter<Discount> {
	private final SherlockFragmentActivity activity;
	private final List<Discount> discounts;
	private int currencyResource;

	public DiscountsListAdapter(Activity context,
			List<Discount> discounts) {
		super(context, R.layout.item_search_result, discounts);
		// Passing any other kind of Activity throws ClassCastException here.
		this.activity = (SherlockFragmentActivity)context;
		this.discounts = discounts;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		DiscountQuoteView discountView;
		// A null row means nothing to recycle; otherwise the holder in the tag gives the views
		// without new lookups.
		if (rowView == null) {
			LayoutInflater inflator = activity.getLayoutInflater();
			rowView = inflator.inflate(R.layout.item_discounts, null);
			// configure view holder
			discountView = new DiscountQuoteView();
			discountView.name = (TextView) rowView
					.findViewById(R.id.discount_name);
			discountView.company = (TextView) rowView
					.findViewById(R.id.discount_company);
			discountView.pricePerUnit = (TextView) rowView
					.findViewById(R.id.discount_price_per_km);
			discountView.enteringPrice = (TextView) rowView
					.findViewById(R.id.discount_entering_price);
			discountView.waitingPrice = (TextView) rowView
					.findViewById(R.id.discount_waiting_price);
			discountView.pricePerUnitCurrency = (TextView) rowView
					.findViewById(R.id.discount_price_per_km_currency);
			discountView.enteringPriceCurrency = (TextView) rowView
					.findViewById(R.id.discount_entering_price_currency);
			discountView.waitingPriceCurrency = (TextView) rowView
					.findViewById(R.id.discount_waiting_price_currency);

			rowView.setTag(discountView);
		} else {
			discountView = (DiscountQuoteView) rowView.getTag();
		}

		// fill data
		Discount discount = discounts.get(position);
		discountView.name.setText(discount.getName());
		// Each discount must have a company, since its name is read here.
		discountView.company.setText(discount.getCompany().getName());
		discountView.pricePerUnit.setText(String.valueOf(discount
				.getPricePerUnit()));
		discountView.enteringPrice.setText(String.valueOf(discount
				.getEnteringPrice()));
		discountView.waitingPrice.setText(String.valueOf(discount
				.getWaitingPrice()));
		// setText(int) looks up a string resource, so currencyResource must be a valid id by the
		// time rows are drawn.
		discountView.pricePerUnitCurrency.setText(currencyResource);
		discountView.enteringPriceCurrency.setText(currencyResource);
		discountView.waitingPriceCurrency.setText(currencyResource);

		// set on click listener
				ImageButton ib = (ImageButton) rowView.findViewById(R.id.delete_discount_icon);
				// A fresh listener on every bind keeps a recycled row tied to the discount it now
				// shows.
				ib.setOnClickListener(new OnItemClickListener(position));
		return rowView;
	}

	/**
	 * Initializes and holds views of the list item.
	 * 
	 */
	protected static class DiscountQuoteView {
		protected TextView name;
		protected TextView company;
		protected TextView enteringPrice;
		protected TextView waitingPrice;
		protected TextView pricePerUnit;
		protected TextView pricePerUnitCurrency;
		protected TextView enteringPriceCurrency;
		protected TextView waitingPriceCurrency;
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
			Discount discount = getItem(mPosition);
			// ask for confirmation, tagging the dialog with the discount id
			DiscountDeleteConfirmDialog dialog = DiscountDeleteConfirmDialog.newInstance();
			// The fragment tag is the discount id as text, e.g. id 7 gives the tag "7", so the
			// discount can be identified from the dialog's tag.
			dialog.show(activity.getSupportFragmentManager(), String.valueOf(discount.getId()));
		}
	}
}
