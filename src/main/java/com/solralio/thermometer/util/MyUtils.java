/*
 * Static helpers for a thermometer app: they crop a picture to a 200x200 rounded square, pick a
 * display colour for a Celsius reading, create folders on external storage, read pictures from
 * disk, and convert readings between Celsius and Fahrenheit rounded to one decimal. The unit,
 * alert-point and account helpers read the preferences file named by MainFragmentActivity.SP_NAME.
 * getAlertPointDegreeString and getDefaultTemperatureAndUnit chain through getDefaultTemperature
 * and getDefaultUnit, so a stored Celsius value is shown in the chosen unit.
 */
package com.solralio.thermometer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import com.babybear.thermometer.R;
import com.solralio.thermometer.MainFragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class MyUtils {

	/**
	 * Takes the centred square of the input and scales it to 200x200, e.g. a 300x200 bitmap gives
	 * left 50 and source rect (50,0,250,200).
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		Bitmap output = null;
		Rect src = null;
		int w = 200;
		int h = 200;
		output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		if(bitmap.getWidth() > bitmap.getHeight()){
			int b = bitmap.getHeight();
			int left = (bitmap.getWidth() - bitmap.getHeight()) / 2;
			src = new Rect(left, 0, left + b, b);
		}else{
			int a = bitmap.getWidth();
			int top = (bitmap.getHeight() - bitmap.getWidth()) / 2;
			src = new Rect(0, top, a, top + a);
		}
		Rect dst = new Rect(0, 0, w, h);
		RectF rectF = new RectF(dst);
		float roundPx = 30;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps the picture only where the rounded rectangle was drawn, so the corners
		// outside the 30px radius stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * Bands are Celsius and exclusive at their lower edge, e.g. 37.2 falls in the over-36 band and
	 * exactly 40 in the over-38 band.
	 */
	public static int getColorByTemperature(float tem) {
		int color;
		if (tem > 40) {
			color = Color.RED;
		} else if (tem > 38) {
			color = 0xFFEF9116;
		} else if (tem > 37.2) {
			color = 0xFFEFEC16;
		} else if (tem > 36) {
			color = 0xFFA0CA33;
		} else {
			color = 0xFF5FBDEE;
		}
		return color;
	}

	/**
	 * Returns null when external storage is not mounted, so callers must handle a missing path.
	 */
	public static String getPortraitDirectoryPath() {
		String rootSDRoot = null;
		String storageState = Environment.getExternalStorageState();

		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			rootSDRoot = Environment.getExternalStorageDirectory() + "/Thermometer/Portrait";
			File file = new File(rootSDRoot);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		return rootSDRoot;
	}
	// Converts a single hex digit (0-9, A-F) to its value
	public static int hexDigitValue(char digit) {
		int a = 0;
		try {
			// parseInt covers 0-9; any other character throws and falls to the letter checks,
			// where lowercase or non-hex characters leave 0.
			a = Integer.parseInt(digit + "");
		} catch (Exception e) {
			if('A' == digit){
				a = 10;
			}else if('B' == digit){
				a = 11;
			}else if('C' == digit){
				a = 12;
			}else if('D' == digit){
				a = 13;
			}else if('E' == digit){
				a = 14;
			}else if('F' == digit){
				a = 15;
			}
		}
		return a;
	}
	public static String getMessageDirectoryPath() {
		String rootSDRoot = null;
		String storageState = Environment.getExternalStorageState();

		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			rootSDRoot = Environment.getExternalStorageDirectory() + "/Thermometer/Message";
			File file = new File(rootSDRoot);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		return rootSDRoot;
	}

	/**
	 * tem is Celsius and is converted unless the stored unit equals the Celsius resource string,
	 * e.g. 37 becomes 98.6 after half-up rounding to one decimal.
	 */
	public static float getDefaultTemperature(Context context, float tem) {
		float f = getDefaultUnit(context).equals(context.getString(R.string.celsius_unit)) ? tem
				: (float) (32.0 + 1.8 * tem);
		// BigDecimal(float) starts from the float's exact binary value, so the rounding works on
		// that value, not on the decimal as written.
		return new BigDecimal(f).setScale(1, BigDecimal.ROUND_HALF_UP)
				.floatValue();
	}

	public static String getDefaultTemperatureAndUnit(Context context, float tem) {
		return getDefaultTemperature(context, tem)
				+ getDefaultUnit(context);
	}

	public static float cToF(float celsius) {
		float f = 1.8F * celsius + 32;
		return new BigDecimal(f).setScale(1, BigDecimal.ROUND_HALF_UP)
				.floatValue();
	}

	public static float fToC(float fahrenheit) {
		float a = (fahrenheit - 32) / 1.8F;
		return new BigDecimal(a).setScale(1, BigDecimal.ROUND_HALF_UP)
				.floatValue();
	}

	/**
	 * Divides by ten, then rounds, e.g. 365 gives 36.5.
	 */
	public static float getOneWeiFloat(float a) {
		return new BigDecimal(a / 10).setScale(1, BigDecimal.ROUND_HALF_UP)
				.floatValue();
	}

	/**
	 * Gives null for a null path, for an IOException, or when BitmapFactory cannot decode the
	 * file.
	 */
	public static Bitmap getPortraitBitmap(String path) {
		Bitmap bitmap = null;
		if (path == null) {
			bitmap = null;
		} else {
			try {
				FileInputStream fis = new FileInputStream(path);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}


	public static String getAlertPointDegreeString(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				MainFragmentActivity.SP_NAME, Context.MODE_PRIVATE);
		// The alert point is stored in Celsius and defaults to 37 when unset.
		float tem = sp.getFloat("alert_point", 37);
		return getDefaultTemperatureAndUnit(context, tem);
	}

	public static String getDefaultUnit(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				MainFragmentActivity.SP_NAME, Context.MODE_PRIVATE);
		String unit = sp.getString("temperature_unit",
				context.getString(R.string.celsius_unit));
		return unit;
	}

	public static String getdefaultUser(Context context) {
		String name = context.getSharedPreferences(
				MainFragmentActivity.SP_NAME, Context.MODE_PRIVATE)
				.getString("cur_account", null);
		// Null when no account has been saved.
		return name;
	}
}
