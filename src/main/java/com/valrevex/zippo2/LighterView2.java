/*
 * Runs a full-screen lighter whose lid opens and closes by fling, shake or drag, whose wheel
 * strike lights a looping flame frame animation, and whose flame reacts to tilt, to sideways jerks
 * of the phone and to microphone loudness. Shared flags tie the handlers together: isLidOpen gates
 * the wheel, the frame loop and the tilt handler, isFlameRun gates waves and microphone polling,
 * and animationType records which flame drawable is showing so a handler only swaps it on a real
 * change. Touch, gesture, accelerometer, orientation and timer callbacks all run through mHandler
 * or mRecordHandler and change views directly. onCreate reads the default shared preferences and
 * the application's lighter lists before it draws anything, and saveSettings writes them back in
 * onStop and onSaveInstanceState.
 */
package com.valrevex.zippo2;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

@SuppressLint("DefaultLocale") 
public class LighterView2 extends FragmentActivity {

	private static final String TAG = "ZIPPO";
	/**
	 * Low-pass weight for the gravity estimate: each sample adds 10% and the old estimate keeps
	 * 90%. From an estimate of 0, a sample of 9.8 moves it to 0.98.
	 */
	private static final float kFilteringFactor = 0.1f;
	/**
	 * Length of the dHistory ring, which is indexed by nextIndex % 5.
	 */
	private static final int kSampleSize = 5;
	/**
	 * Length of the history ring. nextIndex wraps to 0 after 99.
	 */
	private static final int kHistorySize = 100;
	/**
	 * Minimum milliseconds between two shakes that toggle the lid.
	 */
	private static final float LAST_TIME_VAL_THRESHOLD = 250.0f;

	/**
	 * Milliseconds between microphone amplitude polls in mRecordTask.
	 */
	private static final int RECORD_INTERVAL = 300;
	/**
	 * Amplitude above which a poll shows the wave animation. The HIGH value replaces it when
	 * isWaveThresholdHigh is set.
	 */
	private static final double RECORD_THRESHOLD = 7;
	private static final double RECORD_THRESHOLD_HIGH = 9;
	/**
	 * Limits on the absolute x-axis jerk that counts as a wave in handleWave. The HIGH value is
	 * used when isWaveThresholdHigh is set.
	 */
	private static final float DISPLACEMENT_THRESHOLD = 2.5f;
	private static final float DISPLACEMENT_THRESHOLD_HIGH = 4.5f;
	/**
	 * Jerk above which handleShake toggles the lid. It is larger than both wave limits, and the
	 * shake check runs first, so a strong jerk moves the lid instead of waving the flame.
	 */
	private static final float SHAKE_FORCE_THRESHOLD_FAST = 6.0f;
	/**
	 * Milliseconds after lastWaveTime during which the orientation listener leaves the flame
	 * alone, so a wave animation is not replaced at once by a tilt animation.
	 */
	private static final long LAST_WAVETIME_THRESHOLD = 500;
	
	/**
	 * Request codes for startActivityForResult. Only the gallery result changes the lighter or the
	 * engraving.
	 */
	private static final int REQUEST_CODE_PREFERENCES = 1;
	private static final int REQUEST_CODE_GALLERY = 2;
	public static final String PREFS_NAME = "ZippoPrefsFile";

	/**
	 * Fling limits used by MyGestureDetector: distances in pixels, velocities in pixels per
	 * second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 40;
	private static final int SWIPE_MAX_OFF_PATH = 330;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int SWIPE_Y_THRESHOLD_VELOCITY = 300;
	/**
	 * Indexes into a lighter's two-element hingeCoords array, used as the lid's rotation pivot.
	 */
	private static final int HINGE_X = 0;
	private static final int HINGE_Y = 1;

	/**
	 * Both values are 100 ms. animationDelay is the period of the mUpdateTimeTask loop.
	 */
	private static final int ANIMATION_DELAY_FAST = 100;
	private static final int ANIMATION_DELAY_SLOW = 100;

	/**
	 * Recorded on ACTION_DOWN. isTouchOutWheel measures the downward drag that strikes the wheel
	 * from touchStartY.
	 */
	private int touchStartX;
	private int touchStartY;
	/**
	 * ACTION_UP runs the lid drag logic only while isTouchLid is true.
	 */
	private boolean isTouchLid;
	/**
	 * Armed when a finger lands on or moves into the wheel hit box while the lid is open, and
	 * cleared when the strike fires. One press strikes the wheel once.
	 */
	private boolean isTouchWheel;
	private boolean isLidOpen;
	/**
	 * When either flag is true, the accelerometer listener does not pass waves to handleWave.
	 */
	private boolean blownOut;
	private boolean startingUp;

	/**
	 * In concert mode handleShake ignores every jerk, and onStop keeps the accelerometer
	 * registered.
	 */
	private boolean isConcertMode;
	/**
	 * Set only for one device model in onCreate. It selects the higher wave and amplitude
	 * thresholds.
	 */
	private boolean isWaveThresholdHigh;
	private boolean isMicEnabled;
	/**
	 * Set when the splash fade ends. Until then the accelerometer listener and onFling do nothing.
	 */
	private boolean isIntroAnimationDone;
	private boolean isShowSplash;
	/**
	 * True from startupAnimation until 300 ms after closeLid. mRecordTask and the tilt bands stop
	 * acting when it is false.
	 */
	private boolean isFlameRun;

	/**
	 * View animations used by openLid and closeLid on platforms older than Honeycomb. The newer
	 * path uses ObjectAnimator instead.
	 */
	private Animation rotateLidLeft;
	private Animation rotateLidRight;
	private Animation rotateBlockLeft;
	private Animation rotateBlockRight;
	private Animation rotateWheel;

	private SensorManager mSensorManager;
	SensorEventListener mSensorListener;
	OrientationEventListener myOrientationEventListener;

	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	private MediaPlayer openSound;
	private MediaPlayer closeSound;
	private MediaPlayer lightSound;

	/**
	 * Main-thread handler for the flame loop, the sparks task and the delayed steps of closeLid.
	 */
	private Handler mHandler;
	private SoundMeter mRecorder;
	private boolean isVibrate;
	private Vibrator vibrator;

	private Date startFlameTime;
	/**
	 * Running low-pass estimate of gravity on each axis. Subtracting it from a raw sample leaves
	 * the quick movement.
	 */
	private float[] acceleration = new float[3];
	/**
	 * Ring of high-passed samples, one row of x, y and z per sensor event.
	 */
	private float[][] history = new float[kHistorySize][3];
	private int nextIndex;

	/**
	 * Ring of x-axis changes between consecutive high-passed samples. Shake and wave detection
	 * read these as their force.
	 */
	private float[] dHistory = new float[kSampleSize];
	/**
	 * True when the z-axis gravity estimate is -1 or lower. Waves are ignored while it holds.
	 */
	private boolean isPhoneFlat;

	/**
	 * Index into the combined lighter list: built-in lighters first, then purchased ones. Index 10
	 * with 10 built-ins is the first purchased lighter.
	 */
	private int currentIndex;
	/**
	 * Count of purchased lighter names stored under KEY_PURCHASE_LIGHTER_1 to _N in preferences.
	 */
	private int purchaseLighterNum;
	
	ArrayList<ZippoApplication2.LighterData> lighters;
	
	private ImageView lighterLid;
	private TextView engraveLabel;
	private String engraveString;

	/**
	 * Time of the last wave. The orientation listener waits 500 ms after it before it acts.
	 */
	private Date lastWaveTime;
	/**
	 * Time and sample index of the last shake that toggled the lid. handleShake needs both a 250
	 * ms gap and an index gap of more than 2.
	 */
	private Date lastShakeTime;
	private int lastShakeIndex;
	/**
	 * One of the Constants.FRAME_* values, naming the flame drawable now on simple_anim. Handlers
	 * compare against it so they do not restart the drawable that is already showing.
	 */
	private int animationType;

	private int animationDelay;
	/**
	 * Lid drag angle. The value 1 marks that no drag angle is pending, so ACTION_UP skips its open
	 * or close logic.
	 */
	private double lastRotationAngleDegrees;

