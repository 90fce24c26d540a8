package org.cymenia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the donations (billing) library's screen: there is no billing here, so it takes
 * no payment and says so.
 */
public class DonationsActivity extends Activity {

	public static final String NOT_AVAILABLE = "Donations are not available in this build: no payment is taken.";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(32, 32, 32, 32);
		text.setText(NOT_AVAILABLE);
		setContentView(text);
	}

}
