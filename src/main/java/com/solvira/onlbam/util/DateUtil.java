/*
 * Measures how long ago the user registered, using the reg_dttm string from the user info cached
 * by SPUtil. Hours are counted from the full "yyyy-MM-dd HH:mm:ss" stamp against the current
 * clock. Days are counted from the first ten characters against FormatUtil's current date. Both
 * results are whole, non-negative units, and an unparsable value yields 0.
 */
package com.solvira.onlbam.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	
	
	public static long getRegistHour (Context context) {
		
		long hours = 0;
		String reg_dttm = JSONUtil.getString(SPUtil.getInstance().getUserInfo(context), "reg_dttm");
		LogUtil.d("getRegistHour, reg_dttm : " + reg_dttm);
		hours = getDateBetweenHours(reg_dttm);
		LogUtil.d("getRegistHour, hours : " + hours);
		
		return hours;
	}
	
	public static long getRegistDay (Context context) {
		 
		long days = 0;
		// The first ten characters are taken as the date part, so reg_dttm must have at least ten
		// characters or substring throws.
		String reg_dttm = JSONUtil.getString(SPUtil.getInstance().getUserInfo(context), "reg_dttm").substring(0, 10);
		String today = FormatUtil.getCurrentDate();
		
		LogUtil.d("getRegistDay, reg_dttm : " + reg_dttm + ", today : " + today); 
		
		days = getDateBetweenDays(reg_dttm, today);
		LogUtil.d("getRegistDay, days : " + days);
		
		return days;
	}
	
	private static long getDateBetweenDays (String startStr, String endStr) {
		
		long ret = 0;
		
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date startDate = format.parse(startStr);
			Date endDate   = format.parse(endStr);

			// The difference is divided and then made absolute, so the argument order does not
			// matter: dates three days apart give 259,200,000 ms and a result of 3. A
			// ParseException is swallowed and leaves 0.
			long calDate = startDate.getTime() - endDate.getTime();

			LogUtil.d("FrgStore, calDate : " + calDate);
			
			ret = calDate / (24*60*60*1000);
			ret = Math.abs(ret);

			LogUtil.d("FrgStore, 두 날짜의 날짜 차이: " + ret);
		} catch (ParseException e) {
		}
		
		return ret;

	}
	
	private static long getDateBetweenHours (String startStr) {
		
		long ret = 0;
		
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date startDate = format.parse(startStr);
			Date endDate   = new Date();

			long calDate = startDate.getTime() - endDate.getTime();

			LogUtil.d("FrgStore, calDate : " + calDate);
			
			// Division truncates toward zero before the absolute value is taken: a registration 90
			// minutes ago gives -5,400,000 ms, then -1 after division, and finally 1 hour.
			ret = (calDate / (60*60*1000));
			ret = Math.abs(ret);

			LogUtil.d("FrgStore, 두 날짜의 시간 차이: " + ret);
		} catch (ParseException e) {
		}
		
		return ret;

	}
	
}
