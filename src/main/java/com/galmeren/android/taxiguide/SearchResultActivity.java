package com.galmeren.android.taxiguide;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galmeren.android.taxiguide.fragments.SearchResultFragment;

/**
 * Shows the fares for the ride that MainActivity found; the intent carries the extras originText,
 * destinationText, distanceText, timeText and distance (metres).
 */
public class SearchResultActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the fragment is retained, so it is added only once
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new SearchResultFragment()).commit();
		}
	}

}
