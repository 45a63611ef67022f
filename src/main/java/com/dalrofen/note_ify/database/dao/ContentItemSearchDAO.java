/*
 * Declares inserting, clearing and text search over the content items kept for searching.
 */
package com.dalrofen.note_ify.database.dao;

import com.dalrofen.note_ify.database.entity.ContentItemSearchEntity;

import java.util.List;

public interface ContentItemSearchDAO {

    void insert(ContentItemSearchEntity searchContentItem);

    void deleteAll();

    List<ContentItemSearchEntity> search(String search);
}
