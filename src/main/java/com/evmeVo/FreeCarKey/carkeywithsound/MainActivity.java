/*
 * Simulates a car key fob. Each of two buttons loops a sound while held and can add a vibration
 * pattern and a screen shake, and releasing the button stops them. Releases are counted, and past
 * a threshold the user is asked to rate the app, which can lead to interstitial ads. The single
 * static MediaPlayer is shared by playSound, stopSound, stopSoundForced and onPause. The vibration
 * and shake toggles are read from SharedPreferences in onCreate and written back in onDestroy.
 */
package com.evmeVo.FreeCarKey.carkeywithsound;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqCallbacks;

public class MainActivity extends Activity {


    /**
     * The one current player: playSound replaces it, stopSound lets its loop end, and
     * stopSoundForced stops it and sets it to null.
     */
    private static MediaPlayer mp;
    public static final String PREFS_NAME = "PersistentDataCarKeySim";
    /**
     * Assigned in onCreate and again in onDestroy; rateApp reads the rating flag from it.
     */
    private static SharedPreferences preferences;
    /**
     * Key for the flag set when the user taps "Rate app"; once it is true, rateApp shows ads
     * instead of the dialog.
     */
    private static final String PREFS_GIVED_RATING = "prefsgivedrating";
    private static final String APPURL = "https://play.google.com/store/apps/details?id=com.evmeVo.FreeCarKey.carkeywithsound";

    private LinearLayout mainLayout;
    private ImageButton imageButtonVibra;
    private ImageButton imageButtonShake;
    private ImageButton buttonRight;
    private ImageButton buttonLeft;
    private PlusOneButton mPlusOneButton;
    private AudioManager amanager;
    private Vibrator vibrator;

    /**
     * Built with this activity at construction; onResume, onPause and onBackPressed pass lifecycle
     * events to it.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Holds the last loaded shake animation so the completion listener in stopSound can reset it.
     */
    private Animation shake = null;
    private boolean useVibrator = true;
    private boolean useShake = true;
    /**
     * One counter shared by both buttons, so presses mix: 5 right-button releases then 3 left ones
     * give 8, which is above the left threshold of 7 and triggers rateApp.
     */
    private int rateCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ad SDKs are initialised before setContentView, and the StartApp splash needs the
        // saved state to decide whether to show.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.showSplash(this, savedInstanceState);



        Tapdaq.tapdaq().initializeWithConfiguration()
                .initialize("YOUR_TAPDAQ_APP_ID","YOUR_TAPDAQ_CLIENT_KEY",this);


        setContentView(R.layout.activity_main);

        mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mainLayout = (LinearLayout) this.findViewById(R.id.mainLayout);
        buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
        buttonRight = (ImageButton) findViewById(R.id.buttonRight);

        imageButtonVibra = (ImageButton) findViewById(R.id.imageButtonVibra);
        imageButtonShake = (ImageButton) findViewById(R.id.imageButtonShake);

        preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Both settings default to true when the key is missing, so on first launch vibration and
        // shake are on.
        useVibrator = preferences.getBoolean("vibrator", true);
        useShake = preferences.getBoolean("shake", true);

        // One background colour marks "on" and the other "off"; the toggle listeners below reuse
        // the same two values.
        if (useVibrator)
            imageButtonVibra.setBackgroundColor(Color.parseColor("#70014b75"));
        else
            imageButtonVibra.setBackgroundColor(Color.parseColor("#70ff9c00"));
        if (useShake)
            imageButtonShake.setBackgroundColor(Color.parseColor("#70014b75"));
        else
            imageButtonShake.setBackgroundColor(Color.parseColor("#70ff9c00"));

        amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Forces the music stream to its maximum on every creation; flag 0 shows no volume UI.
        int maxVolume = amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        amanager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        // Hardware volume keys then adjust the music stream, which MediaPlayer.create plays on by
        // default.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);


        buttonLeft.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Only press and release are handled; other actions such as MOVE do nothing.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        playSound(MainActivity.this, R.raw.chirp);
                        if (useVibrator)
                            vibrateLong();
                        if (useShake) {
                            // A fresh animation is loaded on each press and kept in shake, so
                            // stopSound's completion listener can reset the latest one.
                            shake = AnimationUtils.loadAnimation(MainActivity.this,
                                    R.anim.shake_screen);
                            mainLayout.startAnimation(shake);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The sound stops only after its current loop pass finishes, while the
                        // vibration pattern is cancelled at once.
                        stopSound();
                        stopVibrate();
                        rateCounter++;
                        // With the threshold of 7, the 8th release calls rateApp and the counter
                        // goes back to 0.
                        if (rateCounter > 7) {
                            rateApp();
                            rateCounter = 0;
                        }
                        break;
                }

