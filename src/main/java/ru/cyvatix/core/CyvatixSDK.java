/*
 * Keeps one eagerly built, process-wide instance whose only state is the last search's params;
 * MainActivity sets them before it shows the calendar, and the getter returns null until some set
 * has run.
 */
package ru.cyvatix.core;

import ru.cyvatix.core.search.params.SearchParams;

/**
 * The core's single instance; it holds the search params of the last search.
 */
public class CyvatixSDK {
    private static final CyvatixSDK INSTANCE = new CyvatixSDK();

    private SearchParams searchParamsOfLastSearch;

    private CyvatixSDK() {
    }

    public static CyvatixSDK getInstance() {
        return INSTANCE;
    }

    public SearchParams getSearchParamsOfLastSearch() {
        return searchParamsOfLastSearch;
    }

    public void setSearchParamsOfLastSearch(SearchParams searchParams) {
        this.searchParamsOfLastSearch = searchParams;
    }
}
