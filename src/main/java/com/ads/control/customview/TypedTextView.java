/*
 * A text view that reveals its layout text one character every 50 ms. It can pause and resume
 * without losing its place, because the count of typed characters lives in the view.
 */
package com.ads.control.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Types its text (the layout's) one character at a time while typing is enabled; turned off, it
 * stops where it is and goes on from there when turned on again.
 */
public class TypedTextView extends AppCompatTextView {
    private static final long CHAR_DELAY_MS = 50;

    /**
     * Captured once in the constructor. Text set later through setText is not typed.
     */
    private final CharSequence fullText;
    private int typed = 0;
    private boolean typingEnabled = false;

    /**
     * Each run reveals one more character and reschedules itself. The chain stops when typing is
     * off or the whole text is shown.
     */
    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            if (!typingEnabled || typed >= fullText.length()) return;
            typed++;
            setText(fullText.subSequence(0, typed));
            postDelayed(this, CHAR_DELAY_MS);
        }
    };

    public TypedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the text inflated from the layout before clearing it, so the view starts empty.
        fullText = getText().toString();
        setText("");
    }

    public void setTypingEnabled(boolean enabled) {
        typingEnabled = enabled;
        // Any pending step is removed first, so enabling twice never runs two chains at double
        // speed. For "Hi", "H" appears after 50 ms and "Hi" after 100 ms.
        removeCallbacks(typeNext);
        if (enabled) postDelayed(typeNext, CHAR_DELAY_MS);
    }
}
