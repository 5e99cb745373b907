/*
 * Drives LockApp through its real views under Robolectric. The helpers compose: launch closes the
 * overlay, play reaches the game, and touch, idle and hold fake fingerprint presses against the
 * paused main-looper clock. Ads and analytics are observed through what the library classes in
 * this build produce: each interstitial is a Toast, and each Flurry call is a log line under the
 * FlurryAgent tag. Preferences written by one LockApp carry over to later launches in the same
 * test, which several tests rely on.
 */
package com.syravio.lockscreen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockAppTest {
	/** Launches LockApp and closes the ABCads overlay that covers the splash. */
	private static LockApp launch() {
		// setup() takes the activity through create, start and resume, so the overlay from
		// ABCads.bang is already covering the splash.
		LockApp app = Robolectric.buildActivity(LockApp.class).setup().get();
		app.findViewById(R.id.abcbang_button).performClick();
		return app;
	}

	/** Taps the start button twice, as it takes to reach the game screen. */
	private static LockApp play(LockApp app) {
		// The first tap shows an interstitial, counted as a Toast, and only the second tap leaves
		// the splash.
		app.start_bt.performClick();
		app.start_bt.performClick();
		return app;
	}

	private static LockApp game() {
		return play(launch());
	}

	private static void touch(LockApp app, int action) {
		// The event is at (0,0) with zero times; only the action matters to these tests.
		app.fingerprintPanel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private static void idle(long ms) {
		// Advances the fake clock by ms and runs every task due by then, so LockApp's timers fire
		// as though the time had passed.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Holds the finger for ms, then lets the blink end (a locked one never exits). */
	private static String hold(LockApp app, long ms) {
		touch(app, MotionEvent.ACTION_DOWN);
		idle(ms);
		touch(app, MotionEvent.ACTION_UP);
		// Read right after release, before the 700 ms wait lets the blink change the screen.
		String state = app.phoneState.getText().toString();
		idle(700);
		return state;
	}

	private static String flurryLog() {
		return ShadowLog.getLogsForTag("FlurryAgent").toString();
	}

	private static int resource(View view) {
		// ImageViews report their image and other views their background; the resource id the
		// drawable came from is compared with R.drawable ids.
		return shadowOf(view instanceof ImageView
				? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void launchShowsSplashUnderTheOverlayAndLogsTheStart() {
		// Built directly instead of through launch(), so the overlay can be checked before it is
		// closed.
		LockApp app = Robolectric.buildActivity(LockApp.class).setup().get();
		assertEquals(View.VISIBLE, app.findViewById(R.id.rl_abcbang).getVisibility());
		assertEquals(View.GONE, app.r_splash.getVisibility());
		app.findViewById(R.id.abcbang_button).performClick();
		assertEquals(View.GONE, app.findViewById(R.id.rl_abcbang).getVisibility());
		assertEquals(View.VISIBLE, app.r_splash.getVisibility());
		assertTrue(app.splash_tv2.getPaint().getShader() instanceof LinearGradient);
		assertEquals(app.getDate(), app.date.getText().toString());
		// FlurryAgent logs the event name followed by the map's toString, so {activity=game} is a
		// one-entry map.
		assertTrue(flurryLog().contains("abcads_start {activity=game}"));
	}

	@Test
	public void startButtonShowsAnInterstitialThenTheGameAndOnlyTheFirstRunShowsHelp() {
		LockApp app = launch();
		app.start_bt.performClick();
		// MobileCore.showInterstitial shows a Toast, so one Toast means one interstitial.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(View.VISIBLE, app.r_splash.getVisibility());
		app.start_bt.performClick();
		assertEquals(View.GONE, app.r_splash.getVisibility());
		assertEquals(View.VISIBLE, app.r_game.getVisibility());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(PreferencesActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getBoolean("firstTime", true));

		// Clears the recorded dialogs so that the check below sees only the second launch; that
		// launch reads firstTime as false.
		ShadowDialog.reset();
		LockApp later = game();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertNull(shadowOf(later).getNextStartedActivity());
	}

	@Test
	public void scanUnlocksOnlyInsideTheWindowAndEveryThirdFailureShowsAnInterstitial() {
		LockApp app = game();
		int toasts = ShadowToast.shownToastCount();
		// A 150 ms tap shows the scan state, and its release puts the panel back without an
		// interstitial.
		touch(app, MotionEvent.ACTION_DOWN);
		idle(150);
		assertEquals(R.drawable.fingerprint_scan, resource(app.fingerprintPanel));
		assertEquals(View.VISIBLE, app.xrayScreen.getVisibility());
		assertEquals(View.INVISIBLE, app.phoneState.getVisibility());
		assertEquals(25, shadowOf(app.vibrator).getMilliseconds());
		touch(app, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.fingerprint_panel, resource(app.fingerprintPanel));
		assertEquals(toasts, ShadowToast.shownToastCount());

		// Both 2400 and 3200 ms fail while the 2500 ms hold at the end unlocks, so the window lies
		// between them. The toast count rises on this hold and again three holds later.
		assertEquals("PHONE LOCKED", hold(app, 2400));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("PHONE LOCKED", hold(app, 3200));
		assertEquals("PHONE LOCKED", hold(app, 100));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("PHONE LOCKED", hold(app, 100));
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		touch(app, MotionEvent.ACTION_DOWN);
		// Held without release, the scan ends by itself: the x-ray hides and the phone stays
		// locked.
		idle(7600);
		assertEquals("PHONE LOCKED", app.phoneState.getText().toString());
		assertEquals(View.INVISIBLE, app.xrayScreen.getVisibility());
		// An unlock exits the process when its blink ends, so the clock stops here.
		touch(app, MotionEvent.ACTION_DOWN);
		idle(2500);
		touch(app, MotionEvent.ACTION_UP);
		assertEquals("PHONE UNLOCKED", app.phoneState.getText().toString());
		assertEquals(View.VISIBLE, app.phoneState.getVisibility());
	}

	@Test
	public void rateIsAskedOncePerRunUntilRated() {
		LockApp app = game();
		ShadowDialog.reset();
		touch(app, MotionEvent.ACTION_DOWN);
		// The rating dialog appears on the first press and is captured before release; the next
		// hold adds no second one.
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		touch(app, MotionEvent.ACTION_UP);
		hold(app, 100);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle(0) runs the tasks already posted without moving the clock.
		idle(0);
		assertEquals("market://details?id=com.syravio.lockscreen",
				shadowOf(app).getNextStartedActivity().getDataString());

		ShadowDialog.reset();
		// A new game in the same test asks nothing more, because the rated flag from the click
		// above persists in the preferences.
		hold(game(), 100);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void menuOpensSettingsAndMoreApps() {
		LockApp app = launch();
		shadowOf(app).clickMenuItem(LockApp.CONFIGURATION);
		assertEquals(PreferencesActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		shadowOf(app).clickMenuItem(LockApp.MOREAPPS);
		Intent more = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market://search?q=pub:Sample Studio", more.getDataString());
		// From here on, startActivity throws ActivityNotFoundException when nothing resolves the
		// intent, so this click passes only if LockApp copes with a missing store.
		shadowOf(app.getApplication()).checkActivities(true);
		shadowOf(app).clickMenuItem(LockApp.MOREAPPS);
	}

	@Test
	public void settingsApplyOnResumeAndFallBack() {
		ActivityController<LockApp> controller = Robolectric.buildActivity(LockApp.class).setup();
		LockApp app = play(controller.get());
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		((EditTextPreference) settings.findPreference("welcome")).setText("Hello");
		((CheckBoxPreference) settings.findPreference("checkBox")).setChecked(false);
		((ListPreference) settings.findPreference("backgrounds")).setValue("Bamboo");
		// Pausing and resuming runs LockApp's onResume, which rereads the settings saved by the
		// preference objects above.
		controller.pause().resume();
		assertEquals("Hello", app.date.getText().toString());
		assertEquals(R.drawable.back_bamboo, resource(app.r_game));
		hold(app, 300);
		// With the checkbox cleared, a hold does not vibrate.
		assertEquals(0, shadowOf(app.vibrator).getMilliseconds());

		((EditTextPreference) settings.findPreference("welcome")).setText("");
		((ListPreference) settings.findPreference("backgrounds")).setValue("Unknown");
		controller.pause().resume();
		// An empty welcome text falls back to the date, and an unknown background name keeps the
		// bamboo background already applied.
		assertEquals(app.getDate(), app.date.getText().toString());
		assertEquals(R.drawable.back_bamboo, resource(app.r_game));
	}

	@Test
	public void backAlternatesInterstitialAndExitDialogOnTheSplashOnly() {
		LockApp app = launch();
		// On the splash, Back alternates: an interstitial first, then the exit dialog.
		app.onBackPressed();
		assertEquals(1, ShadowToast.shownToastCount());
		app.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(2000);
		assertFalse(app.isFinishing());
		app.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		app.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Yes finishes the activity after a delay of more than 1000 ms and at most 1600 ms.
		idle(1000);
		assertFalse(app.isFinishing());
		idle(600);
		assertTrue(app.isFinishing());

		LockApp playing = game();
		int toasts = ShadowToast.shownToastCount();
		int dialogs = ShadowDialog.getShownDialogs().size();
		// On the game screen, Back shows nothing and does not finish.
		playing.onBackPressed();
		playing.onBackPressed();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertFalse(playing.isFinishing());
	}

	@Test
	public void lifecycleRunsTheFlurrySessionAndDestroyStopsScanAndBanner() {
		ActivityController<LockApp> controller = Robolectric.buildActivity(LockApp.class).setup();
		LockApp app = controller.get();
		assertTrue(flurryLog().contains("session start"));
		play(app);
		touch(app, MotionEvent.ACTION_DOWN);
		idle(200);
		controller.pause().stop().destroy();
		assertTrue(flurryLog().contains("session end"));
		assertEquals(View.GONE, app.findViewById(R.id.adView).getVisibility());
		// Destroy must stop the scan timer, so the elapsed count stays frozen while the clock
		// moves on.
		int elapsed = app.millis_elapsed;
		idle(1000);
		assertEquals(elapsed, app.millis_elapsed);
	}
}
