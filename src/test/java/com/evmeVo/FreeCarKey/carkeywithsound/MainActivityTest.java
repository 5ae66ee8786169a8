/*
 * Robolectric tests drive the car-key activity through simulated touches, clicks, lifecycle steps
 * and clock advances, then check the effects on the platform's shadows. They check media players,
 * the vibrator, the layout animation, dialogs, toasts, started intents, shared preferences and log
 * lines. setUp registers the sound durations and a player-capture listener before launching, so
 * every player the activity creates is recorded. The ad and +1 classes only log their calls, so
 * those tests assert on log messages by tag.
 */
package com.evmeVo.FreeCarKey.carkeywithsound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These are the background colours a toggle button shows: OFF after its first click, ON after
     * the second click and for an untouched toggle.
     */
    private static final int ON = Color.parseColor("#70014b75");
    private static final int OFF = Color.parseColor("#70ff9c00");
    /**
     * Vibration pattern a key press must produce while vibration is enabled; tests compare it
     * whole with assertArrayEquals.
     */
    private static final long[] SOS = {0, 200, 200, 200, 200, 200, 350, 350, 200, 350, 200, 350, 350,
            200, 200, 200, 200, 200, 500};

    /**
     * Filled by the create listener in creation order, so lastPlayer is the newest player; calling
     * lastPlayer before any player exists throws IndexOutOfBoundsException.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowVibrator vibrator;

    @Before
    public void setUp() {
        // Durations of 1000 and 2000 ms with no preparation delay give the shadow player known
        // lengths; idle(2500) in a later test relies on the alarm's 2000 ms ending within that
        // window.
        ShadowMediaPlayer.addMediaInfo(sound(R.raw.chirp), new MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(sound(R.raw.high_pitch_alarm), new MediaInfo(2000, 0));
        // Registered before launch so players made during activity creation are captured as well.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        launch();
    }

    private void launch() {
        // setup() runs create, start, resume and makes the activity visible, so views and
        // lifecycle-time calls exist before any test step.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
    }

    private static DataSource sound(int rawId) {
        // Must match the URI the activity passes to its player, or the data-source assertions and
        // the duration lookup miss.
        return DataSource.toDataSource("android.resource://com.evmeVo.FreeCarKey.carkeywithsound/" + rawId);
    }

    private MediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void touch(int id, int action) {
        // A zero-time event at 0,0 with the given action, dispatched to the view so its touch
        // listener runs as on a real press.
        view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private void pressAndRelease(int id, int times) {
        for (int i = 0; i < times; i++) {
            touch(id, MotionEvent.ACTION_DOWN);
            touch(id, MotionEvent.ACTION_UP);
        }
    }

    private void idle(long millis) {
        // Advances the paused main looper's clock and runs tasks due by then; idle(0) only flushes
        // tasks already posted, such as dialog click handling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int background(int id) {
        // Assumes the background is a plain ColorDrawable; any other drawable fails the cast.
        return ((ColorDrawable) view(id).getBackground()).getColor();
    }

    private State state(MediaPlayer player) {
        return shadowOf(player).getState();
    }

    private List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    private void assertAdsShown() {
        assertTrue(logs("Tapdaq").contains("displayInterstitial"));
        List<String> startApp = logs("StartAppAd");
        // Requires loadAd to be logged immediately after the first showAd, e.g. showAd at index 2
        // and loadAd at 3; with no showAd, indexOf gives -1, so loadAd would have to be first.
        assertEquals(startApp.indexOf("showAd") + 1, startApp.indexOf("loadAd"));
    }

    private boolean ratingGiven() {
        // Missing key reads as false, so this is true only after the rating path stored it.
        return activity.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("prefsgivedrating", false);
    }

    private AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launchShowsLayoutAndSetsUpAudioAndAds() {
        assertTrue(view(R.id.mainLayout).isShown());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Launch must raise the music stream to its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        // Each expected line is built exactly as the logging classes format their arguments, so
        // any change in the values passed breaks the match.
        assertTrue(logs("StartAppSDK").contains("init YOUR_STARTAPP_APP_ID true"));
        assertTrue(logs("Tapdaq").contains("initialize YOUR_TAPDAQ_APP_ID YOUR_TAPDAQ_CLIENT_KEY"));
        assertTrue(logs("PlusOneButton").contains(
                "initialize https://play.google.com/store/apps/details?id=com.evmeVo.FreeCarKey.carkeywithsound 0"));
    }

    @Test
    public void keyPressPlaysLoopedSoundVibratesAndShakes() {
        touch(R.id.buttonLeft, MotionEvent.ACTION_DOWN);
        MediaPlayer chirp = lastPlayer();
        assertEquals(sound(R.raw.chirp), shadowOf(chirp).getDataSource());
        assertEquals(State.STARTED, state(chirp));
        assertTrue(chirp.isLooping());
        assertArrayEquals(SOS, vibrator.getPattern());
        // A repeat index of -1 means the pattern plays once and does not loop.
        assertEquals(-1, vibrator.getRepeat());
        assertNotNull(view(R.id.mainLayout).getAnimation());
        touch(R.id.buttonLeft, MotionEvent.ACTION_UP);
        // Releasing the key must cancel the vibration even though the sound keeps going.
        assertTrue(vibrator.isCancelled());

        touch(R.id.buttonRight, MotionEvent.ACTION_DOWN);
        assertEquals(sound(R.raw.high_pitch_alarm), shadowOf(lastPlayer()).getDataSource());
        assertEquals(State.STARTED, state(lastPlayer()));
    }

    @Test
    public void releaseEndsTheSoundAfterItsPassAndANewPressStopsIt() {
        pressAndRelease(R.id.buttonRight, 1);
        MediaPlayer alarm = lastPlayer();
        // 2500 ms covers the alarm's 2000 ms pass, so the player has finished and been released
        // (END) and the shake animation is cleared.
        idle(2500);
        assertEquals(State.END, state(alarm));
        assertNull(view(R.id.mainLayout).getAnimation());

        touch(R.id.buttonLeft, MotionEvent.ACTION_DOWN);
        MediaPlayer chirp = lastPlayer();
        // Pressing a second key while the first still sounds must release the first player before
        // starting the new one.
        touch(R.id.buttonRight, MotionEvent.ACTION_DOWN);
        assertEquals(State.END, state(chirp));
        assertEquals(State.STARTED, state(lastPlayer()));
    }

    @Test
    public void vibrationToggleSwitchesAndSilencesKeys() {
        view(R.id.imageButtonVibra).performClick();
        // Clicking a toggle gives its own 50 ms buzz.
        assertEquals(50, vibrator.getMilliseconds());
        assertEquals(OFF, background(R.id.imageButtonVibra));
        touch(R.id.buttonLeft, MotionEvent.ACTION_DOWN);
        // With vibration off, a key press leaves a one-entry pattern of 50 instead of SOS.
        assertArrayEquals(new long[] {50}, vibrator.getPattern());

        view(R.id.imageButtonVibra).performClick();
        assertEquals(ON, background(R.id.imageButtonVibra));
        touch(R.id.buttonLeft, MotionEvent.ACTION_DOWN);
        assertArrayEquals(SOS, vibrator.getPattern());
    }

    @Test
    public void shakeToggleSwitchesAndStillsKeys() {
        view(R.id.imageButtonShake).performClick();
        assertEquals(50, vibrator.getMilliseconds());
        assertEquals(OFF, background(R.id.imageButtonShake));
        touch(R.id.buttonLeft, MotionEvent.ACTION_DOWN);
        assertNull(view(R.id.mainLayout).getAnimation());

        view(R.id.imageButtonShake).performClick();
        assertEquals(ON, background(R.id.imageButtonShake));
        touch(R.id.buttonLeft, MotionEvent.ACTION_DOWN);
        assertNotNull(view(R.id.mainLayout).getAnimation());
    }

    @Test
    public void togglesSurviveARelaunch() {
        view(R.id.imageButtonVibra).performClick();
        // Full teardown, then a fresh activity; the toggle state survives only through storage
        // that outlives the instance.
        controller.pause().stop().destroy();
        launch();
        assertEquals(OFF, background(R.id.imageButtonVibra));
        assertEquals(ON, background(R.id.imageButtonShake));
    }

    @Test
    public void ratePromptThresholdsAndRatingWithoutAStore() {
        // Seven press-and-release cycles show no prompt; the eighth shows the "Rate app" dialog.
        pressAndRelease(R.id.buttonLeft, 7);
        assertNull(latestDialog());
        pressAndRelease(R.id.buttonLeft, 1);
        assertEquals("Rate app", shadowOf(latestDialog()).getTitle());

        // Clears the remembered dialog so the null check below tests new presses only.
        ShadowAlertDialog.reset();
        // Ten more presses show nothing and the eleventh prompts again.
        pressAndRelease(R.id.buttonRight, 10);
        assertNull(latestDialog());
        pressAndRelease(R.id.buttonRight, 1);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // No activity handles the market URI here, so nothing starts, yet the rating flag is still
        // stored.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ratingGiven());
    }

    @Test
    public void ratePromptOfflineOnlyToasts() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline: the eighth press toasts instead of prompting.
        shadowOf(cm).setActiveNetworkInfo(null);
        pressAndRelease(R.id.buttonLeft, 8);
        assertNull(latestDialog());
        assertEquals("No internet connection available!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheMarketOnceThenAdsTakeItsPlace() {
        ComponentName market = new ComponentName("store.app", "store.app.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registers an activity with a VIEW filter for the market scheme so the rate intent
        // resolves and is started.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(market, filter);

        pressAndRelease(R.id.buttonLeft, 8);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("market://details?id=com.evmeVo.FreeCarKey.carkeywithsound",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(ratingGiven());

        ShadowAlertDialog.reset();
        // Once rated, the eighth press shows ads instead of the prompt.
        pressAndRelease(R.id.buttonLeft, 8);
        assertNull(latestDialog());
        assertAdsShown();
    }

    @Test
    public void laterShowsAdsAndShareAppShares() {
        pressAndRelease(R.id.buttonLeft, 8);
        // "Later" shows ads and leaves the rating unset, which is why the next eight presses
        // prompt again.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertAdsShown();

        pressAndRelease(R.id.buttonLeft, 8);
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(0);
        // The neutral button shares through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void menuButtonOpensMenuWhoseItemsShareRateAndShowAds() {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // Before the menu opens, the window manager holds only the activity's own window; the menu
        // adds a second.
        assertEquals(1, windows.getViews().size());
        view(R.id.buttonMenu).performClick();
        assertEquals(2, windows.getViews().size());
        assertEquals(50, vibrator.getMilliseconds());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share));
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Car Key", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://market.android.com/details?id=com.evmeVo.FreeCarKey.carkeywithsound"));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_rate));
        assertEquals("Rate app", shadowOf(latestDialog()).getTitle());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_more));
        assertAdsShown();
    }

    @Test
    public void pauseStopsTheSoundAndBackFinishes() {
        touch(R.id.buttonRight, MotionEvent.ACTION_DOWN);
        MediaPlayer alarm = lastPlayer();
        // Pausing must release the playing sound.
        controller.pause();
        assertEquals(State.END, state(alarm));

        controller.resume();
        activity.onBackPressed();
        // Back is forwarded to the ad object before the activity finishes.
        assertTrue(logs("StartAppAd").contains("onBackPressed"));
        assertTrue(activity.isFinishing());
    }
}
