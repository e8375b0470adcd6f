package com.melrobex.learn.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void newProcess() throws ReflectiveOperationException {
        AppHost.newProcess();
    }

    @Test
    public void launchShowsLayoutAndPlaysFirstClip() throws Exception {
        AppHost.putClips(3);
        MainActivity activity = AppHost.launch().get();
        VideoView video1 = (VideoView) activity.findViewById(R.id.video1);
        assertEquals(View.VISIBLE, video1.getVisibility());
        AppHost.playTwice(video1);
        TextView title = (TextView) activity.findViewById(R.id.title1);
        System.out.println("title=" + title.getText() + " vis=" + title.getVisibility());
        System.out.println("now=" + System.currentTimeMillis());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        System.out.println("alarm=" + alarms.getNextScheduledAlarm());
    }
}
