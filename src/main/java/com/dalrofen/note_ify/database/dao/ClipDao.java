/*
 * Declares the clip storage calls: lookup by text, newest-first listing, delete and insert.
 */
package com.dalrofen.note_ify.database.dao;

import com.dalrofen.note_ify.object.Clip;

import java.util.List;

public interface ClipDao {

    long findTimeStampByClip(String clipText);

    List<Clip> getAllClips();

    void deleteClip(Clip clip);

    void insertClip(Clip clip);
}
