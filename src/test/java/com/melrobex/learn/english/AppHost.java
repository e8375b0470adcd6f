package com.melrobex.learn.english;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.VideoView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part under Robolectric, shared by the tests and the start: a fresh process for the
 * stand-ins, clips in the Firestore stand-in, a launch from the manifest's launcher intent, and the
 * device's part of playback (the listeners that the app set on a VideoView).
 */
final class AppHost {

    private AppHost() {
    }

    /** Forgets the signed-in user and the stored documents, as a new process would. */
    static void newProcess() throws ReflectiveOperationException {
        // Clearing the static "instance" field makes the next getInstance() build an empty one.
        // Both classes must declare that field, or this throws NoSuchFieldException.
        for (Class<?> standIn : new Class<?>[] {FirebaseAuth.class, FirebaseFirestore.class}) {
            Field instance = standIn.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Puts clips 1..count into the "vids" collection. */
    static void putClips(int count) {
        // The document id is the clip id as text, so putting the same ids again overwrites them
        // instead of adding duplicates.
        for (int id = 1; id <= count; id++) {
            Map<String, Object> clip = new HashMap<>();
            clip.put("id", id);
            clip.put("vidUrl", "https://clips.example/" + id + ".mp4");
            clip.put("titre", "Clip " + id);
            clip.put("sousTitre", "Hello number " + id);
            clip.put("sourceUrl", "https://source.example/" + id);
            FirebaseFirestore.getInstance().collection("vids").document(String.valueOf(id)).set(clip);
        }
    }

    /** Starts the activity that the manifest names as launcher, and runs what it posts. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // This is null when the manifest has no launcher entry, and the next line then throws. The
        // unchecked cast below holds only while that launcher is MainActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<MainActivity> controller =
                (ActivityController<MainActivity>) Robolectric.buildActivity(launcher, intent).setup();
        // setup() runs create, start and resume. idle() then runs what those posted.
        idle();
        return controller;
    }

    /** A prepared player of path, as the device would make it for a clip or a recording. */
    static MediaPlayer devicePlayer(String path) {
        // The player prepares only a source registered beforehand, here with a 1000 ms duration
        // and no preparation delay. Without it, setDataSource or prepare fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return player;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs what is posted to the UI thread, waits for the background tasks that it started, then
     * runs what they posted.
     */
    static void awaitBackground() throws InterruptedException {
        idle();
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so this runs only after the tasks
        // queued before it. The 10 s limit turns a hung task into a failure.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("background tasks still running");
        }
        idle();
    }

    /** The device's part: the clip is prepared and plays to its end, twice. */
    static void playTwice(VideoView videoView) {
        ShadowVideoView device = shadowOf(videoView);
        // Prepared must come before completion. The app replays after the first end and shows its
        // controls only after the second, so both ends are needed.
        MediaPlayer player = devicePlayer(device.getVideoURIString());
        device.getOnPreparedListener().onPrepared(player);
        device.getOnCompletionListener().onCompletion(player);
        device.getOnCompletionListener().onCompletion(player);
        idle();
    }
}
