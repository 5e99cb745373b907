/*
 * Stand-in for the MobileCore ad SDK, which cannot be had here. init only logs, the slider
 * only sets the layout, and an interstitial is a Toast.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class MobileCore {
	public enum LOG_TYPE { PRODUCTION }
	public enum AD_UNITS { SLIDER, INTERSTITIAL }

	public static class Slider {
		public void setContentViewWithSlider(Activity activity, int layoutId) {
			activity.setContentView(layoutId);
		}
	}

	private static final Slider slider = new Slider();

	/**
	 * This stub ignores activity, devHash and logType; only the ad units are logged.
	 */
	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
		Log.i("MobileCore", "init " + java.util.Arrays.toString(adUnits));
	}

	public static Slider getSlider() {
		return slider;
	}

	public static void showInterstitial(Activity activity) {
		Toast.makeText(activity, "Interstitial ad", Toast.LENGTH_SHORT).show();
	}
}
