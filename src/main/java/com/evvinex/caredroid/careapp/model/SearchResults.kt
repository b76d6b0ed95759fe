/*
 * A typed list of search results that starts with a capacity of ten.
 */
package com.evvinex.caredroid.careapp.model

class SearchResults : ArrayList<SearchResult>(10)
