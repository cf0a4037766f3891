/*
 * Decides on each reading which single warning to raise, checking in order dangerous, high, then
 * device lost, and returning as soon as one fires. Counters live in static fields, while each
 * type's last-warning time is saved in SharedPreferences under the WARN_TYPE_* strings as keys.
 * init zeroes the counters and stamps all four keys with the current time, so timed warnings count
 * from that moment.
 */
package com.solralio.thermometer.util;

import android.content.SharedPreferences;

public class WarnUtil {
	public final static int WARN_NO_THING = 0;
	public final static int WARN_TO_LOW = 1;
	public final static int WARN_DEVICE_LOST = 2;
	public final static int WARN_TO_HIGH = 3;
	public final static int WARN_TO_DANGEROUS = 4;
	
	private static int mHighWarnCount = 0;
	private static int mDangerousWarnCount = 0;
	
	public static int mLostWarnCount = 0;
	public static long lostTime;
	public static final int FIRST_LOST_TIME = 360000;
	public static final int SECOND_LOST_TIME = 120000;
	public static String WARN_TYPE_LOW = "LOW";
	public static String WARN_TYPE_LOST = "LOST";
	public static String WARN_TYPE_HIGH = "HIGH";
	public static String WARN_TYPE_DANGEROUS = "DANGEROUS";
	
	
	public static void init(SharedPreferences sp){
		mHighWarnCount=0;
		mLostWarnCount=0;
		mHighWarnCount=0;
		mDangerousWarnCount=0;
		saveCurWarnTime(sp, WARN_TYPE_DANGEROUS, System.currentTimeMillis());
		saveCurWarnTime(sp, WARN_TYPE_LOST, System.currentTimeMillis());
		saveCurWarnTime(sp, WARN_TYPE_HIGH, System.currentTimeMillis());
		saveCurWarnTime(sp, WARN_TYPE_LOW, System.currentTimeMillis());
	}
	/**
	 * A reading of 40 or more warns dangerous the first time and then at most once per 60000 ms;
	 * inside that minute it falls through, skips the high check because that needs under 40, and
	 * resets the high count.
	 */
	public static int toWarn(float curTemperture,float curWarnTemperature,float alertTime,SharedPreferences sp) {
		int result = WARN_NO_THING;
		LogUtil.e("TAG", "\ufffd\ufffd\u01f0\ufffd\ufffd\ufffd\ufffd\ufffd\u00b6\u0223\ufffd"+curWarnTemperature+":::::\ufffd\ufffd\u01f0\ufffd\u00b6\u0223\ufffd"+curTemperture);
		long curTime = System.currentTimeMillis();
		if (curTemperture >= 40) {
			long lastDangerousTime = getLastWarnTime(sp, WARN_TYPE_DANGEROUS);		
			if(mDangerousWarnCount == 0||curTime - lastDangerousTime > 60000){
				mDangerousWarnCount++;
				saveCurWarnTime(sp, WARN_TYPE_DANGEROUS, curTime);
				return WARN_TO_DANGEROUS;
			}
		}
		if (curTemperture > curWarnTemperature && curTemperture< 40) {
			long lastHighTime = getLastWarnTime(sp, WARN_TYPE_HIGH);
			// alertTime is in minutes, so 5 repeats the warning every 300000 ms. A reading at or
			// below the threshold resets the count, so the next rise warns at once.
			if(mHighWarnCount == 0||(curTime - lastHighTime > alertTime * 60000)&&(mHighWarnCount > 0)) {
				mHighWarnCount ++;
				saveCurWarnTime(sp,WARN_TYPE_HIGH,curTime);
				return WARN_TO_HIGH;
			}
		} else {
			mHighWarnCount = 0;
		}
		// Below 34 counts as the device being lost: with count 0 it warns after 360000 ms since
		// the last lost stamp, and after that every 120000 ms.
		if (curTemperture < 34) {
			long lastLostTime = getLastWarnTime(sp, WARN_TYPE_LOST);
			LogUtil.e("TAG", "\ufffd\ufffd\u01f0\u02b1\ufffd\ufffd\ue8e8curTime - lastWarnTime\ufffd\ufffd\ufffd\ufffd"+(curTime - lastLostTime));
			if ((mLostWarnCount == 0 && (curTime - lastLostTime) > FIRST_LOST_TIME) || (mLostWarnCount > 0 && (curTime - lastLostTime) > SECOND_LOST_TIME)) {
				result = WARN_DEVICE_LOST;
				mLostWarnCount++;
				saveCurWarnTime(sp, WARN_TYPE_LOST, curTime);
			}
		}else {
			// Any reading of 34 or more sets the count to 1, so the next drop below 34 only has to
			// pass the 120000 ms gap against the stored stamp.
			mLostWarnCount=1;
		}
		
		return result;
	}
	public static void saveCurWarnTime(SharedPreferences sp, String warnType, long curtime) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(warnType, curtime);
		// commit writes synchronously, so the next reading sees the new time.
		edit.commit();
	}
	public static long getLastWarnTime(SharedPreferences sp, String warnType) {
		// A missing key yields the current time, making the elapsed time about zero; the dangerous
		// and high checks still fire because they also accept a count of 0.
		return sp.getLong(warnType, System.currentTimeMillis());
	}
}
