package cn.com.tortevan.ott.calendar.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.tortevan.ott.calendar.R;

/**
 * About screen, opened by MENU on the calendar: the app's name and version. BACK returns.
 */
public class AboutActivity extends CalendarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Stays empty when the package is not found, so the screen then shows only the app's name
		// and a trailing space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about)).setText(getString(R.string.app_name) + " " + version);
	}
}
