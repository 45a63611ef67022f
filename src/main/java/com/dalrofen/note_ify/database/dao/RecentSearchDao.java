/*
 * Declares recent-search storage calls: time stamp lookup by term, newest-first listing, clearing
 * all, deleting one, and inserting.
 */
package com.dalrofen.note_ify.database.dao;

import com.dalrofen.note_ify.object.RecentSearch;

import java.util.List;

public interface RecentSearchDao {

    long findTimeStampBySearchTerm(String searchTerm);

    List<RecentSearch> getAllRecentSearches();

    void deleteAllRecentSearches();

    void deleteRecentSearch(RecentSearch recentSearch);

    void insertRecentSearch(RecentSearch recentSearch);

}
