/*
 * Shows a dialog with a bar chart of prices per entry for the last search's departure month,
 * titled with that month. buildCalendar() starts a TicketsOnDateClient on one thread and a waiting
 * runnable on another. The waiter blocks on the client's latch, then posts to the main looper.
 * There the shared static ticketsOnDateMap is read, one bar is added per entry in key order, and
 * the chart is animated.
 */
package ru.cyvatix.template.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.models.BarModel;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.template.R;
import ru.cyvatix.template.utils.CurrencyUtils;
import ru.cyvatix.template.utils.TicketsOnDateClient;
import ru.cyvatix.template.utils.TicketsOnDateJson;

public class CalendarFragment extends DialogFragment {

    /**
     * Written by TicketsOnDateClient on its worker thread and read here on the UI thread; the
     * latch orders the write before the read. As a TreeMap it keeps the bars sorted by key.
     */
    public static TreeMap<String, TicketsOnDateJson> ticketsOnDateMap = new TreeMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_tickets, container, false);

        buildCalendar(inflater, container, view);
        return view;
    }

    private void buildCalendar(LayoutInflater inflater, ViewGroup container, View v) {
        final SearchParams lastSearch = CyvatixSDK.getInstance().getSearchParamsOfLastSearch();
        final BarChart barChart = v.findViewById(R.id.barchart);
        setTitleDialog(lastSearch);

        String currency = CurrencyUtils.getAppCurrency(getActivity());
        final TicketsOnDateClient dateClient = new TicketsOnDateClient(lastSearch, currency);
        Runnable dateReq = new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits until the client has stored its map or failed. On failure the map
                    // is empty.
                    dateClient.latch.await();

                    // The chart is filled and animated on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (Map.Entry<String, TicketsOnDateJson> jsonEntry : ticketsOnDateMap.entrySet()) {
                                // The label drops the first eight characters of the key, so every
                                // key must be at least that long; a key shaped "yyyy-MM-dd" leaves
                                // the two-digit day. The price is cast to float for the bar.
                                BarModel barModel = new BarModel(jsonEntry.getKey().substring(8), (float) jsonEntry.getValue().getPrice(), Color.parseColor("#303f9f"));
                                barModel.setShowValue(true);
                                barChart.addBar(barModel);
                            }
                            barChart.startAnimation();
                        }
                    });
                } catch (InterruptedException e) {
                    // If the waiting thread is interrupted, nothing is posted and the chart stays
                    // empty.
                    e.printStackTrace();
                }
            }
        };

        // One thread fetches the prices; the other waits on the fetch latch and then has the UI
        // thread fill the chart, so the UI thread never waits for the network.
        new Thread(dateClient).start();
        new Thread(dateReq).start();
    }

    private void setTitleDialog(SearchParams lastSearch) {
        // Under the ru_RU locale the month names come from the app's month_full array; any other
        // locale uses its own month names.
        Locale loc = Locale.getDefault();
        SimpleDateFormat format;
        if (loc.equals(new Locale("ru", "RU"))) {
            String[] ru = getResources().getStringArray(R.array.month_full);
            DateFormatSymbols rus = new DateFormatSymbols();
            rus.setMonths(ru);
            format = new SimpleDateFormat("MMMM, yyyy", rus);
        } else {
            format = new SimpleDateFormat("MMMM, yyyy", loc);
        }
        // The title and divider are set on getDialog(), so the fragment must be shown as a dialog
        // when onCreateView runs.
        getDialog().setTitle(lastSearch.getDepartDate(format));

        // If the platform has no such divider view, the lookup finds nothing and the null check
        // skips the recoloring.
        int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View divider = getDialog().findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.parseColor("#303f9f"));
        }
    }

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }
}
