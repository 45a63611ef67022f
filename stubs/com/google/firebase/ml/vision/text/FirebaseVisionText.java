// Replacement for Firebase ML Vision text recognition: a plain stand-in that finds no text. Not the real SDK.
package com.google.firebase.ml.vision.text;

import java.util.Collections;
import java.util.List;

/** Recognised text: always none here. */
public class FirebaseVisionText {
    /** A block of recognised text. */
    public static class TextBlock {
        private final String text;

        TextBlock(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    FirebaseVisionText() {
    }

    public List<TextBlock> getTextBlocks() {
        return Collections.emptyList();
    }
}
