/*
 * Static helpers that keep string and int values in the private preference file "mypreference",
 * broadcast a launcher request for a home-screen shortcut that reopens MainActivity with a shop's
 * details, and load a Drawable from a URL. The methods share no state beyond that preference file.
 */
package com.fenvatia.ccbusiness.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import com.fenvatia.ccbusiness.start.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Utils {

	public static String COMPANY_ICON = "shopicon";
	public static String COMPANY = "shop";

	public static String getPreference(Context context, String key) {
		final SharedPreferences prefs = context.getSharedPreferences("mypreference", Context.MODE_PRIVATE);
		// A missing key yields an empty string rather than null.
		return prefs.getString(key, "");
	}

	public static void setPreference(Context context, String key, String value) {
		final SharedPreferences prefs = context.getSharedPreferences("mypreference", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the value is stored before this method returns.
		prefs.edit().putString(key, value).commit();
	}

	public static int getIntPreference(Context context, String key) {
		final SharedPreferences prefs = context.getSharedPreferences("mypreference", Context.MODE_PRIVATE);
		// A missing key yields 0, so an absent key and a stored zero look the same.
		return prefs.getInt(key, 0);
	}

	public static void setPreference(Context context, String key, int value) {
		final SharedPreferences prefs = context.getSharedPreferences("mypreference", Context.MODE_PRIVATE);
		prefs.edit().putInt(key, value).commit();
	}

	public static void createSystemSwitcherShortCut(Context from, String shop, String shopname, int shopicon) {
		Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");// 发送广播为OS添加快捷图标

		Parcelable icon = Intent.ShortcutIconResource.fromContext(from, shopicon);
		// Asks the launcher not to add a second shortcut with the same name.
		addIntent.putExtra("duplicate", false);

		final Intent myIntent = new Intent(from, MainActivity.class);
		// The launcher starts this intent outside the app's task, so it needs a task of its own.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.putExtra("shop", shop);
		myIntent.putExtra("shopname", shopname);
		// The same three values ride in the shortcut intent, so tapping the shortcut hands them
		// back to MainActivity.
		myIntent.putExtra("shopicon", shopicon);

		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shopname);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
		from.sendBroadcast(addIntent);

	}

	/**
	 * Blocking network fetch; on Android it throws if run on the main thread. Returns null when
	 * the URL is malformed or the read fails.
	 */
	public static Drawable loadImageFromUrl(String url) {
		URL m;
		InputStream i = null;
		Drawable d = null;
		try {
			m = new URL(url);
			i = (InputStream) m.getContent();
			// Returns null if the stream cannot be decoded as an image.
			d = Drawable.createFromStream(i, "src");
			i.close();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return d;
	}

}
