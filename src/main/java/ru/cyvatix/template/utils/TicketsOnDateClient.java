/*
 * Builds the price request URL from the last search, fetches it on the calling thread with OkHttp,
 * and keeps only the "data" object of the JSON reply. run() parses that object with Gson into a
 * TreeMap keyed by the object's field names and publishes it to CalendarFragment. It must
 * therefore run on a worker thread while another thread waits on latch.
 */
package ru.cyvatix.template.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.template.ui.fragment.CalendarFragment;

/**
 * Fetches prices for the last search's route and departure month. It stores them in
 * CalendarFragment.ticketsOnDateMap (an empty map on failure) and then releases latch.
 */
public class TicketsOnDateClient implements Runnable {
    public static final String SEARCH_PRICE_DATE_FORMAT = "yyyy-MM";
    /**
     * run(String) fills the ${...} placeholders by plain text replacement.
     */
    String url = " http://api.travelpayouts.com/v1/prices/calendar?" +
            "depart_date=${month}&" +
            "origin=${origin}&" +
            "destination=${destination}&" +
            "currency=${currency}&" +
            "calendar_type=departure_date&token=YOUR_TRAVELPAYOUTS_TOKEN";
    private final OkHttpClient client = new OkHttpClient();
    public final CountDownLatch latch = new CountDownLatch(1);
    final SearchParams lastSearch;
    final String currency;

    public TicketsOnDateClient(SearchParams lastSearch, String currency) {
        this.lastSearch = lastSearch;
        // A null currency falls back to "USD".
        this.currency = currency != null ? currency : "USD";
    }

    /**
     * Each placeholder is replaced by its value, and the departure date becomes its year and month
     * in "yyyy-MM" form. Any exception propagates to run(), including a network failure, a reply
     * without an object under "data", or a null IATA code passed to replace.
     */
    public String run(String src) throws Exception {
        String origin = lastSearch.getOriginIata();
        String destination = lastSearch.getDestinationIata();

        Date departDate = lastSearch.getDepartDateObj();

        // SimpleDateFormat is not thread-safe, so one is created per call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SEARCH_PRICE_DATE_FORMAT);
        String departString = simpleDateFormat.format(departDate);

        src = src.replace("${month}", departString);
        src = src.replace("${origin}", origin);
        src = src.replace("${destination}", destination);
        src = src.replace("${currency}", currency);

        Request request = new Request.Builder()
                .url(src)
                .build();

        Response response = client.newCall(request).execute();

        String body = response.body().string();
        JSONObject object = new JSONObject(body);
        JSONObject obj = object.getJSONObject("data");

        return obj.toString();
    }

    @Override
    public void run() {
        try {
            Type itemsMapType = new TypeToken<TreeMap<String, TicketsOnDateJson>>() {}.getType();
            String data = run(url);
            Gson gson = new Gson();
            // The TreeMap keeps the keys sorted, and that sorted order sets the bar order in the
            // chart.
            CalendarFragment.ticketsOnDateMap = gson.fromJson(data, itemsMapType);
        } catch (Exception e) {
            e.printStackTrace();
            // No prices of an earlier search are left to show for this one.
            CalendarFragment.ticketsOnDateMap = new TreeMap<>();
        } finally {
            // Released in finally so the waiting thread wakes on success and on failure alike. The
            // count is one, so any later countDown has no further effect.
            latch.countDown();
        }
    }
}
