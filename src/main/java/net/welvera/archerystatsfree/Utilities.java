/*
 * Static helpers that convert between clock strings and minutes, and between Date objects and text
 * in fixed or caller-given SimpleDateFormat patterns. The parse helpers swallow failures and
 * return a fallback value instead of throwing.
 */
package net.welvera.archerystatsfree;

import android.annotation.SuppressLint;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Utilities {
	public final static double R = 6371;

	/**
	 * Parses H:mm into total minutes, so "1:30" gives 90; any split or number-parse failure
	 * returns 0.
	 */
	public static int timeToMinutes(String t){
		int m = 0;
		try{
			m = Integer.valueOf(t.split(":")[0]) * 60 + Integer.valueOf(t.split(":")[1]);
		}
		catch(Exception e){
			
		}
		return m;
	}
	
	/**
	 * Inverse of timeToMinutes: 90 gives "01:30".
	 */
	public static String minutesToTime(int m){
		int h = m / 60;
		int i = m % 60;
		return pad(h) + ":" + pad(i);
	}

	
	/**
	 * Values below 10 get one leading zero, so 7 becomes "07".
	 */
	public static String pad(int c) {
		   if (c >= 10) {
		       return String.valueOf(c);
		   }
		   else {
		       return "0" + String.valueOf(c);
		   }
		}
	
	@SuppressLint("SimpleDateFormat")
	public static String dateToDbString(Date d){         
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(d);
	}
	
	public static String dateTimeToDbString(Date d){		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(d);
	}
	
	/**
	 * Slashes become dashes so either separator parses as yyyy-MM-dd; on a parse failure the
	 * current date and time is returned.
	 */
	public static Date DbStringToDate(String s){
		s = s.replace("/", "-");
		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd"); 
		Date d = new Date();
		try{
			d = curFormater.parse(s);			
		}
		catch(ParseException pe){
			
		}
		return d;
	}
	
	public static String dateToString(Date d, String format){
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(d);
	}
	
	/**
	 * Uses the same slash replacement and fallback as DbStringToDate, so the caller's format must
	 * use dashes.
	 */
	public static Date stringToDate(String date, String format){
		String s = date.replace("/", "-");
		SimpleDateFormat curFormater = new SimpleDateFormat(format); 
		Date d = new Date();
		try{
			d = curFormater.parse(s);			
		}
		catch(ParseException pe){
			
		}
		return d;		
	}

    /**
     * Returns 3 if Build.VERSION.SDK cannot be parsed as an integer.
     */
    public static int getApiLevel() {
        int sApiLevel = 3;
        try {
            sApiLevel = Integer.parseInt(Build.VERSION.SDK);
        } catch (Exception e) {
        }
        return sApiLevel;
    }
}
