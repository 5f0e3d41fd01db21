package cn.com.tortevan.ott.calendar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortevan.ott.calendar.R;
import cn.com.tortevan.ott.calendar.adapter.CalendarAdapter1;
import cn.com.tortevan.ott.calendar.utils.LunarCalendar;
import cn.com.tortevan.ott.calendar.utils.SolarTerms;
import cn.com.tortevan.ott.calendar.utils.SpecialCalendar;
import cn.com.tortevan.ott.calendar.utils.almanac;

import com.db.android.api.listener.AdListener;
import com.db.android.api.type.SplashAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CalendarActivity {
	
	private static final String TAG = "TUICalender-Main";
	private TextView left_date, right_month,right_year;
	private TextView menuButton;
	private TextView left_lunarDate;
	private TextView left_week;
	private TextView wuxing,chongsha,pengzu,jishen,xiongshen,yi,ji;
	private GridView gridview;
	private String WeekOfYear;
	/**
	 * Holds the 42 cells (6 rows of 7) of the grid, each as "day.label.tag", where tag is last,
	 * now, now-holiday or next; callers parse the part before the first dot as the day number.
	 */
	private String[] dayNumber = new String[42]; // 一个gridview中的日期存入此数组中
	private String week;
	private boolean isLeapyear = false; // 是否为闰年
	private int daysSumOfOneMonth = 0; // 某月的天数
	/**
	 * Index of the first cell of the shown month, which is also the count of leading cells taken
	 * from the previous month; callers turn it into a weekday with % 7 + 1, so column 0 is treated
	 * as Sunday.
	 */
	private int Week_forTheFirstDayofMonth = 0; // 某月第一天为星期几
	private int lastDaysOfMonth = 0; // 上一个月的总天数
	/**
	 * Set by getweek only when the shown month holds today; it is not reset otherwise, so it keeps
	 * its last value.
	 */
	private int todayFlag = -1;//今天在gridview中的位置
	/**
	 * Rewritten for each in-month cell by getweek, so it ends true only when the grid shows
	 * today's month.
	 */
	private boolean today=false;//当前显示的月份是否包含今天
	/**
	 * The grid position saved on each key down, before the grid moves; onKeyUp reads it to decide
	 * whether to reposition the selection.
	 */
	private int focusPosition = -1;
	private int focusPositionUp = -1;
	/**
	 * Set after a key press rebuilds the grid, so the selection event that follows is not treated
	 * as a user move to another day. Set only when the selection moves, as no event follows otherwise.
	 */
	private boolean changeflag = false;//翻年/翻月后跳过一次选中回调
	
	private boolean backFlag=false;//退出时是否返回键第二次按下
	//当前年，月，日
	private int year_today =0 ;
	private int month_today =0 ;
	private int day_today =0 ;
	
	/**
	 * The focused date shown in the left pane and asked of the almanac; it can sit in a
	 * neighbouring month while the cursor is on a leading or trailing cell.
	 */
	private int year_c =0 ;
	private int month_c =0 ;
	private int day_c =0 ;
	
	/**
	 * The month the grid shows; the focused month is compared against it to tell whether a step
	 * into a neighbouring month has already been counted.
	 */
	private int year_l = 0;
	private int month_l = 0;
	private int day_l = 0;
	
	private String currentDate = "";
	/**
	 * Raw JSON text last returned by the almanac request, parsed by gethuangliData.
	 */
	private String strHuangli=null;
	Calendar calendar;
	
	CalendarAdapter1 calendarAdapter;
	
	private SpecialCalendar sc = null;
	private LunarCalendar lc = null;
	private almanac ac = null;
	
	//当贝广告插件
	private SplashAd mDbSplashAd;
	
	/**
	 * Runs on the UI thread. Message 1 is posted by searchalmanac once the almanac text has been
	 * fetched off the UI thread; its obj holds the requested date and the answer, which is shown
	 * only while that date is still the focused one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String[] answer = (String[]) msg.obj;
				if (answer[0].equals(focusedDate())) {
					strHuangli = answer[1];
					gethuangliData();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views are bound and sc, lc and ac created before initdata, because initdata builds
		// the grid through them and setDate writes into these views.
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, " onCreate>>= " + getTimeStamp());
		setContentView(R.layout.activity_main);
		// 获取日历控件对象
		menuButton = (TextView) findViewById(R.id.menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skipNewDate();
			}
		});

		// 获取界面左控件对象
		left_date = (TextView) findViewById(R.id.left_date);
		left_lunarDate = (TextView) findViewById(R.id.left_lunardate);
		left_week = (TextView) findViewById(R.id.left_week);
		wuxing = (TextView) findViewById(R.id.left_wuxing);
		chongsha = (TextView) findViewById(R.id.left_chongsha);
		pengzu = (TextView) findViewById(R.id.left_pengzu);
		jishen = (TextView) findViewById(R.id.left_jishen);
		xiongshen = (TextView) findViewById(R.id.left_xiongshen);
		yi = (TextView) findViewById(R.id.left_yi);
		ji = (TextView) findViewById(R.id.left_ji);
		 
		// 获取界面右控件对象
		right_year=(TextView) findViewById(R.id.right_year);
		right_month= (TextView) findViewById(R.id.right_month);
		gridview = (GridView) findViewById(R.id.gridview);
		sc = new SpecialCalendar();
		lc = new LunarCalendar();
		ac = new almanac();
		Log.d(TAG, " onCreate11= " + getTimeStamp());
		initdata();
		Log.d(TAG,  " onCreate22= " + getTimeStamp());
		dangbeiAdShow();
		Log.d(TAG,  " onCreate<<= " + getTimeStamp());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the splash ad created in onCreate.
		dangbeiAdClear();
	}


	private void initdata() {
		// Snapshot of the current date; the month is made 1-based to match the 1..12 months used
		// everywhere else.
		calendar = Calendar.getInstance();
		//年，月，日
		
		
		year_today = calendar.get(Calendar.YEAR);
		month_today =  calendar.get(Calendar.MONTH)+1; 
		day_today =  calendar.get(Calendar.DAY_OF_MONTH);
		
		//日期对应周几
		getweekday(calendar.get(Calendar.DAY_OF_WEEK));
		//全局年、月、日初始化
		year_c = year_today;
		month_c = month_today;
		day_c = day_today;
		
		year_l = year_today;
		month_l = month_today;
		day_l = day_today;
		
		// Fills dayNumber for today's month and sets today and todayFlag.
		getCalendar(year_today, month_today);
		
		// Finds today's cell, restricted to the in-month range because a leading or trailing cell
		// can carry the same day number; e.g. with the 1st at index 3 in a 31-day month, only
		// cells 3..33 qualify.
		for (int i = 0; i < dayNumber.length; i++) {
			int tempday = Integer.parseInt(dayNumber[i].split("\\.")[0]);
			if (tempday == day_c && (i >= Week_forTheFirstDayofMonth)
					&& (i < daysSumOfOneMonth + Week_forTheFirstDayofMonth)) {
				focusPosition = i;
				focusPositionUp = i;
				Log.d(TAG, " init focusPosition==" + focusPosition);
				break;
			}
		}
		
		setDate();
		
		// Built once; later handlers refill dayNumber in place and call notifyDataSetChanged
		// rather than creating a new adapter.
		calendarAdapter = new CalendarAdapter1(this, dayNumber, todayFlag);
		gridview.setAdapter(calendarAdapter); 

		gridview.setSelection(focusPosition);
		gridview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> viewGroup, View view,
					int position, long id) {
				Log.d(TAG, "===onItemSelected===");
				// Consumes the one selection event raised by a key handler's grid rebuild, so the
				// focused date it just set is kept.
				if (changeflag) {
					Log.d(TAG, "===changeflag===");
					changeflag = false;
				} else {
					// A leading cell belongs to the previous month, a trailing cell to the next,
					// and any other to the grid month.
					focusPositionUp = position;
					if (focusPositionUp < Week_forTheFirstDayofMonth) {
						Log.d(TAG, "===上一月===");
						// Steps back only while the focused month still equals the grid month, so
						// moving among several leading cells stays one month back; e.g. grid month
						// 3: the first leading cell gives 2, the next one keeps 2.
						if(month_l ==month_c){
							month_c = month_c - 1;
						}
						// A leading cell of a January grid wraps to December of the previous year.
						if (month_c == 0) {
							month_c = 12;
							year_c = year_c - 1;
						}
						day_c = Integer
								.parseInt(dayNumber[position].split("\\.")[0]);
					} else if (focusPositionUp >= (daysSumOfOneMonth + Week_forTheFirstDayofMonth)) {
						Log.d(TAG, "===下一月===");
						if(month_l ==month_c){
							month_c = month_c + 1;
						}
						
						if (month_c > 12) {
							month_c = 1;
							year_c = year_c + 1;
						}
						day_c = Integer
								.parseInt(dayNumber[position].split("\\.")[0]);
					} else {
						Log.d(TAG, "===222===");
						
						Log.d(TAG,
								" 当前日期=="+year_c+"-"+month_c+"-"+day_c);
						Log.d(TAG,
								" yeal=="+year_l+"-"+month_l+"-"+day_l);
						
						// An in-month cell puts the focus back in the grid month, undoing any
						// earlier move onto a neighbouring month's cell.
						month_c = month_l;
						year_c = year_l;
						day_c = Integer
								.parseInt(dayNumber[position].split("\\.")[0]);
					}
					// Turns the grid column into Calendar's day-of-week numbering; e.g. position
					// 10 gives 10 % 7 + 1 = 4, Wednesday.
					getweekday(position % 7 + 1);
					setDate();	
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});

		// Runs before the GridView's own key handling, so the position read here is the cell
		// before the move.
		gridview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keycode, KeyEvent keyEvent) {
				
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					focusPosition = gridview.getSelectedItemPosition();

					// Left on the first column pages to the same month of the previous year,
					// focusing its 1st.
					if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
						if (focusPosition % 7 == 0) {
							Log.d(TAG, "==left key last year==");
								// The year stays within 1900..2049; at a bound the same month is
								// rebuilt.
								if(year_l > 1900){
									year_l = year_l-1;
								}
								
								year_c = year_l;
								month_c = month_l;
								day_c=day_l=1;
								getCalendar(year_c, month_c);
								Log.d(TAG,  " dayOfWeek=="+ Week_forTheFirstDayofMonth);
								getweekday(Week_forTheFirstDayofMonth % 7 + 1);
								setDate();	
								// onKeyUp then selects the 1st's cell, which raises a selection
								// event only if it differs from the current cell; e.g. with the
								// 1st at index 3 and the cursor on 0, the flag is set.
								changeflag = Week_forTheFirstDayofMonth != focusPosition;
						}
					} else if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						if(focusPosition%7 == 6){
							Log.d(TAG, "==right key next year==");
							if(year_l <2049){
								year_l = year_l+1;
							}
							year_c = year_l;
							month_c = month_l;
							day_c=day_l=1;
							Log.d(TAG,  " Week_forTheFirstDayofMonth=="+ year_l+"-"+month_l+"-"+day_l);
							getCalendar(year_c, month_c);
							Log.d(TAG,  " Week_forTheFirstDayofMonth=="+ Week_forTheFirstDayofMonth);
							getweekday(Week_forTheFirstDayofMonth % 7 + 1);
							setDate();
							changeflag = Week_forTheFirstDayofMonth != focusPosition;
						}
					} else if (keycode == KeyEvent.KEYCODE_DPAD_DOWN){
						Log.d(TAG, " ddd focusPosition==" + focusPosition);
						// Positions 35..41 form the last row; down there pages to the next month.
						if (focusPosition > 34) {
							Log.d(TAG, "==down key next month==");
							// If the focus had already moved onto a trailing cell (e.g. grid March
							// with focus in April), that move counts as the step and the month is
							// not raised again.
							if(month_c ==month_l ){
								month_c = month_c + 1;
							}
							day_c=1;
							if(month_c>12){
								month_c = 1; 
								year_c = year_c+1;
							}
							// The grid month follows the new focused month.
							year_l = year_c;
							month_l = month_c;
							day_l = day_c;
							
							getCalendar(year_c, month_c);
							Log.d(TAG, " down month_c==" +month_c);
							getweekday(Week_forTheFirstDayofMonth % 7 + 1);
							setDate();
							// onKeyUp will select the 1st's cell, always in the first row and so
							// always different from a last-row cell, hence an event always
							// follows.
							changeflag = true;
						}
					}else if(keycode == KeyEvent.KEYCODE_DPAD_UP){
						// Positions 0..6 form the first row; up there pages to the previous month.
						if(focusPosition <7 ){
							Log.d(TAG, "==up key last month==");
							if(month_c ==month_l ){
								month_c = month_c - 1; 
							}
							day_c=1;
							if(month_c==0){
								month_c = 12; 
								year_c = year_c -1; 
							}
							
							year_l = year_c;
							month_l = month_c;
							day_l = day_c;
							
							getCalendar(year_c, month_c);
							Log.d(TAG, " up month_c==" +month_c);
							getweekday(Week_forTheFirstDayofMonth % 7 + 1);
							setDate();
						}
					}
					// After any key, the adapter learns whether today's cell is in the shown month
					// and redraws from the refilled dayNumber.
					calendarAdapter.setTodayFlag(today);
					calendarAdapter.notifyDataSetChanged();
				}
				// Returning false lets the GridView handle the key as well and move its selection.
				return false;

			}
		});
		// Gives the grid focus so D-pad keys reach its key listener.
		gridview.requestFocus();
	}

	/**
	 * 返回某年某月的信息
	 * @param year 年
	 * @param month 月
	 */
	public void getCalendar(int year, int month) {
		Log.d(TAG, "YEAR=="+year);
		// The steps run in this order because getweek reads all four fields set here.
		isLeapyear = sc.isLeapYear(year); // 是否为闰年
		daysSumOfOneMonth = sc.getDaysOfMonth(isLeapyear, month); // 某月的总天数
		Week_forTheFirstDayofMonth = sc.getWeekdayOfMonth(year, month); // 某月第一天为星期几
		lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month-1); // 上一个月的总天数
		Log.d("DAY",
				isLeapyear + " ======  " + daysSumOfOneMonth
						+ "  ============  " + Week_forTheFirstDayofMonth
						+ "  =========   " + lastDaysOfMonth);

		getweek(year, month);
	}
	/*
	 * 获取日历月份中阴历日的信息
	 */
	private void getweek(int year, int month) {
		// Counts the day numbers of the trailing cells from the next month, starting at 1.
		int j = 1;
		for (int i = 0; i < dayNumber.length; i++) {
			// 上个月的日期
			if (i < Week_forTheFirstDayofMonth) {
				// First previous-month day shown; e.g. a 30-day previous month with the 1st at
				// index 3 gives 28, so cells 0..2 hold 28, 29 and 30.
				int temp = lastDaysOfMonth - Week_forTheFirstDayofMonth + 1;
				String d = lc.getLunarDate(year, month - 1, temp + i);
				String holiday = lc.holiday(month - 1, temp + i);// 阳历节日
				// Label precedence is solar holiday, then lunar holiday, then solar term, else the
				// lunar date text; the lunar getters take no date and are read right after
				// getLunarDate for this day.
				if (holiday == null) {
					holiday = lc.lunarholiday(lc.getintLunarMonth(),
							lc.getintLundarDay());// 阴历节日
				}
				if (holiday == null) {
					SolarTerms st = new SolarTerms(year, month - 1, temp + i);
					holiday = st.getSolartermsMsg();
				}
				if (holiday != null && !holiday.equals("")) {
					d = holiday;
				}
				dayNumber[i] = (temp + i) + "." + d + ".last";
			} else if (i < Week_forTheFirstDayofMonth + daysSumOfOneMonth) {
				int day=i - Week_forTheFirstDayofMonth + 1;
				String d = lc.getLunarDate(year, month, day);
				// Day number is the offset from the 1st's cell plus one; e.g. with the 1st at
				// index 3, cell 3 is day 1.
				dayNumber[i] = i - Week_forTheFirstDayofMonth + 1 + "." + d + ".now";
				String holiday = lc.holiday(month, day);
				if (holiday == null) {
					holiday = lc.lunarholiday(lc.getintLunarMonth(),
							lc.getintLundarDay());
				}
				if (holiday == null) {
					SolarTerms st = new SolarTerms(year, month, day);
					holiday = st.getSolartermsMsg();
				}
				if (holiday != null && !holiday.equals("")) {
					d = holiday;
					// A day with a holiday or term label is tagged now-holiday instead of now.
					dayNumber[i] = i - Week_forTheFirstDayofMonth + 1 + "." + d + ".now-holiday";
				}
				if(year_today == year && month_today == month){
					today = true;
					if(day_today == (i-Week_forTheFirstDayofMonth+1)){
						todayFlag = i;
					}
				}else{
					today = false;
				}
			} else {
				// A December grid rolls the trailing cells into January of the next year; only the
				// local parameters change, and once month is 0 the test no longer matches.
				if (month == 12) {
					month = 0;
					year++;
				}
				String d = lc.getLunarDate(year, month + 1, j);
				String holiday = lc.holiday(month + 1, j);
				if (holiday == null) {
					holiday = lc.lunarholiday(lc.getintLunarMonth(),
							lc.getintLundarDay());
				}
				if (holiday == null) {
					SolarTerms st = new SolarTerms(year, month + 1, j);
					holiday = st.getSolartermsMsg();
				}
				if (holiday != null && !holiday.equals("")) {
					d = holiday;
				}
				dayNumber[i] = j + "." + d + ".next";
				j++;
			}
		}
	}

	/**
	 * 获取星期
	 * @param dayOfWeek
	 */
	private void getweekday(int dayOfWeek) {
		// dayOfWeek uses `Calendar.DAY_OF_WEEK` numbering, where 1 is Sunday and 7 is Saturday. Any
		// other value leaves week unchanged.
		if (dayOfWeek == Calendar.SUNDAY) {
			week = "星期日";
		} else if (dayOfWeek == Calendar.MONDAY) {
			week = "星期一";
		} else if (dayOfWeek == Calendar.TUESDAY) {
			week = "星期二";
		} else if (dayOfWeek == Calendar.WEDNESDAY) {
			week = "星期三";
		} else if (dayOfWeek == Calendar.THURSDAY) {
			week = "星期四";
		} else if (dayOfWeek == Calendar.FRIDAY) {
			week = "星期五";
		} else if (dayOfWeek == Calendar.SATURDAY) {
			week = "星期六";
		}
	}

	private void setDate() {

		// 设置日期
		String date = year_c + " 年" + month_c + "月" + day_c + "日";
		Log.d(TAG, "SS=" + date);
		
		//设置月份
		right_year.setText(Integer.toString(year_c));
		String[] months = getResources().getStringArray(R.array.months);
		// The months array is indexed from 0, so month_c must lie in 1..12.
		right_month.setText(months[month_c-1]);
		
		Log.d(TAG, "weekS=" + week);
		// Callers set week through getweekday before calling this method.
		left_date.setText(date + week); // 日期与星期
		
		// 阴历年月日
		lc.getLunarDate(year_c, month_c, day_c);
		String lunarDay = lc.getLundarDay(); // 阴历日
		String cycleyear = lc.cyclical(year_c); // cycleyear为阴历干支年
		String animaldate = lc.animalsYear(year_c); // animaldate为生肖
		String lunarMonth = lc.getLunarMonth(); // 阴历月
		
		Log.d(TAG, " 阴历=="+lc.getLundarDay()+"   "+lc.getintLundarDay());
		// Unlike the grid, this label checks the lunar festival, then the solar term, and falls
		// back to an empty string.
		String holiday = lc.lunarholiday(lc.getintLunarMonth(),lc.getintLundarDay());// 阴历节日
		if (holiday == null) {
			SolarTerms st = new SolarTerms(year_c, month_c, day_c);
			holiday = st.getSolartermsMsg();// 节气
		}
		if(holiday == null){
			holiday ="";
		}
		left_lunarDate.setText(cycleyear + "[" + animaldate + "]" + lunarMonth
				+ lunarDay+"  "+holiday);
		//第几周
		Calendar CaNow = Calendar.getInstance();
		// Calendar months are 0-based, hence month_c-1.
		CaNow.set(year_c, month_c-1, day_c);
		int wy = CaNow.get(Calendar.WEEK_OF_YEAR);
		Log.d(TAG,  "dangqian week"+wy);
		WeekOfYear = "第"+wy+"周";
		left_week.setText(WeekOfYear);
		// Each focus change starts a thread; its answer comes back to mHandler as message 1.
		new Thread(searchalmanac).start();// 获取黄历信息
	}
	
	/**
	 * The focused day as year-month-day, the form in which the almanac is asked for it.
	 */
	private String focusedDate() {
		return year_c + "-" + month_c + "-" + day_c;
	}

	private Runnable searchalmanac = new Runnable() {
		public void run() {
			// Reads the focused date when the thread runs, not when it was started, so a later
			// move may already have changed it; the handler drops an answer for a day no longer focused.
			String requestdate = focusedDate();
			Message message = new Message();
			message.what = 1;
			// A two-element array, the requested date followed by the response text, as
			// handleMessage expects.
			message.obj = new String[] { requestdate, ac.getRequest(requestdate) };
			mHandler.sendMessage(message);
		}

	};
	
	private void gethuangliData() {
        try {

             // Expects an object whose "result" member holds string fields; a missing key or bad
             // text throws, and the fields set before the failure keep the new values while the
             // rest keep the previous day's text.
             JSONObject answer = new JSONObject(strHuangli);
             JSONObject result = answer.getJSONObject("result");
             
             wuxing.setText((String) result.get("wuxing"));
             chongsha.setText((String) result.get("chongsha"));
             // The pengzu view shows the "baiji" field.
             pengzu.setText((String) result.get("baiji"));
             jishen.setText((String) result.get("jishen"));
             yi.setText((String) result.get("yi"));
             xiongshen.setText((String) result.get("xiongshen"));
             ji.setText((String) result.get("ji"));
             
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Runs after the key-down handling; at a grid edge that paged the calendar, the selection
		// moves to the new month's 1st, e.g. down from cell 38 into a month whose 1st is at index
		// 5 selects cell 5.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			Log.d(TAG, " uuuu focusPosition=="+focusPosition);
			if(focusPosition <7){
				Log.d(TAG, " uuuu focusPosition<7==");
				gridview.setSelection(Week_forTheFirstDayofMonth);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			Log.d(TAG, " uuuu focusPosition=="+focusPosition);
			if(focusPosition >34 ){
				Log.d(TAG, " uuuu focusPosition>34==");
				gridview.setSelection(Week_forTheFirstDayofMonth);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			Log.d(TAG, " uuuu focusPosition=="+focusPosition);
			if(focusPosition%7 == 0 ){
				Log.d(TAG, " uuuu focusPosition>34==");
				gridview.setSelection(Week_forTheFirstDayofMonth);
			}
			break;
			
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			Log.d(TAG, " uuuu focusPosition=="+focusPosition);
			if(focusPosition%7 == 6 ){
				Log.d(TAG, " uuuu focusPosition>34==");
				gridview.setSelection(Week_forTheFirstDayofMonth);
			}
			break;
		// In today's month, a second back press within 5000 ms exits; in any other month, back
		// jumps to today.
		case KeyEvent.KEYCODE_BACK:
			Log.d(TAG, " KEYCODE_BACK=");
			Log.d(TAG, " 当前日期=="+year_c+"-"+month_c+"-"+day_c);
			Log.d(TAG, " 今天日期=="+year_today+"-"+month_today+"-"+day_today);
			if(year_c == year_today && month_c ==month_today){
				//返回键 退出系统
				if(!backFlag){
					Toast.makeText(MainActivity.this,
							R.string.back_again,
							Toast.LENGTH_SHORT).show();
					backFlag=true;
					
					// Clears the pending second press after 5000 ms.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							backFlag = false;
						}
					}, 5000);
				}else{
					finish();
					return super.onKeyUp(keyCode, event);
				}
				
			}else{
				//返回键跳到当前日期
				calendar.set(year_today,month_today,day_today);
				year_c = year_today;
				month_c = month_today;
				day_c = day_today;
				year_l = year_c;
				month_l = month_c;
				day_l = day_c;
				Log.d(TAG, " 当前日期11=="+year_c+"-"+month_c+"-"+day_c);
				getCalendar(year_c, month_c);			
				// Weekday of today from its cell column; e.g. the 1st at index 3 and day 15 give
				// (3 + 14) % 7 + 1 = 4, Wednesday.
				getweekday((Week_forTheFirstDayofMonth + day_c - 1) % 7 + 1);		
				setDate();
				// The grid now shows today's month, so today's cell is marked.
				calendarAdapter.setTodayFlag(true);
				calendarAdapter.notifyDataSetChanged();
				gridview.setSelection(todayFlag);
				
			}
			break;
		default:
			return super.onKeyUp(keyCode, event);
		}
		// Returning true consumes the handled keys, including a back press that does not exit.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Opening the menu starts the about screen instead; returning false keeps the menu from
		// being shown.
		Intent intent=new Intent();
		intent.setClass(MainActivity.this, AboutActivity.class);
		startActivity(intent);
		return false;
	}
	
	/**
	 * 日期跳转对话框
	 */
	private void skipNewDate(){
		 LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		 View layout = inflator.inflate(R.layout.skip, null);

         final AlertDialog dialog = new AlertDialog.Builder(this).create();
         dialog.show();
         dialog.getWindow().setContentView(layout);
         final RadioGroup radiogroup = (RadioGroup) layout.findViewById(R.id.radioGroup);
         final RadioButton GCalendar = (RadioButton) layout.findViewById(R.id.radio_gclendar);
         final RadioButton LCalendar = (RadioButton) layout.findViewById(R.id.radio_lclendar);
         
         final Button btn_skip = (Button) layout.findViewById(R.id.ok);
         final Button btn_cancel = (Button) layout.findViewById(R.id.cancel);
         final TextView skip_year = (TextView) layout.findViewById(R.id.year_skip);
         final TextView skip_month = (TextView) layout.findViewById(R.id.month_skip);
         
         final Button year_add=(Button) layout.findViewById(R.id.year_add);
         final Button year_minus=(Button) layout.findViewById(R.id.year_minus);
         final Button month_add=(Button) layout.findViewById(R.id.month_add);
         final Button month_minus=(Button) layout.findViewById(R.id.month_minus);
         
         // The dialog starts from the focused year and month.
         skip_year.setText(Integer.toString(year_c));
         skip_month.setText(Integer.toString(month_c));
         
         // Choosing the Gregorian option resets the fields to the focused date; other options
         // leave them unchanged.
         radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(RadioGroup group, int checkedId) {
            	 if(checkedId == GCalendar.getId()) {
        
                     skip_year.setText(Integer.toString(year_c));
                     skip_month.setText(Integer.toString(month_c));
            	 }
             }
         });         
         
         year_add.setOnClickListener(new View.OnClickListener() {	
        		 @Override
        		 public void onClick(View v) {
        			 // The fields always hold integers written by these buttons; the year has no
        			 // bound here.
        			 int i=Integer.parseInt((String)skip_year.getText());
        			 i++;
            		 skip_year.setText(Integer.toString(i));
        		 }
          });
         year_minus.setOnClickListener(new View.OnClickListener() {	
	        		 @Override
	        		 public void onClick(View v) {
	        			 int i=Integer.parseInt((String) skip_year.getText());
	        			 i--;
	            		 skip_year.setText(Integer.toString(i));
	        		 }
          });
         
         month_add.setOnClickListener(new View.OnClickListener() {	
 	        		 @Override
 	        		 public void onClick(View v) {
 	        			 int i=Integer.parseInt((String) skip_month.getText());
 	        			 i++;
 	        			 // Month wraps from 12 to 1 and, below, from 1 to 12.
 	        			 if(i>12 ) i=1;
 	            		 skip_month.setText(Integer.toString(i));
 	        		 }
         });
         month_minus.setOnClickListener(new View.OnClickListener() {	
		        		 @Override
		        		 public void onClick(View v) {
		        			 int i=Integer.parseInt((String) skip_month.getText());
		        			 i--;		        			 
		        			 if(i <1) i=12;
		            		 skip_month.setText(Integer.toString(i));
		        		 }
         });
         
         btn_skip.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
                     dialog.dismiss();
                     // Jumps to the chosen year and month: the focused day becomes the 1st and
                     // the grid month follows it, as after any other jump.
                     year_c=Integer.parseInt((String) skip_year.getText());
                     month_c=Integer.parseInt((String) skip_month.getText());
                     day_c=day_l=1;
                     year_l = year_c;
                     month_l = month_c;
                     getCalendar(year_c, month_c);
                     getweekday(Week_forTheFirstDayofMonth % 7 + 1);
                     setDate();                  
                     calendarAdapter.setTodayFlag(today);
                     calendarAdapter.notifyDataSetChanged();
                     // No changeflag is set; any selection event lands on an in-month cell and
                     // maps back to the same day 1.
                     gridview.setSelection(Week_forTheFirstDayofMonth);
             }
         });
         btn_cancel.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 dialog.dismiss();
             }
         });
	}
	
	
	private void dangbeiAdShow() {
		// Creates and opens the splash ad; the listener overrides only pass each callback to the
		// base class.
		mDbSplashAd = new SplashAd(this); //注意Activity作为SplashAd的参数
		mDbSplashAd.setmListener(new AdListener() {
		       /**
		         * 开屏广告播出结束时，该方法被调用，可用于进入主页的主页的后续操作
		         */
		        @Override
		        public void onAdCloseed() {
		            super.onAdCloseed();
		        }
		        @Override
		        public void onAdOpened(boolean isopenDp) {
		            super.onAdOpened(isopenDp);
		            
		        }
		        @Override
		        public void onAdScreenEnd(String url, int adID) {
		            super.onAdScreenEnd(url, adID);
		        }

		        @Override
		        public void onAdClick() {	
		        	super.onAdClick();
		        }
		});
		//设置横屏显示开屏广告
		mDbSplashAd.open(true);
	 }
	
	private void dangbeiAdClear() {
		mDbSplashAd.onClear();
	 }
	/**
	 * Wall-clock time with milliseconds, used only to time the onCreate steps in the log.
	 */
	private String getTimeStamp() {
		long time = System.currentTimeMillis();
 
		SimpleDateFormat formatter = new SimpleDateFormat(" HH:mm:ss:SSS");
		return formatter.format(time);
	}
	
     
 
}
