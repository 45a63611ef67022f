/*
 * Declares adding a favourite, clearing all favourites and reading them all back.
 */
package com.dalrofen.note_ify.database.dao;

import com.dalrofen.note_ify.database.entity.FavouriteEntity;

import java.util.List;

public interface FavouritesDAO {

    void insert(FavouriteEntity favourite);

    void deleteAll();

    List<FavouriteEntity> getAll();
}
