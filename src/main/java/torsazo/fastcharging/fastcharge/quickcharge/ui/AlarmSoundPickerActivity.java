/*
 * Lists the bundled tunes followed by the device's ringtones, marks the one whose name matches the
 * stored sound, and on each tap saves that choice and plays it once on the notification stream.
 * onCreate has to read the mode extras, the current name and the stored volume percent before
 * loadSoundList, since the list marks its selection from currentSoundName. The volume bar sets the
 * notification volume while dragging and saves the percent on release, and playSound applies that
 * percent again before each play. playSound, finish and onDestroy share mediaPlayer and
 * audioManager.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.FontProvider;
import app.device.SystemUtils;

import adapter.SoundAdapter;
import adapter.SoundItem;

import torsazo.data.ChargeDatabase;
import torsazo.fastcharging.fastcharge.quickcharge.R;

import com.kyleduo.switchbutton.SwitchButton;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.IndicatorSeekBar;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.OnSeekChangeListener;
import torsazo.fastcharging.fastcharge.quickcharge.view.indicatorseekbar.SeekParams;

import java.util.ArrayList;

/**
 * Plays and picks the alarm sound for either the full-charge reminder or anti-theft, based on the
 * IS_ANTI_THEFT extra. It changes stream volume while open and restores it in finish, or in
 * onDestroy when the screen goes without finish.
 */
public class AlarmSoundPickerActivity extends AppCompatActivity {
    /**
     * At most one player exists; playSound stops and releases the old one before it creates the
     * next.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Filled once by loadSoundList, bundled tunes first and then ringtones; playSound reads the
     * tapped item from it by adapter position.
     */
    private final ArrayList<SoundItem> soundItems = new ArrayList<>();
    /**
     * The notification volume read in onCreate, which finish and onDestroy put back.
     */
    private int originalVolume = -1;
    /**
     * Set from the stored percent in onCreate and from the bar while dragging; it is turned into a
     * stream step with maxVolume.
     */
    private int volumePercent = -1;
    /**
     * Replaced in onCreate by the stream's real maximum; 15 holds only until then.
     */
    private int maxVolume = 15;
    private String currentSoundName;
    /**
     * Set from IS_ANTI_THEFT; it selects the anti-theft keys for name, path and volume, except
     * that a pickMode above 1 takes over the name.
     */
    private boolean fromAntiTheft = false;
    /**
     * The five-alarm settings name the alarm the sound is for (EXTRAS_PICK_SOUND_MODE): 1 the full
     * charge alarm, which is this screen's own, then the low level, temperature, plug-in and
     * unplug alarms, which keep only the sound's name.
     */
    private int pickMode = 0;
    /**
     * Indexed by pickMode, and read only after a check for pickMode > 1, so the two null slots are
     * never used. Example: mode 3 reads and writes KEY_BATTERY_TEMP_ALARM_SOUND.
     */
    private static final String[] MODE_SOUND_KEYS = {null, null, "KEY_BATTERY_LOW_ALARM_SOUND",
            "KEY_BATTERY_TEMP_ALARM_SOUND", "KEY_BATTERY_PLUGIN_SOUND", "KEY_BATTERY_UNPLUG_SOUND"};
    private ChargeDatabase preferences;
    private AudioManager audioManager;
    /**
     * Passed to SoundAdapter and also used to style the title.
     */
    private FontProvider textStyler;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Writes the same flag the full-charge settings screen shows; that screen reads it again on
     * resume.
     */
    private void onSoundToggled(CompoundButton compoundButton, boolean checked) {
        preferences.setStaticBoolean("KEY_FULL_REMINDER_SOUND", checked);
    }

    /**
     * If reading the tunes or ringtones throws, no further items are added, but the list is still
     * shown with the items added before the error.
     */
    private void loadSoundList() {
        try {
            String[] tuneList = getResources().getStringArray(R.array.tunes_list);
            for (String soundName : tuneList) {
                SoundItem item = new SoundItem();
                // The match ignores case, so the stored name need not match the entry's letter
                // case.
                if (currentSoundName.equalsIgnoreCase(soundName)) {
                    item.selected = true;
                }

                item.name = soundName;
                // The asset file name is derived from the display name: lower case, spaces turned
                // to dashes, plus ".ogg"; e.g. "Soft Bell" gives "soft-bell.ogg".
                item.assetName = soundName.toLowerCase().replace(" ", "-") + ".ogg";
                soundItems.add(item);
            }
            
            // Load system sounds
            RingtoneManager ringtoneManager = new RingtoneManager(this);
            // Only ringtones are listed, not notification or alarm sounds.
            ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
            Cursor cursor = ringtoneManager.getCursor();
            
            while (cursor.moveToNext()) {
                SoundItem systemSound = new SoundItem();
                String systemSoundName = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                // The URI comes from the cursor's current row, so it belongs to the title read
                // just before.
                Uri systemSoundUri = ringtoneManager.getRingtoneUri(cursor.getPosition());

                if (currentSoundName.equalsIgnoreCase(systemSoundName)) {
                    systemSound.selected = true;
                }
                systemSound.name = systemSoundName;
                systemSound.uri = systemSoundUri;
                // Marks the item so that playSound uses its URI instead of an asset file.
                systemSound.isSystemSound = true;
                soundItems.add(systemSound);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        final SoundAdapter adapter = new SoundAdapter(soundItems, textStyler);
        adapter.setOnItemClickListener(position -> playSound(position));
        recyclerView.setAdapter(adapter);
    }

    private void applyTitleStyle() {
        textStyler.applyBoldTypeface((TextView)
                findViewById(R.id.txtTitle));
    }

    /**
     * The choice is saved before playback starts, so it stays stored even if playing fails.
     */
    private void playSound(int position) {

        SoundItem selectedSound = soundItems.get(position);

        // Mode keys take priority over anti-theft; modes 2 to 5 store only the name, with no path.
        if (pickMode > 1) {
            preferences.setStaticString(MODE_SOUND_KEYS[pickMode], selectedSound.name);
        } else if (fromAntiTheft) {
            preferences.setStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND",
                    selectedSound.name);
            // The path is the ringtone URI string for system sounds and the asset file name for
            // bundled ones.
            if (selectedSound.isSystemSound) {
                preferences.setStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND_PATH",
                        selectedSound.uri.toString());
            } else {
                preferences.setStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND_PATH",
                        selectedSound.assetName);
            }
        } else {
            preferences.setStaticString("KEY_FULL_REMINDER_ALARM_SOUND",
                    selectedSound.name);
            if (selectedSound.isSystemSound) {
                preferences.setStaticString("KEY_FULL_REMINDER_ALARM_SOUND_PATH",
                        selectedSound.uri.toString());
            } else {
                preferences.setStaticString("KEY_FULL_REMINDER_ALARM_SOUND_PATH",
                        selectedSound.assetName);
            }
        }


