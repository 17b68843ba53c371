/*
 * Plain mutable record for one sound row; SoundAdapter reads name and flips selected in place.
 */
package adapter;

import android.net.Uri;

/**
 * One alarm sound: a bundled tune (assetName) or a system ringtone (uri).
 */
public class SoundItem {
    public String name;
    public String assetName;
    public Uri uri;
    public boolean isSystemSound;
    public boolean selected;
}
