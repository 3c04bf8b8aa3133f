/*
 * Reads the launch Intent's three string extras into a SearchParams, stores it as the SDK's last
 * search and only then shows the calendar as a dialog fragment under CALENDAR_TAG, so the search
 * is in place before the calendar starts.
 */
package ru.cyvatix.template.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.template.ui.fragment.CalendarFragment;

/**
 * The launcher: takes the search from the launch Intent's extras as the last search and shows its
 * price calendar.
 */
public class MainActivity extends FragmentActivity {
    public static final String EXTRA_ORIGIN = "origin";
    public static final String EXTRA_DESTINATION = "destination";
    /** yyyy-MM-dd */
    public static final String EXTRA_DEPART_DATE = "depart_date";
    public static final String CALENDAR_TAG = "calendar";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the Intent carries no extras, and the next line then throws;
        // a single missing key only leaves that field null.
        Bundle extras = getIntent().getExtras();
        CyvatixSDK.getInstance().setSearchParamsOfLastSearch(new SearchParams(
                extras.getString(EXTRA_ORIGIN),
                extras.getString(EXTRA_DESTINATION),
                extras.getString(EXTRA_DEPART_DATE)));
        CalendarFragment.newInstance().show(getSupportFragmentManager(), CALENDAR_TAG);
    }
}
