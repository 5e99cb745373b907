/*
 * Wraps the ad, analytics and rating calls one Activity makes, all acting on the activity passed
 * to the constructor. Interstitials go through MobileCore and events through FlurryAgent, and the
 * banner at viewId is touched only by finish(). Choosing Yes in the exit dialog shows an
 * interstitial and then finishes the activity after a delay. Choosing Rate stores a rated flag
 * that isRated reads back, and rateApp never checks that flag itself.
 */
package com.syravio.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.MobileCore;

import java.util.Collections;

public class ABCads {
	public enum ABCADS { BANNER, INTERSTITIAL }

	Activity activity;
	int viewId;
	/**
	 * Counts rating prompts for this instance only, so a new ABCads starts again from zero.
	 */
	int rate_count=0;

	public ABCads(Activity activity, ABCADS type, int viewId) {
		this.activity=activity;
		this.viewId=viewId;
		if(type==ABCADS.INTERSTITIAL) {
			// An interstitial is shown as soon as the object is built, with finish false so the
			// activity stays open; BANNER does nothing here.
			ads_interstitial(false,0);
		}
	}

	public void parseEvent(String event, String key, String value) {
		FlurryAgent.logEvent(event, Collections.singletonMap(key, value));
	}

	/** Shows the overlay layoutId with the promotion page in place of coverId until its button is pressed. */
	public void bang(int layoutId, int buttonId, int webViewId, int coverId) {
		final View layout=activity.findViewById(layoutId);
		final View cover=activity.findViewById(coverId);
		((WebView) activity.findViewById(webViewId)).loadUrl("file:///android_asset/abcbang.html");
		activity.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				cover.setVisibility(View.VISIBLE);
			}
		});
		// The overlay is shown and the cover hidden now, and the button's listener reverses both.
		cover.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	public void ads_interstitial(boolean finish, int delayMs) {
		MobileCore.showInterstitial(activity);
		if(finish) {
			// The finish is posted rather than run directly, so the interstitial is shown first;
			// even a delay of 0 runs it only after the current message.
			new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					activity.finish();
				}
			}, delayMs);
		}
	}

	public void showExitDialog(final int delayMs) {
		new AlertDialog.Builder(activity)
		.setMessage(R.string.exit_message)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ads_interstitial(true, delayMs);
			}
		})
		.setNegativeButton(R.string.no, null)
		.show();
	}

	public boolean isRated() {
		return preferences().getBoolean("rated", false);
	}

	/** Asks for a rating, at most times times while this object lives. */
	public void rateApp(int times) {
		// With times of 0 or less no dialog ever appears; with rateApp(1) called twice, only the
		// first call shows one.
		if(rate_count>=times) {
			return;
		}
		rate_count++;
		new AlertDialog.Builder(activity)
		.setMessage(R.string.rate_message)
		.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// commit() writes synchronously, and the flag is set before the store is opened,
				// so it holds even when the store launch fails below.
				preferences().edit().putBoolean("rated", true).commit();
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+activity.getPackageName())));
				} catch (ActivityNotFoundException e) {
				}
			}
		})
		.setNegativeButton(R.string.later, null)
		.show();
	}

	public void finish() {
		((AdView) activity.findViewById(viewId)).destroy();
	}

	private SharedPreferences preferences() {
		// Every preference this class uses lives in this one private file.
		return activity.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
	}
}
