/*
 * Robolectric tests of the tune picker. Tapping a row stores the tune's name and file under the
 * full-reminder keys, or under the anti-theft columns when the intent carries IS_ANTI_THEFT true.
 * The first test also checks two things about volume. The volume bar sets the notification stream
 * as a percentage of its maximum, and leaving the screen puts back the volume the stream had
 * before it opened.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.IndicatorSeekBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlarmSoundPickerActivityTest {

    private final AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

    @Test
    public void tappingATuneSavesItForTheFullReminderAndLeavingRestoresTheVolume() {
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 2, 0);
        // Every data source reports a 600 ms duration and no preparation delay. Without such info,
        // Robolectric's media player does not know what to do with a tune's source and fails.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        Activity picker = Robolectric.buildActivity(AlarmSoundPickerActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter().getItemCount() >= 3);

        ((IndicatorSeekBar) picker.findViewById(R.id.volume_seekbar)).setProgress(40);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        // This is 40% of the maximum, rounded down by integer division: with a maximum of 15, the
        // stream would be set to 15 × 40 / 100 = 6.
        assertEquals(max * 40 / 100, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        list.getChildAt(1).performClick();
        ChargeDatabase db = new ChargeDatabase(picker);
        assertEquals("Police", db.getStaticString("KEY_FULL_REMINDER_ALARM_SOUND"));
        assertEquals("police.ogg", db.getStaticString("KEY_FULL_REMINDER_ALARM_SOUND_PATH"));

        picker.findViewById(R.id.btnBack).performClick();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void inAntiTheftModeTheChoiceGoesToTheAntiTheftColumns() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmSoundPickerActivity.class).putExtra("IS_ANTI_THEFT", true);
        Activity picker = Robolectric.buildActivity(AlarmSoundPickerActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        list.getChildAt(2).performClick();
        ChargeDatabase db = new ChargeDatabase(picker);
        assertEquals("Morning Bell", db.getStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND"));
        assertEquals("morning-bell.ogg", db.getStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND_PATH"));
        // The full reminder key still holds Oringz, so an anti-theft pick leaves it untouched.
        assertEquals("Oringz", db.getStaticString("KEY_FULL_REMINDER_ALARM_SOUND"));
    }
}
