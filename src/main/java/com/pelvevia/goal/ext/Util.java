/*
 * Static helpers for goals: day counts between dates, counts of chosen weekdays in a range,
 * percent and average maths, reading a seven-character weekday string, display text from string
 * resources, month and year steps on a Calendar, and a widget refresh broadcast. CalCountText
 * builds on CalRemainDay, and the weekday helpers share a Monday-first index order.
 */
package com.pelvevia.goal.ext;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvevia.goal.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class Util {

	// start : 출발 날짜
	// end : 도착 날짜
	// excludeLastDay : D-day 계산 여부 (true면 마지막날을 포함하지 않음)
	private static String TAG = Util.class.getSimpleName();

	/**
	 * Counts whole days from start to end, cut toward zero, so 47 hours gives 1. A null date means
	 * now. With excludeLastDay true that count is returned as is. Otherwise the end day is counted
	 * too, so 1 becomes 2, a zero gap gives 1 and never 0, and a negative gap moves one further from
	 * zero.
	 */
	public static int CalRemainDay(Date start, Date end, boolean excludeLastDay) {

		Log.i("TTTT", " startDate : " + start + ", endDate :" + end);
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();

		if (start == null)
			start = new Date(System.currentTimeMillis());
		if (end == null)
			end = new Date(System.currentTimeMillis());

		startCal.setTime(start);
		endCal.setTime(end);

		long diff = (endCal.getTimeInMillis() - startCal.getTimeInMillis()) / 1000;
		long result = (diff / 60 / 60 / 24);

		Log.i("TTTT", " result : " + result);

		if (excludeLastDay)
			return (int) result;

		if (result > 0)
			result += 1;
		else if (result < 0)
			result -= 1;
		else
			result = 1;

		return (int) result;
	}

	/**
	 * Counts the days from start's date through end's date, both included, whose weekday is
	 * flagged in day (Monday 0 to Sunday 6); bool is not read. Example: Monday to Wednesday with
	 * day[0] and day[2] set gives 2.
	 */
	public static int CalRemainDayOfWeek(Date start, Date end, boolean[] day, boolean bool) {
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();

		if (start == null)
			start = new Date(System.currentTimeMillis());
		if (end == null)
			end = new Date(System.currentTimeMillis());

		startCal.setTime(start);
		endCal.setTime(end);

		// The loop stops when the dates match, so end moves one day on so that end's own day is
		// counted.
		endCal.add(Calendar.DAY_OF_MONTH, 1);

		int count = 0;

		if (startCal.getTimeInMillis() > endCal.getTimeInMillis()) {
			return 0;
		}

		while (startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR)
				|| startCal.get(Calendar.MONTH) != endCal.get(Calendar.MONTH)
				|| startCal.get(Calendar.DAY_OF_MONTH) != endCal.get(Calendar.DAY_OF_MONTH)) {

			// Every case advances startCal by a day, so the loop always reaches endCal; day needs
			// at least seven entries.
			switch (startCal.get(Calendar.DAY_OF_WEEK)) {

			case Calendar.MONDAY:
				if (day[0])
					count++;
				startCal.add(Calendar.DAY_OF_MONTH, 1);
				break;

			case Calendar.TUESDAY:
				if (day[1])
					count++;
				startCal.add(Calendar.DAY_OF_MONTH, 1);
				break;

			case Calendar.WEDNESDAY:
				if (day[2])
					count++;
				startCal.add(Calendar.DAY_OF_MONTH, 1);
				break;

			case Calendar.THURSDAY:
				if (day[3])
					count++;
				startCal.add(Calendar.DAY_OF_MONTH, 1);
				break;

			case Calendar.FRIDAY:
				if (day[4])
					count++;
				startCal.add(Calendar.DAY_OF_MONTH, 1);
				break;

			case Calendar.SATURDAY:
				if (day[5])
					count++;
				startCal.add(Calendar.DAY_OF_MONTH, 1);
				break;

			case Calendar.SUNDAY:
				if (day[6])
					count++;
				startCal.add(Calendar.DAY_OF_MONTH, 1);
				break;
			}
		}

		return count;
	}

	/**
	 * Divides in double so 3 of 4 gives 75 and not 0, caps at 100 and cuts the fraction (2 of 3
	 * gives 66). A zero total gives 100 for a positive current and 0 for 0 of 0, through the NaN
	 * cast.
	 */
	public static int CalPercent(int currentTime, int totalTime) {
		double dTotal = totalTime;
		double dCurrent = currentTime;

		double result = dCurrent / dTotal;

		return (int) Math.min(100, result * 100);
	}

	/**
	 * Integer division, so 100 over 3 gives 33; a remainDay of 0 throws ArithmeticException.
	 */
	public static int CalAverageTime(int total, int remainDay) {
		return total / remainDay;

	}

	public static double CalDistance(float x1, float y1, float x2, float y2) {
		return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
	}

	/**
	 * The 2 ms sleep makes back-to-back calls read a later clock and so a different seed; the
	 * result lies from 0 to Integer.MAX_VALUE - 2.
	 */
	public static int getRandomInt() {
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Random r = new Random(System.currentTimeMillis());
		return r.nextInt(Integer.MAX_VALUE - 1);
	}

	/**
	 * False only for '0'; positions past the string stay false, and more than seven bytes throws
	 * ArrayIndexOutOfBoundsException. Example: 1010000 sets Monday and Wednesday.
	 */
	public static boolean[] transFromRotate(String dateRotate) {
		byte[] rotate = dateRotate.getBytes();
		boolean[] DateRotate = new boolean[7];

		for (int i = 0; i < rotate.length; i++) {
			if (((char) rotate[i]) == '0')
				DateRotate[i] = false;
			else
				DateRotate[i] = true;
		}
		return DateRotate;
	}

	public static boolean isIncludeDay(int day, String dateRotate) {
		// android
		// mon : 2
		// tue : 3
		// wed : 4
		// thu : 5
		// fri : 6
		// sat : 7
		// sun : 1
		Log.i("TTTT", " day : " + day + ", dateRotate : " + dateRotate);
		byte[] rotate = dateRotate.getBytes();
		char tValue = 0;
		// Maps the Calendar weekday to its position, Monday 0 to Sunday 6; any other value leaves
		// tValue at 0 and gives false.
		switch (day) {
		case Calendar.MONDAY:
			tValue = (char) rotate[0];
			break;
		case Calendar.TUESDAY:
			tValue = (char) rotate[1];
			break;
		case Calendar.WEDNESDAY:
			tValue = (char) rotate[2];
			break;
		case Calendar.THURSDAY:
			tValue = (char) rotate[3];
			break;
		case Calendar.FRIDAY:
			tValue = (char) rotate[4];
			break;
		case Calendar.SATURDAY:
			tValue = (char) rotate[5];
			break;
		case Calendar.SUNDAY:
			tValue = (char) rotate[6];
			break;

		}

		if (tValue == '1')
			return true;
		else
			return false;
	}

	/**
	 * 135 gives 2 with the hour text and 15 with the minute text; under 60 leaves out the hour
	 * part, and 0 or less shows 0 minutes.
	 */
	public static String transMinutetoString(int time, Context context) {
		StringBuffer str = new StringBuffer();

		if (time > 0) {
			if (time / 60 > 0)
				str.append((String.valueOf(time / 60)) + context.getString(R.string.add_time));
			str.append((String.valueOf(time % 60)) + context.getString(R.string.add_minute));
		} else
			str.append("0" + context.getString(R.string.add_minute));

		return str.toString();
	}

	/**
	 * Zero or negative counts show D-day with the done text.
	 */
	public static String TransformDday(int calRemainDay, Context context) {
		String resultDate;
		if (calRemainDay > 0)
			resultDate = "D-" + calRemainDay;
		else
			resultDate = "D-day " + context.getString(R.string.done);

		return resultDate;
	}

	/**
	 * Day names are joined with no separator, Monday first.
	 */
	public static CharSequence transRotateToString(boolean[] rotateDays, Context context) {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < rotateDays.length; i++) {
			if (rotateDays[i]) {
				switch (i) {
				case 0:
					buffer.append(context.getString(R.string.mon));
					break;
				case 1:
					buffer.append(context.getString(R.string.tue));
					break;
				case 2:
					buffer.append(context.getString(R.string.wed));
					break;
				case 3:
					buffer.append(context.getString(R.string.thr));
					break;
				case 4:
					buffer.append(context.getString(R.string.fri));
					break;
				case 5:
					buffer.append(context.getString(R.string.sat));
					break;
				case 6:
					buffer.append(context.getString(R.string.sun));
					break;
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Both sides are set to midnight and compared to the second; the passed date is changed in
	 * place.
	 */
	public static boolean isToday(Date date) {

		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		if (cal.getTimeInMillis() / 1000 == date.getTime() / 1000)
			return true;

		return false;
	}

	public static String CalCountText(Date start, Date end, int totalCount, Context context) {
		// With excludeLastDay false the day count is never 0, so the division cannot fail. 10 over
		// 4 days shows the dayday text with 2; 3 over 4 shows the total text with 3.
		int remainDay = CalRemainDay(start, end, false);
		String calText = "";
		if (totalCount / remainDay > 0)
			calText = context.getString(R.string.dayday) + " " + totalCount / remainDay;
		else
			calText = context.getString(R.string.count_total) + " " + totalCount;

		return calText;

	}
	
	public static void widgetUpdate(Context context) {

		Intent intent = new Intent(StaticContents.ACTION_WIDGET_UPDATE);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Sets day 1 of the current month, then steps back, so 31 March gives 1 February; the time of
	 * day stays, and the argument itself is changed and returned.
	 */
	public static Calendar getLastMonth(Calendar calendar) {
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		calendar.add(Calendar.MONTH, -1);

		return calendar;
	}

	/**
	 * Same as getLastMonth, one month forward.
	 */
	public static Calendar getNextMonth(Calendar calendar) {
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		calendar.add(Calendar.MONTH, 1);

		return calendar;
	}

	/**
	 * Goes to day 1 of the month, then one year back.
	 */
	public static Calendar getLastYear(Calendar calendar) {
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		calendar.add(Calendar.YEAR, -1);

		return calendar;
	}

	/**
	 * Goes to day 1 of the month, then one year forward.
	 */
	public static Calendar getNextYear(Calendar calendar) {
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		calendar.add(Calendar.YEAR, 1);

		return calendar;
	}

}
