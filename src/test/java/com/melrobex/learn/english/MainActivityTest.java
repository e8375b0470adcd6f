/*
 * Drives MainActivity end to end under Robolectric. Each test starts from a fresh Firebase state
 * through AppHost, seeds clips, preferences or a saved viewed list, and launches through the
 * launcher intent. It then plays the device's part by calling the VideoView listeners the app
 * registered, clicks views, menus and dialog buttons, and checks visibilities, icons, started
 * intents, preferences, alarms, notifications and Firestore documents. Helpers at the end read
 * texts and clip ids, click dialog buttons, pick popup menu rows and take the URL of the next
 * started activity. Any default time zone a test sets is put back after it, because the zone is
 * process-wide.
 */
package com.melrobex.learn.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import translate.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected repeat interval of the reminder alarm: 4 × 86,400,000 = 345,600,000 ms.
     */
    private static final long FOUR_DAYS = 4 * AlarmManager.INTERVAL_DAY;
    /**
     * Captured when JUnit builds the test instance, before any test body runs, so restoreZone can
     * put back whatever localHourNow set.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws ReflectiveOperationException {
        // Clears the FirebaseAuth and FirebaseFirestore singletons before every test, so no
        // signed-in user or stored document carries over from an earlier test.
        AppHost.newProcess();
    }

    @After
    public void restoreZone() {
        // TimeZone.setDefault affects the whole JVM, so a shifted zone left in place would change
        // local times seen by later tests.
        TimeZone.setDefault(zone);
    }

    // Launch: layout and views, the reminder alarm only while noon is ahead, and the offline dialog
    // whose OK closes the app.
    @Test
    public void launchSetsLayoutReminderAndOfflineDialog() throws Exception {
        AppHost.putClips(3);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // At 18:xx local time, noon today has passed, and this launch must schedule nothing.
        localHourNow(18);
        AppHost.launch();
        assertNull(alarms.getNextScheduledAlarm());

        // At 06:xx local time, noon is between 5 and 6 hours ahead. At 06:30, for example, the
        // first trigger is 4 days plus 5.5 hours away, which falls inside the range checked below.
        localHourNow(6);
        MainActivity activity = AppHost.launch().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video1).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_casco).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutRecord).getVisibility());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(FOUR_DAYS, alarm.getIntervalMs());
        long untilFirst = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(untilFirst > FOUR_DAYS && untilFirst <= FOUR_DAYS + Duration.ofHours(6).toMillis());
        assertEquals(AlertReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // A null active network makes the next launch see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = AppHost.launch().get();
        AlertDialog dialog = latestDialog();
        assertEquals("No Internet Connection", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // click idles the main looper afterwards, so the finish requested by OK has taken effect
        // before isFinishing is read.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(offline.isFinishing());
    }

    // Sign-in: a first start signs in anonymously; a signed-in user's saved viewed list is read.
    @Test
    public void signsInAnonymouslyThenReadsSavedViewedList() throws Exception {
        AppHost.putClips(3);
        // Nothing is signed in at this point, so the launch signs in and its toast is the latest
        // one.
        AppHost.launch();
        assertEquals("Authentication success.", ShadowToast.getTextOfLatestToast());

        // AppHost.newProcess is not called between the launches, so the user signed in by the
        // launch above is still current and saveViewed writes under that uid.
        saveViewed("[1,2]");
        // The list is stored as the JSON string "[1,2]" and comes back as the integers 1 and 2, in
        // order.
        assertEquals(Arrays.asList(1, 2), AppHost.launch().get().viewedVideoIds);
    }

    // Play list: viewed ids are left out, a fifth of them (rounded down) are put back, and each entry
    // of the play list is loaded once before the list repeats.
    @Test
    public void playListLeavesOutViewedIdsAndPutsBackAFifth() throws Exception {
        AppHost.putClips(10);
        // saveViewed needs a current uid, and no launch has signed anyone in yet in this test.
        FirebaseAuth.getInstance().signInAnonymously();
        // With 5 of 10 clips viewed, the play list should hold clips 6 to 10 plus floor(5 / 5) = 1
        // viewed clip, which is 6 entries.
        saveViewed("[1,2,3,4,5]");
        MainActivity activity = AppHost.launch().get();
        // Each player starts on its own entry, so two distinct titles come first.
        Set<String> played = new HashSet<>(Arrays.asList(text(activity, R.id.title1), text(activity, R.id.title2)));
        assertEquals(2, played.size());
        // Presses alternate next1, next2, next1, next2. Each press loads one more entry, so six
        // loads give six distinct titles only if no entry comes back before all six have been
        // used.
        for (int press = 0; press < 4; press++) {
            int player = press % 2 == 0 ? 1 : 2;
            activity.findViewById(player == 1 ? R.id.next1 : R.id.next2).performClick();
            AppHost.idle();
            played.add(text(activity, player == 1 ? R.id.title1 : R.id.title2));
        }
        // Six distinct titles are the whole play list: the five unviewed clips and exactly one
        // viewed clip put back.
        assertEquals(6, played.size());
        assertTrue(played.containsAll(Arrays.asList("Clip 6", "Clip 7", "Clip 8", "Clip 9", "Clip 10")));
    }

    @Test
    public void noClipsShowsErrorDialog() throws Exception {
        // No clips were put in, so the "vids" collection is empty.
        AppHost.launch();
        assertEquals("Error", ((TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    // Playback: the first end replays with the subtitle, the second shows the controls and marks the
    // clip viewed; a clip that fails to play offers the next one.
    @Test
    public void clipPlaysTwiceThenShowsControls() throws Exception {
        AppHost.putClips(3);
        MainActivity activity = AppHost.launch().get();
        ShadowVideoView device = shadowOf((VideoView) activity.findViewById(R.id.video1));
        MediaPlayer player = AppHost.devicePlayer(device.getVideoURIString());
        // Calling the app's own prepared listener is the device reporting that the clip is ready;
        // the cover image and spinner must then be gone.
        device.getOnPreparedListener().onPrepared(player);
        assertEquals(View.GONE, activity.findViewById(R.id.img_casco).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        // After the first end, the subtitle shows and the title hides, but the clip is not yet
        // counted as viewed.
        device.getOnCompletionListener().onCompletion(player);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subtitle1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.title1).getVisibility());
        assertTrue(activity.viewedVideoIds.isEmpty());

        // After the second end, the controls and the record panel show, and the clip's id is added
        // to the viewed list.
        device.getOnCompletionListener().onCompletion(player);
        for (int id : new int[] {R.id.title1, R.id.next1, R.id.play1, R.id.menu, R.id.layoutRecord}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(Collections.singletonList(clipId(activity, R.id.title1)), activity.viewedVideoIds);

        activity.findViewById(R.id.next1).performClick();
        VideoView video2 = activity.findViewById(R.id.video2);
        // The error arrives on the second player, which next1 switched to. The spinner must hide
        // and next2 must be offered, so the user can move on.
        shadowOf(video2).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next2).getVisibility());
    }

    // Next clip: next1 switches at once; next2 shows the ad on every other press and switches after it.
    @Test
    public void nextSwitchesPlayersWithAdOnEveryOtherPress() throws Exception {
        AppHost.putClips(4);
        MainActivity activity = AppHost.launch().get();
        VideoView video1 = activity.findViewById(R.id.video1);
        VideoView video2 = activity.findViewById(R.id.video2);
        // Kept so the test can check that the hidden first player gets a different clip after the
        // switch.
        String first = shadowOf(video1).getVideoURIString();
        AppHost.playTwice(video1);

        // next1 swaps the visible player at once. The new clip for the hidden player is set only
        // once the looper runs.
        activity.findViewById(R.id.next1).performClick();
        assertEquals(View.VISIBLE, video2.getVisibility());
        assertEquals(View.INVISIBLE, video1.getVisibility());
        AppHost.idle();
        assertNotEquals(first, shadowOf(video1).getVideoURIString());

        AppHost.playTwice(video2);
        // On this first press of next2 the ad runs first, so the switch back to video1 waits until
        // the looper is idled.
        activity.findViewById(R.id.next2).performClick();
        assertEquals(View.INVISIBLE, video1.getVisibility());
        AppHost.idle();
        assertEquals(View.VISIBLE, video1.getVisibility());
        assertEquals(View.INVISIBLE, video2.getVisibility());

        // On the second press of next2 there is no ad, so video1 is visible right after the click
        // with no idle.
        activity.findViewById(R.id.next1).performClick();
        AppHost.idle();
        activity.findViewById(R.id.next2).performClick();
        assertEquals(View.VISIBLE, video1.getVisibility());
    }

    // Replay: play1 starts the clip again and hides itself until the clip ends.
    @Test
    public void playReplaysClip() throws Exception {
        AppHost.putClips(3);
        MainActivity activity = AppHost.launch().get();
        VideoView video1 = activity.findViewById(R.id.video1);
        AppHost.playTwice(video1);
        View play = activity.findViewById(R.id.play1);
        play.performClick();
        // The replay restarts the same VideoView rather than loading another clip.
        assertEquals(ShadowVideoView.START, shadowOf(video1).getCurrentVideoState());
        assertEquals(View.GONE, play.getVisibility());
        // A fresh prepared player is enough for the completion listener; only the call matters
        // here.
        shadowOf(video1).getOnCompletionListener().onCompletion(AppHost.devicePlayer(shadowOf(video1).getVideoURIString()));
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    // Links: the title opens the clip's source and the Yandex line its page, in a browser.
    @Test
    public void linksOpenInBrowser() throws Exception {
        AppHost.putClips(3);
        MainActivity activity = AppHost.launch().get();
        // The source URL holds the clip id, so the title's number gives the expected address.
        activity.findViewById(R.id.title1).performClick();
        assertEquals("https://source.example/" + clipId(activity, R.id.title1), startedUrl(activity));
        activity.findViewById(R.id.yandex).performClick();
        // The translation credit line opens the translation service's page.
        assertEquals("http://translate.yandex.com/", startedUrl(activity));
    }

    // Translation: the first tap picks a language from the sorted list and translates; later taps
    // translate at once, with the reply shown when it arrives; with the server gone nothing is shown
    // and the app stays up.
    @Test
    public void translatesVisibleSubtitle() throws Exception {
        // A local translation server is started, and its address is published through the
        // translate.url system property.
        TranslateServer server = TranslateServer.start();
        System.setProperty("translate.url", server.url());
        try {
            AppHost.putClips(3);
            MainActivity activity = AppHost.launch().get();
            AppHost.playTwice(activity.findViewById(R.id.video1));
            // The expected reply is the subtitle prefixed by the language code, here "fr: ".
            String expected = "fr: " + text(activity, R.id.subtitle1);
            TextView translation = activity.findViewById(R.id.trans_subtitle1);

            activity.findViewById(R.id.trans1).performClick();
            ListView list = activity.findViewById(R.id.list_view);
            assertEquals(View.VISIBLE, list.getVisibility());
            ListAdapter languages = list.getAdapter();
            int french = -1;
            // Renders every row through the adapter. It checks that names are strictly ascending,
            // which also rules out duplicates, and remembers where French sits.
            for (int i = 0; i < languages.getCount(); i++) {
                String name = ((TextView) languages.getView(i, null, list)).getText().toString();
                if (i > 0) {
                    assertTrue(((Language) languages.getItem(i - 1)).getName().compareTo(name) < 0);
                }
                french = name.equals("French") ? i : french;
            }
            // Picking a row opens a confirmation dialog; the looper must run before that dialog
            // can be read.
            list.performItemClick(null, french, french);
            AppHost.idle();
            click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
            // Waits for the translation request on the background executor, then runs the UI
            // update it posted.
            AppHost.awaitBackground();
            // The chosen code is stored under "lang code", which lets later taps skip the list.
            assertEquals("fr", prefs().getString("lang code", null));
            assertEquals(View.GONE, list.getVisibility());
            assertEquals(expected, translation.getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.yandex).getVisibility());

            // The text is cleared so the next check can only pass on a fresh reply.
            translation.setText("");
            activity.findViewById(R.id.trans1).performClick();
            // On a later tap the list stays hidden and the text stays empty until the background
            // reply has been delivered.
            assertEquals(View.GONE, list.getVisibility());
            assertEquals("", translation.getText().toString());
            AppHost.awaitBackground();
            assertEquals(expected, translation.getText().toString());

            // With the server down the request fails. The text must stay empty and the activity
            // must stay open.
            server.stop();
            translation.setText("");
            activity.findViewById(R.id.trans1).performClick();
            AppHost.awaitBackground();
            assertEquals("", translation.getText().toString());
            assertFalse(activity.isFinishing());
        } finally {
            server.stop();
            // The property is process-wide, so it is cleared to keep other tests from seeing this
            // server's address.
            System.clearProperty("translate.url");
        }
    }

    // Menu: the popup menu offers the language list, the privacy policy and the store page.
    @Test
    public void menuOffersLanguagePolicyAndRate() throws Exception {
        AppHost.putClips(3);
        MainActivity activity = AppHost.launch().get();
        // Rows 0, 1 and 2 of the popup are the language list, the policy page and the store page.
        chooseFromMenu(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_view).getVisibility());
        chooseFromMenu(activity, 1);
        assertEquals("https://policy.example/home", startedUrl(activity));
        chooseFromMenu(activity, 2);
        assertEquals("market://details?id=com.melrobex.learn.english", startedUrl(activity));
    }

    // Voice: permissions first; then record/stop and play/pause switch their icons.
    @Test
    public void recordsAndPlaysBackVoice() throws Exception {
        AppHost.putClips(3);
        MainActivity activity = AppHost.launch().get();
        ImageView record = activity.findViewById(R.id.record);
        ImageView playRecord = activity.findViewById(R.id.play_record);
        // Without the permissions, a tap only asks for both of them, under request code 200.
        record.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));

        // Once both permissions are granted, a tap starts recording, shows the stop icon and
        // disables playback until recording stops.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        record.performClick();
        assertEquals(R.drawable.ic_stop, shadowOf(record.getDrawable()).getCreatedFromResId());
        assertFalse(playRecord.isEnabled());
        record.performClick();
        assertEquals(R.drawable.ic_record, shadowOf(record.getDrawable()).getCreatedFromResId());
        assertTrue(playRecord.isEnabled());

        // audioFilePath is static, so it is read with a null target. devicePlayer registers a 1000
        // ms length for that path so it can be prepared, and the player is released because only
        // that registration is needed.
        Field path = MainActivity.class.getDeclaredField("audioFilePath");
        path.setAccessible(true);
        AppHost.devicePlayer((String) path.get(null)).release();
        playRecord.performClick();
        assertEquals(R.drawable.ic_pause, shadowOf(playRecord.getDrawable()).getCreatedFromResId());
        // Two seconds of looper time passes the 1000 ms recording's end, so the icon returns to
        // play.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(R.drawable.ic_play_record, shadowOf(playRecord.getDrawable()).getCreatedFromResId());
    }

    // Rating prompt: the prompt shows on every fourth counted launch; 4 stars open the store page for
    // good.
    @Test
    public void ratingPromptOnFourthLaunchAndHighRatingOpensStore() throws Exception {
        AppHost.putClips(1);
        // The launch count lives in shared preferences, which stay across launches within one
        // test. Launches 1 to 3 show no prompt, and the fourth does.
        for (int launch = 1; launch <= 3; launch++) {
            AppHost.launch();
            assertNull(ShadowDialog.getLatestDialog());
        }
        MainActivity activity = AppHost.launch().get();
        AlertDialog dialog = latestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratBar)).setRating(4);
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals("market://details?id=com.melrobex.learn.english", startedUrl(activity));
        assertTrue(prefs().getBoolean("israted", false));
    }

    // Rating prompt: fewer than 4 stars open the feedback dialog; the third "No" stops the prompt.
    @Test
    public void lowRatingAsksFeedbackAndThreeNoStopPrompt() throws Exception {
        AppHost.putClips(1);
        // With launchcount 3, the next launch is the fourth and shows the prompt. With nonumber 2,
        // one more "No" brings the count to three.
        prefs().edit().putInt("launchcount", 3).putInt("nonumber", 2).commit();
        AppHost.launch();
        AlertDialog dialog = latestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratBar)).setRating(3);
        dialog.findViewById(R.id.confirm).performClick();
        // The btn_test view is only present in the feedback dialog, so finding it shows that the
        // feedback dialog opened.
        assertNotNull(latestDialog().findViewById(R.id.btn_test));
        assertFalse(prefs().getBoolean("israted", false));

        // The count is reset to 3 before each launch so that each launch is a prompting launch.
        prefs().edit().putInt("launchcount", 3).commit();
        AppHost.launch();
        latestDialog().findViewById(R.id.no).performClick();
        assertEquals(3, prefs().getInt("nonumber", 0));
        prefs().edit().putInt("launchcount", 3).commit();
        // Clears dialogs already recorded, so a dialog found after this launch could only come
        // from the launch itself.
        ShadowDialog.reset();
        AppHost.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    // Exit: back asks first; No stays, Yes closes.
    @Test
    public void backAsksBeforeExit() throws Exception {
        AppHost.putClips(1);
        MainActivity activity = AppHost.launch().get();
        activity.onBackPressed();
        assertEquals("Do you really want to exit?", message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    // Viewed list: onPause saves the viewed list, and a new activity leaves those clips out.
    @Test
    public void viewedListIsSavedAndLeftOutNextTime() throws Exception {
        AppHost.putClips(2);
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        AppHost.playTwice(activity.findViewById(R.id.video1));
        int viewed = clipId(activity, R.id.title1);
        // Pausing is what writes the viewed list, and stopping completes the lifecycle as leaving
        // the app would.
        controller.pause().stop();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The list is stored as a JSON string under "listVdVu". One viewed clip 2, for example, is
        // stored as "[2]".
        assertEquals("[" + viewed + "]", FirebaseFirestore.getInstance().collection("users").document(uid)
                .get().getResult().getData().get("listVdVu"));

        MainActivity next = AppHost.launch().get();
        // With clips 1 and 2, the other clip is 3 − viewed. floor(1 / 5) = 0 viewed clips are put
        // back, so both players must show that single remaining clip.
        String other = "Clip " + (3 - viewed);
        assertEquals(other, text(next, R.id.title1));
        assertEquals(other, text(next, R.id.title2));
    }

    // Reminder: the reminder posts one notification that opens the app.
    @Test
    public void reminderNotificationOpensApp() {
        // Calls the receiver directly, with no alarm involved.
        new AlertReceiver().onReceive(app, new Intent(app, AlertReceiver.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Exactly one notification must be posted, and its content intent must open MainActivity.
        assertEquals(1, shadowOf(manager).size());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Sets the default time zone so that the local time now is within the given hour. */
    private static void localHourNow(int hour) {
        // Picks a UTC offset in −12..+11 so that UTC hour plus offset lands on the wanted hour.
        // For example, for hour 6 at 20:00 UTC, floorMod(6 − 20 + 12, 24) − 12 = 22 − 12 = 10, and
        // 20 + 10 = 30, which is 06 the next day.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    private static void saveViewed(String json) {
        // This needs a signed-in user; the uid picks the user's document in "users".
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseFirestore.getInstance().collection("users").document(uid)
                .set(Collections.<String, Object>singletonMap("listVdVu", json));
    }

    private SharedPreferences prefs() {
        // The file name must be the one the app writes, or these reads would only see default
        // values.
        return app.getSharedPreferences("shared preference", Context.MODE_PRIVATE);
    }

    private static void chooseFromMenu(MainActivity activity, int position) {
        activity.findViewById(R.id.menu).performClick();
        // The popup's content view is the ListView of menu rows, and clicking a row runs the app's
        // item handler.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, position, position);
        AppHost.idle();
    }

    private static AlertDialog latestDialog() {
        // Returns null when no dialog has been shown; the cast assumes the app uses AppCompat
        // dialogs.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        // The looper is idled after the click, so work the button posted, such as a dismissal or a
        // finish, has run before the caller checks.
        dialog.getButton(button).performClick();
        AppHost.idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int clipId(MainActivity activity, int titleId) {
        // Titles have the form "Clip n", so "Clip 7" gives 7.
        return Integer.parseInt(text(activity, titleId).substring("Clip ".length()));
    }

    private static String startedUrl(MainActivity activity) {
        // Takes the next started intent off the queue, so successive calls return successive
        // launches. Each launch must be a VIEW intent, and its data string is the URL.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
