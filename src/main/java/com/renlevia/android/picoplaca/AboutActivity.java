/*
 * Shows the about screen: onCreate inflates the layout, then wires a button that opens the memory
 * game through StoreLauncher and a privacy text that opens the policy URL from string resources,
 * fills in the app's version name and the current year, and records a screen view.
 */
package com.renlevia.android.picoplaca;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renlevia.android.picoplaca.util.AnalyticsHelper;
import com.renlevia.android.picoplaca.util.StoreLauncher;

import java.util.Calendar;

public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		setupClickListeners();
		showVersionAndYear();
		AnalyticsHelper.trackScreen(this, "About");
	}

	private String getAppVersion()
	{
		String version = "";
		try
		{
			// If the package lookup fails, the stack trace is printed and the empty string is
			// returned, so the version view shows nothing.
			version = (getPackageManager().getPackageInfo(getPackageName(), 0)).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return version;
	}

	private void setupClickListeners() {
		((Button) findViewById(R.id.memoryButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StoreLauncher.openMemoryGame(AboutActivity.this, "About");
			}
		});

		((TextView)findViewById(R.id.privacyTextView)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openPrivacyPolicy();
			}
		});
	}

	private void showVersionAndYear()
	{
		((TextView) findViewById(R.id.versionTextView)).setText(getAppVersion());
		// The year comes from the device clock and default time zone when the screen opens, and it
		// is not refreshed while the screen stays open.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		((TextView) findViewById(R.id.yearTextView)).setText(String.valueOf(year));
	}

	private void openPrivacyPolicy()
	{
		AnalyticsHelper.logAdEvent(this, "Open", "Privacy Policies | About");
		String privacyPolicies = getString(R.string.privacy_policies_url);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicies));
		// resolveActivity returns null when no app can handle the view intent. The tap then only
		// logs the analytics event above and does not throw ActivityNotFoundException.
		if (browserIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(browserIntent);
		}
	}
}
