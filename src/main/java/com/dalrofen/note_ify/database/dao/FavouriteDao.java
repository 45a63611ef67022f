/*
 * Declares favourite storage calls: list all, delete all, and insert one favourite.
 */
package com.dalrofen.note_ify.database.dao;

import com.dalrofen.note_ify.object.Favourite;

import java.util.List;

public interface FavouriteDao {

    List<Favourite> getAllFavourites();

    void deleteAllFavourites();

    void insertFavourite(Favourite favourite);

}
