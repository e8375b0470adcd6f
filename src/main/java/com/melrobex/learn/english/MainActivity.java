/*
 * Runs a listening-practice screen that plays short clips listed in a Firestore collection in two
 * VideoView slots that take turns, and lets the user translate a subtitle, record their own voice
 * and play it back. When onStart registers the auth listener, it signs the user in anonymously if
 * needed, reads the user's viewed-clip list and calls loadVideoList, which builds a shuffled play
 * order that favours unseen clip ids. Each next button swaps slots through setupVideo1Player or
 * setupVideo2Player and queues the following clip with loadNextVideo1 or loadNextVideo2. Both
 * slots share playIndex, playCount, the play order and the viewed list, and onPause writes that
 * list back to the user's document. Translation runs in a background TranslateTask that calls a
 * web API and fills the translated-subtitle view, while launch counts in shared preferences drive
 * a rating prompt and a repeating alarm targets AlertReceiver.
 */
package com.melrobex.learn.english;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.b.a.a.g;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {
    /**
     * Static, so one path is shared by every instance of the activity; onCreate sets it before any
     * recording can start. Every recording writes to this same file, so a new recording replaces
     * the previous one and playback plays the newest.
     */
    private static String audioFilePath;
    /**
     * Flags flipped after each tap of the record and play-record buttons; true means the next tap
     * starts. Both are set true in onCreate. The playback completion listener also flips
     * shouldStartPlayback, so a recording that ends on its own leaves the button ready to start
     * again.
     */
    private boolean shouldStartRecording , shouldStartPlayback;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private ImageButton playButton1, playButton2, menuButton, transButton1;
    private TextView yandexLink, transSubtitle1;
    private ImageView recordButton, playRecordButton;
    private ConstraintLayout recordLayout;
    private FirebaseFirestore firestore;
    /**
     * Shuffled clip ids built by loadVideoList and read by both loadNextVideo methods through the
     * shared playIndex; it can hold some viewed ids that were added back for review.
     */
    private ArrayList<Integer> playOrder = new ArrayList<>();// ids des videos
    /**
     * Source page of the clip in each slot, filled when that clip's Firestore document arrives and
     * opened by tapping the slot's title.
     */
    private String sourceUrl1 = null;
    private String sourceUrl2 = null;
    /**
     * Ids of clips the user has watched through both passes, loaded from and saved to the user's
     * document as JSON text. It stays null until the Firestore read finishes; loadVideoList
     * replaces null with an empty list.
     */
    ArrayList<Integer> viewedVideoIds;
    /**
     * playCount counts endings of the current clip and is reset to 0 on each next tap; videoCount
     * is the size of playOrder and stays 0 when no clip was found; playIndex is the next position
     * in playOrder; latestVideoId is the highest clip id and stays 0 until the list has loaded;
     * adState is 1 when the next tap on slot 2's next button may show an ad and 2 right after one
     * was shown.
     */
    private int playCount, videoCount, currentVideoId1, currentVideoId2, latestVideoId, playIndex = 0, adState;
    private String currentVideoUrl;
    private VideoView videoView1, videoView2;
    private ImageButton nextButton1, nextButton2;
    private TextView titleView1, titleView2;
    private TextView subtitleView1, subtitleView2;
    private ProgressBar progressBar;
    private LinearLayout logoLayout;
    private String langCode;
    private CollectionReference videosCollection;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * Uid of the signed-in Firebase user, used as the document name in the users collection both
     * when reading and when saving the viewed list.
     */
    private String userId = null;
    private InterstitialAd interstitialAd;
    /**
     * Checked together by hasPermissions and requested by requestPermissions; recording goes ahead
     * only when each entry is granted.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Only hands the result to the superclass, so a grant starts nothing by itself; the user taps
     * record again and hasPermissions then passes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sets up the screen in one pass: crash reporting, the layout, the no-network warning, window
     * flags, launch counting for the rating prompt, the ad, Firebase handles, view lookups, the
     * reminder alarm, the recording path and the click listeners. No clip is fetched here; loading
     * begins from the auth listener once onStart registers it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(getApplicationContext(), new Crashlytics());
        setContentView(R.layout.activity_main);

        //Internet verification si pas connecte Afficher un AlertDialog
        if (!isNetworkAvailable()) {
            // The dialog only warns; onCreate keeps running, and pressing OK finishes the
            // activity.
            AlertDialog.Builder builder = buildNoInternetDialog(this);
            builder.show();

        }
        // make full screen and keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        g configuration = g.a(this);
        configuration.a(4).b(5);
        configuration.a(true);
        configuration.c(true).b(true);
        configuration.d(true);
        configuration.a();

        // Rating state shares this preferences file with the language code: israted, nonumber (how
        // often No was pressed) and launchcount.
        SharedPreferences preferences = getSharedPreferences("shared preference", MODE_PRIVATE);
        boolean isRated = preferences.getBoolean("israted", false);
        int noCount = preferences.getInt("nonumber", 0);
        int launchCount = preferences.getInt("launchcount", 0);
        // The prompt is considered only while the app is unrated and No has been pressed fewer
        // than 3 times. A rating below 4 does not set israted, so the prompt can return later.
        if (!isRated && noCount < 3) {

            // Launches are counted from the stored value: reads of 0, 1 and 2 store 1, 2 and 3,
            // and the next launch reads 3, shows the dialog and stores 0. So the prompt appears on
            // every fourth counted launch.
            if (launchCount == 3) {
                showRatingDialog();
                launchCount = 0;
            } else {

                launchCount++;
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("launchcount", launchCount);
            editor.apply();
        }


        //------------------------------------- Publicity fb
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        // Lets the first tap on slot 2's next button show the ad; that button's listener explains
        // how this value alternates.
        adState = 1;
        //----------------------------------
        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        // Each clip document carries an integer id field, which loadVideoList sorts on and the
        // loadNextVideo methods query on.
        videosCollection = firestore.collection("vids");

        menuButton = findViewById(R.id.menu);
        videoView1 = findViewById(R.id.video1);
        nextButton1 = findViewById(R.id.next1);
        titleView1 = findViewById(R.id.title1);
        subtitleView1 = findViewById(R.id.subtitle1);
        videoView2 = findViewById(R.id.video2);
        nextButton2 = findViewById(R.id.next2);
        titleView2 = findViewById(R.id.title2);
        subtitleView2 = findViewById(R.id.subtitle2);
        transButton1 = findViewById(R.id.trans1);
        yandexLink = findViewById(R.id.yandex);
        playButton1 = findViewById(R.id.play1);
        playButton2 = findViewById(R.id.play2);
        recordLayout = findViewById(R.id.layoutRecord);
        recordButton = findViewById(R.id.record);
        playRecordButton = findViewById(R.id.play_record);
        transSubtitle1 = findViewById(R.id.trans_subtitle1);
        // Kept disabled until a recording has been stopped, since before that there is no file to
        // play.
        playRecordButton.setEnabled(false);
        progressBar = findViewById(R.id.progressBar);
        logoLayout = findViewById(R.id.img_casco);

        //Interstitial Publicity
        interstitialAd.loadAd();
        // A load error starts a new load at once, so loading is retried until an ad arrives. The
        // listeners set in slot 2's next button handler replace this one.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                interstitialAd.loadAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        Log.d("My TAG", "onCreate:  next1" + nextButton1.getVisibility());
        //---------------------------------------------------
        //Alarm Manager
        Calendar calendar = Calendar.getInstance();
        // Builds today's date at 12:00:00 in the device's time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // The alarm is registered only when the activity is created before noon; a launch after
        // noon schedules nothing. Request code 0 with FLAG_UPDATE_CURRENT reuses one
        // PendingIntent, so a new registration replaces the earlier alarm instead of adding a
        // second.
        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
            Intent intent = new Intent(MainActivity.this, AlertReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(MainActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The first trigger is four days after today's noon, then every four days;
            // setInexactRepeating lets the system shift the exact times, and RTC_WAKEUP wakes the
            // device to deliver the broadcast to AlertReceiver.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY *4, AlarmManager.INTERVAL_DAY *4, pi);
        }


        // Uses the root of shared external storage when it is mounted, which is why
        // WRITE_EXTERNAL_STORAGE is in the permission list; otherwise the app's private files
        // directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {

            audioFilePath = getFilesDir().getAbsolutePath();
        }
        // One fixed file name with the .3gp extension, matching the THREE_GPP output format set in
        // startRecording.
        audioFilePath += "/audiorecordLesson.3gp";   // audio filename

        // Display pop menu
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap and anchored to the menu button; item taps go
                // to onMenuItemClick.
                PopupMenu popupMenu = new PopupMenu(MainActivity.this, menuButton);
                // force the menu icons to be shown
                try {
                    // PopupMenu hides item icons by default. The loop finds the private field
                    // named mPopup by reflection and calls setForceShowIcon(true) on the object it
                    // holds. If the field or method is absent, the exception is printed and the
                    // menu still shows, only without icons.
                    Field[] fields = popupMenu.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popupMenu);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupMenu.getMenuInflater().inflate(R.menu.casco_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(MainActivity.this);
                popupMenu.show();
            }
        });

        // Translate subtitle
        transButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // nuull001 is the default returned when no language code has been saved, meaning
                // no language was picked yet, so the language list is shown instead of
                // translating.
                SharedPreferences preferences = getSharedPreferences("shared preference", MODE_PRIVATE);
                String defaultLang = preferences.getString("lang code", "nuull001");
                assert defaultLang != null;
                if (defaultLang.equals("nuull001")) {
                    showLanguageDialog();

                } else {
                    langCode = defaultLang;
                    String originalText = null;
                    // The API takes a source-target direction, for example en-fr when French was
                    // chosen.
                    String langDirection = "en-" + langCode;  //  from english to default language
                    String encodedText = null;
                    // When both subtitles are visible, subtitleView2 wins because it is checked
                    // last. When neither is visible, there is nothing to translate.
                    if (subtitleView1.getVisibility() == View.VISIBLE) {
                        originalText = subtitleView1.getText().toString();

                    }
                    if (subtitleView2.getVisibility() == View.VISIBLE) {
                        originalText = subtitleView2.getText().toString();
                    }
                    if (originalText == null) {
                        return;
                    }


                    try {
                        // The subtitle is placed in a URL query string, so spaces and symbols must
                        // be percent-encoded here; TranslateTask appends this text to the URL
                        // unchanged.
                        encodedText = URLEncoder.encode(originalText, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // The reply is shown when it arrives, so the UI thread does not wait for it.
                    translate(encodedText, langDirection);
                    Log.d("My TAG", "onClick trans1: next1  " + nextButton1.getVisibility());
                }
            }
        });


        // Play next video
        nextButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner stays up until the newly shown slot's prepared or error listener
                // hides it.
                progressBar.setVisibility(View.VISIBLE);
                playCount = 0;
                // Slot 2 was given its clip earlier, so it becomes the visible slot now, and slot
                // 1, just hidden, gets the following clip queued. The two slots take turns like
                // this on every next tap; playCount is reset first so the new clip starts from its
                // first pass.
                setupVideo2Player();
                loadNextVideo1();
            }
        });
        nextButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                // The ad is shown on at most every other tap of this button. With adState 1 and a
                // loaded, valid ad, the ad is shown and adState becomes 2; the following tap skips
                // the ad and sets adState back to 1. Example: taps 1, 2 and 3 give ad, no ad, ad,
                // provided one has loaded by then. With no ad loaded, the clip changes at once and
                // adState stays 1.
                if (adState == 1) {

                    if (interstitialAd.isAdLoaded()) {
                        if (!interstitialAd.isAdInvalidated()) {
                            interstitialAd.show();
                            // This listener replaces the one from onCreate, so the slot switch
                            // waits until the ad is dismissed.
                            interstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    // Same swap as the no-ad paths: reset the pass counter, show
                                    // slot 1 with its queued clip and queue the next clip into
                                    // slot 2.
                                    playCount = 0;
                                    setupVideo1Player();
                                    loadNextVideo2();
                                    // After a dismissal a fresh ad is requested, and a listener
                                    // that retries on error is installed again because the
                                    // onCreate listener was replaced above.
                                    interstitialAd.loadAd();
                                    interstitialAd.setAdListener(new InterstitialAdListener() {
                                        @Override
                                        public void onError(Ad ad, AdError adError) {
                                            interstitialAd.loadAd();
                                        }

                                        @Override
                                        public void onAdLoaded(Ad ad) {

                                        }

                                        @Override
                                        public void onAdClicked(Ad ad) {

                                        }

                                        @Override
                                        public void onInterstitialDisplayed(Ad ad) {

                                        }

                                        @Override
                                        public void onInterstitialDismissed(Ad ad) {

                                        }

                                        @Override
                                        public void onLoggingImpression(Ad ad) {

                                        }
                                    });

                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {

                                }

                                @Override
                                public void onAdLoaded(Ad ad) {

                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }
                            });
                            // Set as soon as show() has been called, before dismissal, so the
                            // following tap takes the no-ad branch.
                            adState = 2;
                        } else {
                            // An invalidated ad is not shown: the clip changes right away, a new
                            // ad load begins with the retrying listener, and adState stays 1.
                            playCount = 0;
                            setupVideo1Player();
                            loadNextVideo2();
                            interstitialAd.loadAd();
                            interstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    interstitialAd.loadAd();
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {

                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }
                            });

                        }
                    } else {

                        // No ad is ready, so the clip changes without one; the load started
                        // earlier keeps running and adState stays 1.
                        playCount = 0;
                        setupVideo1Player();
                        loadNextVideo2();

                    }

                } else {
                    // The tap after an ad: change clip without an ad and allow one again on the
                    // next tap.
                    playCount = 0;
                    setupVideo1Player();
                    loadNextVideo2();
                    adState = 1;
                }
            }
        });


        // Open url of source to video
        titleView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the source page of slot 1's current clip through openUrl.
                openUrl(sourceUrl1);
            }
        });
        titleView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(sourceUrl2);
            }
        });

        // Open url of yandex server
        yandexLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl("http://translate.yandex.com/");
            }
        });

        // Play video manually
        playButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replays the clip after it has finished both passes. The completion listener set
                // here replaces the one from setupVideo1Player, so later endings only pause and
                // bring the play button back rather than counting passes.
                videoView1.start();
                playButton1.setVisibility(View.GONE);
                videoView1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.pause();
                        playButton1.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        playButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView2.start();
                playButton2.setVisibility(View.GONE);
                videoView2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.pause();
                        playButton2.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // Record & store user voice
        shouldStartRecording = true;
        // Recording needs both permissions; without them the tap only asks for them and the button
        // and flag stay as they were.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Check if permissions are given
                if (!hasPermissions()) {
                    // Request permissions from user
                    requestPermissions();
                } else {
                    // The icon shows what the next tap will do: stop while recording, record when
                    // idle.
                    startOrStopRecording(shouldStartRecording);
                    if (shouldStartRecording) {
                        recordButton.setImageResource(R.drawable.ic_stop);
                    } else {
                        recordButton.setImageResource(R.drawable.ic_record);

                    }
                    shouldStartRecording = !shouldStartRecording;
                }
            }
        });

        // Play user recorded voice
        shouldStartPlayback = true;
        playRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping while playing releases the player, so the next tap plays the recording
                // from its start rather than resuming.
                playOrPauseRecord(shouldStartPlayback);
                if (shouldStartPlayback) {
                    playRecordButton.setImageResource(R.drawable.ic_pause);
                } else {
                    playRecordButton.setImageResource(R.drawable.ic_play_record);

                }
                shouldStartPlayback = !shouldStartPlayback;
            }
        });
        //- Instantiate the listener

        authListener = new FirebaseAuth.AuthStateListener() {
            // Fires when onStart registers the listener and on each later sign-in change. With a
            // user it loads the viewed list and then the clips; without one it signs in
            // anonymously, and a successful sign-in fires this listener again with the new user.
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseSignin) {
                FirebaseUser user = firebaseSignin.getCurrentUser();
                if (user != null) {
                    // Récupérer le User courant / User Id
                    if (latestVideoId == 0) {
                        // The latestVideoId check above lets this load run only until
                        // loadVideoList has found the newest id, so a later onStart after onStop
                        // neither refetches nor reshuffles the list.
                        userId = user.getUid();
                        // Each user has one document in users, named by the uid and holding the
                        // viewed list.
                        DocumentReference docRef = firestore.collection("users").document(userId);
                        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    if (document.exists()) {
                                        Map<String, Object> docData = document.getData();

                                        Gson gson = new Gson();
                                        // The list is stored as JSON text in the field listVdVu. A
                                        // missing field becomes the text null through
                                        // String.valueOf, which Gson reads as null, the same
                                        // outcome as a missing document.
                                        String json = String.valueOf(docData.get("listVdVu"));
                                        Type type = new TypeToken<ArrayList<Integer>>() {
                                        }.getType();
                                        // The TypeToken carries the element type, so Gson builds
                                        // an ArrayList of Integer; with a raw list type Gson would
                                        // produce Double values.
                                        viewedVideoIds = gson.fromJson(json, type);

                                        Log.d("My TAG", "onComplete: listVdVus" + viewedVideoIds);
                                    } else {
                                        viewedVideoIds = null;
                                    }
                                } else {
                                    Log.d("My TAG", "get failed with ", task.getException());
                                }
                                // Called after a successful read, a missing document and a failed
                                // read alike, so clips still load when the viewed list cannot be
                                // read; a failed read leaves viewedVideoIds as it was.
                                loadVideoList();
                            }
                        });
                    }
                } else {
                    // No user signed in: sign in anonymously
                    firebaseAuth.signInAnonymously().addOnCompleteListener(MainActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // On success only a toast is shown; loading starts when the auth
                            // listener fires again with the new user.
                            if (task.isSuccessful()) {
                                // Sign in success, update UI with the signed-in user's information
                                Log.d("My TAG", "OnComplete : " + task.isSuccessful());
                                Toast.makeText(MainActivity.this, "Authentication success.", Toast.LENGTH_LONG).show();
                            } else {
                                // If sign in fails, display a message to the user.
                                Log.d("My TAG", "Failed : ", task.getException());
                                Toast.makeText(MainActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                                // Without a user nothing can load, so the dialog offers only to
                                // exit.
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setMessage("Authentication failed.\n Please check your internet connection and try again.\n\n Press OK to Exit")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();
                                            }
                                        })
                                        .create()
                                        .show();

                            }
                        }
                    });

                }
            }
        };


    }

    /**
     * Builds the play order from the newest clip id and the viewed list, then fills both slots.
     * Clip ids are taken to run from 1 to the highest id. Example: highest id 50 and 20 viewed ids
     * give 30 unseen ids plus 4 viewed ones drawn at random, so videoCount is 34, all shuffled
     * together.
     */
    private void loadVideoList() {

        // Récupérer la latest video id.
        videosCollection.orderBy("id", Query.Direction.DESCENDING).limit(1).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A failed query only logs, so videoCount stays 0 and no clip plays.
                if (task.isSuccessful()) {
                    if (task.getResult() != null) {
                        // The query asks for one document, the one with the highest id. With an
                        // empty collection the loop does not run, videoCount stays 0, and the
                        // loadNextVideo calls below show the exit dialog.
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            video mVideo = document.toObject(video.class);
                            latestVideoId = mVideo.getId();
                            //array list de ids videos to play
                            for (int i = 1; i <= latestVideoId; i++) {
                                // Appends to playOrder; the latestVideoId check in the auth
                                // listener keeps this from running again once the newest id is
                                // known.
                                playOrder.add(i);
                            }
                            // With no saved list every id counts as unseen, and an empty list is
                            // created so finished clips can be recorded.
                            if (viewedVideoIds == null) {
                                viewedVideoIds = new ArrayList<>();
                            } else {
                                // removeAll drops every occurrence of each viewed id from the
                                // order.
                                playOrder.removeAll(viewedVideoIds);
                                //------------------------------------------
                                // Definir le pourcentage de videos deja vues a rejouer
                                double d = viewedVideoIds.size();
                                // A fifth of the viewed ids, rounded down, is added back for
                                // review: 20 viewed give 4, while fewer than 5 give 0 and nothing
                                // is replayed.
                                d = d * 0.2;
                                int n = (int) d;
                                //-----------------------------------------
                                if (n >= 1) {
                                    // Shuffling first makes the first n entries a random choice
                                    // among the viewed ids.
                                    Collections.shuffle(viewedVideoIds); // melanger les ids deja vus
                                    for (int j = 0; j <= n - 1; j++) {
                                        playOrder.add(viewedVideoIds.get(j));
                                    }
                                }
                            }
                            // Taken before the shuffle, which does not change the size; the
                            // loadNextVideo methods wrap playIndex on this value.
                            videoCount = playOrder.size();
                            Collections.shuffle(playOrder);
                        }
                        //--------------------------------------
                        loadNextVideo1();
                        // Slot 1 gets its clip and becomes the visible slot; slot 2 gets the
                        // following clip while hidden, ready for the first tap on slot 1's next
                        // button.
                        setupVideo1Player();
                        loadNextVideo2();
                    }
                } else {
                    Log.e("My TAG", "get failed with ", task.getException());
                }
            }
        });
    }

    /**
     * Registering here makes the auth listener fire with the current state, which starts loading;
     * onStop removes it again.
     */
    @Override
    protected void onStart() {
        super.onStart();
    // The activity is about to become visible.
        firebaseAuth.addAuthStateListener(authListener);
   }

    /**
     * Rating dialog with a star bar, a confirm button and a No button. It is shown before the
     * buttons are wired, which works because their listeners only run on later taps.
     */
    private void showRatingDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.rating_layout, null);
        builder.setView(view).setCancelable(true);
        final RatingBar ratingBar = view.findViewById(R.id.ratBar);
        final AlertDialog dialog = builder.show();
        final Button confirmButton = view.findViewById(R.id.confirm);
        final Button noButton = view.findViewById(R.id.no);
        // Confirm stays disabled until a rating has been chosen.
        confirmButton.setEnabled(false);

        //--------------------------
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                // The confirm listener is replaced on each rating change and captures that rating,
                // so confirm acts on the value chosen last.
                confirmButton.setEnabled(true);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Below 4 stars the user gets the feedback dialog and israted stays false,
                        // so the prompt can come back; 4 stars or more opens the store page and
                        // stops the prompt for good.
                        if (rating < 4) {
                            dialog.dismiss();
                            showFeedbackDialog();
                        } else {
                            dialog.dismiss();
                            rateApp();
                            SharedPreferences preferences = getSharedPreferences("shared preference", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("israted", true);
                            editor.apply();

                        }
                    }
                });
            }
        });


        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences = getSharedPreferences("shared preference", MODE_PRIVATE);
                // Each No raises the stored count; at 3 the check in onCreate stops the prompt.
                // Closing the dialog by back or an outside tap does not count.
                int noCount = preferences.getInt("nonumber", 0);
                noCount++;

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("nonumber", noCount);
                editor.apply();

                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the feedback layout with a single button that only closes it; nothing is sent
     * anywhere.
     */
    public void showFeedbackDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.feedback_layout, null);
        builder.setView(view);
        final AlertDialog dialog = builder.show();

        Button buttonGo = view.findViewById(R.id.btn_test);
        buttonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Releases the recorder and voice player, stops both clip slots and removes the auth listener,
     * which onStart registers again on return.
     */
    @Override
    public void onStop() {
        super.onStop();

        // stop recording
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // stop playing the record
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        videoView1.stopPlayback();
        videoView2.stopPlayback();
        // remove the listener
        firebaseAuth.removeAuthStateListener(authListener);

    }

    /**
     * When the record controls are up, the visible slot's clip has finished both passes. Its
     * completion listener is then replaced with one that only pauses, so later endings neither
     * replay the clip nor add to playCount.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (recordLayout.getVisibility() == View.VISIBLE) {
            if (videoView1.getVisibility() == View.VISIBLE)
                videoView1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.pause();
                }
            });
            if (videoView2.getVisibility() == View.VISIBLE)
                videoView2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.pause();
                    }
                });
        }
    }

    /**
     * Saves the viewed list each time the activity leaves the foreground, once that list has been
     * loaded or created, then releases the recorder and voice player.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (viewedVideoIds != null) {
            saveViewedVideos();
        }

        // stop recording
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // stop playing the record
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Releases the interstitial ad when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interstitialAd != null)
            interstitialAd.destroy();
    }

    /**
     * Writes the list as JSON text, the same form the auth listener reads back from listVdVu.
     */
    private void saveViewedVideos() {
        Gson gson = new Gson();
        String json = gson.toJson(viewedVideoIds);
        Map<String, Object> docData = new HashMap<>();
        docData.put("listVdVu", json);
        // set() replaces the whole user document with this one field. The write is asynchronous
        // and its outcome is only logged.
        firestore.collection("users")
                .document(userId)
                .set(docData)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("My TAG", "DocumentSnapshot successfully written!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("My TAG", "Error writing document", e);
                    }
                });
    }

    /**
     * Makes slot 1 the visible slot: hides slot 2's title, subtitle and buttons, the record
     * controls, the menu and the translation, then installs slot 1's error, prepared and
     * completion listeners. Subtitle 1 is not shown here; the completion listener shows it for the
     * second pass.
     */
    private void setupVideo1Player() {
        subtitleView2.setVisibility(View.GONE);
        titleView2.setVisibility(View.GONE);
        nextButton2.setVisibility(View.GONE);
        playButton2.setVisibility(View.GONE);
        videoView2.setVisibility(View.INVISIBLE);
        recordLayout.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        // Disabled for the new clip; stopping a new recording enables it again.
        playRecordButton.setEnabled(false);
        transSubtitle1.setVisibility(View.GONE);
        yandexLink.setVisibility(View.GONE);
        videoView1.setVisibility(View.VISIBLE);
        // Error listener
        videoView1.setOnErrorListener(



                new MediaPlayer.OnErrorListener() {
                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog and does not call the completion listener. The spinner goes and the
                    // next button shows, so the user can go on to the next clip.
                    @Override
                    public boolean onError(MediaPlayer player, int what, int extra) {
                        progressBar.setVisibility(View.GONE);
                        nextButton1.setVisibility(View.VISIBLE);
                        return true;
                    }
                });
        // Runs when slot 1's clip is ready: starts playback, removes the splash logo the first
        // time and hides the spinner.
        videoView1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
                if (logoLayout.getVisibility() == View.VISIBLE) {
                    logoLayout.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
        // Each clip plays twice. Traced from playCount 0: the first ending replays the clip with
        // the subtitle shown and makes playCount 1; the second ending shows the title, record
        // controls, next, play and menu, marks the clip viewed and makes playCount 2.
        videoView1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (playCount != 1){
                    player.start();
                    subtitleView1.setVisibility(View.VISIBLE);
                }
                else {
                    titleView1.setVisibility(View.VISIBLE);
                    recordLayout.setVisibility(View.VISIBLE);
                    nextButton1.setVisibility(View.VISIBLE);
                    playButton1.setVisibility(View.VISIBLE);
                    menuButton.setVisibility(View.VISIBLE);
                    Log.d("My TAG", "onCompletion de la video: next1" + nextButton1.getVisibility());

                    // guarda la video en la lista de vistas si no esta
                    if(!viewedVideoIds.contains(currentVideoId1)){
                        // Only clips that finish both passes count as viewed; the contains check
                        // keeps each id in the saved list once.
                        viewedVideoIds.add(currentVideoId1);
                    }
                }
                playCount++;
            }
        });
    }
    /**
     * Takes the next id from playOrder for slot 1 and fetches its document; the view is filled
     * when the query returns. With videoCount 0, meaning no clips were listed, it shows a dialog
     * whose OK finishes the activity.
     */
    private void loadNextVideo1() {
        if (videoCount == 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Error");
            builder.setMessage("Please check your internet connection and try again.\n\n Press OK to Exit");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
            builder.show();
        }
        else {
            // Read before advancing, so playIndex points at the next id to hand out.
            int vId = playOrder.get(playIndex);
            // Wraps to the start after the last entry: with videoCount 3 the positions used are 0,
            // 1, 2, 0 in turn. playIndex is shared with loadNextVideo2, so the two slots take
            // consecutive entries.
            if (playIndex  == videoCount - 1) {
                playIndex = 0;
            } else {
                playIndex++;
            }

            // Looks the document up by its id field, not by document name. An id with no document
            // gives an empty result, and slot 1 keeps its previous clip and texts.
            videosCollection.whereEqualTo("id", vId).limit(1).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            video mVideo = document.toObject(video.class);
                            currentVideoUrl = mVideo.getVidUrl();
                            // The prepared listener from setupVideo1Player starts playback once
                            // this URI is ready.
                            videoView1.setVideoURI(Uri.parse(currentVideoUrl));
                            videoView1.requestFocus();
                            String title = mVideo.getTitre();
                            String subtitle = mVideo.getSousTitre();
                            sourceUrl1 = mVideo.getSourceUrl();
                            subtitleView1.setText(subtitle);
                            titleView1.setText(title);
                            // Kept so the completion listener knows which id to mark as viewed.
                            currentVideoId1 = mVideo.getId();
                        }
                    } else {
                        Log.e("My TAG", "get failed with ", task.getException());
                    }
                }
            });
        }
    }
    /**
     * Mirror of setupVideo1Player for slot 2 with the same two-pass completion logic; its prepared
     * listener hides the spinner before starting playback, the reverse order of slot 1.
     */
    private void setupVideo2Player() {
        subtitleView1.setVisibility(View.GONE);
        titleView1.setVisibility(View.GONE);
        nextButton1.setVisibility(View.GONE);
        playButton1.setVisibility(View.GONE);
        transSubtitle1.setVisibility(View.GONE);
        yandexLink.setVisibility(View.GONE);
        videoView1.setVisibility(View.INVISIBLE);
        recordLayout.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        playRecordButton.setEnabled(false);
        videoView2.setVisibility(View.VISIBLE);
        videoView2.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                progressBar.setVisibility(View.GONE);
                nextButton2.setVisibility(View.VISIBLE);
                return true;
            }
        });
        videoView2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (logoLayout.getVisibility() == View.VISIBLE)
                    logoLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                player.start();
            }
        });
        // Same two passes as slot 1: the first ending replays with subtitle 2 shown, the second
        // shows the controls and marks currentVideoId2 as viewed.
        videoView2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (playCount != 1) {
                    subtitleView2.setVisibility(View.VISIBLE);
                    player.start();
                }
                else{

                    titleView2.setVisibility(View.VISIBLE);
                    recordLayout.setVisibility(View.VISIBLE);
                    nextButton2.setVisibility(View.VISIBLE);
                    playButton2.setVisibility(View.VISIBLE);
                    menuButton.setVisibility(View.VISIBLE);
                    // guarda la video en la lista de vistas si no esta
                    if(!viewedVideoIds.contains(currentVideoId2)){
                        viewedVideoIds.add(currentVideoId2);
                    }
                }
                playCount++;
            }
        });

    }
    /**
     * Mirror of loadNextVideo1 for slot 2, drawing from the same playOrder and playIndex.
     */
    private void loadNextVideo2() {
        if (videoCount == 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Error");
            builder.setMessage("Please check your internet connection and try again.\n\n Press OK to Exit");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.show();
        }
        else {

            int vId = playOrder.get(playIndex);
            if (playIndex  == videoCount - 1) {
                playIndex = 0;
            } else {
                playIndex++;
            }
            videosCollection.whereEqualTo("id", vId).limit(1).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            video mVideo = document.toObject(video.class);

                            currentVideoUrl = mVideo.getVidUrl();
                            videoView2.setVideoURI(Uri.parse(currentVideoUrl));
                            videoView2.requestFocus();

                            sourceUrl2 = mVideo.getSourceUrl();
                            String title = mVideo.getTitre();
                            String subtitle = mVideo.getSousTitre();
                            subtitleView2.setText(subtitle);
                            titleView2.setText(title);
                            currentVideoId2 = mVideo.getId();
                        }
                    } else {
                        Log.e("My TAG", "get failed with ", task.getException());
                    }
                }
            });
        }
    }
    
    // Start or stop user voice recording
    private void startOrStopRecording(boolean start) {
        // Playing the recording is blocked while recording and allowed again once stopRecording
        // has finished the file.
        if (start) {
            startRecording();
            playRecordButton.setEnabled(false);
        } else {
            stopRecording();
            playRecordButton.setEnabled(true);
        }
    }

    // Play user records or pause
    private void playOrPauseRecord(boolean start) {
        // true plays the file from its beginning; false releases the player.
        if (start)
            startPlayback();
        else
            stopPlayback();
    }

    // Recording method
    private void startRecording() {
        // A new recorder is made for each recording. MediaRecorder needs this order: audio source,
        // output format, encoder, output file, then prepare and start. THREE_GPP with AMR_NB
        // stores narrow-band speech audio in the .3gp file.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(audioFilePath);
        try {
            // Failures of prepare and of start are logged or printed and not reported to the user.
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e("My TAG", "prepare() failed");
        }
        try {
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // Stop recording method
    private void stopRecording() {
        if (mediaRecorder != null) {
            try {
                // stop() throws a RuntimeException when no valid audio was captured, as with a
                // very short recording; the exception is printed and the recorder is still
                // released.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    // Play recorded voice method
    private void startPlayback() {
        // A new player is made for each playback of the fixed audio file. If the file cannot be
        // read, the error is logged and nothing plays.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioFilePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            Log.e("My TAG", "prepare() failed");
        }
        // When the recording ends on its own, the player is released and the flag and icon are
        // reset, so the next tap plays again instead of trying to pause.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
                shouldStartPlayback = !shouldStartPlayback;
                playRecordButton.setImageResource(R.drawable.ic_play_record);
            }
        });
    }

    // Stop playback method
    private void stopPlayback() {
        // Releases rather than pauses, so there is no paused position to resume from.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    //Request permissions on fly
    private void requestPermissions() {

        // Denied permissions are split in two: those for which
        // shouldShowRequestPermissionRationale is true, meaning the user refused before, get an
        // explanation dialog first, and the rest are requested at once. Both groups can be
        // non-empty in one call, giving both a dialog and a request.
        List<String> permissionsNeeded = new ArrayList<>();
        List<String> permissionsList = new ArrayList<>();
        for (String perm : permissions) {
            if ( ActivityCompat.checkSelfPermission(getApplicationContext(), perm ) != PackageManager.PERMISSION_GRANTED ){
                if ( ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, perm ) ) {
                    permissionsNeeded.add(perm);
                }
                else {
                    permissionsList.add(perm);
                }
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(" Permissions are needed to perform action");
            builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Request code 200 is used for both groups; onRequestPermissionsResult
                            // does not look at it.
                            ActivityCompat.requestPermissions(MainActivity.this,permissionsNeeded.toArray(new String[0]),200);
                        }
                    });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            builder.show();
        } if(!permissionsList.isEmpty()){
            // Permissions never asked for, or refused with the do-not-ask-again choice, land here;
            // in the second case the system shows no prompt.
            ActivityCompat.requestPermissions(MainActivity.this,permissionsList.toArray(new String[permissionsList.size()]),200);
        }
    }
    //Check permissions

    private boolean hasPermissions() {
        // True only when each listed permission is granted; the first missing one returns false.
        for (String permission : permissions) {
            int res = ActivityCompat.checkSelfPermission(getApplicationContext(), permission);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //Check Internet connection

    private boolean isNetworkAvailable() {
        // Reads the active network's info; no active network gives null and so false. The result
        // reflects connectivity at the moment of the call.
        ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
        if (networkInfo!=null && networkInfo.isConnected()){
            return true;
        }
        return false;
    }
    //--no network connected : display a alert dialog to notify the user
    public AlertDialog.Builder buildNoInternetDialog(Context context) {
        // Returned unshown so the caller chooses when to show it; OK finishes the activity.
        AlertDialog.Builder builder =new AlertDialog.Builder(context);
        builder.setTitle("No Internet Connection");
        builder.setMessage("Please check your internet connection and try again.\n\n Press OK to Exit");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        return builder;

    }

    // Ratemyapp method
    private void rateApp() {
        // Tries the store app through the market scheme; when no app handles that,
        // ActivityNotFoundException sends the user to the store's web page instead.
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(rateIntent);
        }
    }

    /**
     * Opens the privacy policy page through openUrl.
     */
    private void openPolicy() {
        String url = "https://policy.example/home";
        openUrl(url);
    }

    //Pop Menu clicking

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning true marks the item as handled; unknown items return false.
        switch (menuItem.getItemId()) {
            case R.id.lang:
                showLanguageDialog();
                return true;
            case R.id.policy:
                openPolicy();
                return true;
            case R.id.rate:
                rateApp();
                return true;
            default:
                return false;
        }
    }

    //Ajout d'un dialog lors de la sortie de l'application

    @Override
    public void onBackPressed() {

        // Use the Builder class for convenient dialog construction
        new AlertDialog.Builder(this)
                .setMessage("Do you really want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // The back key only asks; the activity finishes only on Yes, since
                    // super.onBackPressed is never called.
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /////////////////////////////////
    // open url in Browser
    public void openUrl(String url) {
        // Any app that handles ACTION_VIEW for this URI may take it; when none is installed, a
        // toast asks for a browser.
        Uri webpage = Uri.parse(url);

        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
        try {
            startActivity(myIntent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No application can handle this request."
                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Requests the translation in the background and shows it when the reply arrives. Nothing is
     * shown on any failure. encodedText is the URL-encoded subtitle and langDirection a direction
     * such as "en-fr".
     */
    private void translate(String encodedText, String langDirection) {

        // An anonymous subclass supplies showResult, the only place the result reaches the views;
        // onPostExecute calls it on the UI thread.
        AsyncTask<String, Void, String> translateTask = new TranslateTask() {
            // A null result means the request or the parsing failed.
            @Override
            protected void showResult(String translation) {
                if (translation != null) {
                    transSubtitle1.setText(translation);
                    transSubtitle1.setVisibility(View.VISIBLE);
                    yandexLink.setVisibility(View.VISIBLE);
                }
            }
        };
        // The two values arrive in requestTranslation as params[0] and params[1], in this order.
        translateTask.execute(encodedText, langDirection);
    }

    /**
     * Runs the translation request off the UI thread and yields the translated text, or null on a
     * URL or network failure; subclasses override showResult to use it.
     */
    private static class TranslateTask extends AsyncTask<String, Void, String> {
        /**
         * Builds the request URL, reads the whole reply and cuts the first translated string out
         * of it. params[0] must already be URL-encoded, since it is appended to the URL unchanged.
         */
        protected String requestTranslation(String... params) {
            String key = "YOUR_YANDEX_API_KEY";
            String sourceText = params[0];
            String langDirection = params[1];

            // The endpoint can be replaced through the translate.url system property; the key,
            // text and direction follow as query parameters.
            String urlStr = System.getProperty("translate.url", "https://translate.yandex.net/api/v1.5/tr.json/translate?") +
                    "key=" + key +
                    "&text=" + sourceText +
                    "&lang=" + langDirection;
            String translation = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(urlStr);
                // An HTTP error status makes getInputStream throw IOException, which ends in a
                // null result.
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder builder = new StringBuilder();
                String line;
                // Reads line by line and rejoins with newlines; the line breaks do not affect the
                // bracket and quote searches below.
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line + "\n");
                }
                bufferedReader.close();
                in.close();
                // extract the first translated text from the JSON response
                translation = builder.toString().trim();
                // The reply text is cut with plain string searches rather than a JSON parser. The
                // result is the text between the first '[' and the next ']', without its quotes.
                // For example, {"code":200,"lang":"en-fr","text":["bonjour"]} gives bonjour. An
                // escaped quote inside the translation ends the text early. A reply without '[' or
                // ']' makes substring throw StringIndexOutOfBoundsException, and nothing is shown.
                translation = translation.substring(translation.indexOf('[') + 1);
                translation = translation.substring(0, translation.indexOf("]"));
                translation = translation.substring(translation.indexOf("\"") + 1);
                translation = translation.substring(0, translation.indexOf("\""));
                return translation;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    // Disconnect runs on the normal return and on every caught exception.
                    urlConnection.disconnect();
                }
            }
            return translation;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread; its return value is handed to onPostExecute.
            return requestTranslation(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, so showResult may touch views.
            showResult(s);
        }

        /**
         * Does nothing here; translate overrides it.
         */
        protected void showResult(String translation) {
        }
    }//--------------------------- Show Language Dialog --------------------------

    /**
     * Builds a list of language names and codes, sorts it by name and shows it in the layout's
     * list view rather than in a dialog. Choosing a language asks for confirmation, saves its code
     * as the default and translates the subtitle on screen.
     */
    private void showLanguageDialog() {
        final ArrayList<Language> languages = new ArrayList<>();
        languages.add(new Language("Arabic", "ar"));
        languages.add(new Language("English", "en"));

        languages.add(new Language("Azerbaijan", "az"));
        languages.add(new Language("Malayalam", "ml"));
        languages.add(new Language("Albanian", "sq"));
        languages.add(new Language("Maltese", "mt"));
        languages.add(new Language("Amharic", "am"));
        languages.add(new Language("Macedonian", "mk"));
        languages.add(new Language("Maori", "mi"));
        languages.add(new Language("Marathi", "mr"));
        languages.add(new Language("Armenian", "hy"));
        languages.add(new Language("Mari", "mhr"));
        languages.add(new Language("Afrikaans", "af"));
        languages.add(new Language("Mongolian", "mn"));

        languages.add(new Language("Basque", "eu"));
        languages.add(new Language("German", "de"));
        languages.add(new Language("Bashkir", "ba"));
        languages.add(new Language("Nepali", "ne"));
        languages.add(new Language("Belarusian", "be"));
        languages.add(new Language("Norwegian", "no"));
        languages.add(new Language("Bengali", "bn"));
        languages.add(new Language("Punjabi", "pa"));
        languages.add(new Language("Burmese", "my"));
        languages.add(new Language("Papiamento", "pap"));
        languages.add(new Language("Bulgarian", "bg"));
        languages.add(new Language("Persian", "fa"));

        languages.add(new Language("Bosnian", "bs"));
        languages.add(new Language("Polish", "pl"));
        languages.add(new Language("Welsh", "cy"));
        languages.add(new Language("Portuguese", "pt"));
        languages.add(new Language("Hungarian", "hu"));
        languages.add(new Language("Romanian", "ro"));
        languages.add(new Language("Vietnamese", "vi"));
        languages.add(new Language("Russian", "ru"));
        languages.add(new Language("Haitian (Creole)", "ht"));
        languages.add(new Language("Cebuano", "ceb"));
        languages.add(new Language("Galician", "gl"));
        languages.add(new Language("Serbian", "sr"));

        languages.add(new Language("Dutch", "nl"));
        languages.add(new Language("Sinhala", "si"));
        languages.add(new Language("Hill Mari", "mrj"));
        languages.add(new Language("Slovakian", "sk"));
        languages.add(new Language("Greek", "el"));
        languages.add(new Language("Slovenian", "sl"));
        languages.add(new Language("Georgian", "ka"));
        languages.add(new Language("Swahili", "sw"));
        languages.add(new Language("Gujarati", "gu"));
        languages.add(new Language("Sundanese", "su"));
        languages.add(new Language("Danish", "da"));
        languages.add(new Language("Tajik", "tg"));

        languages.add(new Language("Hebrew", "he"));
        languages.add(new Language("Thai", "th"));
        languages.add(new Language("Yiddish", "yi"));
        languages.add(new Language("Tagalog", "tl"));
        languages.add(new Language("Indonesian", "id"));
        languages.add(new Language("Tamil", "ta"));
        languages.add(new Language("Irish", "ga"));
        languages.add(new Language("Tatar", "tt"));
        languages.add(new Language("Italian", "it"));
        languages.add(new Language("Telugu", "te"));
        languages.add(new Language("Icelandic", "is"));
        languages.add(new Language("Turkish", "tr"));

        languages.add(new Language("Udmurt", "udm"));
        languages.add(new Language("Kazakh", "kk"));
        languages.add(new Language("Uzbek", "uz"));
        languages.add(new Language("Kannada", "kn"));
        languages.add(new Language("Ukrainian", "uk"));
        languages.add(new Language("Catalan", "ca"));
        languages.add(new Language("Urdu", "ur"));
        languages.add(new Language("Kyrgyz", "ky"));
        languages.add(new Language("Finnish", "fi"));
        languages.add(new Language("Chinese", "zh"));
        languages.add(new Language("French", "fr"));
        languages.add(new Language("Korean", "ko"));

        languages.add(new Language("Hindi", "hi"));
        languages.add(new Language("Xhosa", "xh"));
        languages.add(new Language("Croatian", "hr"));
        languages.add(new Language("Khmer", "km"));
        languages.add(new Language("Czech", "cs"));
        languages.add(new Language("Laotian", "lo"));
        languages.add(new Language("Swedish", "sv"));
        languages.add(new Language("Latin", "la"));
        languages.add(new Language("Scottish", "gd"));
        languages.add(new Language("Latvian", "lv"));
        languages.add(new Language("Estonian", "et"));
        languages.add(new Language("Lithuanian", "lt"));

        languages.add(new Language("Esperanto", "eo"));
        languages.add(new Language("Luxembourgish", "lb"));
        languages.add(new Language("Javanese", "jv"));
        languages.add(new Language("Malagasy", "mg"));
        languages.add(new Language("Japanese", "ja"));
        languages.add(new Language("Malay", "ms"));

        // String.compareTo compares by character code; since every name here starts with a
        // capital, this gives alphabetical order.
        Collections.sort(languages, new Comparator<Language>() {
            @Override
            public int compare(Language o1, Language o2) {
                return compareLanguages(o1, o2);
            }

            public int compareLanguages(Language l1, Language l2) {
                return l1.getName().compareTo(l2.getName());
            }
        });

        // The list view belongs to the activity layout and stays visible until a language is
        // confirmed.
        final LanguageAdapter adapter = new LanguageAdapter
                (this, languages);
        final ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes the sorted list, the same list the adapter was given.
                final Language selected = languages.get(position);


                new AlertDialog.Builder(MainActivity.this).setMessage(selected.getName())
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saved under lang code, the key the translate button reads, so
                                // from now on that button translates without asking.
                                langCode = selected.getCode();
                                SharedPreferences preferences = getSharedPreferences("shared preference", MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("lang code", langCode);
                                editor.apply();
                                listView.setVisibility(View.GONE);
                                dialog.dismiss();
                                // translate the visible subtitle into the chosen language
                                String originalText = null;
                                String langDirection = "en-" + langCode;  //  from english to default language
                                String encodedText = null;
                                // Same subtitle choice as the translate button's handler.
                                if (subtitleView1.getVisibility() == View.VISIBLE) {
                                    originalText = subtitleView1.getText().toString();

                                }
                                if (subtitleView2.getVisibility() == View.VISIBLE) {
                                    originalText = subtitleView2.getText().toString();
                                }
                                if (originalText == null) {
                                    return;
                                }


                                try {
                                    encodedText = URLEncoder.encode(originalText, "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                translate(encodedText, langDirection);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Cancel closes only the confirmation; the language list stays
                                // open for another choice.
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });
    }

}
