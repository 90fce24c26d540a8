package com.galmeren.android.taxiguide;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import org.cymenia.DonationsActivity;

public class InfoActivity extends SherlockActivity {

	@Override
	public void onStart(){
		super.onStart();
		// Paired with onEndSession in onStop, so a session covers the time this screen is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// get Android ID
		String  android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		FlurryAgent.setUserId(android_id);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		// set up action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the action bar.
			Intent parentActivityIntent = new Intent(this,
					MainActivity.class);
			// With CLEAR_TOP, Up returns to an existing MainActivity by finishing the activities
			// above it instead of stacking a new copy.
			parentActivityIntent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(parentActivityIntent);
			return true;
		}
		// Items not handled above are passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Handles user clicking on the email.
	 * 
	 * @param v
	 */
	public void email(View v) {
		// ACTION_SENDTO with a mailto: URI limits the choice to email apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		Uri data = Uri.parse("mailto:contact@app.example");
		intent.setData(data);
		startActivity(intent);
	}
	
	/**
	 * Handles user clicking on the donate button.
	 * 
	 * @param v
	 */
	public void donate(View v) {
		FlurryAgent.logEvent("Donations opened from Info");
		Intent donationsIntent = new Intent(this, DonationsActivity.class);
		startActivity(donationsIntent);
	}
}
