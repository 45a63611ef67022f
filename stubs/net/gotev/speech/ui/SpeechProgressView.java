/*
 * Replacement for gotev's android-speech library (not served by any registry). Not the real
 * library: a view whose height follows the loudness that the recognizer reports.
 */
package net.gotev.speech.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SpeechProgressView extends View {

    public SpeechProgressView(Context context) {
        super(context);
    }

    public SpeechProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the level reported by SpeechRecognizer (about -2 to 10 dB) as the view's scale. */
    public void onRmsChanged(float rmsdB) {
        setScaleY(Math.max(0.2f, Math.min(1f, (rmsdB + 2f) / 12f)));
    }
}
