package com.dalrofen.note_ify.util;

/**
 * One file that goes with an e-mailed note: label is the file's URL, value its file name (see
 * NoteExporter.showEmailDialog, which fills it from the note's attachment and audio zip).
 */
public class EmailDetail {

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
