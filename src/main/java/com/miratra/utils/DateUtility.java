/*
 * Converts between epoch milliseconds, Date objects and date or time strings in several fixed
 * patterns, and builds countdown and duration texts. Most parsing and formatting goes through
 * static SimpleDateFormat instances that all callers share and that use the device's default time
 * zone. getDateString, minutesDiffNew and setDate instead build their own formatters, which read
 * their input as UTC. Parse failures are mostly swallowed, and the methods return null, an empty
 * string, zero or a zero-filled array instead of throwing; getTime(String) is the exception and
 * passes ParseException on. Durations for timeDifference and getDailyLimitAllowedTime are in
 * seconds, and the two share the text form "hours,minutes".
 */
package com.miratra.utils;

import android.text.format.DateUtils;
import android.util.Log;

import com.miratra.model.SafeJSONArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtility {

	/**
	 * Millisecond units; YEAR_MILLIS counts a year as 365 days.
	 */
	public static final long SECOND_MILLIS = 1000;
    public static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    public static final long YEAR_MILLIS = 365 * DAY_MILLIS;

    public static final String DATE_TIME_PATTERN = "MM.dd yyyy, HH.mm";
    public static final String DATE_PATTERN = "dd-MM-yyyy";
    /**
     * DATE_TIME_PATTERN puts month and day first and writes the time in 24-hour form with a dot,
     * such as 21.05 for 9:05 pm.
     */
    private static SimpleDateFormat mDateTimeFormat = new SimpleDateFormat(DATE_TIME_PATTERN);
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat(DATE_PATTERN);
    private static SimpleDateFormat mHourMinuteFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat mDayMonth = new SimpleDateFormat("dd-MM");

	/**
	 * Builds "hour:minute" text without padding, so 9 and 5 give "9:5", which lenient parsing
	 * accepts. Fields the pattern lacks come from the epoch day, so only the time part is
	 * meaningful. Returns null if parsing fails.
	 */
	public static Date getDate(int hour, int minute) {
		Date d = null;

		try {
			d = mHourMinuteFormat.parse(hour + ":" + minute);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	public static String getDate(long dateVal) {
		return mDateFormat.format(new Date(dateVal));
	}

	/**
	 * Unlike the other parsers, this one lets ParseException reach the caller.
	 */
	public static Date getTime(String hour) throws ParseException {
		Date d;
		d = mHourMinuteFormat.parse(hour);

		return d;
	}

    public static String getDateAndTime(long dateVal) {
        return mDateTimeFormat.format(new Date(dateVal));
    }

	/**
	 * Inverse of getDateAndTime(long); returns null when the text does not match
	 * DATE_TIME_PATTERN.
	 */
	public static Date getDateAndTime(String hour) {
		Date d = null;
		try {
			d = mDateTimeFormat.parse(hour);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return d;
	}

	public static Date getDate(String date) {
		Date d = null;
		try {
			d = mDateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return d;
	}

	/**
	 * Formats with a pattern supplied by the caller, in the default time zone; an invalid pattern
	 * makes the SimpleDateFormat constructor throw IllegalArgumentException.
	 */
	public static String getDate(long milliSeconds, String dateFormat)
	{
		// Create a DateFormatter object for displaying date in specified format.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

		// Create a calendar object that will convert the date and time value in milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	public static String convertDatetoDayMonth(String date) {
		Date d = null;
		try {
			d = mDateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return String.format("%s", mDayMonth.format(d));
	}

	/**
	 * Reads the input as UTC but formats it in the default time zone, so the result moves by the
	 * device's offset: 10:00 UTC shown in a zone two hours ahead becomes 12:00. Returns "" when
	 * the input does not match inputDateFormate.
	 */
	public static String getDateString(String date, String inputDateFormate, String outputDateFormate) {
		Date convertedDate = null;

		SimpleDateFormat sdf = new SimpleDateFormat(inputDateFormate, Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
		try {
			convertedDate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("parse " + date, "parse-except: " + e.getMessage());
			return "";
		}

		SimpleDateFormat formatter = new SimpleDateFormat(outputDateFormate, Locale.getDefault());
		String dateString = formatter.format(convertedDate);

		return dateString;
	}

	public static SimpleDateFormat tempFormatter = new SimpleDateFormat("dd-MM");

	/**
	 * Builds a countdown to a start time given as "yyyy-MM-dd HH:mm:ss" in GMT. A past or equal
	 * time gives "Match Started" and a parse failure gives "". A future time gives text such as
	 * "01y 01m 10d 03h 20min " for 400 days, 3 hours and 20 minutes.
	 */
	public static String setDate(String strDate){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		SimpleDateFormat tempFormatter = new SimpleDateFormat("dd MMM HH:mm");
		TimeUnit timeUnit = TimeUnit.SECONDS;
		SafeJSONArray timing_data = new SafeJSONArray();
		try {
			Date startDate = new Date(System.currentTimeMillis());

			Date endDate = dateFormat.parse(strDate);

			if (startDate.compareTo(endDate) > 0) {
				long different = startDate.getTime() - endDate.getTime();

				different = timeUnit.convert(different, TimeUnit.MILLISECONDS);

				long secondsInMilli = 1000;
				long minutesInMilli = secondsInMilli * 60;
				long hoursInMilli = minutesInMilli * 60;
				long daysInMilli = hoursInMilli * 24;

				long elapsedDays   = different / daysInMilli;
				different          = different % daysInMilli;

				long elapsedHours   = different / hoursInMilli;
				different           = different % hoursInMilli;

				long elapsedMinutes = different / minutesInMilli;
				different           = different % minutesInMilli;

				long elapsedSeconds = different / secondsInMilli;

				return "Match Started";
			} else if (startDate.compareTo(endDate) < 0) {
				long diff = endDate.getTime() - startDate.getTime();
				// From here on, diff is in whole seconds, so seconds, minutes, hours and whole
				// days are split out by 60, 60 and 24.
				diff = timeUnit.convert(diff, TimeUnit.MILLISECONDS);
				long year = 0, month = 0,hours = 0,days = 0, minutes = 0, second = 0;
				String dates = "";
				second = (diff) % 60;
				minutes = (diff / 60) % 60;
				hours = (diff / (60 * 60)) % 24;
				days = diff / (60 * 60 * 24);
				if (days > 0){
					// a year is counted as 360 days and a month as 30 days
					Log.e("days", "days = " + days);
					if (days >= 360){
						year = days / 360;
						days = days % 360;
					}
					// Runs after the year split, so only the days left over become months.
					if (days >= 30){
						Log.e("days", "days = " + days);
						month = days / 30;
						Log.e("month", "month = " + month);
						days = days % 30;
					}


				}

				// Each unit is added only when it is non-zero, and each piece ends in a space, so
				// 2 days and 5 minutes give "02d 05min " with no hours part.
				if (year > 0) {
					dates = dates + daysFromate((int)year) + "y ";
				}
				if (month > 0) {
					Log.e("month", "month = " + month);
					dates = dates + daysFromate((int)month) + "m ";
				}
				if (days > 0){
					dates = dates + daysFromate((int)days) + "d ";
				}

				if (hours > 0){
					dates = dates + daysFromate((int)hours) + "h ";
				}

				if (minutes > 0){
					dates = dates + daysFromate((int)minutes) + "min ";
				}

				Log.e("dates", "dates = " + dates);
				// Seconds are never shown, so with under a minute left every unit is zero and the
				// text becomes "Match Started".
				if (year == 0 && month == 0 && days == 0 && hours == 0 && minutes == 0){
					dates = "Match Started";
				}
				return dates;
			} else if (startDate.compareTo(endDate) == 0) {
				return "Match Started";
			} else{
				System.out.println("How to get here?");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Left-pads to two characters: 5 gives "05", and 12 or any longer number stays as it is.
	 */
	public static String daysFromate(int value){
		String values = String.valueOf(value);
		if (values.length() < 2 ){
			values = "0" + values;
		}
		return values;
	}

	/**
	 * Compares both dates as dd-MM-yyyy strings, so the time of day is ignored and 0 means the
	 * same calendar day. It also returns 0 when either date is null.
	 */
	public static int compareToDay(Date a, Date b) {
		int result = 0;
		if (a != null && b != null) {

			String da = mDateFormat.format(a);
			String db = mDateFormat.format(b);
			result = da.compareTo(db);
		}
		return result;
	}

	/**
	 * A null date makes format throw; the catch turns that into "".
	 */
	public static String getTime(Date date) {
		try {
			return mHourMinuteFormat.format(date);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns day of month, zero-based month (January is 0) and year, in that order; if parsing
	 * fails, all three stay 0.
	 */
	public static int[] splitDate(String stringDate) {
		Date date;
		int[] yearMonthDay = new int[3];

		try {
			date = mDateFormat.parse(stringDate);

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			yearMonthDay[0] = cal.get(Calendar.DAY_OF_MONTH);
			yearMonthDay[1] = cal.get(Calendar.MONTH);
			yearMonthDay[2] = cal.get(Calendar.YEAR);

		} catch (ParseException e) {
		}
		return yearMonthDay;
	}

	/**
	 * Returns hour of day, minute and second. The second is always 0 because HH:mm has no seconds
	 * field, and all three stay 0 if parsing fails.
	 */
	public static int[] splitTime(String stringDate) {
		Date date;
		int[] hourMinuteSeconds = new int[3];

		try {
			date = mHourMinuteFormat.parse(stringDate);

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			hourMinuteSeconds[0] = cal.get(Calendar.HOUR_OF_DAY);
			hourMinuteSeconds[1] = cal.get(Calendar.MINUTE);
			hourMinuteSeconds[2] = cal.get(Calendar.SECOND);

		} catch (ParseException e) {
		}
		return hourMinuteSeconds;
	}

    public static String getCurrentDateTime() {

        try {
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getDefault());
            return mDateTimeFormat.format(c.getTime());
        } catch (Exception e) {
            return "";
        }
	}



	public static String getCurrentDate() {

		try {
			Calendar c = Calendar.getInstance();
			c.setTimeZone(TimeZone.getDefault());
			String date = mDateFormat.format(c.getTime());
			Log.d("date", "date: " +date);
			return date;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDate(Date date) {
		try {
			return mDateFormat.format(date);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns the minutes from d1 to a "yyyy-MM-dd HH:mm" time read as UTC. Both times are floored
	 * to whole minutes since the epoch before subtracting, so 10:05:00 against 10:03:59 gives 2,
	 * not 1. Returns 0 if parsing fails or d1 is null.
	 */
	public static int minutesDiffNew(String stringFirstDate, Date d1) {

		int diff = 0;

		Date convertedDate = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
		try {
			convertedDate = sdf.parse(stringFirstDate);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("parse " + stringFirstDate, "parse-except: " + e.getMessage());
		}

		if (convertedDate != null && d1 != null) {
			diff = (int) (convertedDate.getTime() / MINUTE_MILLIS - d1.getTime()
					/ MINUTE_MILLIS);
		}
		return diff;
	}

	/**
	 * Uses the same minute flooring as minutesDiffNew; the result is positive when d2 is later and
	 * 0 if either date is null.
	 */
	public static int minutesDiff(Date d1, Date d2) {
		int diff = 0;

		if (d1 != null && d2 != null) {
			diff = (int) (d2.getTime() / MINUTE_MILLIS - d1.getTime()
					/ MINUTE_MILLIS);
		}
		return diff;
	}

	/**
	 * Takes seconds and returns "hours,minutes", or only the minutes when under an hour. Leftover
	 * seconds are dropped, so 3725 gives "1,2" and 300 gives "5".
	 */
	public static String timeDifference(long time) {

		int hours = (int) (time / 3600);
		int minutes = (int) ((time - hours * 3600) / 60);
		if (hours > 0) {
			return String.format("%d,%d", hours, minutes);
		}

		return String.format("%d", minutes);
	}

	/**
	 * Inverse of timeDifference, returning seconds: "1,2" gives 3720 and "5" gives 300. A
	 * non-numeric part makes Integer.valueOf throw NumberFormatException.
	 */
	public static long getDailyLimitAllowedTime(String time) {

		long allowedTime = -1;
		long hours = 0;
		long minutes = -1;
		if (time.contains(",")) {
			String[] data = time.split(",");
			hours = Integer.valueOf(data[0]).intValue();
			minutes = Integer.valueOf(data[1]).intValue();
		} else {
			minutes = Integer.valueOf(time).intValue();
		}

		allowedTime = hours * 60 * 60 + minutes * 60;
		return allowedTime;
	}

	public static int getTimeHours(long time) {
		return (int) (time / 3600);
	}

	public static int getTimeMinutes(long time) {
		int hours = (int) (time / 3600);
		return (int) ((time - hours * 3600) / 60);
	}
		
		public static int getCurrentDayOfWeek() {
			long currentTime = System.currentTimeMillis();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(currentTime);
			// Calendar numbers the days from 1 for Sunday to 7 for Saturday.
			return calendar.get(Calendar.DAY_OF_WEEK);
		}
		
		public static String pad(int c) {
			return c < 10 ? "0" + c : c + "";
		}
		
		/**
		 * Converts a 24-hour time to 12-hour text: hour 0 becomes 12 AM, 12 stays 12 PM, and 13
		 * with minute 5 gives "01 : 05 PM".
		 */
		public static String getFormatedTime(int hour, int minute) {
			String aMPM = "AM";
			int tempHour = hour;
			if (tempHour == 0) {
				tempHour += 12;
				aMPM = "AM";
			} else if (tempHour == 12) {
				aMPM = "PM";
			} else if (tempHour > 12) {
				tempHour -= 12;
				aMPM = "PM";
			} else {
				aMPM = "AM";
			}

			return pad(tempHour) + " : " + pad(minute) + " " + aMPM;
		}
		
		public static long getTimeStamp(long timeStamp){
			
			long sec = timeStamp / SECOND_MILLIS;
	         long min = timeStamp / MINUTE_MILLIS;
	         long hour = timeStamp / HOUR_MILLIS;
	         long day =  timeStamp / DAY_MILLIS;
	 	
	         Calendar newCalender = Calendar.getInstance();
	         newCalender.set(Calendar.HOUR_OF_DAY, (int) hour); 
	         newCalender.set(Calendar.MINUTE, (int) min); 
	         newCalender.set(Calendar.SECOND, (int) sec); 
	         newCalender.set(Calendar.DAY_OF_MONTH, (int) day);
		
			return timeStamp;
		}
		
		/**
		 * Formats epoch milliseconds with DATE_TIME_PATTERN in the default time zone.
		 */
		public static String getDateTime(long timeStamp){
	         Calendar newCalender = Calendar.getInstance();
	         newCalender.setTimeZone(TimeZone.getDefault());
	         newCalender.setTimeInMillis(timeStamp);
	        
	         return DateUtility.mDateTimeFormat.format(newCalender.getTime());
		}
		
		// get time stamp in millis from date time
		public static long getTimeStampUnit(long timeStamp){
			Calendar newCalender = Calendar.getInstance();
	         newCalender.setTimeInMillis(timeStamp);

			return newCalender.getTimeInMillis();
		}

	/**
     * Return the passed in time as a relative time string, localized to the current Locale,
     * with a resolution of one second.
     *
     * @param whenInMS   The time to convert, in millis since epoch
     * @param now        The current time in millis since epoch
     * @param resolution Unused; the resolution is always one second.
     *
     * @return The relative time, formatted to the user's Locale.
     */
    public static String getTimeString(long whenInMS, long now,
                                       int resolution) {

        CharSequence when = DateUtils.getRelativeTimeSpanString(whenInMS, now,
                SECOND_MILLIS);
        return (String) when;

    }
    
    /**
     * Each unit is a total of the absolute gap, not a remainder, so a 90-minute gap gives "0
     * days,1 hours,90 minuts". The order of the two arguments does not matter.
     */
    public static String getDifference(long time1, long time2){
    	long days = TimeUnit.MILLISECONDS.toDays(Math.abs(time1 - time2));
    	long hours = TimeUnit.MILLISECONDS.toHours(Math.abs(time1 - time2));
    	long minuts = TimeUnit.MILLISECONDS.toMinutes(Math.abs(time1 - time2));
    	
    	String finalDiff = String.format("%d days,%d hours,%d minuts", days, hours, minuts);
    	return finalDiff;
    }

}
