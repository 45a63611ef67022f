/*
 * Declares note storage calls: insert one, delete all, and search by text.
 */
package com.dalrofen.note_ify.database.dao;

import com.dalrofen.note_ify.object.Note;

import java.util.List;

public interface NoteDao {

    void insertNote(Note note);

    void deleteAllNotes();

    List<Note> searchNotes(String searchTerm);

}