	/**
	 * Separate handler for microphone polling, so stopRecorder can remove mRecordTask without
	 * touching the flame callbacks on mHandler.
	 */
	private Handler mRecordHandler = new Handler();

	private int[] mLidIds = { R.drawable.c_rockontherange_l, R.drawable.c_rocklahoma_l, R.drawable.c_rockamring_l,
			R.drawable.c_pinkpop_l, R.drawable.c_main_square_l, R.drawable.c_slipknot_l,
			R.drawable.c_download2016_l, R.drawable.c_28491_l, R.drawable.c_352_l, R.drawable.c_769_l,
			R.drawable.c_28290_l, R.drawable.c_28442_l, R.drawable.c_28457_l, R.drawable.c_28458_l,
			R.drawable.c_28462_l, R.drawable.c_28530_l, R.drawable.c_28645_l, R.drawable.c_28797_l,
			R.drawable.c_28798_l, R.drawable.c_28802_l, R.drawable.lid_brushed_chrome, R.drawable.lid_chrome,
			R.drawable.lid_blue, R.drawable.lid_red, R.drawable.lid_pink, R.drawable.lid_rainbow,
			R.drawable.lid_silver, R.drawable.lid_yingyang, R.drawable.lid_butterfly, R.drawable.lid_cross,
			R.drawable.lid_venetian, R.drawable.lid_shamrock, R.drawable.lid_ace, R.drawable.lid_eightball,
			R.drawable.lid_gold_dark, R.drawable.lid_gold_light, R.drawable.lid_biohazard, R.drawable.c_200_l,
			R.drawable.c_211_l, R.drawable.c_214zl_l, R.drawable.c_218_l, R.drawable.c_218zb_l, R.drawable.c_221_l,
			R.drawable.c_231_l, R.drawable.c_231zl_l, R.drawable.c_233_l, R.drawable.c_236_l, R.drawable.c_359_l,
			R.drawable.c_20842_l, R.drawable.c_21067_l, R.drawable.c_24699_l, R.drawable.c_24721_l,
			R.drawable.c_24751_l, R.drawable.c_24797_l, R.drawable.c_24800_l, R.drawable.c_24879_l,
			R.drawable.c_24892_l, R.drawable.c_28042_l, R.drawable.c_28180_l, R.drawable.c_28280_l,
			R.drawable.c_28303_l, R.drawable.c_28323_l, R.drawable.c_28341_l, R.drawable.c_28448_l,
			R.drawable.c_28449_l, R.drawable.c_28526_l, R.drawable.c_28653_l, R.drawable.c_28794_l,
			R.drawable.c_28663_l };

	private int[] mBaseIds = { R.drawable.c_rockontherange_b, R.drawable.c_rocklahoma_b, R.drawable.c_rockamring_b,
			R.drawable.c_pinkpop_b, R.drawable.c_main_square_b, R.drawable.c_slipknot_b,
			R.drawable.c_download2016_b, R.drawable.c_28491_b, R.drawable.c_352_b, R.drawable.c_769_b,
			R.drawable.c_28290_b, R.drawable.c_28442_b, R.drawable.c_28457_b, R.drawable.c_28458_b,
			R.drawable.c_28462_b, R.drawable.c_28530_b, R.drawable.c_28645_b, R.drawable.c_28797_b,
			R.drawable.c_28798_b, R.drawable.c_28802_b, R.drawable.base_brushed_chrome, R.drawable.base_chrome,
			R.drawable.base_blue, R.drawable.base_red, R.drawable.base_pink, R.drawable.base_rainbow,
			R.drawable.base_silver, R.drawable.base_yingyang, R.drawable.base_butterfly, R.drawable.base_cross,
			R.drawable.base_venetian, R.drawable.base_shamrock, R.drawable.base_ace, R.drawable.base_eightball,
			R.drawable.base_gold_dark, R.drawable.base_gold_light, R.drawable.base_biohazard, R.drawable.c_200_b,
			R.drawable.c_211_b, R.drawable.c_214zl_b, R.drawable.c_218_b, R.drawable.c_218zb_b, R.drawable.c_221_b,
			R.drawable.c_231_b, R.drawable.c_231zl_b, R.drawable.c_233_b, R.drawable.c_236_b, R.drawable.c_359_b,
			R.drawable.c_20842_b, R.drawable.c_21067_b, R.drawable.c_24699_b, R.drawable.c_24721_b,
			R.drawable.c_24751_b, R.drawable.c_24797_b, R.drawable.c_24800_b, R.drawable.c_24879_b,
			R.drawable.c_24892_b, R.drawable.c_28042_b, R.drawable.c_28180_b, R.drawable.c_28280_b,
			R.drawable.c_28303_b, R.drawable.c_28323_b, R.drawable.c_28341_b, R.drawable.c_28448_b,
			R.drawable.c_28449_b, R.drawable.c_28526_b, R.drawable.c_28653_b, R.drawable.c_28794_b,
			R.drawable.c_28663_b };

	private int[][] mHingeCoords = { { 8, 122 }, { 7, 122 }, { 6, 121 }, { 6, 121 }, { 6, 121 }, { 7, 122 },
			{ 7, 122 }, { 6, 121 }, { 6, 121 }, { 6, 121 }, { 7, 122 }, { 7, 122 }, { 6, 121 }, { 6, 121 },
			{ 6, 121 }, { 7, 122 }, { 7, 122 }, { 6, 121 }, { 6, 121 }, { 6, 121 }, { 7, 122 }, { 8, 122 },
			{ 7, 122 }, { 6, 121 }, { 6, 121 }, { 6, 121 }, { 7, 122 }, { 7, 124 }, { 7, 123 }, { 7, 123 },
			{ 7, 122 }, { 7, 123 }, { 7, 123 }, { 7, 122 }, { 6, 121 }, { 7, 119 }, { 7, 119 }, { 6, 121 },
			{ 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 },
			{ 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 },
			{ 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 },
			{ 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 },
			{ 8, 119 }, { 8, 119 }, { 8, 119 }, { 8, 119 } };

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Window features have to be requested before setContentView adds content, so both calls
		// stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Makes the volume keys control the media stream that the MediaPlayer sounds use.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.lighter_view);
		
		// Loaded first because the index checks, setupLighterView and setupEngraveText below all
		// read lighters.
		lighters = ZippoApplication2.getLighters();

		animationType = Constants.FRAME_VERT;
		mHandler = new Handler();
		mRecorder = new SoundMeter();
		mRecorder.setContext(this);

		ZippoApplication2 app = (ZippoApplication2) getApplication();

