/*
 * Tracks music stream volume by watching every change under the system settings URI. Each change
 * reads the current and maximum index from AudioManager, turns them into a float through the
 * VolumeCalculator, and calls the listener only if the value differs from the last one. register()
 * reads and reports the current value before observing, so the listener starts with a value.
 */
package app.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public final class VolumeObserver extends ContentObserver {

    private final Context context;
    private final AudioManager audioManager;
    private final VolumeCalculator calculator;
    private final VolumeListener listener;
    /**
     * Last value reported to the listener, compared against each new reading.
     */
    private float lastVolume;

    public VolumeObserver(Handler handler,
                          Context context,
                          VolumeCalculator calculator,
                          VolumeListener listener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.calculator = calculator;
        this.listener = listener;
    }

    private boolean isVolumeChanged(float volume) {
        return volume != lastVolume;
    }

    private float readVolume() {
        int volumeIndex = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolumeIndex = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return calculator.calculate(volumeIndex, maxVolumeIndex);
    }

    private void notifyListener() {
        listener.onVolumeChanged(lastVolume);
    }

    public void register() {
        lastVolume = readVolume();
        notifyListener();
        // With descendants included, changes to any system setting trigger onChange; the
        // comparison in onChange filters out those that leave the volume unchanged.
        context.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI,
                true,
                this);
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        float newVolume = readVolume();
        if (isVolumeChanged(newVolume)) {
            lastVolume = newVolume;
            notifyListener();
        }
    }
}
