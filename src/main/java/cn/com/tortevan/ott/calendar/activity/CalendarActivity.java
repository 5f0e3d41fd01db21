package cn.com.tortevan.ott.calendar.activity;

import android.app.Activity;

/**
 * Base activity of the calendar's screens.
 */
public class CalendarActivity extends Activity {
}