        try {
            // Stops the previous preview so that two sounds never overlap.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (audioManager != null) {
                // Applies the saved percent before playing: e.g. 60 percent with a maximum of 15
                // gives 9.0, which the cast turns into 9.
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                        (int) (volumePercent / 100.0f * maxVolume), 0);
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            if (selectedSound.isSystemSound) {
                // Get playable default system sounds
                mediaPlayer.setDataSource(this, selectedSound.uri);
            } else {
                // Assets sound (custom)
                AssetFileDescriptor afd = getAssets().openFd(selectedSound.assetName);
                // Bundled sounds sit inside the packed assets, so the player gets a descriptor
                // with a start offset and length; the descriptor is closed after it is handed
                // over.
                mediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
            }

            // Prepares synchronously, so start can follow right away.
            mediaPlayer.prepare();

            // At the end the player is stopped, but it is kept until the next tap, finish or
            // onDestroy releases it.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();


                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {

                    mp.stop();


                }
            });

            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the volume read in onCreate and frees the player. Setting both fields to null keeps
     * onDestroy from restoring or releasing a second time.
     */
    @Override
    public void finish() {
        super.finish();
        if (audioManager != null) {
            // Restore the original volume
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, originalVolume, 0);
            audioManager = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Defers to the default handling, which ends the screen through finish, so the volume is
     * restored there.
     */
    @Override
    public void onBackPressed() {


        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_tunes);
        // Without extras the screen stays in full-charge mode, with fromAntiTheft false and
        // pickMode 0, as when the settings screen opens it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromAntiTheft = bundle.getBoolean("IS_ANTI_THEFT");
            pickMode = bundle.getInt("EXTRAS_PICK_SOUND_MODE");
        }
        preferences = new ChargeDatabase(this);
        textStyler = new FontProvider(this);
        applySystemBarColors();
        applyTitleStyle();
        FrameLayout btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> onBackClicked(v));

        // The volume always comes from the anti-theft or full-reminder key, even in modes 2 to 5,
        // where only the name is taken from the mode key below.
        if (fromAntiTheft) {
            currentSoundName = preferences.getStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND");
            volumePercent = preferences.getStaticInt(
                    "COLUMN_ANTI_THEFT_SETTING_VOLUME");
        } else {
            currentSoundName = preferences.getStaticString("KEY_FULL_REMINDER_ALARM_SOUND");
            volumePercent = preferences.getStaticInt(
                    "KEY_FULL_REMINDER_VOLUME");
        }
        if (pickMode > 1) {
            currentSoundName = preferences.getStaticString(MODE_SOUND_KEYS[pickMode]);
        }

        // Has to run before any play or seek, since both use audioManager and maxVolume.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

        // Runs after currentSoundName is known, because that name marks the selected row.
        loadSoundList();

        IndicatorSeekBar seekBar = findViewById(R.id.volume_seekbar);
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Saves the percent last set by onSeeking, in the key for the current mode.
                if (fromAntiTheft) {
                    preferences.setStaticInt(
                            "COLUMN_ANTI_THEFT_SETTING_VOLUME", volumePercent);
                } else {
                    preferences.setStaticInt("KEY_FULL_REMINDER_VOLUME",
                            volumePercent);
                }
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // The percent is kept for onStopTrackingTouch and playSound; integer math
                // truncates, e.g. 15 * 40 / 100 gives 6.
                volumePercent = seekParams.progress;


                // Change volume
                int volume = maxVolume * volumePercent / 100;
                if (audioManager != null) {
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0);
                }
            }
        });
        // The bar starts at the stored percent.
        seekBar.setProgress(volumePercent);
        SwitchButton switchSound = findViewById(R.id.sw_alarm_full_sound);
        // Hidden in anti-theft mode because it writes the full-reminder sound flag; it is still
        // given its state and listener below.
        if (fromAntiTheft) {
            switchSound.setVisibility(View.GONE);
        }
        switchSound.setCheckedNoEvent(
                preferences.getStaticBoolean("KEY_FULL_REMINDER_SOUND"));
        switchSound.setOnCheckedChangeListener(
                (compoundButton, checked) -> onSoundToggled(compoundButton, checked));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A destroy without finish, such as on rotation, restores and releases as finish does.
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, originalVolume, 0);
            audioManager = null;
        }
        if (mediaPlayer != null) {
            // Only release is called here; it frees the player whether or not it is still playing.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Puts the same blue on the status and navigation bars as the settings screen does.
     */
    public void applySystemBarColors() {
        SystemUtils.tintStatusBar(
                getWindow(),
                getResources().getColor(R.color.blue_l));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.blue_l));
    }
}