		// The splash fades out once. setFillAfter keeps it hidden after the fade, and the end
		// callback enables the sensors and flings.
		Animation splash = AnimationUtils.loadAnimation(this,
				R.anim.intro2_fade_out);
		splash.setFillAfter(true);
		splash.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isIntroAnimationDone = true;
			}
		});
		((ImageView) findViewById(R.id.splash)).startAnimation(splash);

		// The recommendation task starts only when the application has no list yet.
		if (app.getRecommendationList() == null) {
			new DownloadRecommendTask().execute(new String[] {});
		}

		// With readAgain false, the XML defaults are applied only if they have not been applied
		// before, so saved choices are not overwritten.
		PreferenceManager.setDefaultValues(this, R.xml.zippo_preference, false);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		currentIndex = settings.getInt("KEY_LIGHTER_ID", 0);
		engraveString = settings.getString("ENGRAVE_TEXT", null);
		isConcertMode = settings.getBoolean("KEY_CONCERT_MODE", false);
		isMicEnabled = settings.getBoolean("KEY_MIC_ENABLED", true);
		isShowSplash = settings.getBoolean("KEY_SHOW_SPLASH", false);
		purchaseLighterNum = settings.getInt("KEY_PURCHASE_LIGHTER", 0);

		lighterLid = (ImageView) findViewById(R.id.lighter_top);

		// Rebuilds the purchased list from KEY_PURCHASE_LIGHTER_1 to _N when the application has
		// none in memory. A missing name is skipped, and an empty result leaves the application
		// list untouched.
		if (app.getPurchasedLighters() == null
				|| app.getPurchasedLighters().size() == 0) {
			ArrayList<String> pLighterList = new ArrayList<String>();
			for (int i = 0; i < purchaseLighterNum; i++) {
				String lighterName = settings.getString("KEY_PURCHASE_LIGHTER_"
						+ (i + 1), null);
				if (lighterName != null) {
					pLighterList.add(lighterName);
				}
			}
			if (pLighterList.size() > 0) {
				app.setPurchasedLighters(pLighterList);
			}
		}
		
		// Validates the saved index against built-in plus purchased lighters. With 10 built-in and
		// 2 purchased the total is 12, so a saved index of 12 resets to 0.
		int totalLighters = lighters.size();
		if(app.getPurchasedLighters() != null && app.getPurchasedLighters().size() > 0){
			totalLighters += app.getPurchasedLighters().size();
		}
		
		if(currentIndex >= totalLighters){
			currentIndex = 0;
		}

		animationDelay = ANIMATION_DELAY_SLOW;
		if (Build.MODEL.equalsIgnoreCase("SPH")) {
			animationDelay = ANIMATION_DELAY_SLOW;
		}
		if ("Nexus One".equals(Build.MODEL)) {
			isWaveThresholdHigh = true;
		}

		// An application index of 0 means nothing was chosen this session, so it is seeded from
		// the saved index.
		int selectedIndex = app.getCurrentLighterIndex();
		if( selectedIndex == 0 && currentIndex != 0){
			app.setCurrentLighterIndex(currentIndex);
		}

		// A new gallery choice wins and brings its engrave text along. Otherwise a saved non-zero
		// index is drawn, and index 0 takes the first built-in lighter's drawables directly.
		boolean isLighterChanged = app.isChangeLighter();
		if (isLighterChanged && selectedIndex != currentIndex) {
			setupLighterView(selectedIndex);
			currentIndex = selectedIndex;
			engraveString = app.getEngraveText();
		} else if (currentIndex != 0) {
			setupLighterView(currentIndex);	
		}else if (currentIndex == 0) {
			lighterLid.setImageResource(lighters.get(0).lidId);
			ImageView lighterBase = (ImageView) findViewById(R.id.lighter_base);
			lighterBase.setImageResource(lighters.get(0).baseId);
		}

		// Flame loop: while the lid is open it starts the simple_anim background again every
		// animationDelay ms. Once isLidOpen is false it stops reposting, and the loop ends.
		mUpdateTimeTask = new Runnable() {
			public void run() {
				ImageView img = (ImageView) findViewById(R.id.simple_anim);
				if (isLidOpen) {
					AnimationDrawable frameAnimation = (AnimationDrawable) img
							.getBackground();
					frameAnimation.start();
					mHandler.postDelayed(this, animationDelay);
				}
			}
		};

		// Sparks toggle. The first run after sparksFly starts the sparks and checks again after 2
		// s. The second run finds them running, stops them, resets them and posts nothing more, so
		// each strike shows about 2 s of sparks.
		mSparksTimeTask = new Runnable() {
			public void run() {

				ImageView sparks = (ImageView) findViewById(R.id.flint_fire);
				AnimationDrawable sparkAnim = (AnimationDrawable) sparks
						.getBackground();
				if (sparkAnim.isRunning()) {
					sparkAnim.stop();
					sparkAnim.setVisible(true, true);
				} else if (isLidOpen) {					
					sparkAnim.start();
					mHandler.postDelayed(this, 2000);
				}

			}
		};

		// setupButtons reads isMicEnabled and isConcertMode, and setupEngraveText reads
		// currentIndex and engraveString, so both calls must follow the preference reads above.
		setupButtons();
		setupEngraveText();

		// Both times start at now. A jerk in the first 250 ms cannot toggle the lid, and tilt
		// changes wait 500 ms. The listeners read these fields, so they are set before setupSensor
		// registers anything.
		lastShakeTime = new Date();
		lastWaveTime = lastShakeTime;

		setupSensor();

		// onTouchEvent passes every event to this detector first, so a recognised fling takes
		// priority over drags and wheel strikes.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		rotateLidLeft = AnimationUtils.loadAnimation(this,
				R.anim.rotate_lid_left);
		rotateLidLeft.setInterpolator(new AccelerateInterpolator());

		rotateLidRight = AnimationUtils.loadAnimation(this,
				R.anim.rotate_lid_right);
		rotateLidRight.setInterpolator(new AccelerateInterpolator(1.25f));

		rotateBlockLeft = AnimationUtils.loadAnimation(this,
				R.anim.rotate_block_left);
		rotateBlockLeft.setInterpolator(new AccelerateInterpolator());

		rotateBlockRight = AnimationUtils.loadAnimation(this,
				R.anim.rotate_block_right);
		rotateBlockRight.setInterpolator(new AccelerateInterpolator(1.25f));

		// Shortens the older lid and blocker animations to 100 ms on one device model.
		if ("Nexus One".equals(Build.MODEL)) {
			rotateLidRight.setDuration(100L);
			rotateLidLeft.setDuration(100L);
			rotateBlockLeft.setDuration(100L);
			rotateBlockRight.setDuration(100L);
		}
		
		
		rotateWheel = AnimationUtils.loadAnimation(this, R.anim.rotate_wheel);
		ImageView wheelView = (ImageView) findViewById(R.id.flintwheel);
		wheelView.setAnimation(rotateWheel);

		isLidOpen = false;
		isFlameRun = false;

		// Starts with the "no drag angle" value 1.
		lastRotationAngleDegrees = 1;
		
		// MediaPlayer.create returns null when it cannot prepare a sound, which is why the play
		// methods check for null.
		openSound = MediaPlayer.create(getApplicationContext(),
				R.raw.zippo_open2);
		closeSound = MediaPlayer.create(getApplicationContext(),
				R.raw.zippo_close2);
		lightSound = MediaPlayer.create(getApplicationContext(),
				R.raw.zippo_light);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	// Places the blocker mask relative to the lid once the layout is known
	public void onWindowFocusChanged(boolean hasFocus) {
		// After the window has focus the layout has run, so the lid and blocker positions are real
		// values and not zero.
		if (hasFocus) {
			ImageView block = (ImageView) findViewById(R.id.blocker);
			RelativeLayout.LayoutParams blockParams = ((RelativeLayout.LayoutParams) block
					.getLayoutParams());
			if (lighterLid == null) {
				throw new IllegalAccessError("uhhh what");
			}
			// Puts the blocker's right edge 12 px past the lid's left edge. With the lid at left
			// 100 and a block 60 wide, the left margin is 52.
			blockParams.setMargins(lighterLid.getLeft()
					- block.getWidth() + 12, blockParams.topMargin,
					blockParams.rightMargin, blockParams.bottomMargin);
			block.setLayoutParams(blockParams);
		}
	}
	
	/**
	 * Built-in indexes use drawable resource IDs. Higher indexes are read from the private
	 * "lighters" directory as <name>_b.jpg for the base and <name>_l.png for the lid. Inside the
	 * else branch the local lighters list hides the field.
	 */
	private void setupLighterView(int selectedIndex){
		ZippoApplication2 app= (ZippoApplication2) getApplicationContext();
		
		if(selectedIndex < lighters.size()){
			ImageView lighterBase = (ImageView) findViewById(R.id.lighter_base);
			lighterBase.setImageResource(lighters.get(selectedIndex).baseId);

			lighterLid = (ImageView) findViewById(R.id.lighter_top);
			lighterLid.setImageResource(lighters.get(selectedIndex).lidId);
		}else{
			// Offset into the purchased names. With 10 built-ins, selectedIndex 11 gives pIndex 1.
			// An out-of-range offset leaves both views as they were.
			int pIndex = selectedIndex - lighters.size();
			List<String> lighters = app.getPurchasedLighters();
			if(lighters != null && lighters.size() > 0 && pIndex < lighters.size()){
					String fileName = lighters.get(pIndex) + "_b.jpg";
					File previewFile = new File(LighterView2.this.getDir("lighters",  MODE_PRIVATE), fileName);
					String path = previewFile.getAbsolutePath();
					// decodeFile returns null when the file is missing or cannot be decoded, and
					// that null is passed on to the view.
					Bitmap bm = BitmapFactory.decodeFile(path);
					
					ImageView lighterBase = (ImageView) findViewById(R.id.lighter_base);
					lighterBase.setImageBitmap(bm);

					lighterLid = (ImageView) findViewById(R.id.lighter_top);
					 fileName = lighters.get(pIndex) + "_l.png";
					File lidFile = new File(LighterView2.this.getDir("lighters",  MODE_PRIVATE), fileName);
					Bitmap bm2 = BitmapFactory.decodeFile(lidFile.getAbsolutePath());
					lighterLid.setImageBitmap(bm2);
				}
		}
	}

	private void setupButtons() {

		ImageButton imageButton = (ImageButton) findViewById(R.id.info);
		imageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showGallery();
			}
		});

		// The mic toggle changes the flag and, while a flame burns, starts or stops polling at
		// once. With no flame burning, the next wheel strike starts polling. The flag is saved
		// only by saveSettings.
		final Button micButton = (Button) findViewById(R.id.mic_button);
		if (!isMicEnabled) {
			micButton.setBackgroundResource(R.drawable.mic_off_reg);
		}
		micButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isMicEnabled) {
					micButton.setBackgroundResource(R.drawable.mic_off_reg);
					isMicEnabled = false;
					if (isFlameRun) {
						stopRecorder();
					}
				} else {
					micButton.setBackgroundResource(R.drawable.mic_on_reg);
					isMicEnabled = true;
					if (isFlameRun) {
						startRecorder();
					}
				}
			}
		});
		// Only flips the flag and icon. Sensor registration follows the flag at the next onStop
		// and onResume.
		final Button lockButton = (Button) findViewById(R.id.lock_button);
		if (isConcertMode) {
			lockButton.setBackgroundResource(R.drawable.lock_locked_reg);
		}
		lockButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isConcertMode) {
					lockButton.setBackgroundResource(R.drawable.lock_unlocked_reg);
					isConcertMode = false;
				} else {
					lockButton.setBackgroundResource(R.drawable.lock_locked_reg);
					isConcertMode = true;
				}
			}
		});
	}

	private void setupEngraveText() {
		ZippoApplication2 app = (ZippoApplication2) getApplication();
		engraveLabel = (TextView) findViewById(R.id.engrave_label);
		// Font indexes 1 to 5 pick a typeface and style. Any other value is reset to 1 in the
		// application and drawn as normal default.
		switch (app.getFontIndex()) {
		case 1:
			engraveLabel.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			break;
		case 2:
			engraveLabel.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			break;
		case 3:
			engraveLabel.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
			break;
		case 4:
			engraveLabel.setTypeface(Typeface.SERIF, Typeface.NORMAL);
			break;
		case 5:
			engraveLabel.setTypeface(Typeface.SERIF, Typeface.ITALIC);
			break;
		default:
			app.setFontIndex(1);
			engraveLabel.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			break;
		}

		// Only built-in lighters flagged engraveable show text, so a purchased index hides the
		// label. With an engraveable lighter and no text, the label keeps its current visibility.
		if (currentIndex < lighters.size() && lighters.get(currentIndex).engraveable) {
			if (engraveString != null) {
				engraveLabel.setText(engraveString);
				engraveLabel.setVisibility(View.VISIBLE);
			}
		} else {
			engraveLabel.setVisibility(View.INVISIBLE);
		}
	}

	private void setupSensor() {
		mSensorListener = new SensorEventListener() {
			/**
			 * When sensor values change, check for device orientation and pass
			 * on force to detection routine
			 */
			public void onSensorChanged(SensorEvent se) {
				if (isIntroAnimationDone) {
					// Acceleration vector
					float x = se.values[SensorManager.DATA_X];
					float y = se.values[SensorManager.DATA_Y];
					float z = se.values[SensorManager.DATA_Z];

					// High-pass step: the raw value minus the running gravity estimate. On a
					// settled x estimate of 0, a sudden x of 5 moves the estimate to 0.5 and
					// stores 4.5.
					acceleration[SensorManager.DATA_X] = (x * kFilteringFactor)
							+ (acceleration[SensorManager.DATA_X] * (1.0f - kFilteringFactor));
					float xx = x - acceleration[SensorManager.DATA_X];
					history[nextIndex][SensorManager.DATA_X] = xx;

					acceleration[SensorManager.DATA_Y] = (y * kFilteringFactor)
							+ (acceleration[SensorManager.DATA_Y] * (1.0f - kFilteringFactor));
					float yy = y - acceleration[SensorManager.DATA_Y];
					history[nextIndex][SensorManager.DATA_Y] = yy;

					acceleration[SensorManager.DATA_Z] = (z * kFilteringFactor)
							+ (acceleration[SensorManager.DATA_Z] * (1.0f - kFilteringFactor));
					float zz = z - acceleration[SensorManager.DATA_Z];
					history[nextIndex][SensorManager.DATA_Z] = zz;

					// Picks the dHistory slot for this event by nextIndex % kSampleSize.
					int sampleIndex = nextIndex % kSampleSize;

					// Skips the first nine slots after each wrap of nextIndex. This also stops
					// index 0 from reading history[-1], because the change is taken from the
					// previous row.
					if (nextIndex > 8) {
						dHistory[sampleIndex] = xx
								- history[(nextIndex - 1)][SensorManager.DATA_X];

						if (acceleration[SensorManager.DATA_Z] <= -1) {
							isPhoneFlat = true;
						} else {
							isPhoneFlat = false;
						}

						// A shake takes priority. Only when no shake was handled can the same jerk
						// wave a lit, open flame, and only while the phone is not flat.
						boolean handled = handleShake(dHistory[sampleIndex]);

						if (!handled) {
							if (isFlameRun && isLidOpen && !blownOut
									&& !startingUp && !isPhoneFlat) {
								handleWave(dHistory[sampleIndex]);
							}
						}

					}
					// Wraps the ring index, so nextIndex goes 98, 99, 0.
					nextIndex = (nextIndex + 1) % kHistorySize;
				}
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Registered here at game rate. onResume registers the same listener again at normal rate
		// unless concert mode is on.
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);

		// Orientation is in degrees 0 to 359, or -1 when it cannot be found, for example when the
		// phone lies flat. The value -1 and the range 346 to 14 take the upright branch at the
		// bottom.
		myOrientationEventListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_FASTEST) {
			public void onOrientationChanged(int orientation) {
				Date currentTime = new Date();
				// Acts only with the lid open and at least 500 ms after the last wave.
				if (currentTime.getTime()
						- lastWaveTime.getTime() >= LAST_WAVETIME_THRESHOLD
						&& isLidOpen) {
					try {					
						// Each band stops the current drawable, cancels the pending loop step,
						// installs its own drawable, posts the loop again and records its type.
						// Later events inside the same band then change nothing.
						if (orientation >= 15 && orientation <= 345) {
							if (orientation >= 15 && orientation < 30) {
								if (animationType != Constants.FRAME_N15 && isFlameRun) {
									ImageView img = (ImageView) findViewById(R.id.simple_anim);
									AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
									frameAnimation.stop();
									mHandler.removeCallbacks(mUpdateTimeTask);
									img.setBackgroundResource(R.drawable.n15_animation);
									mHandler.postDelayed(mUpdateTimeTask,animationDelay);
									animationType = Constants.FRAME_N15;
									stopVibrate();
								}
							} else if (orientation > 30 && orientation < 45) {
								if (animationType != Constants.FRAME_N30 && isFlameRun) {
									ImageView img = (ImageView) findViewById(R.id.simple_anim);
									AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
									frameAnimation.stop();
									mHandler.removeCallbacks(mUpdateTimeTask);
									img.setBackgroundResource(R.drawable.n30_animation);
									mHandler.postDelayed(mUpdateTimeTask,animationDelay);
									animationType = Constants.FRAME_N30;
									stopVibrate();
								}
							} else if (orientation >= 45 && orientation < 60) {
								if (animationType != Constants.FRAME_N45 && isFlameRun) {
									ImageView img = (ImageView) findViewById(R.id.simple_anim);
									AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
									frameAnimation.stop();
									mHandler.removeCallbacks(mUpdateTimeTask);
									img.setBackgroundResource(R.drawable.n45_animation);
									mHandler.postDelayed(mUpdateTimeTask,animationDelay);
									animationType = Constants.FRAME_N45;
									stopVibrate();
								}
							} else if (orientation >= 60 && orientation < 75) {
								if (animationType != Constants.FRAME_N60 && isFlameRun) {
									ImageView img = (ImageView) findViewById(R.id.simple_anim);
									AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
									frameAnimation.stop();
									mHandler.removeCallbacks(mUpdateTimeTask);
									img.setBackgroundResource(R.drawable.n60_animation);
									mHandler.postDelayed(mUpdateTimeTask,animationDelay);
									animationType = Constants.FRAME_N60;
									stopVibrate();
								}
							} else if (orientation >= 75 && orientation < 90) {
								// Bands 75 to 89 and 90 to 164 share FRAME_N70 and the same
								// drawable, so moving between them does not restart the animation.
								if (animationType != Constants.FRAME_N70 && isFlameRun) {
									ImageView img = (ImageView) findViewById(R.id.simple_anim);
									AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
									frameAnimation.stop();
									mHandler.removeCallbacks(mUpdateTimeTask);
									img.setBackgroundResource(R.drawable.n70_animation);
									mHandler.postDelayed(mUpdateTimeTask,animationDelay);
									animationType = Constants.FRAME_N70;
									stopVibrate();
								}
							} else if (orientation >= 90 && orientation < 165) {
								if (animationType != Constants.FRAME_N70 && isFlameRun) {
									ImageView img = (ImageView) findViewById(R.id.simple_anim);
									AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
									frameAnimation.stop();
									mHandler.removeCallbacks(mUpdateTimeTask);
									img.setBackgroundResource(R.drawable.n70_animation);
									mHandler.postDelayed(mUpdateTimeTask,animationDelay);
									animationType = Constants.FRAME_N70;
									stopVibrate();
								}
							} else if (orientation >= 330 && orientation < 345) {
								if (animationType != Constants.FRAME_P15 && isFlameRun) {
									ImageView img = (ImageView) findViewById(R.id.simple_anim);
									AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
									frameAnimation.stop();
									mHandler.removeCallbacks(mUpdateTimeTask);
									img.setBackgroundResource(R.drawable.p15_animation);
									mHandler.postDelayed(mUpdateTimeTask,animationDelay);
									animationType = Constants.FRAME_P15;
									stopVibrate();
								}
							} else if (orientation >= 315 && orientation < 330) {
								if (animationType != Constants.FRAME_P30 && isFlameRun) {
									ImageView img = (ImageView) findViewById(R.id.simple_anim);
									AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
									frameAnimation.stop();
									mHandler.removeCallbacks(mUpdateTimeTask);
									img.setBackgroundResource(R.drawable.p30_animation);
									mHandler.postDelayed(mUpdateTimeTask,animationDelay);
									animationType = Constants.FRAME_P30;
									stopVibrate();
								}
							} else if (orientation >= 300 && orientation < 315) {
								if (animationType != Constants.FRAME_P45 && isFlameRun) {
									ImageView img = (ImageView) findViewById(R.id.simple_anim);
									AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
									frameAnimation.stop();
									mHandler.removeCallbacks(mUpdateTimeTask);
									img.setBackgroundResource(R.drawable.p45_animation);
									mHandler.postDelayed(mUpdateTimeTask,animationDelay);
									animationType = Constants.FRAME_P45;
									stopVibrate();
								}
							} else if (orientation >= 285 && orientation < 300) {
								if (animationType != Constants.FRAME_P60 && isFlameRun) {
									ImageView img = (ImageView) findViewById(R.id.simple_anim);
									AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
									frameAnimation.stop();
									mHandler.removeCallbacks(mUpdateTimeTask);
									img.setBackgroundResource(R.drawable.p60_animation);
									mHandler.postDelayed(mUpdateTimeTask,animationDelay);
									animationType = Constants.FRAME_P60;
									stopVibrate();
								}
							} else if (orientation >= 270 && orientation < 285) {
								if (animationType != Constants.FRAME_P70 && isFlameRun) {
									ImageView img = (ImageView) findViewById(R.id.simple_anim);
									AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
									frameAnimation.stop();
									mHandler.removeCallbacks(mUpdateTimeTask);
									img.setBackgroundResource(R.drawable.p70_animation);
									mHandler.postDelayed(mUpdateTimeTask,animationDelay);
									animationType = Constants.FRAME_P70;
									stopVibrate();
								}
							} else if (orientation >= 195 && orientation < 270) {
								// Bands 195 to 269 and 270 to 284 share FRAME_P70. Unlike the other
								// bands, this one and the 180-degree band leave vibration running.
								if (animationType != Constants.FRAME_P70 && isFlameRun) {
									ImageView img = (ImageView) findViewById(R.id.simple_anim);
									AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
									frameAnimation.stop();
									mHandler.removeCallbacks(mUpdateTimeTask);
									img.setBackgroundResource(R.drawable.p70_animation);
									mHandler.postDelayed(mUpdateTimeTask,animationDelay);
									animationType = Constants.FRAME_P70;
								}
							} else if (orientation >= 165 && orientation < 195) {
								if (animationType != Constants.FRAME_V180 && isFlameRun) {
									ImageView img = (ImageView) findViewById(R.id.simple_anim);
									AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
									frameAnimation.stop();
									mHandler.removeCallbacks(mUpdateTimeTask);
									img.setBackgroundResource(R.drawable.w180_animation);
									mHandler.postDelayed(mUpdateTimeTask,animationDelay);
									animationType = Constants.FRAME_V180;
								}
							} else if (animationType == Constants.FRAME_N15 && isFlameRun) {
								ImageView img = (ImageView) findViewById(R.id.simple_anim);
								AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
								frameAnimation.stop();
								mHandler.removeCallbacks(mUpdateTimeTask);
								img.setBackgroundResource(R.drawable.simple_animation);
								mHandler.postDelayed(mUpdateTimeTask, animationDelay);
								animationType = Constants.FRAME_VERT;
								stopVibrate();
							}
						} else {
							if (animationType != Constants.FRAME_VERT && isFlameRun) {
								// FRAME_START marks a freshly lit flame. Going upright within 400 ms
								// of startFlameTime leaves the start-up animation alone.
								long tDiff =Math.abs(currentTime.getTime()-startFlameTime.getTime());
								if( animationType == Constants.FRAME_START && tDiff < 400){
									//dont interrupt first fires
								}else{
									ImageView img = (ImageView) findViewById(R.id.simple_anim);
									AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
									frameAnimation.stop();
	
									mHandler.removeCallbacks(mUpdateTimeTask);
									img.setBackgroundResource(R.drawable.vert_animation);
	
									mHandler.postDelayed(mUpdateTimeTask,animationDelay);
	
									animationType = Constants.FRAME_VERT;
									stopVibrate();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		// Without orientation detection the activity finishes at once.
		if (myOrientationEventListener.canDetectOrientation()) {
			myOrientationEventListener.enable();
		} else {
			finish();
		}
	}

	/**
	 * Vibrator pattern: wait 0 ms, vibrate 200 ms, pause 500 ms. Repeat index 0 loops it until
	 * cancel.
	 */
	private long[] pattern = { 0, 200, 500 };

	/**
	 * Starts vibration only once and only while a flame burns. isVibrate prevents stacked repeats.
	 */
	private void startVibrate() {
		if (!isVibrate && isFlameRun) {
			Log.d(TAG, "------ START Vibration-------");
			vibrator.vibrate(pattern, 0);
			isVibrate = true;
		}
	}

	/**
	 * Cancels whether or not vibration is running, so any handler can call it safely.
	 */
	private void stopVibrate() {
			Log.d(TAG, "------ STOP Vibration-------");
			vibrator.cancel();
			isVibrate = false;
	}

	private Runnable mUpdateTimeTask;
	private Runnable mSparksTimeTask;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Menu choices open other activities. The codes screen also closes an open lid first. Every
	 * item, known or not, returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.item02:
			Intent infoIntent = new Intent(this, InfoView.class);
			startActivity(infoIntent);
			break;

		case R.id.item03:
			Intent codesIntent = new Intent(this, CodesView.class);
			startActivity(codesIntent);
			if (isLidOpen) {
				closeLid();
			}
			break;

		}
		return true;
	}

	protected void onResume() {
		super.onResume();
		// In concert mode the listener was never unregistered in onStop, so it is not registered
		// again here.
		if (!isConcertMode) {
			mSensorManager.registerListener(mSensorListener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery result takes a changed lighter from the application. A non-empty engrave
		// text replaces the current one. An empty or null text becomes "", which shows an empty
		// label on an engraveable lighter.
		if (requestCode == REQUEST_CODE_PREFERENCES) {
			
		} else if (requestCode == REQUEST_CODE_GALLERY) {
			ZippoApplication2 app = (ZippoApplication2) getApplicationContext();
			if( app.isChangeLighter() ){
				int selectedIndex = app.getCurrentLighterIndex();
				currentIndex = selectedIndex;
				setupLighterView(currentIndex);				
				setupEngraveText();
			}
			if( app.getEngraveText() != null && !"".equalsIgnoreCase(app.getEngraveText()) ){
				engraveString = app.getEngraveText();
				setupEngraveText();
			}else{
				engraveString = "";
				setupEngraveText();
			}
		}

		// Runs for every request code, including a result from the preferences screen.
		updatePreference();
	}

	/**
	 * Re-reads the concert and mic flags from preferences and redraws both buttons to match. When
	 * the launched screen stopped this activity, onStop's saveSettings had already written these
	 * flags.
	 */
	private void updatePreference() {

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isConcert = sharedPref.getBoolean("KEY_CONCERT_MODE", false);
		boolean isMic = sharedPref.getBoolean("KEY_MIC_ENABLED", false);
		isShowSplash = sharedPref.getBoolean("KEY_SHOW_SPLASH", false);

		Button lockButton = (Button) findViewById(R.id.lock_button);
		Button micButton = (Button) findViewById(R.id.mic_button);

		if (isConcert) {
			lockButton.setBackgroundResource(R.drawable.lock_locked_reg);
			isConcertMode = true;
		} else {
			lockButton.setBackgroundResource(R.drawable.lock_unlocked_reg);
			isConcertMode = false;
		}

		if (isMic) {
			micButton.setBackgroundResource(R.drawable.mic_on_reg);
			isMicEnabled = true;
		} else {
			micButton.setBackgroundResource(R.drawable.mic_off_reg);
			isMicEnabled = false;
		}
	}

	/**
	 * The hit box is the wheel's bounds widened by 5 px left, 10 px up and 20 px right. A wheel at
	 * x 200 to 240 and y 300 to 340 accepts x 195 to 260 and y 290 to 340.
	 */
	private boolean isTouchWheel(int touchX, int touchY) {
		ImageView imageView = (ImageView) findViewById(R.id.flintwheel);
		Rect rect = new Rect();
		rect.set(imageView.getLeft() - 5,
				imageView.getTop() - 10,
				imageView.getRight() + 20,
				imageView.getBottom());
		return rect.contains(touchX, touchY);
	}

	/**
	 * True once the finger is more than 5 px below the wheel, more than 40 px below where it went
	 * down, and no further left than 5 px past the wheel. From a start at y 320 with the wheel
	 * bottom at 340, y 361 passes.
	 */
	private boolean isTouchOutWheel(int touchX, int touchY) {
		boolean result = false;
		ImageView imageView = (ImageView) findViewById(R.id.flintwheel);
		if (touchY > imageView.getBottom() + 5
				&& touchStartY < touchY
				&& touchStartY < touchY - 40
				&& touchX > imageView.getLeft() - 5) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}

		// event.getAction() includes pointer index bits, so only single-finger down, up and move
		// match the cases below.
		int action = event.getAction();
		final float eventX = event.getX();
		final float eventY = event.getY();
		Handler handler;

		ImageView lidView = (ImageView) findViewById(R.id.lighter_top);

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			touchStartX = (int) eventX;
			touchStartY = (int) eventY;
			if (isTouchWheel(touchStartX, touchStartY)) {
				if (isLidOpen) {
					isTouchWheel = true;
				}
			}
			break;

		case MotionEvent.ACTION_UP:

			if (isTouchLid) {
				// Opens the lid if it is dragged past -72 degrees, or flicked up more than 50 px
				// in under 500 ms. Otherwise it springs back to 0. Both paths reset the angle to
				// the value 1.
				if (lastRotationAngleDegrees != 1.0 ) {

					if (lastRotationAngleDegrees < -72
							|| ((event.getEventTime() - event.getDownTime()) < 500 && (touchStartY - event.getY()) > 50)) {
						// The pivot sits at 4% across and 96% down the lid, near its lower left
						// corner.
						Animation rotationLighter = new RotateAnimation(
								(float) lastRotationAngleDegrees, -120, Animation.RELATIVE_TO_SELF, 0.04f,
								Animation.RELATIVE_TO_SELF, 0.96f);
						rotationLighter.setFillAfter(true);
						rotationLighter.setFillEnabled(true);
						rotationLighter.setDuration(20);
						lidView.clearAnimation();
						lidView.startAnimation(rotationLighter);

						Animation rotationBlock = new RotateAnimation(
								(float) lastRotationAngleDegrees, -120, Animation.RELATIVE_TO_SELF, 0.80f,
								Animation.RELATIVE_TO_SELF, 0.90f);
						rotationBlock.setFillAfter(true);
						rotationBlock.setFillEnabled(true);
						rotationBlock.setDuration(30);
						ImageView block = (ImageView) findViewById(R.id.blocker);
						block.startAnimation(rotationBlock);
						
						lastRotationAngleDegrees = 1;
						
						this.isLidOpen = true;
						isTouchLid = false;
						playOpenSound();

					} else {

						Animation rotationLighter = new RotateAnimation(
								(float) lastRotationAngleDegrees, 0, Animation.RELATIVE_TO_SELF, 0.04f,
								Animation.RELATIVE_TO_SELF, 0.96f);
						rotationLighter.setFillAfter(true);
						rotationLighter.setFillEnabled(true);
						rotationLighter.setDuration(20);
						lidView.clearAnimation();
						lidView.startAnimation(rotationLighter);
						lastRotationAngleDegrees = 1;
						playCloseSound();
					}
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:

			if (isTouchWheel) {
				// A downward drag off the armed wheel is one strike: spin, sparks, then sound and
				// flame after 10 ms. Disarming first makes one drag strike only once.
				if (isTouchOutWheel((int) eventX, (int) eventY)) {
					isTouchWheel = false;
					spinWheel();
					sparksFly();
					handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Date currentTime = new Date();
							// With no earlier flame, tDiff stays 1000 and the flame starts. A
							// second strike 500 ms after a flame start only plays the sound.
							long tDiff = 1000;
							if( startFlameTime != null){
								tDiff = Math.abs(currentTime.getTime()-startFlameTime.getTime());
							}
							if(tDiff < 900 ){
								playLightSound();
							}else{
								startFlameTime = currentTime;
								playLightSound();
								startupAnimation();
							}
						}
					}, 10);					
					
					// Amplitude polling starts 1.5 s after the strike, giving the start-up
					// animation time to run, unless the flame is out by then.
					if (isMicEnabled) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isFlameRun) {
									startRecorder();
								}
							}
						}, 1500);
					}
				}
			} else if (isTouchWheel((int) eventX, (int) eventY)) {
				if (isLidOpen) {
					isTouchWheel = true;
				}
			}
			break;

		}

		// Returns false even after it handles a move or up, so the event counts as not consumed.
		return false;

	}

	class MyGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			try {

				if (isIntroAnimationDone) {
					// A fling that drifts more than 330 px vertically is ignored in every
					// direction.
					if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
						return false;

					// right to left swipe
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						// A leftward fling opens the lid only if it starts at x 80 to 300 and y
						// 190 to 300 while the lid is closed.
						if (e1.getX() > 80 && e1.getX() < 300
								&& e1.getY() > 190
								&& e1.getY() < 300
								&& !isLidOpen) {
							openLid();
							result = true;
						}
						// left to right swipe
					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						// A rightward fling closes the lid only if it starts at x 0 to 90 and y
						// 190 to 380.
						if (isLidOpen && e1.getX() > 0 && e1.getX() < 90
								&& e1.getY() > 190
								&& e1.getY() < 380) {
							closeLid();
							result = true;
						}

						// bottom to top swipe
					} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
						Log.d(TAG, "-----down to up swipe");
						// An upward fling calls openLid whatever the lid state. On an open lid
						// this plays the open sound again, with the rotation already at its
						// target.
						openLid();
						result = true;

						// top to bottom swipe
					} else if (Math.abs(e2.getY() - e1.getY()) > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY
							&& !isLidOpen) {
						if (Math.abs(velocityY) > SWIPE_Y_THRESHOLD_VELOCITY
								&& e2.getY() > e1.getY()) {
							openLid();
							result = true;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Sends the current engraving to the gallery. The lid closes after the launch, and
	 * onActivityResult applies the choice.
	 */
	public void showGallery() {
		try {
			Intent intent = new Intent(getApplicationContext(),LighterGallery.class);
			if (engraveString != null) {
				intent.putExtra("ENGRAVE_TEXT",engraveString);
			}
			startActivityForResult(intent,REQUEST_CODE_GALLERY);
			if (isLidOpen) {
				closeLid();
			}
		} catch (Exception e) {
			Log.v(TAG, "Doh! " + e.toString());
		}
	}

	/**
	 * start throws IllegalStateException if the player is in a bad state, and it is caught here.
	 * playLightSound has no such guard.
	 */
	public void playOpenSound() {
		try {
			if (openSound != null) {
				openSound.start();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void playCloseSound() {
		try {
			if (closeSound != null) {
				closeSound.start();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void playLightSound() {
		if (lightSound != null) {
			lightSound.start();
		}
	}

	private void startupAnimation() {
		
		// Only one start-up per flame. FRAME_START tells the tilt handler to spare the start-up
		// animation for its first 400 ms.
		if ( !isFlameRun) {
			ImageView img = (ImageView) findViewById(R.id.simple_anim);
			img.setBackgroundResource(R.drawable.l_start_animation);

			ImageView loopImg = (ImageView) findViewById(R.id.flint_fire);
			loopImg.setBackgroundResource(R.drawable.spark_animation);

			// The loop's first run, after 100 ms, starts the start-up drawable installed above.
			mHandler.postDelayed(mUpdateTimeTask, ANIMATION_DELAY_SLOW);
			isFlameRun = true;
			animationType = Constants.FRAME_START;
		}
	}

	/**
	 * Also marks FRAME_START. Striking a flame that already burns sets this type, so the next tilt
	 * event inside a band redraws that band's flame.
	 */
	private void sparksFly() {
		ImageView img = (ImageView) findViewById(R.id.flint_fire);
		img.setBackgroundResource(R.drawable.spark_animation);
		mHandler.postDelayed(mSparksTimeTask, 25);
		animationType = Constants.FRAME_START;
	}

	@SuppressLint("NewApi")
	public void openLid() {

		ImageView block = (ImageView) findViewById(R.id.blocker);
		
		// On Honeycomb and later the lid rotates to an absolute -130 degrees over 300 ms. Calling
		// this again leaves it where it was. Purchased lighters use the first built-in lighter's
		// hinge as the pivot.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			lighterLid.setPivotX(lighters.get(currentIndex < lighters.size() ? currentIndex : 0).hingeCoords[HINGE_X]);
			lighterLid.setPivotY(lighters.get(currentIndex < lighters.size() ? currentIndex : 0).hingeCoords[HINGE_Y]);

			ObjectAnimator animator = ObjectAnimator.ofFloat(lighterLid,"rotation",-130);
			animator.setDuration(300);
			animator.setInterpolator(new AccelerateInterpolator());
			animator.setRepeatCount(0);

			animator.start();

			block.setPivotX(70);
			block.setPivotY(70);
			ObjectAnimator blockAnim = ObjectAnimator.ofFloat(block,"rotation",-130);
			blockAnim.setDuration(300);
			blockAnim.setInterpolator(new AccelerateInterpolator());
			blockAnim.start();
		} else {
			rotateLidLeft.setFillAfter(true);
			rotateLidLeft.setFillEnabled(true);
			lighterLid.clearAnimation();
			lighterLid.startAnimation(rotateLidLeft);
			isTouchLid = false;
			rotateBlockLeft.setFillAfter(true);
			rotateBlockLeft.setFillEnabled(true);
			block.clearAnimation();
			block.startAnimation(rotateBlockLeft);

			rotateWheel.reset();
			rotateWheel.setFillAfter(true);
			rotateWheel.setFillEnabled(true);
			ImageView wheel = (ImageView) findViewById(R.id.flintwheel);
			wheel.setAnimation(rotateWheel);

			rotateBlockLeft.setFillAfter(true);
			rotateBlockLeft.setFillEnabled(true);
			block.clearAnimation();
			block.startAnimation(rotateBlockLeft);

		}

		Handler handler = new Handler();
		// The open sound plays 200 ms in, near the end of the rotation. isLidOpen is set at once,
		// so the wheel and tilt handlers accept input while the lid is still moving.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				playOpenSound();
			}

		}, 200);

		isLidOpen = true;
	}

	@SuppressLint("NewApi")
	public void closeLid() {
		ImageView block = (ImageView) findViewById(R.id.blocker);

		// Rotates lid and blocker back to 0 degrees over 500 ms, slightly slower than opening.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			lighterLid.setPivotX(lighters.get(currentIndex < lighters.size() ? currentIndex : 0).hingeCoords[HINGE_X]);
			lighterLid.setPivotY(lighters.get(currentIndex < lighters.size() ? currentIndex : 0).hingeCoords[HINGE_Y]);
			ObjectAnimator animator = ObjectAnimator.ofFloat(lighterLid,"rotation", 0);
			animator.setDuration(500);
			animator.setInterpolator(new AccelerateInterpolator(1.25f));
			animator.setRepeatCount(0);
			
			animator.start();

			block.setPivotX(70);
			block.setPivotY(70);
			ObjectAnimator blockAnim = ObjectAnimator.ofFloat(block, "rotation", 0);
			blockAnim.setDuration(500);
			blockAnim.setInterpolator(new AccelerateInterpolator(1.25f));
			blockAnim.start();
		} else {

			rotateLidRight.setFillEnabled(true);
			lighterLid.startAnimation(rotateLidRight);
			rotateBlockRight.setFillEnabled(true);
			block.startAnimation(rotateBlockRight);

		}


		// After 300 ms a burning flame is replaced by the bare grill and isFlameRun is cleared.
		// This also ends mRecordTask's polling loop, which checks that flag.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// only do this if isFlameRun is true;
				if (isFlameRun) {
					ImageView img = (ImageView) findViewById(R.id.simple_anim);
					img.setBackgroundResource(R.drawable.grill_noflint);
					isFlameRun = false;
				}		
			}

		}, 300);
		
		// The close sound plays at 500 ms, when the rotation ends.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				playCloseSound();
			}
		}, 500);
		

		
		if(isMicEnabled){
			mHandler.postDelayed(new Runnable() {
				@Override		
				public void run() {
					stopRecorder();
				}
			}, 500);
		}

		// Cleared at once, so the flame loop stops reposting and the wheel can no longer be armed.
		isLidOpen = false;
		isTouchLid = false;
		stopVibrate();
	}

	@SuppressLint("NewApi")
	public void spinWheel() {
		final ImageView wheelView = (ImageView) findViewById(R.id.flintwheel);
		// Rotates from the current angle to 359. Resetting to 0 on end or cancel means the next
		// spin turns a full circle again instead of starting at 359 and not moving.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			ObjectAnimator animator = ObjectAnimator.ofFloat(wheelView, "rotation", 359);
			animator.setDuration(500);
			animator.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					wheelView.setRotation(0);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					wheelView.setRotation(0);
				}
			});

			animator.start();

		} else {
			wheelView.startAnimation(rotateWheel);

		}
	}

	class StartFlameRoutine extends TimerTask { // starts the flame frame animation
		@Override
		public void run() {

			// The cast assumes simple_anim's background is an AnimationDrawable.
			ImageView img = (ImageView) findViewById(R.id.simple_anim);
			AnimationDrawable frameAnimation = (AnimationDrawable) img
					.getBackground();

			frameAnimation.start();

		}
	}

	class StopFlameRoutine extends TimerTask { // stops the flame frame animation
		@Override
		public void run() {

			ImageView img = (ImageView) findViewById(R.id.simple_anim);

			AnimationDrawable frameAnimation = (AnimationDrawable) img
					.getBackground();

			frameAnimation.stop();
		}
	}

	private void showWaveAnimation() {
		try {
			ImageView img = (ImageView) findViewById(R.id.simple_anim);
			Date currentTime = new Date();
			
			// Every loud poll restarts the plain animation, up to once per 300 ms, and pushes
			// lastWaveTime forward. Loud noise therefore holds off tilt changes.
			AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
			frameAnimation.stop();
			mHandler.removeCallbacks(mUpdateTimeTask);
			img.setBackgroundResource(R.drawable.simple_animation);
			mHandler.postDelayed(mUpdateTimeTask, animationDelay);
			// FRAME_WMIX marks the wave animation. handleWave skips a wave while it is current, and
			// lastWaveTime pauses tilt changes for 500 ms.
			animationType = Constants.FRAME_WMIX;

			lastWaveTime = currentTime;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same drawable and FRAME_WMIX as showWaveAnimation. A jerk of -3.0 passes the 2.5
	 * limit and fails the 4.5 limit on the high-threshold model.
	 */
	private boolean handleWave(float xForce) {
		boolean handled = false;
		Date currentTime = new Date();
		float threshold = DISPLACEMENT_THRESHOLD;
		if (isWaveThresholdHigh) {
			threshold = DISPLACEMENT_THRESHOLD_HIGH;
		}
		// While the wave animation is current, more jerks do nothing. A new wave needs the tilt
		// handler to change animationType first, and it waits 500 ms after lastWaveTime.
		if (isFlameRun && animationType != Constants.FRAME_WMIX && Math.abs(xForce) > threshold) {

			ImageView img = (ImageView) findViewById(R.id.simple_anim);
			AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
			frameAnimation.stop();
			mHandler.removeCallbacks(mUpdateTimeTask);
			img.setBackgroundResource(R.drawable.simple_animation);
			mHandler.postDelayed(mUpdateTimeTask,
					animationDelay);
			animationType = Constants.FRAME_WMIX;

			lastWaveTime = currentTime;
		}
		return handled;
	}

	private boolean handleShake(float xForce) {
		boolean handled = false;
		Date currentTime;

		if( ! isConcertMode){
			currentTime = new Date();
			long tDiff = Math.abs(currentTime.getTime() - lastShakeTime.getTime());
			// A jerk above 6 toggles the lid only if it comes more than 2 samples and 250 ms after
			// the last toggle. A jerk at nextIndex 40 after a shake at index 38 is ignored. Across
			// a wrap, indexes 99 and 1 differ by 98.
			if (Math.abs(xForce) > SHAKE_FORCE_THRESHOLD_FAST
					&& Math.abs(nextIndex - lastShakeIndex) > 2
					&& tDiff > LAST_TIME_VAL_THRESHOLD) {
				if (isLidOpen) {
					if (!isConcertMode) {
						closeLid();
					}
					lastShakeTime = currentTime;
					lastShakeIndex = nextIndex;
				} else {
					openLid();
					lastShakeTime = currentTime;
					lastShakeIndex = nextIndex;
				}
				handled = true;
			}		
		}
		return handled;
	}

	/**
	 * Starts the sound meter and schedules the first amplitude check 300 ms later.
	 */
	private void startRecorder() {
		mRecorder.start();
		mRecordHandler.postDelayed(mRecordTask, RECORD_INTERVAL);
	}
	
	// Polls the microphone amplitude while the flame runs; a loud enough sound triggers the wave animation
	private Runnable mRecordTask = new Runnable() {
		public void run() {
			// Once the flame is out, the task stops reposting, and polling ends.
			if (isFlameRun ) {
				double amp = mRecorder.getAmplitude();
				
				double threshold = RECORD_THRESHOLD;
				if(isWaveThresholdHigh){
					threshold = RECORD_THRESHOLD_HIGH;
				}

				// An amplitude of 8 passes the normal threshold of 7 but not the high threshold of
				// 9.
				if (amp > threshold) {
					showWaveAnimation();
				}
				mRecordHandler.postDelayed(mRecordTask, RECORD_INTERVAL);
			}
		}
	};

	/**
	 * Cancels pending polls before it stops the meter, so no poll runs against a stopped meter.
	 */
	private void stopRecorder() {
		mRecordHandler.removeCallbacks(mRecordTask);
		mRecorder.stop();
	}
	
	/**
	 * Writes the index, flags and purchased names under the keys onCreate reads. A null engraving
	 * leaves the stored text untouched. commit writes synchronously.
	 */
	private void saveSettings() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("KEY_LIGHTER_ID", currentIndex);
		editor.putBoolean("KEY_SHOW_SPLASH", isShowSplash);
		if (engraveString != null) {
			editor.putString("ENGRAVE_TEXT", engraveString);
		}

		ZippoApplication2 application = (ZippoApplication2) getApplication();

		if (application.getPurchasedLighters() != null
				&& application.getPurchasedLighters().size() > 0) {
			// Purchased names go to KEY_PURCHASE_LIGHTER_1 onward, matching the loop in onCreate.
			editor.putInt("KEY_PURCHASE_LIGHTER", application
					.getPurchasedLighters().size());
			for (int i = 0; i < application.getPurchasedLighters().size(); i++) {
				String lighterName = application.getPurchasedLighters().get(i);
				editor.putString("KEY_PURCHASE_LIGHTER_" + (i + 1), lighterName);
			}
		}

		editor.putBoolean("KEY_CONCERT_MODE", isConcertMode);
		editor.putBoolean("KEY_MIC_ENABLED", isMicEnabled);
		editor.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// In concert mode the accelerometer stays registered while the activity is stopped.
		if (!isConcertMode) {
			mSensorManager.unregisterListener(mSensorListener);
		}

		saveSettings();
		stopVibrate();
		// Stops the flame loop and microphone polling so neither runs while the activity is
		// stopped; onStart starts them again.
		mHandler.removeCallbacks(mUpdateTimeTask);
		stopRecorder();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A flame left burning goes on: onStop ended its loop and the microphone polling.
		if (isFlameRun) {
			mHandler.postDelayed(mUpdateTimeTask, animationDelay);
			if (isMicEnabled) {
				startRecorder();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the preferences too, so settings persist even when the activity is killed after
		// saving its state.
		saveSettings();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The orientation listener is enabled in onCreate, so it is disabled only here, not in
		// onStop. The accelerometer, kept in concert mode, and the sounds are let go here too.
		myOrientationEventListener.disable();
		mSensorManager.unregisterListener(mSensorListener);
		for (MediaPlayer sound : new MediaPlayer[] { openSound, closeSound, lightSound }) {
			if (sound != null) {
				sound.release();
			}
		}
	}

	private class DownloadRecommendTask extends
			AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... urls) {
			return null;
		}
	}
}