                // Returning true consumes ACTION_DOWN, which is what makes the matching ACTION_UP
                // reach this listener.
                return true;
            }
        });

        buttonRight.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        playSound(MainActivity.this, R.raw.high_pitch_alarm);
                        if (useVibrator)
                            vibrateLong();
                        if (useShake) {
                            shake = AnimationUtils.loadAnimation(MainActivity.this,
                                    R.anim.shake_screen);
                            mainLayout.startAnimation(shake);

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        stopSound();
                        stopVibrate();
                        rateCounter++;
                        // The right button uses a higher threshold: the 11th counted release
                        // triggers the prompt.
                        if (rateCounter > 10) {
                            rateApp();
                            rateCounter = 0;
                        }
                        break;
                }

                return true;
            }
        });

        imageButtonVibra.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The short feedback buzz happens whatever useVibrator is set to; the new value is
                // kept only in memory until onDestroy saves it.
                vibrate();
                if (useVibrator) {
                    imageButtonVibra.setBackgroundColor(Color.parseColor("#70ff9c00"));
                    useVibrator = false;
                } else {
                    imageButtonVibra.setBackgroundColor(Color.parseColor("#70014b75"));
                    useVibrator = true;
                }


            }


        });

        imageButtonShake.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same toggle pattern as the vibration button, but it switches the shake animation
                // used on key presses.
                vibrate();
                if (useShake) {
                    imageButtonShake.setBackgroundColor(Color.parseColor("#70ff9c00"));
                    useShake = false;
                } else {
                    imageButtonShake.setBackgroundColor(Color.parseColor("#70014b75"));
                    useShake = true;
                }


            }
        });
    }

    /**
     * Gives a 50 ms buzz; any exception from the vibrator is printed and ignored.
     */
    public void vibrate() {

        try {
            vibrator.vibrate(50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers pass the activity as context and a raw resource id; any failure is printed and
     * leaves no sound playing.
     */
    public void playSound(Context c, int soundId) {

        try {
            stopSoundForced();

            // The player loops until stopSound ends the loop; calling stopSoundForced first stops
            // and releases a previous player that is still playing before a new one is created.
            mp = MediaPlayer.create(c, soundId);
            mp.setLooping(true);
            mp.start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Called on button release; it does nothing when no player exists.
     */
    public void stopSound() {
        try {
            if (mp != null) {
                // Stopping is deferred: the loop ends here, so the player completes its current
                // pass and this listener then releases it and clears the shake; the immediate stop
                // happens in stopSoundForced.
                mp.setLooping(false);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer player) {


                        // The player passed in is released here, but mp still points to it until
                        // playSound or stopSoundForced replaces it.
                        player.release();
                        mainLayout.clearAnimation();

                        if (shake != null)
                            shake.reset();


                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            // After an exception the reference is dropped, so later calls skip the player.
            mp = null;
        }


    }

    /**
     * Acts only while the player is playing; it stops, resets and releases the player, then clears
     * the reference.
     */
    public void stopSoundForced() {
        try {
            if (mp != null && mp.isPlaying()) {

                mp.stop();
                mp.reset();
                mp.release();
                mp = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            mp = null;
        }

    }

    /**
     * Fetches the vibrator service again before each use, then plays a one-off on/off pattern.
     */
    private void vibrateLong() {
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        int dot = 200;        // Length of a Morse Code "dot" in milliseconds
        int dash = 350;       // Length of a Morse Code "dash" in milliseconds
        int short_gap = 200;    // Length of Gap Between dots/dashes
        int medium_gap = 350;    // Length of Gap Between Letters
        int long_gap = 500;    // Length of Gap Between Words
        // The array alternates off and on times, starting with a 0 ms delay; in total it runs 1000
        // + 350 + 1450 + 350 + 1000 + 500 = 4650 ms unless stopVibrate cancels it first.
        long[] pattern = {
                0,  // Start immediately
                dot, short_gap, dot, short_gap, dot,    // s
                medium_gap,
                dash, short_gap, dash, short_gap, dash, // o
                medium_gap,
                dot, short_gap, dot, short_gap, dot, // s
                long_gap
        };

        // Only perform this pattern one time (-1 means "do not repeat")
        vibrator.vibrate(pattern, -1);

    }


    /**
     * Cancels any pattern still running, so releasing the button cuts vibrateLong short.
     */
    public void stopVibrate() {
        if (vibrator != null)
            vibrator.cancel();
    }

    /**
     * Checks run in order: offline shows a toast and stops; an earlier rating goes straight to
     * ads; otherwise the three-button dialog is shown.
     */
    private void rateApp() {

        if (!isOnline()) {
            Toast.makeText(this, "No internet connection available!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (preferences.getBoolean(PREFS_GIVED_RATING, false) == true) {
            showAds();
            return;
        }

        AlertDialog alertDialog;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Rate app");

        alertDialogBuilder.setMessage("PLease Support US and rate our app and click the plus one button. Thanks !");

        alertDialogBuilder.setPositiveButton("Rate app",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Opens the store page by package name; the resolveActivity check
                            // skips startActivity when no app handles the market scheme.
                            intent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                            if (intent.resolveActivity(getPackageManager()) != null)
                                startActivity(intent);

                            // The rated flag is saved even when no store app was found, so the
                            // dialog is not shown again.
                            SharedPreferences.Editor prefsEditor = preferences.edit();
                            prefsEditor.putBoolean(PREFS_GIVED_RATING, true);
                            // commit writes synchronously, so the flag is stored before the click
                            // handler returns.
                            prefsEditor.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while opening the store or saving the flag falls back to
                            // showing an ad.
                            showAds();
                        }
                    }

                });

        alertDialogBuilder.setNegativeButton("Later", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Later" leaves the flag unset, so the dialog appears again at the next
                // threshold.
                showAds();
            }

        });

        alertDialogBuilder.setNeutralButton("Share app", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareApp();

            }
        });

        alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }


    /**
     * Needs a connection, like rateApp, then offers a plain-text message through the system share
     * chooser.
     */
    private void shareApp() {
        if (!isOnline()) {
            Toast.makeText(this, "No internet connection available!", Toast.LENGTH_SHORT).show();
            return;
        }
        try {

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            String shareBody = "Hey, check out this cool app: " + "https://market.android.com/details?id=" + getApplicationContext().getPackageName();
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            // The chooser asks each time instead of using a default share target.
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (Exception e) {
            // Any exception while building or starting the share intent falls back to an ad.
            showAds();
        }
    }

    /**
     * The public signature with a View parameter lets this act as a view click handler; it opens
     * the options menu and gives a short buzz.
     */
    public void menuButtonClick(View v) {
        openOptionsMenu();
        vibrate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result = true;
        // Each of the three handled items buzzes and then starts its action; share and rate first
        // check for a connection.
        int id = item.getItemId();


        if (id == R.id.action_share) {
            vibrate();
            shareApp();
        } else if (id == R.id.action_rate) {
            vibrate();
            rateApp();
        } else if (id == R.id.action_more) {
            vibrate();
            showAds();
        } else {
            // Unhandled items go to the framework, and its result is returned.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The ad object gets the resume event before the +1 button is refreshed.
        startAppAd.onResume();
        // Refresh the +1 button state for the app's store page
        mPlusOneButton.initialize(APPURL, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
        // Leaving the screen stops the sound at once rather than waiting for the loop pass to
        // finish.
        stopSoundForced();

    }

    @Override
    public void onBackPressed() {
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        // The toggles are saved only here, so changes are lost if the process ends without
        // onDestroy running.
        preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putBoolean("vibrator", useVibrator);
        prefsEditor.putBoolean("shake", useShake);
        // commit writes before super.onDestroy finishes tearing down the activity.
        prefsEditor.commit();
        super.onDestroy();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network the result is false.
     */
    public boolean isOnline() {

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }



    /**
     * Asks Tapdaq for an interstitial; each of the four failure callbacks shows a StartApp ad
     * instead.
     */
    public void showAds(){
        Tapdaq.tapdaq().displayInterstitial(this, new TapdaqCallbacks() {

            @Override
            public void hasNoAdsAvailable(CreativeType creativeType) {
                super.hasNoAdsAvailable(creativeType);
                startAppAd.showAd(); // show the ad
                // loadAd runs after showAd so another ad is fetched for the next fallback.
                startAppAd.loadAd();
            }

            @Override
            public void didFailToDisplayInterstitial() {
                super.didFailToDisplayInterstitial();
                startAppAd.showAd(); // show the ad
                startAppAd.loadAd();
            }

            @Override
            public void didFailToReachServer() {
                super.didFailToReachServer();
                startAppAd.showAd(); // show the ad
                startAppAd.loadAd();
            }

            @Override
            public void hasNoPortraitInterstitialAvailable() {
                super.hasNoPortraitInterstitialAvailable();
                startAppAd.showAd(); // show the ad
                startAppAd.loadAd();
            }
        });
    }
}
