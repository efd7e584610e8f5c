/*
 * Runs a full-screen camera viewfinder that draws the preview through a GPU filter chain and lets
 * the user take photos, record video, and overlay a grid, a compass, an eclipse disc and sun and
 * moon direction markers. The chain is a transform stage for digital zoom, then exposure and
 * saturation stages, an optional colour tint, and a movie writer. onCreate binds views and
 * listeners and restores saved settings. onResume, once camera permission is held, builds a new
 * GPUImageView, opens the camera, rebuilds the chain and starts the accelerometer, compass,
 * location lookup and a 500 ms focus-progress timer; onPause undoes these steps and saves
 * settings. Zoom, exposure and saturation are clamped and written to both the camera parameters
 * and the current filter instances, so a chain must exist before those setters run.
 */
package com.velbelix.telescope;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.velbelix.telescope.support.CameraController;
import com.velbelix.telescope.support.DensityUtils;
import com.velbelix.telescope.support.PhotoStore;
import com.velbelix.telescope.support.Prefs;
import com.velbelix.telescope.support.TintFilter;
import com.velbelix.telescope.widgets.CompassSensor;
import com.velbelix.telescope.widgets.HeadingListener;
import com.velbelix.telescope.widgets.MyProgressBar;
import com.velbelix.telescope.widgets.SensorAccuracyListener;
import com.velbelix.telescope.widgets.TypefaceCache;
import com.velbelix.telescope.widgets.VerticalSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Serves as its own listener for accelerometer events, clicks, compass heading and compass
 * accuracy; its seek bar callbacks are empty. Other callbacks go to small helper classes built
 * with this activity, which is why many fields are package-private rather than private.
 */
