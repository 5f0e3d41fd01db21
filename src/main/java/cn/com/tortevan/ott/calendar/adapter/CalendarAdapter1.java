/*
 * Binds each grid cell from a caller-owned array of "day.text.tag" strings, splitting an entry
 * into the day label, the text label and a tag that picks their colors. The cell at todayFlag is
 * drawn activated only while the today switch, set by the constructor and by setTodayFlag, is on.
 */
package cn.com.tortevan.ott.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.tortevan.ott.calendar.R;

/**
 * The month grid's cells. Each entry of dayNumber has the form "day.text.tag", the tag being
 * last, now, now-holiday or next. The array is the caller's own: it refills it in place and calls
 * notifyDataSetChanged().
 */
public class CalendarAdapter1 extends BaseAdapter {

	private final Context context;
	private final String[] dayNumber;
	private final int todayFlag; // 今天在gridview中的位置
	private boolean today; // 当前显示的月份是否包含今天

	public CalendarAdapter1(Context context, String[] dayNumber, int todayFlag) {
		this.context = context;
		this.dayNumber = dayNumber;
		this.todayFlag = todayFlag;
		this.today = todayFlag >= 0;
	}

	public void setTodayFlag(boolean today) {
		this.today = today;
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
		}
		// The dot is escaped because split takes a regex; an entry needs three parts, and a dot
		// inside the text would push the tag out of cell[2].
		String[] cell = dayNumber[position].split("\\.");
		TextView day = (TextView) convertView.findViewById(R.id.day);
		TextView text = (TextView) convertView.findViewById(R.id.text);
		day.setText(cell[0]);
		text.setText(cell[1]);
		// Both now and now-holiday start with "now", so only last and next cells get the
		// other_month color.
		int color = cell[2].startsWith("now") ? R.color.text : R.color.other_month;
		day.setTextColor(context.getResources().getColor(color));
		// Only the lower text turns holiday-colored; the day number keeps the text color.
		if (cell[2].equals("now-holiday")) {
			color = R.color.holiday;
		}
		text.setTextColor(context.getResources().getColor(color));
		// Set both ways on every bind, since a recycled view may still be activated from another
		// position.
		convertView.setActivated(today && position == todayFlag);
		return convertView;
	}
}
