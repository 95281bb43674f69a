/*
 * Matches titles across cities, offline maps, areas, countries, states and concepts in one query,
 * and tags each match with its table name and ids.
 */
package com.valrotor.bbmap.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.valrotor.bbmap.db.view.SearchSugg

/**
 * Data access object for search suggestions in the database
 */
@Dao
interface SearchSuggDao {

    /**
     * The caller supplies any wildcards, for example '%par%'. UNION drops exact duplicate rows;
     * parent_id is filled only for areas, with their city_id, and code only for offline maps.
     */
    @Query("SELECT * FROM (SELECT title AS suggestion_text_1, city_id AS id, '' AS parent_id, 'cities' AS type, '' AS code FROM cities WHERE title LIKE :query UNION SELECT title AS suggestion_text_1, code AS id, '' AS parent_id, 'offline_maps' AS type, code FROM offline_maps WHERE title LIKE :query UNION SELECT title AS suggestion_text_1, area_id AS id, city_id AS parent_id, 'areas' AS type, '' AS code FROM areas WHERE title LIKE :query UNION SELECT title AS suggestion_text_1, country_id AS id, '' AS parent_id, 'countries' AS type, '' AS code FROM countries WHERE title LIKE :query UNION SELECT title AS suggestion_text_1, state_id AS id, '' AS parent_id, 'states' AS type, '' AS code FROM states WHERE title LIKE :query UNION SELECT title AS suggestion_text_1, concept_id AS id, '' AS parent_id, 'concepts' AS type, '' AS code FROM concepts WHERE title LIKE :query) ORDER BY suggestion_text_1 COLLATE NOCASE ASC")
    fun search(query: String): List<SearchSugg>

}
