/*
 * Runs a simulated fingerprint lock screen: a splash layout, then a game layout where holding a
 * finger on a panel starts a scan. A touch down calls Scan, which resets millis_elapsed and starts
 * the sweeping x-ray animation and a 100 ms CountDownTimer. A touch up, or the timer's end, calls
 * scanCancel, which judges the hold time against MIN_MILLIS and MAX_MILLIS and shows PHONE
 * UNLOCKED or PHONE LOCKED. Shared fields such as detector_status, millis_elapsed and app_state
 * carry state between the touch listener, the timer and the lifecycle callbacks. Display settings
 * are reread from the default preferences on every resume.
 */
package com.syravio.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.MobileCore;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LockApp extends Activity {
	TextView date,phoneState,splash_tv,splash_tv2; 
	Button start_bt;
	RelativeLayout rl,r_splash;
	RelativeLayout r_game;
	ImageView fingerprintPanel;
	ImageView xrayScreen;
	SharedPreferences preferences;
	/**
	 * abcads_banner is created in onCreate and then used by the touch listener, failed scans, back
	 * presses and onDestroy, so all of those rely on onCreate having run; abcads_interstitial is
	 * created only by the first hideSplash tap.
	 */
	ABCads abcads_banner,abcads_interstitial;
	/**
	 * Holds the timer of the latest scan; scanCancel cancels it, and the touch listener only
	 * reaches scanCancel after Scan has assigned it.
	 */
	CountDownTimer timer_fingerprint;
	/**
	 * Either "idle" or "scanning"; ACTION_UP ends a scan only while this is "scanning".
	 */
	String detector_status="idle";
	/**
	 * vibrateOn is reloaded from the "checkBox" preference in refreshSettings and decides whether
	 * each timer tick vibrates for 25 ms.
	 */
	Vibrator vibrator; boolean vibrateOn=true; 
	/**
	 * Alternates between 0 and 1 on back presses made while the splash is showing.
	 */
	int back_count=0;
	/**
	 * Starts as "splash" and is switched to "game" by hideSplash; no shown code sets it back.
	 */
	String app_state="splash";
	int millis_elapsed=0;
	/**
	 * millis_elapsed grows by 100 per timer tick, so a hold counts as unlocked only when released
	 * after roughly 2.45 to 3.15 seconds.
	 */
	final int MIN_MILLIS=2450;
	final int MAX_MILLIS=3150;
	/**
	 * Starts at 1 and rises by one per failed scan; an interstitial is requested when it is
	 * divisible by 3, so on the 2nd failure (value 3) and then every third failure (6, 9, ...).
	 */
	int cont_unlock=1;
	/**
	 * Counts start-button taps in hideSplash, alternating between 0 and 1.
	 */
	int start_cont=0;
	/**
	 * Menu item ids, checked again in onOptionsItemSelected.
	 */
	public static final int CONFIGURATION = Menu.FIRST;
	public static final int MOREAPPS = Menu.FIRST + 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION,MobileCore.AD_UNITS.SLIDER,MobileCore.AD_UNITS.INTERSTITIAL); 
        // The views looked up below come from R.layout.lock_app, which is installed here through
        // the slider call rather than through setContentView.
        MobileCore.getSlider().setContentViewWithSlider(this, R.layout.lock_app);
       
         
        fingerprintPanel=(ImageView) findViewById(R.id.iv_fingerprintPanel);
        xrayScreen=(ImageView) findViewById(R.id.iv_xrayScreen);
        // rl and r_game are both looked up from R.id.rl_game, so they refer to the same layout.
        rl=(RelativeLayout) findViewById(R.id.rl_game);
        phoneState=(TextView) findViewById(R.id.tv_phoneState);
        date=(TextView) findViewById(R.id.tv_dateClock);
        splash_tv=(TextView) findViewById(R.id.splash_tv);
        splash_tv2=(TextView) findViewById(R.id.splash_tv2);
        r_splash=(RelativeLayout) findViewById(R.id.rl_splash);
        r_game=(RelativeLayout) findViewById(R.id.rl_game);
        start_bt=(Button) findViewById(R.id.start_bt);
        
        // This listener drives the whole scan cycle, from touch down to touch up.
        fingerprintPanel.setOnTouchListener(detectorTouchListener);
        
        Typeface typeFace=Typeface.createFromAsset(getAssets(), "fonts/font_lock.ttf");
	    phoneState.setTypeface(typeFace);
	    date.setTypeface(typeFace);
	    splash_tv.setTypeface(typeFace);
	    splash_tv2.setTypeface(typeFace);
	    start_bt.setTypeface(typeFace);
	    
	    // Both splash texts get a vertical green-to-black gradient, as built in setTextShader.
	    setTextShader(splash_tv, 0xFF00FF00,0xFF000000);
	    setTextShader(splash_tv2, 0xFF00FF00,0xFF000000);
	    
        // Initial date text; refreshSettings, run from onResume, may replace it with the "welcome"
        // preference.
        date.setText(getDate());
             
        //Start the ABCads Banner on load.
        abcads_banner=new ABCads(this,ABCads.ABCADS.BANNER,R.id.adView);
        abcads_banner.parseEvent("abcads_start", "activity", "game");
        abcads_banner.bang(R.id.rl_abcbang,R.id.abcbang_button,R.id.abcbang_webview,R.id.rl_splash);
       
        vibrator=(Vibrator) getSystemService(VIBRATOR_SERVICE);
        
        // This private file only holds the firstTime flag; the display settings live in the
        // default preferences read by refreshSettings.
        preferences=getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
        
        AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, CONFIGURATION, 0, "Settings");
		menu.add(0, MOREAPPS, 0, "More Apps");
		return true;
    } 
    
    @Override 
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
		case CONFIGURATION:
			showSettings();
			break;
		case MOREAPPS:
			// With no app to handle market: links, the tap does nothing.
			final Intent p_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio"));
			try {
				startActivity(p_intent);
			} catch (ActivityNotFoundException e) {
			}
			break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
    }
    
    /**
     * Shows a dialog that cannot be cancelled; its OK button has an empty handler and only
     * dismisses it.
     */
    private void showInstructions() {
    	new AlertDialog.Builder(this)	
		.setTitle(R.string.instruction_title)
		.setMessage(R.string.instruction_message)
		.setPositiveButton(R.string.instruction_ok,new DialogInterface.OnClickListener() 
         {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            
            } 
	    })
		.setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
		.show();
    }
    
    /**
     * Formats the current time in the default locale as the full weekday name, the abbreviated
     * month, the unpadded day and the four-digit year.
     */
    public String getDate(){
        Calendar cal = Calendar.getInstance();  
        SimpleDateFormat sdf = new SimpleDateFormat("EEEEEEEEEE, MMM d, yyyy"); 
        return sdf.format(cal.getTime()); 
	} 
    
    /**
     * Resetting millis_elapsed first means each hold is measured from its own touch down.
     */
    private void Scan() {
    	millis_elapsed=0;
    	detector_status="scanning";
        phoneState.setVisibility(View.INVISIBLE);
        animate_xray(xrayScreen);
        fingerprintPanel.setImageResource(R.drawable.fingerprint_scan); 
        fingerprintPanel.setTag("fingerprint");
    	// The timer runs at most 7.5 seconds with a tick every 100 ms. If the finger is still down
    	// when it ends, onFinish fails the scan, because 7500 is above MAX_MILLIS.
    	timer_fingerprint=new CountDownTimer(7500,100) {
    	     public void onTick(long millisUntilFinished) {
    	    	 // Elapsed time is counted in whole ticks: a release after 27 ticks gives 2700 and
    	    	 // unlocks, while one after 24 ticks gives 2400 and stays locked.
    	    	 millis_elapsed+=100;
    	    	 if(vibrateOn)
    	    	 {
    	    		 vibrator.vibrate(25);
    	    	 }
    	     }
    	     
    	     public void onFinish() { 
    	    	scanCancel();
    	     }
    	  }.start();		
    }
       
    /**
     * Reached both from a touch up and from the timer's onFinish; it stops the timer and the
     * sweep, restores the idle panel image, then judges millis_elapsed.
     */
    private void scanCancel(){
    	Log.d("UNLOCK","seconds: "+millis_elapsed);
   		timer_fingerprint.cancel();
   		detector_status="idle";
        xrayScreen.clearAnimation(); 
        xrayScreen.setVisibility(View.INVISIBLE);
        fingerprintPanel.setImageResource(R.drawable.fingerprint_panel);
      	// Both bounds are inclusive, so exactly 2450 or 3150 counts as unlocked.
      	if(millis_elapsed>=MIN_MILLIS && millis_elapsed<=MAX_MILLIS)
       	{
        	phoneState.setText("PHONE UNLOCKED"); 
        	animate_text(phoneState,true); 
       	}
       	else
        {
       		phoneState.setText("PHONE LOCKED");  
       		animate_text(phoneState,false);
       		//Locked , increase the counter and decide if
       		//reveal an interstitial.
           	cont_unlock++;
           	// A failed scan may show an interstitial; successful scans never change cont_unlock.
           	if(cont_unlock%3==0)
           	{
           		abcads_banner.ads_interstitial(false,0);
   	    }	}
 
    }
    /**
     * Slides the view down by half the panel's height minus 50 px and back, 350 ms each way,
     * forever until scanCancel clears it; a 400 px panel gives 150 px of travel, and a panel not
     * yet laid out (height 0) gives -50.
     */
    private void animate_xray(View view){
        int height=fingerprintPanel.getHeight(); 
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f ,0.0f, (float)(height/2)-50);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
  		animation.setFillAfter(false); 
  		animation.setDuration(350);
  		view.setVisibility(View.VISIBLE);
  		view.clearAnimation();     
  		view.startAnimation(animation);
    }
    
    /**
     * Fades the view in over 200 ms and repeats twice, three runs in all; when exit is true, the
     * end of the last run terminates the process with System.exit(0), so an unlock ends the app.
     */
    private void animate_text(View view, final boolean exit){
    	   // create the animation
    view.setVisibility(View.VISIBLE);
    AlphaAnimation anim;
    anim = new AlphaAnimation(0.0f, 1.0f);
    anim.setDuration(200);
    anim.setRepeatCount(2);
    anim.setAnimationListener(new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if(exit){
				System.exit(0);
			}
		}
	});
    view.clearAnimation();
    // setAnimation, unlike startAnimation, only attaches the animation, which begins when the view
    // next draws.
    view.setAnimation(anim); 
    } 
    
    private void setTextShader(TextView tv,int color1, int color2){
    	 // The gradient runs from color1 at y=0 to color2 at y=100 px in the text's own
    	 // coordinates; CLAMP keeps color2 below 100 px.
    	 Shader textShader=new LinearGradient(0, 0, 0, 100,
                 new int[]{color1,color2},
                 new float[]{0, 1}, Shader.TileMode.CLAMP);
    	 tv.getPaint().setShader(textShader);
    }
    
    /**
     * The first tap only creates the interstitial and leaves the splash up; the second tap
     * switches to the game layout and resets the count.
     */
    public void hideSplash(View v) {
    	if(start_cont==0){
    		abcads_interstitial=new ABCads(this,ABCads.ABCADS.INTERSTITIAL,0);
    		start_cont++;
    	}else{
        	r_splash.setVisibility(View.GONE);
    		r_game.setVisibility(View.VISIBLE);
    		app_state="game";
    	    // On first run the instructions dialog opens, then the settings screen is launched on
    	    // top of it; the flag is written with commit, which saves synchronously.
    	    if(isFirstRun()){
        		showInstructions();
        		showSettings();
        		//Next time the user launch the application the Instructions will be hide
        		SharedPreferences.Editor editor = preferences.edit();
        		editor.putBoolean("firstTime", false);
        		editor.commit();
        	}
    	    //Reset the count after hiding the Splash Screen
    	    start_cont=0;
    	} 
    	
    }
    
    public void showSettings(){
    	Intent intent=new Intent(this,PreferencesActivity.class);
		startActivity(intent);
    }
    /**
     * An empty "welcome" string falls back to the current date, and an empty "backgrounds" value
     * keeps the current background.
     */
    public void refreshSettings(){
//refresh date, vibration and background preferences
    	SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
    	
        if(!prefs.getString("welcome", "").equals(""))
        {
        	date.setText(prefs.getString("welcome", ""));
        }
        else
        {
        	date.setText(getDate());
        }
        // Vibration stays on when the preference has never been set.
        vibrateOn=prefs.getBoolean("checkBox",true);
        if(!prefs.getString("backgrounds", "").equals("")) { 
        	backgroundRefresh(prefs.getString("backgrounds", ""));
        }
    }
    
    /**
     * Matching is exact and case-sensitive; a name not listed leaves the background unchanged.
     */
    private void backgroundRefresh(String background) { 
    	if(background.equals("Aurora")) {
    		r_game.setBackgroundResource(R.drawable.back_aurora);
    	}
    	else if(background.equals("Bamboo")) {  		   		 
    		r_game.setBackgroundResource(R.drawable.back_bamboo);
    	} 
    	else if(background.equals("Blue Lines")) { 
    		 r_game.setBackgroundResource(R.drawable.back_bluelines);
    	}
    	else if(background.equals("Bricks")) {  
    		 r_game.setBackgroundResource(R.drawable.back_bricks);
    	}
    	else if(background.equals("Cells")) { 
    		 r_game.setBackgroundResource(R.drawable.back_cells);
    	}
    	else if(background.equals("Cheetah")) { 
    		 r_game.setBackgroundResource(R.drawable.back_cheetah);
    	}
    	else if(background.equals("Color Lines")) { 
    		 r_game.setBackgroundResource(R.drawable.back_colorlines);
    	}
    	else if(background.equals("Colors")) { 
    		 r_game.setBackgroundResource(R.drawable.back_colors);
    	}
    	else if(background.equals("Cracked Glass")) { 
    		 r_game.setBackgroundResource(R.drawable.back_crackglass);
    	}
    	else if(background.equals("Dark")) { 
    		 r_game.setBackgroundResource(R.drawable.back_dark);
    	}
    	else if(background.equals("Dollars")) { 
    		 r_game.setBackgroundResource(R.drawable.back_dollars);
    	}
    	else if(background.equals("Green Circles")) { 
    		 r_game.setBackgroundResource(R.drawable.back_greencircles);
    	}
    	else if(background.equals("Ink")) { 
    		 r_game.setBackgroundResource(R.drawable.back_ink);
    	}
    	else if(background.equals("Jeans")) { 
    		 r_game.setBackgroundResource(R.drawable.back_jeans);
    	}
    	else if(background.equals("Lens Flare")) { 
    		 r_game.setBackgroundResource(R.drawable.back_lensflare);
    	}
    	else if(background.equals("Lion")) { 
    		 r_game.setBackgroundResource(R.drawable.back_lion);
    	}
    	else if(background.equals("Metal Color")) { 
    		 r_game.setBackgroundResource(R.drawable.back_metalcolor);
    	}
    	else if(background.equals("Military")) { 
    		 r_game.setBackgroundResource(R.drawable.back_military);
    	}
    	else if(background.equals("Moon")) { 
    		 r_game.setBackgroundResource(R.drawable.back_moon);
    	}
    	else if(background.equals("Paper")) { 
    		 r_game.setBackgroundResource(R.drawable.back_paper);
    	}
    	else if(background.equals("Paw")) { 
    		 r_game.setBackgroundResource(R.drawable.back_paw);
    	}
    	else if(background.equals("Pink Flowers")) { 
    		 r_game.setBackgroundResource(R.drawable.back_pinkflowers);
    	}
    	else if(background.equals("Polygon")) { 
    		 r_game.setBackgroundResource(R.drawable.back_polygon);
    	}
    	else if(background.equals("Purple Abstract")) { 
    		 r_game.setBackgroundResource(R.drawable.back_puepleabstract);
    	}
    	else if(background.equals("Rising Sun")) { 
    		 r_game.setBackgroundResource(R.drawable.back_risingsun);
    	}
    	else if(background.equals("Sheeps Funny")) { 
    		 r_game.setBackgroundResource(R.drawable.back_sheepsfunny);
    	}
    	else if(background.equals("Snake")) { 
    		 r_game.setBackgroundResource(R.drawable.back_snake);
    	}
    	else if(background.equals("Stones")) { 
    		 r_game.setBackgroundResource(R.drawable.back_stones);
    	}
    	else if(background.equals("Surface")) { 
    		 r_game.setBackgroundResource(R.drawable.back_surface);
    	}
    	else if(background.equals("Water Slims")) { 
    		 r_game.setBackgroundResource(R.drawable.back_waterslims);
    	}
    	else if(background.equals("Wave")) { 
    		 r_game.setBackgroundResource(R.drawable.back_wave);
    	}
    	else if(background.equals("Wooden")) { 
    		 r_game.setBackgroundResource(R.drawable.back_wooden);
    	}
    }
    
    @Override 
	protected void onDestroy(){
		super.onDestroy(); 
		// Cancelling the timer stops ticks and onFinish from reaching views after the activity is
		// destroyed.
		if(timer_fingerprint!=null) {
			timer_fingerprint.cancel();
		}	 
		abcads_banner.finish();
    }
    
    private View.OnTouchListener detectorTouchListener=new View.OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	// Every touch asks for a rating until isRated reports true.
        	if(!abcads_banner.isRated())
        		abcads_banner.rateApp(1);
        	Log.d("LD", "0 "+event.getAction());
            if(event.getAction()==MotionEvent.ACTION_DOWN){
            	Log.d("LD", "1");
            	Scan();
            }
            else if(event.getAction()==MotionEvent.ACTION_UP && detector_status.equals("scanning")){
            	Log.d("LD", "2");
            	scanCancel(); 
            }
            
			// Returning true consumes ACTION_DOWN, which is needed for the panel to receive the
			// matching ACTION_UP.
			return true;
        }};
        
    /**
     * super.onBackPressed is never called, so the back key never closes the activity directly.
     */
    public void onBackPressed() {
    	if(!app_state.equals("game")){ 
    		// on splash, the first back press shows an interstitial, the second one the exit dialog.
    		if(back_count==0){ 
    			back_count++;	
    			abcads_banner.ads_interstitial(false, 0);
    		}
    		else{
    			abcads_banner.showExitDialog(1500);
    			back_count=0;
    		}
    	}
    	//on game do not close the Activity.
	}
    @Override 
    protected void onResume(){
    	super.onResume();
    	refreshSettings();
    }

    @Override
  	protected void onStart() {
  		super.onStart();
  		// The analytics session is opened here and closed in onStop, so it spans the time the
  		// activity is visible.
  		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
  	}
     
  	@Override
  	protected void onStop() {
  		super.onStop();
  		FlurryAgent.onEndSession(this);
  	}
  	
	private boolean isFirstRun(){
		// Reloads the same private file; the flag defaults to true until hideSplash stores false.
		preferences = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
		return preferences.getBoolean("firstTime",true);
	}
}
