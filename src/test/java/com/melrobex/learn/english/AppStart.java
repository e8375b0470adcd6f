package com.melrobex.learn.english;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import translate.TranslateServer;

/**
 * The README's start (not a test; the test command leaves it out): runs the app under Robolectric
 * from its launcher activity with the stand-ins and the translation server stand-in, puts three
 * clips into Firestore, plays the first one through twice (the device's part), translates its
 * subtitle when a language is asked for with -Dlang=NAME, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TranslateServer server = TranslateServer.start();
        // Points translation at the server just started, the same way MainActivityTest does.
        System.setProperty("translate.url", server.url());
        AppHost.putClips(3);
        MainActivity activity = AppHost.launch().get();
        AppHost.playTwice(activity.findViewById(R.id.video1));
        String lang = System.getProperty("lang");
        // Without -Dlang the subtitle stays untranslated. A name that matches no entry does
        // nothing.
        if (lang != null) {
            activity.findViewById(R.id.trans1).performClick();
            ListView list = activity.findViewById(R.id.list_view);
            for (int i = 0; i < list.getCount(); i++) {
                if (((Language) list.getItemAtPosition(i)).getName().equals(lang)) {
                    list.performItemClick(null, i, i);
                    // idle() lets the confirm dialog show before its OK is clicked.
                    // awaitBackground then waits for the reply and runs what it posted.
                    AppHost.idle();
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    AppHost.awaitBackground();
                }
            }
        }
        System.out.println("The screen shows:");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, hence the isShowing check.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("A dialog shows:");
            print(dialog.getWindow().getDecorView());
        }
        // Stopped only after printing, so the server is up for the whole run.
        server.stop();
    }

    private static void print(View view) {
        // INVISIBLE and GONE views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id prints its name as "null".
        String name = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + " " + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView || view instanceof VideoView || view instanceof ListView) {
            System.out.println("  " + view.getClass().getSimpleName() + " " + name);
        }
        // Rows of a ListView are not walked, so a list prints as one line.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