public class MainActivity extends AppCompatActivity
        implements
        SensorEventListener,
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        SensorAccuracyListener,
        HeadingListener {
    public static final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * Gives 24-hour hours and minutes for every rise, transit and set label in updateSunMoonTimes;
     * Joda formatters are immutable, so one static instance can be shared.
     */
    public static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");

    /**
     * Created anew in each onResume and removed in onPause, so it is null until the first resume
     * gets past the camera permission check; the after-permission helpers test for that.
     */
    private GPUImageView gpuImageView;
    private SensorManager sensorManager;
    /**
     * Registered at UI rate in onResume and unregistered in onPause, so motion-triggered focus
     * only runs while the activity is in the foreground.
     */
    private Sensor accelerometer;

    private ToggleButton focusButton;
    private ToggleButton photoModeButton;
    private ToggleButton videoModeButton;

    private View effectButton;
    private View gridLayout;
    private View eclipseLayout;
    private View eclipseView;
    private View zoomButtons;
    private View permissionWarningLayout;
    View processingLayout;
    View infoLayout;
    private View calibrateLayout;

    private Button gridButton;
    private Button eclipseButton;
    private Button sunMoonButton;
    private Button infoButton;

    private TextView zoomText;
    TextView durationText;
    private TextView processingText;
    private TextView pleaseWaitText;
    private TextView photosText;
    private TextView videosText;
    private TextView permissionWarningText;

    private ImageView photoButtonImage;
    private ImageView videoButtonImage;
    private ImageView galleryImage;
    private ImageView sunImage;
    private ImageView moonImage;

    private CompassSensor compass;
    private InterstitialAd interstitialAd;
    private RelativeLayout rootLayout;
    private OrientationEventListener orientationListener;
    private int screenWidth;
    private int screenHeight;
    /**
     * Shared timer for the recording-duration task. Only onDestroy cancels it, so tasks can be
     * cancelled and replaced across pause and resume while the timer itself is reused.
     */
    private Timer timer;
    /**
     * Null whenever no duration updates are scheduled; stopRecordTimer uses that to return early.
     */
    TimerTask recordTimerTask;
    /**
     * Non-null only between startProgressTimer and stopProgressTimer; those null checks make each
     * start or stop run at most once in a row.
     */
    Timer progressTimer;
    ImageView focusImage;
    private ImageView flashButton;
    ImageView animImage;
    View animView;
    MyProgressBar progressBar;
    ImageView switchCameraButton;

    // control states
    boolean autoFocusEnabled;
    private boolean gridEnabled;
    private boolean eclipseEnabled;
    private boolean sunMoonEnabled;
    /**
     * Set before the switch-camera animation starts; while it is true, further taps on the switch
     * button are ignored in onClick.
     */
    boolean switchingCamera;
    private boolean videoMode;
    boolean infoVisible;
    private boolean flashOn;
    private boolean flashAvailable;
    boolean calibrating;
    private boolean recording;
    /**
     * Set by startFocusProgress when motion or a tap starts the progress indicator;
     * autoFocusIfSupported clears it as soon as it issues an autofocus request.
     */
    boolean focusing;

    // filters
    GPUImageExposureFilter exposureFilter;
    /**
     * Like exposureFilter, replaced each time an effect chain is rebuilt; setExposure and
     * setSaturation always write to whichever instance is current.
     */
    GPUImageSaturationFilter saturationFilter;
    CameraController cameraController;
    private GPUImageTransformFilter transformFilter;
    /**
     * Always the last stage of the chain, so recorded video includes every effect before it;
     * startRecording and stopRecording act on the instance current at that moment.
     */
    private GPUImageMovieWriter recorder;

    // seek bars
    private VerticalSeekBar exposureSeekBar;
    private VerticalSeekBar saturationSeekBar;
    /**
     * Index i in these three arrays matches effect number i (0 standard, 1 red, 2 green, 3
     * yellow), as filled in onCreate and read by updateEffectButtons.
     */
    private ImageView[] lightImages = new ImageView[4];
    private int[] offLightResIds = new int[4];
    private int[] onLightResIds = new int[4];

    /**
     * Rotation value handed to the movie writer in startRecording and to saveToPictures in
     * capturePhotoFile; nothing in this class changes it from 0.
     */
    int orientation = 0;
    long recordElapsed = 0;
    /**
     * Kept within -1.5 to 1.5 once setExposure has run; a saved value is only clamped when it
     * passes through that setter.
     */
    float exposureValue;
    /**
     * Kept within 0 to 2 once setSaturation has run.
     */
    float saturationValue;
    /**
     * Diameter of the eclipse disc as a percentage of screen width, kept within 0 to 100 by
     * handleButtonTouch; onCreate replaces this initial value with the saved one.
     */
    private float eclipseSize = 50.0f;
    /**
     * Alpha of the eclipse disc, 0 to 1; onCreate overwrites this initial 1.0 with the saved
     * value, whose default there is 0.8.
     */
    private float eclipseOpacity = 1.0f;

    // sensor
    private float lastSensorX = 0.0f;
    private float lastSensorY = 0.0f;
    private float lastSensorZ = 0.0f;
    /**
     * Lets the first accelerometer event seed the baseline. Without it, the first delta would
     * compare gravity against 0,0,0 (for example 9.8 on Z) and always start focus progress.
     */
    private boolean sensorInitialized;
    /**
     * Starts at high accuracy so the calibration prompt stays hidden until the compass reports
     * lower magnetic-field accuracy.
     */
    private int sensorAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
    /**
     * Wall-clock milliseconds of the latest startFocusProgress call, kept for the focus timer
     * task.
     */
    long lastMotionTime;

    // zoom
    private float zoomLevel = 1.0f;
    /**
     * Extra digital scale for the transform filter; applyZoom sets it above 1 only when the
     * requested zoom exceeds the camera's largest ratio.
     */
    private float zoomScale = 1.0f;

    /**
     * Effect index 0 to 3, cycled by the effect button and saved under currentEffect.
     */
    private int currentEffect;

    // location
    FusedLocationProviderClient locationClient;
    /**
     * Filled asynchronously by the location success listener; refreshLocation only asks the
     * provider while this is null, and both sun and moon updates show a waiting label until it is
     * set.
     */
    Location lastLocation;
    private File recordingFile;
    /**
     * Wall-clock milliseconds at the start of each photo request, set by takePhoto before any
     * capture path runs.
     */
    private long photoStartTime;

    // sun and moon indicators
    private float sunRotation = 0;
    /**
     * prev values hold the angle each marker was last animated to, so the next rotation starts
     * from there instead of jumping; all four rotations are in degrees.
     */
    private float prevSunRotation = 0;
    /**
     * Altitudes in degrees; a marker is dimmed to 0.6 alpha when its body is below 1 degree.
     */
    private float sunAltitude = 0;
    private float moonRotation = 0;
    private float prevMoonRotation = 0;
    private float moonAltitude = 0;
    /**
     * Request codes sent to requestPermissions and matched in onRequestPermissionsResult; storage
     * and recording requests use the literals 100 and 200.
     */
    final private int sunMoonRequestCode = 101;
    final private int infoRequestCode = 102;

    /**
     * Created on the main thread during construction, so runnables posted to it run on the UI
     * thread.
     */
    Handler focusHandler = new Handler();

    /**
     * Posted 1000 ms after a failed focus attempt; focusAt removes it first so an earlier failure
     * cannot reset the indicator during a new tap.
     */
    Runnable focusResetRunnable = new HideFocusIndicatorRunnable(this);

    /**
     * Registered in onCreate and unregistered in onDestroy, so show-ad broadcasts reach it for the
     * activity's whole life, including while paused.
     */
    BroadcastReceiver showAdReceiver = new ShowAdReceiver(this);

    /**
     * Shared by the bottom panel and the preview view, so taps on either go to the same focus
     * handler.
     */
    private View.OnTouchListener bottomTouchListener = new FocusTouchListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide status bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature above must come before setContentView, because the platform rejects
        // feature requests once content is set.
        setContentView(R.layout.activity_main);

        rootLayout = findViewById(R.id.layRoot);
        // Needs the inflated layout for its findViewById calls, and sets screenWidth and
        // screenHeight, which updateEclipseView and startRecording later read.
        layoutForScreenSize();

        permissionWarningLayout = findViewById(R.id.layInfo);
        permissionWarningText = findViewById(R.id.txtInfo);
        zoomText = findViewById(R.id.txtZoom);
        processingText = findViewById(R.id.imageProcessingTextView);
        pleaseWaitText = findViewById(R.id.pleaseWaitTextView);
        focusButton = findViewById(R.id.focusButton);
        effectButton = findViewById(R.id.btnEffect);
        gridButton = findViewById(R.id.gridButton);
        eclipseButton = findViewById(R.id.eclipseButton);
        sunMoonButton = findViewById(R.id.sunMoonButton);
        infoButton = findViewById(R.id.infoButton);
        photoModeButton = findViewById(R.id.photoModeButton);
        videoModeButton = findViewById(R.id.videoModeButton);

        gridLayout = findViewById(R.id.gridLayout);
        eclipseLayout = findViewById(R.id.eclipseLayout);
        eclipseView = findViewById(R.id.eclipseView);
        zoomButtons = findViewById(R.id.zoomButtons);
        durationText = findViewById(R.id.txtDuration);
        animView = findViewById(R.id.viewAnim);

        focusImage = findViewById(R.id.imgFocus);
        flashButton = findViewById(R.id.flashImageView);
        photoButtonImage = findViewById(R.id.photoButton);
        videoButtonImage = findViewById(R.id.videoButton);
        galleryImage = findViewById(R.id.imgGallery);
        animImage = findViewById(R.id.imgAnim);
        sunImage = findViewById(R.id.sunImageView);
        moonImage = findViewById(R.id.moonImageView);
        processingLayout = findViewById(R.id.processingLayout);
        videosText = findViewById(R.id.videosTextView);
        photosText = findViewById(R.id.photosTextView);
        progressBar = findViewById(R.id.myProgressBar);
        infoLayout = findViewById(R.id.infoLayout);
        calibrateLayout = findViewById(R.id.calibrateLayout);

        // The order here fixes which light stands for which effect index; it must match the cases
        // in applyCurrentEffect.
        lightImages[0] = findViewById(R.id.standardLight);
        lightImages[1] = findViewById(R.id.redLight);
        lightImages[2] = findViewById(R.id.greenLight);
        lightImages[3] = findViewById(R.id.yellowLight);

        offLightResIds[0] = R.drawable.standard_light_off;
        offLightResIds[1] = R.drawable.red_light_off;
        offLightResIds[2] = R.drawable.green_light_off;
        offLightResIds[3] = R.drawable.yellow_light_off;

        onLightResIds[0] = R.drawable.standard_light_on;
        onLightResIds[1] = R.drawable.red_light_on;
        onLightResIds[2] = R.drawable.green_light_on;
        onLightResIds[3] = R.drawable.yellow_light_on;

        processingText.setTypeface(TypefaceCache.loadTypeface(this, "Digital.ttf"));
        pleaseWaitText.setTypeface(TypefaceCache.loadTypeface(this, "Digital.ttf"));

        focusButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        gridButton.setOnClickListener(this);
        eclipseButton.setOnClickListener(this);
        sunMoonButton.setOnClickListener(this);
        photoModeButton.setOnClickListener(this);
        videoModeButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        photoButtonImage.setOnClickListener(this);
        videoButtonImage.setOnClickListener(this);
        galleryImage.setOnClickListener(this);
        infoButton.setOnClickListener(this);

        findViewById(R.id.discardButton).setOnClickListener(this);

        // These buttons repeat their action while held. repeatTouchListener is declared further
        // down, but instance field initializers run before onCreate, so it is already assigned
        // here.
        findViewById(R.id.radiusPlusButton).setOnTouchListener(repeatTouchListener);
        findViewById(R.id.radiusMinusButton).setOnTouchListener(repeatTouchListener);
        findViewById(R.id.opacityPlusButton).setOnTouchListener(repeatTouchListener);
        findViewById(R.id.opacityMinusButton).setOnTouchListener(repeatTouchListener);
        findViewById(R.id.plusZoomButton).setOnTouchListener(repeatTouchListener);
        findViewById(R.id.minusZoomButton).setOnTouchListener(repeatTouchListener);

        findViewById(R.id.bottomLayout).setOnTouchListener(bottomTouchListener);

        findViewById(R.id.closeCalibrateButton).setOnClickListener(view -> hideCalibrateLayout(view));

        // initialize sensors
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        cameraController = new CameraController(this);

        switchCameraButton = findViewById(R.id.btnSwitchCamera);
        switchCameraButton.setOnClickListener(this);
        // Hides the switch button on single-camera devices; INVISIBLE keeps its space, so the
        // surrounding layout does not shift.
        if (cameraController.cameraCount < 2) {
            switchCameraButton.setVisibility(View.INVISIBLE);
        }

        // monitor orientation changes
        orientationListener = new OrientationTracker(this, this, SensorManager.SENSOR_DELAY_NORMAL);

        // Read once so the flash button can show a toast on devices without a flash instead of
        // trying to set torch mode.
        flashAvailable = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        timer = new Timer();

        exposureSeekBar = findViewById(R.id.exposureSeekBar);
        exposureSeekBar.setOnSeekBarChangeListener(new ExposureSeekListener(this));

        saturationSeekBar = findViewById(R.id.saturationSeekBar);
        saturationSeekBar.setOnSeekBarChangeListener(new SaturationSeekListener(this));

        // Listens for layout changes of the bottom panel through a helper that holds this
        // activity.
        findViewById(R.id.bottomLayout).addOnLayoutChangeListener(new LayoutChangeListener(this));

        // load app settings
        zoomLevel = Prefs.loadFloat(this, "currentZoom", 1.0f);
        zoomScale = Prefs.loadFloat(this, "currentScale", 1.0f);
        autoFocusEnabled = Prefs.loadBoolean(this, "autoFocusEnabled", true);
        gridEnabled = Prefs.loadBoolean(this, "gridEnabled", false);
        eclipseEnabled = Prefs.loadBoolean(this, "eclipseEnabled", false);
        sunMoonEnabled = Prefs.loadBoolean(this, "sunMoonEnabled", false);
        videoMode = Prefs.loadBoolean(this, "videoMode", false);
        // Only read here; the chain for this effect is built later in onResume through
        // applyCurrentEffect, since no GPU view exists yet.
        currentEffect = Prefs.loadInt(this, "currentEffect", 0);
        exposureValue = Prefs.loadFloat(this, "currentExp", 0.0f);
        saturationValue = Prefs.loadFloat(this, "currentSat", 1.0f);

        // read eclipse settings
        eclipseSize = Prefs.loadFloat(this, "eclipseSize", 50.0f);
        eclipseOpacity = Prefs.loadFloat(this, "eclipseOpacity", 0.8f);

        focusButton.setChecked(autoFocusEnabled);
        animImage.setVisibility(View.INVISIBLE);

        // Without both location permissions the saved sun/moon flag is dropped, so the overlay
        // never shows with no way to get a position; the next saveSettings then stores false.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            sunMoonEnabled = false;
        }

        // Applies the restored flags to the views before the first frame; the effect chain waits
        // for onResume.
        applyGridVisibility();
        applyEclipseVisibility();
        applySunMoonVisibility();
        updateEffectButtons();
        updateModeButtons();
        updateInfoButtonState();

        // set up interstitial ads
        loadInterstitialAd();

        // Starts listening for the app-wide show-ad action, which onResume and the info button
        // broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver, new IntentFilter(NVApplication.showAdAction));

        locationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    /**
     * Hides the prompt with GONE; a later updateCalibrateVisibility call can show it again when
     * compass accuracy changes.
     */
    private void hideCalibrateLayout(View v) {
        calibrateLayout.setVisibility(View.GONE);
    }

    /**
     * Cancelling the shared timer ends any recording-duration task. Unregistering is wrapped in a
     * try, so a failure there is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from onPause. Each key must match the one read in onCreate, and the camera controller
     * saves its own settings last.
     */
    private void saveSettings() {
        Prefs.saveFloat(this, "currentZoom", zoomLevel);
        Prefs.saveFloat(this, "currentScale", zoomScale);
        Prefs.saveBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        Prefs.saveBoolean(this, "gridEnabled", gridEnabled);
        Prefs.saveBoolean(this, "eclipseEnabled", eclipseEnabled);
        Prefs.saveBoolean(this, "sunMoonEnabled", sunMoonEnabled);
        Prefs.saveBoolean(this, "videoMode", videoMode);
        Prefs.saveInt(this, "currentEffect", currentEffect);
        Prefs.saveFloat(this, "currentExp", exposureValue);
        Prefs.saveFloat(this, "currentSat", saturationValue);
        Prefs.saveFloat(this, "eclipseSize", eclipseSize);
        Prefs.saveFloat(this, "eclipseOpacity", eclipseOpacity);
        cameraController.saveSettings(this);
    }

    /**
     * Accelerometer accuracy is ignored; compass accuracy arrives through onSensorAccuracyChanged
     * instead.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Maps exposure from -1.5..1.5 onto 0..100: progress = (value + 1.5) / 3 * 100, so 0.0 gives
     * 50 and 1.5 gives 100; the cast truncates.
     */
    final void updateExposureSeekBar() {
        int progress = (int) ((exposureValue - (-1.5f)) / Math.abs(3.0f) * 100);
        exposureSeekBar.setProgress(progress);
    }

    /**
     * Maps saturation from 0..2 onto 0..100: progress = value / 2 * 100, so the neutral 1.0 gives
     * 50.
     */
    final void updateSaturationSeekBar() {
        int progress = (int) ((saturationValue - 0.0f) / Math.abs(2.0f) * 100);
        saturationSeekBar.setProgress(progress);
    }

    /**
     * Left empty because each seek bar has its own listener set in onCreate; this interface is
     * implemented but not registered on them.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Grid, horizon line and compass show and hide together; INVISIBLE keeps their layout space,
     * so nothing around them shifts.
     */
    private void applyGridVisibility() {
        View horizontalGrid = findViewById(R.id.horizontalGrid);
        View compassLayout = findViewById(R.id.compassLayout);
        View compassTextLayout = findViewById(R.id.compassTextLayout);

        if (gridEnabled) {
            gridLayout.setVisibility(View.VISIBLE);
            horizontalGrid.setVisibility(View.VISIBLE);
            compassLayout.setVisibility(View.VISIBLE);
            compassTextLayout.setVisibility(View.VISIBLE);
        } else {
            gridLayout.setVisibility(View.INVISIBLE);
            horizontalGrid.setVisibility(View.INVISIBLE);
            compassLayout.setVisibility(View.INVISIBLE);
            compassTextLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The zoom buttons share visibility with the eclipse disc, and GONE drops both from layout.
     */
    private void applyEclipseVisibility() {
        if (eclipseEnabled) {
            eclipseLayout.setVisibility(View.VISIBLE);
            zoomButtons.setVisibility(View.VISIBLE);
        } else {
            eclipseLayout.setVisibility(View.GONE);
            zoomButtons.setVisibility(View.GONE);
        }
    }

    private void applySunMoonVisibility() {
        View sunMoonLayout = findViewById(R.id.sunMoonLayout);
        if (sunMoonEnabled) {
            sunMoonButton.setBackgroundResource(R.drawable.sun_moon_on);
            sunMoonLayout.setVisibility(View.VISIBLE);
        } else {
            sunMoonButton.setBackgroundResource(R.drawable.sun_moon_off);
            sunMoonLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes the disc square with side screenWidth * eclipseSize / 100; for example 1080 px at 50
     * gives 540 px. It relies on layoutForScreenSize having set screenWidth.
     */
    private void updateEclipseView() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) eclipseView.getLayoutParams();
        lp.width = lp.height = (int) (screenWidth * eclipseSize / 100.0f);
        eclipseView.setLayoutParams(lp);
        eclipseView.setAlpha(eclipseOpacity);
    }

    /**
     * Lights exactly one of the four lights when currentEffect is 0 to 3; any other value leaves
     * all four off.
     */
    private void updateEffectButtons() {
        for (int i = 0; i < 4; i++) {
            if (currentEffect == i) {
                lightImages[i].setImageResource(onLightResIds[i]);
            } else {
                lightImages[i].setImageResource(offLightResIds[i]);
            }
        }
    }

    /**
     * Exactly one capture button is visible, and the two mode toggles are always set opposite to
     * each other.
     */
    private void updateModeButtons() {
        if (videoMode) {
            photoButtonImage.setVisibility(View.INVISIBLE);
            videoButtonImage.setVisibility(View.VISIBLE);
        } else {
            photoButtonImage.setVisibility(View.VISIBLE);
            videoButtonImage.setVisibility(View.INVISIBLE);
        }

        photoModeButton.setChecked(!videoMode);
        videoModeButton.setChecked(videoMode);
    }

    /**
     * Each branch builds a whole new chain on the GPU view; a value outside 0 to 3 matches no case
     * and leaves the current filter in place.
     */
    private void applyCurrentEffect() {
        switch (currentEffect) {
            case 0:
                applyNoFilter();
                break;
            case 1:
                applyRedFilter();
                break;
            case 2:
                applyGreenFilter();
                break;
            case 3:
                applyYellowFilter();
                break;
        }
    }

    /**
     * The prompt only matters when the grid or sun/moon overlay uses the compass, and only shows
     * while magnetic accuracy is below high.
     */
    private void updateCalibrateVisibility() {
        if (!gridEnabled && !sunMoonEnabled)
            calibrateLayout.setVisibility(View.INVISIBLE);
        else if (sensorAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
            calibrateLayout.setVisibility(View.INVISIBLE);
        else
            calibrateLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Index 0 puts the preview below every overlay in rootLayout. onPause removes this view, so it
     * is rebuilt on each resume and handed to the camera controller again.
     */
    void createCameraView() {
        // create the preview view
        gpuImageView = new GPUImageView(this);
        rootLayout.addView(gpuImageView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        cameraController.setGpuImage(gpuImageView);

        // add touch listener
        gpuImageView.setOnTouchListener(bottomTouchListener);
    }

    /**
     * Order is transform, exposure, saturation, then the movie writer, so zoom and colour changes
     * appear in recordings. The filters start neutral (exposure 0, saturation 1); the three
     * setters below then push the stored values into these new instances, which is why they run
     * after setFilter.
     */
    private void applyNoFilter() {
        List filters = new LinkedList<>();
        transformFilter = new GPUImageTransformFilter();
        filters.add(transformFilter);
        exposureFilter = new GPUImageExposureFilter(0.0f);
        filters.add(exposureFilter);
        saturationFilter = new GPUImageSaturationFilter(1.0f);
        filters.add(saturationFilter);
        recorder = new GPUImageMovieWriter();
        filters.add(recorder);

        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(group);

        setZoomLevel(zoomLevel);
        setExposure(exposureValue);
        setSaturation(saturationValue);
    }

    /**
     * Same as the plain chain, with a tint stage of RGBA colour (1, 0, 0, 1) between saturation
     * and the writer, so the tint is recorded too.
     */
    private void applyRedFilter() {
        List filters = new LinkedList<>();
        transformFilter = new GPUImageTransformFilter();
        filters.add(transformFilter);

        exposureFilter = new GPUImageExposureFilter(0.0f);
        filters.add(exposureFilter);
        saturationFilter = new GPUImageSaturationFilter(1.0f);
        filters.add(saturationFilter);
        filters.add(new TintFilter(1.0f, new float[]{1.0f, 0.0f, 0.0f, 1.0f}));
        recorder = new GPUImageMovieWriter();
        filters.add(recorder);
        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);

        gpuImageView.setFilter(group);

        setZoomLevel(zoomLevel);
        setExposure(exposureValue);
        setSaturation(saturationValue);
    }

    /**
     * Green variant; its red component is 101/255, about 0.40.
     */
    private void applyGreenFilter() {
        List filters = new LinkedList<>();
        transformFilter = new GPUImageTransformFilter();
        filters.add(transformFilter);

        exposureFilter = new GPUImageExposureFilter(0.0f);
        filters.add(exposureFilter);
        saturationFilter = new GPUImageSaturationFilter(1.0f);
        filters.add(saturationFilter);
        filters.add(new TintFilter(1.0f, new float[]{101.0f / 255.0f, 1.0f, 0.0f, 1.0f}));
        recorder = new GPUImageMovieWriter();
        filters.add(recorder);
        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);

        gpuImageView.setFilter(group);

        setZoomLevel(zoomLevel);
        setExposure(exposureValue);
        setSaturation(saturationValue);
    }

    /**
     * Yellow variant; its green component is 210/255, about 0.82.
     */
    private void applyYellowFilter() {
        List filters = new LinkedList<>();
        transformFilter = new GPUImageTransformFilter();
        filters.add(transformFilter);
        exposureFilter = new GPUImageExposureFilter(0.0f);
        filters.add(exposureFilter);
        saturationFilter = new GPUImageSaturationFilter(1.0f);
        filters.add(saturationFilter);
        filters.add(new TintFilter(1.0f, new float[]{1.0f, 210.0f / 255.0f, 0.0f, 1.0f}));
        recorder = new GPUImageMovieWriter();
        filters.add(recorder);
        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);

        gpuImageView.setFilter(group);

        setZoomLevel(zoomLevel);
        setExposure(exposureValue);
        setSaturation(saturationValue);
    }

    /**
     * Clamps to 1..45, so 50 becomes 45 and 0.9 becomes 1. zoomScale is set to the level only as a
     * starting value; applyZoom recomputes it from the camera's zoom ratios.
     */
    public void setZoomLevel(float level) {
        zoomLevel = level;

        if (zoomLevel > 45.0f)
            zoomLevel = 45.0f;
        else if (zoomLevel < 1.0f)
            zoomLevel = 1.0f;

        zoomScale = zoomLevel;

        applyZoom();
    }

    /**
     * The filter is updated first, so a missing or failing camera, which throws inside the try
     * below, only loses the hardware part. exposureFilter must already exist, which
     * applyCurrentEffect ensures.
     */
    public void setExposure(float level) {
        exposureValue = level;
        if (exposureValue > 1.5f)
            exposureValue = 1.5f;
        else if (exposureValue < -1.5f)
            exposureValue = -1.5f;

        exposureFilter.setExposure(exposureValue);

        // set camera exposure level
        int progress = (int) ((exposureValue - (-1.5f)) * 100 / Math.abs(3.0f));

        try {
            Camera.Parameters cameraParams = getCamera().getParameters();
            int min = cameraParams.getMinExposureCompensation();
            int max = cameraParams.getMaxExposureCompensation();
            int value = cameraParams.getExposureCompensation();
            int caValue = (int) (min + Math.abs(max - min) * (progress / 100.0f));

            if (caValue < min) caValue = min;
            if (caValue > max) caValue = max;

            if (value != caValue) {
                cameraParams.setExposureCompensation(caValue);

                try {
                    getCamera().setParameters(cameraParams);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike exposure, saturation only touches the filter; the camera is not involved.
     */
    public void setSaturation(float level) {
        saturationValue = level;
        if (saturationValue > 2.0f)
            saturationValue = 2.0f;
        else if (saturationValue < 0.0f)
            saturationValue = 0.0f;

        saturationFilter.setSaturation(saturationValue);
    }

    /**
     * Flash and recording are stopped before the camera is released, because both still need it.
     * The GPU view is removed so onResume can build a fresh one, and settings are saved only after
     * the sensors and camera are stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();

        turnFlashOff();

        sensorManager.unregisterListener(this);
        stopProgressTimer();
        stopRecording();

        cameraController.releaseCamera();

        if (gpuImageView != null) {
            gpuImageView.onPause();
            rootLayout.removeView(gpuImageView);
        }

        orientationListener.disable();

        saveSettings();

        if (compass != null)
            compass.unregister();
    }

    /**
     * The controller's settings are loaded before the permission check, so they are in place when
     * the camera opens. If opening fails, the method returns before effects, sensors, timer and
     * compass start, leaving the screen without a preview.
     */
    @Override
    protected void onResume() {
        super.onResume();

        cameraController.loadSettings(this);

        focusImage.setVisibility(View.GONE);

        // check permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            startActivity(new Intent(this, PermissionsActivity.class));
            finish();
            return;
        }

        try {
            createCameraView();
            cameraController.openCamera();
        } catch (Exception ex) {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
            Crashlytics.logException(ex);
            return;
        }

        // Needs both the GPU view and the opened camera: it builds the chain, then setZoomLevel
        // and setExposure read camera parameters.
        applyCurrentEffect();

        startProgressTimer();

        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);

        updateGalleryThumbnail(false);

        // Reloads the shared photo list before updateCounters reads its counts.
        PhotoStore.getInstance().reload();

        // start monitoring orientation changes
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        updateCounters();

        // start compass
        compass = new CompassSensor(this);
        compass.setCompassImage(findViewById(R.id.compassImageView));
        compass.setHeadingListener(this);
        compass.setAccuracyListener(this);
        compass.register();

        refreshLocation();
        updateSunMoonAngles();
        updateCompassText();
        updateEclipseView();
        updateSunMoonTimes();
        updateCalibrateVisibility();

        // Goes through the local broadcast so showAdReceiver, registered in onCreate, decides
        // whether to show an ad.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.showAdAction));
    }

    /**
     * With no stored media the thumbnail is cleared; Glide is skipped while the activity is
     * finishing. When animate is true, the flash view fades to full alpha over 200 ms and the end
     * listener handles the rest.
     */
    void updateGalleryThumbnail(boolean animate) {
        String uri = PhotoStore.getInstance().getLastUri();
        if (uri == null) {
            galleryImage.setImageResource(android.R.color.transparent);
        } else if (!isFinishing()) {
            Glide.with(this)
                    .load(uri)
                    .into(galleryImage);
        }

        if (animate) {
            animView.animate()
                    .alpha(1.0f)
                    .setDuration(200)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new AnimationEndListener(this)).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only flips the flag; the focus button's checked state mirrors it, and
            // onSensorChanged reads it on each event.
            case R.id.focusButton:
                autoFocusEnabled = !autoFocusEnabled;
                focusButton.setChecked(autoFocusEnabled);
                break;

            case R.id.btnEffect:
                if (!recording) {
                    // Cycles 0, 1, 2, 3, 0. Blocked while recording because applying an effect
                    // replaces the recorder field, and stopRecording stops whichever recorder is
                    // current.
                    currentEffect = (currentEffect + 1) % 4;
                    updateEffectButtons();
                    applyCurrentEffect();
                }
                break;

            case R.id.gridButton:
                gridEnabled = !gridEnabled;
                applyGridVisibility();
                updateCalibrateVisibility();
                break;

            // The flag alone is toggled; disc size and opacity keep their values.
            case R.id.eclipseButton:
                eclipseEnabled = !eclipseEnabled;
                applyEclipseVisibility();
                break;

            // Ask for an ad after the panel toggles; the receiver decides whether one is shown.
            case R.id.infoButton:
                toggleInfoPanel();
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.showAdAction));
                break;

            case R.id.sunMoonButton:
                toggleSunMoon();
                updateCalibrateVisibility();
                break;

            case R.id.flashImageView:
                if (!flashAvailable) {
                    // Uses the application context, so the toast does not hold this activity.
                    Toast.makeText(NVApplication.getAppContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (flashOn)
                    turnFlashOff();
                else
                    turnFlashOn();
                break;

            // Ignored while a switch is already running or no camera is open; the flash is turned
            // off first so torch mode is not left set on the old camera.
            case R.id.btnSwitchCamera:
                if (switchingCamera)
                    break;
                if (getCamera() == null)
                    break;

                switchingCamera = true;

                if (flashOn)
                    turnFlashOff();

                Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_animation);
                rotateAnimation.setAnimationListener(new SwitchCameraAnimationListener(this));
                switchCameraButton.startAnimation(rotateAnimation);

                break;

            case R.id.discardButton:
                resetSettings();
                break;

            // Only switches the visible capture button; recording starts when the video button is
            // pressed.
            case R.id.videoModeButton:
                videoMode = true;
                updateModeButtons();
                break;

            // Any running recording is stopped before leaving video mode.
            case R.id.photoModeButton:
                videoMode = false;
                stopRecording();
                updateModeButtons();
                break;

            // Setting continuous-picture focus first means takePhoto normally finds that mode and
            // captures at once, without an autofocus round trip.
            case R.id.photoButton:
                cameraController.setContinuousPictureFocus();
                takePhoto();
                break;

            case R.id.videoButton:
                cameraController.setContinuousVideoFocus();
                toggleRecording();
                break;

            case R.id.imgGallery:
                Answers.getInstance().logCustom(new CustomEvent("GALLERY"));
                startActivity(new Intent(this, GalleryActivity.class));
                break;
        }
    }

    /**
     * The values reset here are also what the next saveSettings stores, since onPause saves
     * whatever these fields hold.
     */
    private void resetSettings() {
        zoomLevel = 1.0f;
        zoomScale = 1.0f;
        exposureValue = 0.0f;
        saturationValue = 1.0f;
        // While recording the chain is kept, since rebuilding it would replace the recorder that
        // stopRecording closes; the defaults go to the current filters.
        if (recording) {
            setZoomLevel(zoomLevel);
            setExposure(exposureValue);
            setSaturation(saturationValue);
            return;
        }
        applyNoFilter();
    }

    /**
     * Without location permission this only sends the request; the toggle then happens in
     * onRequestPermissionsResult under infoRequestCode, and only if the user grants it.
     */
    private void toggleInfoPanel() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, permissions, infoRequestCode);
            return;
        }

        infoVisible = !infoVisible;
        updateInfoButtonState();
    }

    final void updateInfoButtonState() {
        if (infoVisible) {
            infoButton.setBackgroundResource(R.drawable.info_button_pressed);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            infoButton.setBackgroundResource(R.drawable.info_button);
            infoLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the current UTC time and the last location converted to radians. Each time from the
     * calculator becomes a UTC DateTime for the GMT label and the same instant in the default zone
     * for the LOC label. Any exception is logged and leaves the labels as they were.
     */
    final void updateSunMoonTimes() {
        View txtWaiting = findViewById(R.id.waitingForInfoLocationTextView);
        View timesLayout = findViewById(R.id.timesLayout);

        if (lastLocation == null) {
            txtWaiting.setVisibility(View.VISIBLE);
            timesLayout.setVisibility(View.INVISIBLE);
            return;
        }

        txtWaiting.setVisibility(View.INVISIBLE);
        timesLayout.setVisibility(View.VISIBLE);

        DateTime dt = DateTime.now(DateTimeZone.UTC);

        int year = dt.getYear();
        int month = dt.getMonthOfYear();
        int day = dt.getDayOfMonth();
        int hour = dt.getHourOfDay();
        int minute = dt.getMinuteOfHour();
        int second = dt.getSecondOfMinute();

        double longitude = lastLocation.getLongitude() * (Math.PI / 180.0);
        double latitude = lastLocation.getLatitude() * (Math.PI / 180.0);

        try {
            SolarLunarCalculator solarLunarCalculator = new SolarLunarCalculator(year, month, day, hour, minute, second, longitude, latitude);
            solarLunarCalculator.calculate();

            int[] sunRise = SolarLunarCalculator.toDateParts(solarLunarCalculator.sun.rise);
            int[] sunTransit = SolarLunarCalculator.toDateParts(solarLunarCalculator.sun.transit);
            int[] sunSet = SolarLunarCalculator.toDateParts(solarLunarCalculator.sun.set);

            int[] moonRise = SolarLunarCalculator.toDateParts(solarLunarCalculator.moon.rise);
            int[] moonTransit = SolarLunarCalculator.toDateParts(solarLunarCalculator.moon.transit);
            int[] moonSet = SolarLunarCalculator.toDateParts(solarLunarCalculator.moon.set);

            final TextView sunRiseLocTextView = findViewById(R.id.sunRiseLocTextView);
            final TextView sunRiseGmtTextView = findViewById(R.id.sunRiseGmtTextView);

            final TextView sunTransitLocTextView = findViewById(R.id.sunTopLocTextView);
            final TextView sunTransitGmtTextView = findViewById(R.id.sunTopGmtTextView);

            final TextView sunSetLocTextView = findViewById(R.id.sunSetLocTextView);
            final TextView sunSetGmtTextView = findViewById(R.id.sunSetGmtTextView);

            final TextView moonRiseLocTextView = findViewById(R.id.moonRiseLocTextView);
            final TextView moonRiseGmtTextView = findViewById(R.id.moonRiseGmtTextView);

            final TextView moonTransitLocTextView = findViewById(R.id.moonTopLocTextView);
            final TextView moonTransitGmtTextView = findViewById(R.id.moonTopGmtTextView);

            final TextView moonSetLocTextView = findViewById(R.id.moonSetLocTextView);
            final TextView moonSetGmtTextView = findViewById(R.id.moonSetGmtTextView);

            DateTime gmt = toUtcDateTime(sunRise);
            DateTime loc = copyDateTime(gmt);
            sunRiseGmtTextView.setText(gmt.toString(timeFormatter) + " GMT");
            sunRiseLocTextView.setText(loc.toString(timeFormatter) + " LOC");

            gmt = toUtcDateTime(sunSet);
            loc = copyDateTime(gmt);
            sunSetGmtTextView.setText(gmt.toString(timeFormatter) + " GMT");
            sunSetLocTextView.setText(loc.toString(timeFormatter) + " LOC");

            gmt = toUtcDateTime(sunTransit);
            loc = copyDateTime(gmt);
            sunTransitGmtTextView.setText(gmt.toString(timeFormatter) + " GMT");
            sunTransitLocTextView.setText(loc.toString(timeFormatter) + " LOC");

            gmt = toUtcDateTime(moonRise);
            loc = copyDateTime(gmt);
            moonRiseGmtTextView.setText(gmt.toString(timeFormatter) + " GMT");
            moonRiseLocTextView.setText(loc.toString(timeFormatter) + " LOC");

            gmt = toUtcDateTime(moonSet);
            loc = copyDateTime(gmt);
            moonSetGmtTextView.setText(gmt.toString(timeFormatter) + " GMT");
            moonSetLocTextView.setText(loc.toString(timeFormatter) + " LOC");

            gmt = toUtcDateTime(moonTransit);
            loc = copyDateTime(gmt);
            moonTransitGmtTextView.setText(gmt.toString(timeFormatter) + " GMT");
            moonTransitLocTextView.setText(loc.toString(timeFormatter) + " LOC");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Expects at least six parts in the order year, month, day, hour, minute, second, as
     * toDateParts produces; milliseconds are fixed at 0.
     */
    private DateTime toUtcDateTime(int[] dt) {
        return new DateTime(dt[0], dt[1], dt[2], dt[3], dt[4], dt[5], 0, DateTimeZone.UTC);
    }

    /**
     * Rebuilds the same instant in the JVM default time zone, which is what the LOC labels show.
     */
    private DateTime copyDateTime(DateTime time) {
        return new DateTime(time.getMillis());
    }

    /**
     * Like toggleInfoPanel, a missing permission only triggers the request, and the toggle is
     * finished in onRequestPermissionsResult.
     */
    private void toggleSunMoon() {
        String[] sunMoonPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, sunMoonPermissions, sunMoonRequestCode);
            return;
        }

        sunMoonEnabled = !sunMoonEnabled;
        applySunMoonVisibility();
    }

    /**
     * Skipped without permission or once a location is known; the result arrives asynchronously
     * through the success and failure helpers.
     */
    private void refreshLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            return;
        }

        if (lastLocation == null) {
            locationClient.getLastLocation()
                    .addOnSuccessListener(new LocationSuccessListener(this))
                    .addOnFailureListener(new LocationFailureCallback(this));
        }
    }

    /**
     * Needs a non-null compass; it is called from onResume after the compass is created, and from
     * heading callbacks that compass delivers. The azimuth is truncated, so 123.9 shows 123°.
     */
    private void updateCompassText() {
        TextView txtAngle = findViewById(R.id.compassAzimuthTextView);
        TextView txtDirection = findViewById(R.id.compassDirectionTextView);

        txtAngle.setText(String.format("%d\u00b0", (int) compass.getAzimuth()));
        txtDirection.setText(compass.getDirection());
    }

    /**
     * Marker rotation is the compass heading minus the body's azimuth in degrees. For example,
     * heading 90 and sun azimuth 180 give -90, which the animation negates to 90. A calculator
     * that fails to construct ends the update quietly.
     */
    final void updateSunMoonAngles() {
        if (compass == null) return;

        View txtWaiting = findViewById(R.id.waitingForLocationTextView);
        if (lastLocation == null) {
            txtWaiting.setVisibility(View.VISIBLE);
            return;
        }

        txtWaiting.setVisibility(View.INVISIBLE);

        DateTime dt = DateTime.now(DateTimeZone.UTC);

        int year = dt.getYear();
        int month = dt.getMonthOfYear();
        int day = dt.getDayOfMonth();
        int hour = dt.getHourOfDay();
        int minute = dt.getMinuteOfHour();
        int second = dt.getSecondOfMinute();

        double longitude = lastLocation.getLongitude() * (Math.PI / 180.0);
        double latitude = lastLocation.getLatitude() * (Math.PI / 180.0);

        SolarLunarCalculator solarLunarCalculator;
        try {
            solarLunarCalculator = new SolarLunarCalculator(year, month, day, hour, minute, second, longitude, latitude);
        } catch (Exception e) {
            return;
        }
        solarLunarCalculator.calculate();

        sunAltitude = (float) (solarLunarCalculator.sun.altitude * (180.0 / Math.PI));
        moonAltitude = (float) (solarLunarCalculator.moon.altitude * (180.0 / Math.PI));

        sunRotation = compass.getAzimuth() - (float) (solarLunarCalculator.sun.azimuth * (180.0 / Math.PI));
        moonRotation = compass.getAzimuth() - (float) (solarLunarCalculator.moon.azimuth * (180.0 / Math.PI));

        animateSunIcon();
        animateMoonIcon();
    }

    /**
     * Rotates about the icon's centre from the last angle to the new one, both negated. fillAfter
     * keeps the final angle on screen, so the next animation starts where this one ended.
     */
    private void animateSunIcon() {
        RotateAnimation rotate = new RotateAnimation(-prevSunRotation, -sunRotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        prevSunRotation = sunRotation;
        rotate.setDuration(500);
        rotate.setRepeatCount(0);
        rotate.setFillAfter(true);

        if (sunAltitude < 1.0f)
            sunImage.setAlpha(0.6f);
        else
            sunImage.setAlpha(1.0f);

        sunImage.startAnimation(rotate);
    }

    /**
     * Same approach as the sun icon, with its own previous angle and altitude dimming.
     */
    private void animateMoonIcon() {
        RotateAnimation rotate2 = new RotateAnimation(-prevMoonRotation, -moonRotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        prevMoonRotation = moonRotation;
        rotate2.setDuration(500);
        rotate2.setRepeatCount(0);
        rotate2.setFillAfter(true);

        if (moonAltitude < 1.0f)
            moonImage.setAlpha(0.6f);
        else
            moonImage.setAlpha(1.0f);

        moonImage.startAnimation(rotate2);
    }

    //////////////////////// Repeat click ////////////////////////////

    final Handler uiHandler = new Handler();
    /**
     * One step per repeat: zoom changes by 0.1, eclipse size by 0.1 * 10 = 1 percent, and opacity
     * by 0.1 / 10 = 0.01.
     */
    float zoomStep = 0.1f;
    /**
     * Records the view of the latest handled press for the repeat helpers.
     */
    View lastTouchedView;

    View.OnTouchListener repeatTouchListener = new RepeatTouchListener(this);

    final Runnable repeatRunnable = new RepeatRunnable(this);

    /**
     * Each branch clamps to its own range; for example, size 99.5 plus 1 becomes 100. Zoom goes
     * through setZoomLevel, which clamps to 1..45 and updates camera and filter.
     */
    void handleButtonTouch(View view) {
        lastTouchedView = view;

        switch (view.getId()) {
            case R.id.plusZoomButton:
                setZoomLevel(zoomLevel + zoomStep);
                break;

            case R.id.minusZoomButton:
                setZoomLevel(zoomLevel - zoomStep);
                break;

            case R.id.radiusPlusButton:
                eclipseSize += zoomStep * 10.0f;
                if (eclipseSize > 100.0f)
                    eclipseSize = 100.0f;

                updateEclipseView();
                break;

            case R.id.radiusMinusButton:
                eclipseSize -= zoomStep * 10.0f;
                if (eclipseSize < 0.0f)
                    eclipseSize = 0.0f;

                updateEclipseView();
                break;

            case R.id.opacityPlusButton:
                eclipseOpacity += zoomStep / 10.0f;
                if (eclipseOpacity > 1.0f)
                    eclipseOpacity = 1.0f;

                updateEclipseView();
                break;

            case R.id.opacityMinusButton:
                eclipseOpacity -= zoomStep / 10.0f;
                if (eclipseOpacity < 0.0f)
                    eclipseOpacity = 0.0f;

                updateEclipseView();
                break;
        }
    }

    /**
     * flashOn is set only after setParameters succeeds, so a failure leaves both the flag and the
     * icon off. A missing camera throws inside the try and is only logged.
     */
    private void turnFlashOn() {
        if (flashOn)
            return;

        try {
            Camera.Parameters parameters = getCamera().getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            getCamera().setParameters(parameters);
            flashOn = true;
            updateFlashIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when already off, which lets onPause and the switch-camera path call it
     * without checking.
     */
    private void turnFlashOff() {
        if (!flashOn)
            return;

        try {
            Camera.Parameters parameters = getCamera().getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            getCamera().setParameters(parameters);
            flashOn = false;
            updateFlashIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateFlashIcon() {
        if (flashOn)
            flashButton.setImageResource(R.drawable.ic_flash_on);
        else
            flashButton.setImageResource(R.drawable.ic_flash);
    }

    //////////////////////////// Video recording //////////////////////////

    void startRecordTimer() {
        // Any earlier duration task is cancelled before a new one is scheduled on the shared
        // timer, first after 1 s and then every 1 s.
        if (recordTimerTask != null)
            recordTimerTask.cancel();

        recordTimerTask = new RecordingTimerTask(this);
        timer.schedule(recordTimerTask, 1000, 1000);
    }

    /**
     * Resets the elapsed count and the duration text so the next recording starts from 00:00:00.
     */
    void stopRecordTimer() {
        if (recordTimerTask == null)
            return;

        recordElapsed = 0;

        durationText.setText("00:00:00");
        animImage.setVisibility(View.VISIBLE);

        recordTimerTask.cancel();
        recordTimerTask = null;
    }

    //////////////////////////// Take photo and record video //////////////////////////

    private void takePhoto() {
        // A missing storage permission sends a request and returns; the photo is taken later from
        // onRequestPermissionsResult.
        if (!checkStoragePermission())
            return;

        if (getCamera() == null)
            return;

        Answers.getInstance().logCustom(new CustomEvent("PHOTO"));
        photoStartTime = System.currentTimeMillis();

        // While recording, the frame is captured straight away with no autofocus request.
        if (recording) {
            capturePhotoFile();
            return;
        }

        // autofocus
        try {
            // In continuous-picture mode the capture happens now; other modes capture from the
            // autofocus callback, and any exception falls back to an immediate capture.
            String focusMode = getCamera().getParameters().getFocusMode();
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                capturePhotoFile();
            } else {
                getCamera().autoFocus(new AutoFocusListener(this));
            }
        } catch (Exception e) {
            capturePhotoFile();
        }
    }

    /**
     * The guards run in order: permissions, not already recording, camera open, then file
     * creation. recording is set before the writer starts so a second tap goes to stopRecording.
     */
    private void startRecording() {
        if (!checkRecordPermissions())
            return;

        if (recording)
            return;

        if (getCamera() == null)
            return;

        recordingFile = createMediaFile(MEDIA_TYPE_VIDEO, 0);

        Answers.getInstance().logCustom(new CustomEvent("VIDEO")
                .putCustomAttribute("SUCCESS", Boolean.toString(recordingFile != null)));

        if (recordingFile == null) {
            Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
            return;
        }

        recording = true;
        // Output size is the full screen size taken in layoutForScreenSize.
        recorder.startRecording(recordingFile.getAbsolutePath(), screenWidth, screenHeight, orientation);

        // Gallery and camera switching stay disabled until stopRecording turns them back on.
        galleryImage.setEnabled(false);
        switchCameraButton.setEnabled(false);

        // start timer to update the duration
        startRecordTimer();
    }

    /**
     * Returns at once when not recording, so onPause and the photo-mode button can call it freely.
     * The flag is cleared before the writer stops, and the finished file is added to the store
     * before the counters and thumbnail refresh.
     */
    private void stopRecording() {
        if (!recording)
            return;

        recording = false;
        recorder.stopRecording();
        PhotoStore.getInstance().addOther(recordingFile);

        updateCounters();

        // A flag-clearing runnable runs 1 s later on a handler made on the calling thread.
        new Handler().postDelayed(new ClearFlagRunnable(this), 1000);

        updateGalleryThumbnail(true);
        stopRecordTimer();

        galleryImage.setEnabled(true);
        switchCameraButton.setEnabled(true);
        animImage.setVisibility(View.INVISIBLE);

        // Registers the new video with the media scanner so other apps can see it; the completion
        // callback does nothing.
        scanMediaFile(recordingFile);
    }

    /**
     * Recording and stopping share the one video button.
     */
    private void toggleRecording() {
        if (recording)
            stopRecording();
        else
            startRecording();
    }

    /**
     * The file is named from the current milliseconds with a .jpg suffix in the app's pictures
     * folder, and completion is handed to CaptureCompleteListener.
     */
    final void capturePhotoFile() {
        gpuImageView.saveToPictures(getString(R.string.folder_name), System.currentTimeMillis() + ".jpg", orientation, new CaptureCompleteListener(this));
    }

    private void scanMediaFile(File file) {
        try {
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, (path, uri) -> onMediaScanned(path, uri));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void onMediaScanned(String path, Uri uri) {
    }

    /**
     * Adds an S only above one, so 0 gives "0 PHOTO", 1 gives "1 PHOTO" and 2 gives "2 PHOTOS".
     */
    @SuppressLint("DefaultLocale")
    final void updateCounters() {
        PhotoStore store = PhotoStore.getInstance();

        String photos = String.format("%d PHOTO", store.getImageCount());
        String videos = String.format("%d VIDEO", store.getOtherCount());

        if (store.getImageCount() > 1)
            photos += "S";
        if (store.getOtherCount() > 1)
            videos += "S";

        photosText.setText(photos);
        videosText.setText(videos);
    }

    //////////////////// Helpers ///////////////////////

    /**
     * Create a File for saving an image or video.
     */
    private File createMediaFile(int type, int counter) {
        // Uses a folder under the public Pictures directory and creates it when missing, returning
        // null if that fails.
        File mediaStorageDir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // A non-zero counter is appended to the timestamp so two files made in the same second get
        // different names; a counter of 0 adds nothing.
        if (counter != 0)
            timeStamp += counter;

        File mediaFile;
        // Only the two type codes below produce a file; any other value returns null.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * The camera reports ratios in hundredths, for example 100, 200, 300, 400. With zoom 2.5,
     * index 1 is chosen; it is not the last, so the transform stays at 1. With zoom 10, index 3
     * (4.0x) is last, so zoomScale becomes 10 / 4 = 2.5 and the transform filter adds that digital
     * scale.
     */
    final void applyZoom() {
        try {
            Camera.Parameters cameraParams = getCamera().getParameters();

            if (cameraParams.isZoomSupported()) {
                List<Integer> zoomRatios = cameraParams.getZoomRatios();

                // fall back to 1x when no ratios are reported
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }

                // findZoomIndex reads zoomLevel, so it must run after setZoomLevel has clamped it.
                int zoomIndex = findZoomIndex(zoomRatios);
                if (cameraParams.getZoom() != zoomIndex) {
                    cameraParams.setZoom(zoomIndex);
                    getCamera().setParameters(cameraParams);
                }

                if (zoomIndex < zoomRatios.size() - 1)
                    zoomScale = 1.0f;
                else {
                    float max = zoomRatios.get(zoomIndex) / 100.0f;
                    zoomScale = zoomLevel / max;
                }

                float[] transform = new float[16];
                Matrix.setIdentityM(transform, 0);
                Matrix.scaleM(transform, 0, zoomScale, zoomScale, zoomScale);
                transformFilter.setTransform3D(transform);

                // Below 10 the label gets a leading space, so " 2.500 X ZOOM" and "12.500 X ZOOM"
                // keep the same width.
                if (zoomLevel < 10.0f)
                    zoomText.setText(String.format(Locale.US, " %.3f X ZOOM", zoomLevel));
                else
                    zoomText.setText(String.format(Locale.US, "%.3f X ZOOM", zoomLevel));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first i whose range ratio[i]/100 to ratio[i+1]/100 contains zoomLevel, and
     * otherwise the last index. A one-element list never enters the loop and gives 0, and a level
     * beyond the largest ratio also gives the last index.
     */
    private int findZoomIndex(List<Integer> zoomRatios) {
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            double min = zoomRatios.get(i) / 100.0;
            double max = zoomRatios.get(i + 1) / 100.0;

            if (min <= zoomLevel && zoomLevel <= max)
                return i;
        }

        return zoomRatios.size() - 1;
    }

    /**
     * Null before the camera opens or after release; callers in this class either check for null
     * or catch the resulting exception.
     */
    private Camera getCamera() {
        return cameraController.getCamera();
    }

    /////////////////// Sensor managers ///////////////////////

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Acceleration along the device's x, y and z axes, in m/s².
        float sensorX = event.values[0];
        float sensorY = event.values[1];
        float sensorZ = event.values[2];

        if (!sensorInitialized) {
            lastSensorX = sensorX;
            lastSensorY = sensorY;
            lastSensorZ = sensorZ;
            sensorInitialized = true;
        }

        float deltaX = Math.abs(lastSensorX - sensorX);
        float deltaY = Math.abs(lastSensorY - sensorY);
        float deltaZ = Math.abs(lastSensorZ - sensorZ);

        if (autoFocusEnabled) {
            // Any single axis changing by more than 0.5 starts focus progress. For example, Z
            // going from 9.81 to 10.40 is a change of 0.59.
            if (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5) {
                // start progress bar and timer
                startFocusProgress();
            }
        }

        // The baseline moves with every event, so each delta compares only two consecutive
        // samples; slow drift never adds up to a trigger.
        lastSensorX = sensorX;
        lastSensorY = sensorY;
        lastSensorZ = sensorZ;
    }

    /////////////////////// Auto-focus/////////////////////////

    private void startProgressTimer() {
        // The null check keeps a second timer from starting. The task runs immediately and then
        // every 500 ms until stopProgressTimer.
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new AutoFocusTimerTask(this), 0, 500);
        }
    }

    /**
     * Also hides the processing panel and stops the bar, so no progress indicator is left on
     * screen after pause.
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
            processingLayout.setVisibility(View.INVISIBLE);
            progressBar.stop();
        }
    }

    /**
     * Records when motion was last seen, for the focus timer task that shares this activity.
     */
    private void startFocusProgress() {
        focusing = true;
        progressBar.start();
        lastMotionTime = new Date().getTime();
    }

    /**
     * Only auto and macro focus modes get an explicit autofocus call; in other modes, or on error,
     * the progress indicator is hidden. focusing is cleared right after the request, not in its
     * callback.
     */
    final void autoFocusIfSupported() {
        if (getCamera() == null)
            return;

        try {
            String focusMode = getCamera().getParameters().getFocusMode();
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                getCamera().autoFocus(new FocusResultCallback(this));
                focusing = false;
            } else {
                processingLayout.setVisibility(View.INVISIBLE);
                progressBar.stop();
            }
        } catch (Exception e) {
            processingLayout.setVisibility(View.INVISIBLE);
            progressBar.stop();
            e.printStackTrace();
        }
    }

    /**
     * Maps view pixels onto the camera's -1000..1000 focus space using integer arithmetic. With a
     * width of 1080 and a left edge of 270, left becomes 270 * 2000 / 1080 - 1000 = -500. The
     * single area gets weight 1000, and the marker is centred on p. Progress starts afterwards
     * whether or not focusing succeeded.
     */
    void focusAt(Rect touchRect, Point p) {
        if (getCamera() == null)
            return;

        try {
            focusHandler.removeCallbacks(focusResetRunnable);
            focusImage.setImageResource(R.drawable.focus);

            Camera.Parameters cameraParams = getCamera().getParameters();

            // Devices reporting no focus areas get no focus-mode change and no marker; only the
            // progress indicator below runs.
            if (cameraParams.getMaxNumFocusAreas() != 0) {
                Rect focusArea = new Rect();
                focusArea.set(touchRect.left * 2000 / gpuImageView.getWidth() - 1000,
                        touchRect.top * 2000 / gpuImageView.getHeight() - 1000,
                        touchRect.right * 2000 / gpuImageView.getWidth() - 1000,
                        touchRect.bottom * 2000 / gpuImageView.getHeight() - 1000);

                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusArea, 1000));

                cameraParams.setFocusMode("auto");
                cameraParams.setFocusAreas(focusAreas);
                getCamera().setParameters(cameraParams);

                RelativeLayout.LayoutParams focusLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                focusLayoutParams.setMargins(p.x - focusImage.getWidth() / 2, p.y - focusImage.getHeight() / 2, 0, 0);

                focusImage.setVisibility(View.VISIBLE);
                focusImage.setLayoutParams(focusLayoutParams);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            focusImage.setImageResource(R.drawable.focus_failed);
            focusHandler.postDelayed(focusResetRunnable, 1000);
        }

        startFocusProgress();
    }

    /////////////////// Layout for different screen sizes/////////////////////////

    public void layoutForScreenSize() {
        // Scales each panel so its preferred width fills the screen, for example 1080 / 360 = 3.
        // Scaling does not change layout bounds, so the margins below make room by hand.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // layout top panel
        int preferredWidth = getResources().getDimensionPixelSize(R.dimen.topLayoutWidth);
        int preferredHeight = getResources().getDimensionPixelSize(R.dimen.topLayoutHeight);

        FrameLayout topBar = findViewById(R.id.topBar);
        View topLayout = findViewById(R.id.topLayout);
        float scale = screenWidth / (float) preferredWidth;
        topLayout.setScaleX(scale);
        topLayout.setScaleY(scale);

        View processingLayout = findViewById(R.id.processingLayout);
        RelativeLayout.LayoutParams processingLayoutParams = (RelativeLayout.LayoutParams) processingLayout.getLayoutParams();
        // Places the processing panel 10 dp below the top panel's scaled height.
        processingLayoutParams.topMargin = (int) (scale * preferredHeight + DensityUtils.dpToPx(10));
        processingLayout.setLayoutParams(processingLayoutParams);

        // layout bottom panel
        preferredWidth = getResources().getDimensionPixelSize(R.dimen.bottomLayoutWidth);
        preferredHeight = getResources().getDimensionPixelSize(R.dimen.bottomLayoutHeight);

        FrameLayout bottomBar = findViewById(R.id.bottomBar);
        View bottomLayout = findViewById(R.id.bottomLayout);
        scale = screenWidth / (float) preferredWidth;
        bottomLayout.setScaleX(scale);
        bottomLayout.setScaleY(scale);

        View grid = findViewById(R.id.gridLayout);
        RelativeLayout.LayoutParams gridLayoutParams = (RelativeLayout.LayoutParams) grid.getLayoutParams();
        gridLayoutParams.bottomMargin = (int) (DensityUtils.dpToPx(185.1f) * scale);
        grid.setLayoutParams(gridLayoutParams);

        View compassText = findViewById(R.id.compassTextLayout);
        RelativeLayout.LayoutParams compassTextLayoutParams = (RelativeLayout.LayoutParams) compassText.getLayoutParams();
        // Margin is height * scale - height, the extra height the scaled bottom panel adds; for
        // example, height 100 at scale 1.5 gives 50.
        compassTextLayoutParams.bottomMargin = (int) (preferredHeight * scale - preferredHeight);
        compassText.setLayoutParams(compassTextLayoutParams);

        View infoLayout = findViewById(R.id.infoLayout);
        RelativeLayout.LayoutParams infoLayoutParams = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
        infoLayoutParams.topMargin = (int) (DensityUtils.dpToPx(30.0f) * scale);
        infoLayout.setLayoutParams(infoLayoutParams);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, from an interrupted request, counts as refused.
        boolean granted = grantResults.length > 0;

        for (int grantResult : grantResults)
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }

        // Storage (100) and recording (200) grants retry their action after 1 s, and refusals show
        // the warning panel, whose button opens app settings. Sun/moon and info grants finish the
        // toggle that was waiting on the permission and fetch a location.
        switch (requestCode) {
            case 100:
                if (granted) {
                    new Handler().postDelayed(() -> takePhotoAfterPermission(), 1000);
                } else {
                    permissionWarningText.setText(getString(R.string.capture_permission));
                    permissionWarningLayout.setVisibility(View.VISIBLE);
                }

                break;

            case 200:
                if (granted) {
                    new Handler().postDelayed(() -> toggleRecordingAfterPermission(), 1000);
                } else {
                    permissionWarningText.setText(getString(R.string.record_permission));
                    permissionWarningLayout.setVisibility(View.VISIBLE);
                }

                break;

            case sunMoonRequestCode:
                if (granted) {
                    sunMoonEnabled = !sunMoonEnabled;
                    applySunMoonVisibility();
                    refreshLocation();
                }
                break;

            case infoRequestCode:
                if (granted) {
                    infoVisible = !infoVisible;
                    updateInfoButtonState();
                    refreshLocation();
                }
                break;
        }
    }

    /**
     * gpuImageView is null if the activity never got through onResume, for example when it left
     * for the permissions screen.
     */
    private void takePhotoAfterPermission() {
        if (gpuImageView != null) {
            takePhoto();
        }
    }

    private void toggleRecordingAfterPermission() {
        if (gpuImageView != null) {
            toggleRecording();
        }
    }

    /**
     * Returns false after sending the request; the photo is retried from
     * onRequestPermissionsResult under code 100.
     */
    private boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, 100);
            return false;
        }

        return true;
    }

    /**
     * Both storage and microphone must be granted; if either is missing, both are requested
     * together under code 200.
     */
    private boolean checkRecordPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        ActivityCompat.requestPermissions(this, permissions, 200);
        return false;
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs; no
     * listener in this class refers to it. It hides the warning and opens this app's system
     * settings page.
     */
    public void btnTurnOn_Click(View v) {
        permissionWarningLayout.setVisibility(View.GONE);
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        i.setData(uri);
        startActivity(i);
    }

    /**
     * Back first closes the permission warning, then the info panel, and only after that leaves
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (permissionWarningLayout.getVisibility() == View.VISIBLE) {
            permissionWarningLayout.setVisibility(View.GONE);
            return;
        }

        if (infoLayout.getVisibility() == View.VISIBLE) {
            infoVisible = false;
            updateInfoButtonState();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onHeadingChanged(float heading) {
        // Heading changes refresh the overlay while sun/moon is on, and the compass text while
        // sun/moon or the grid is on.
        if (sunMoonEnabled) {
            updateSunMoonAngles();
        }
        if (sunMoonEnabled || gridEnabled) {
            updateCompassText();
        }
    }

    /**
     * Only magnetic-field accuracy changes the calibration prompt; reports from other sensors are
     * ignored.
     */
    @Override
    public void onSensorAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            sensorAccuracy = accuracy;
            updateCalibrateVisibility();
        }
    }

    ///////////////////////////// Interstitial ads ///////////////////////////////////

    private long getLastAdShownTime() {
        // Returns 0 when no ad has ever been shown, so the first check easily passes the
        // two-minute gap.
        return Prefs.loadLong(this, "lastAdShown", 0);
    }

    private void setLastAdShownTime(long value) {
        Prefs.saveLong(this, "lastAdShown", value);
    }

    /**
     * Shows an ad only while the app is resumed, not recording, and the ad is loaded and still
     * valid, and only more than 2 * 60 * 1000 = 120000 ms after the last one. The time is saved
     * before show is called.
     */
    final void maybeShowInterstitialAd() {
        if (!NVApplication.isResumed())
            return;
        if (recording)
            return;
        if (!interstitialAd.isAdLoaded())
            return;
        if (interstitialAd.isAdInvalidated())
            return;
        if ((System.currentTimeMillis() - getLastAdShownTime()) <= 2 * 60 * 1000)
            return;

        setLastAdShownTime(System.currentTimeMillis());

        interstitialAd.show();
        Answers.getInstance().logCustom(new CustomEvent("INTERSTITIAL_SHOWN"));
    }

    /**
     * Called once from onCreate; the ad listener helper receives this activity, and loading
     * happens asynchronously.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        // Set the Ad's AdListener
        interstitialAd.setAdListener(new InterstitialAdLogger(this));
        // Load ads
        interstitialAd.loadAd();
    }

    // helpers
    static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Type codes for createMediaFile; any other value makes it return null.
     */
    static final int MEDIA_TYPE_VIDEO = 2;
}
