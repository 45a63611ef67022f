/*
 * Replacement for gotev's android-speech library (not served by any registry), over
 * android.speech.SpeechRecognizer. Not the real library.
 */
package net.gotev.speech;

import java.util.List;

public interface SpeechDelegate {

    void onStartOfSpeech();

    void onSpeechRmsChanged(float value);

    void onSpeechPartialResults(List<String> results);

    void onSpeechResult(String result);
}
