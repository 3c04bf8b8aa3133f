/*
 * Runs the whole app with a MockWebServer set as the JVM's HTTP proxy, so the app's API request
 * arrives with its absolute URL in the request line. The tests cover the month title, one bar per
 * priced day in date order, the currency chosen from the locale, a dialog shown before prices
 * arrive and an empty chart after an error status.
 */
package ru.cyvatix.template.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eazegraph.lib.charts.BarChart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.cyvatix.template.AppHost;
import ru.cyvatix.template.R;

/** The prices server is a MockWebServer that the app reaches as its HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
        // The proxy properties are set before launch and cleared afterward, or later tests in the
        // same JVM would route through a closed port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // The fragment's map is static and outlives a test, so it is reset here or earlier bars
        // would carry over.
        CalendarFragment.ticketsOnDateMap = new TreeMap<>();
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    @Test
    public void showsMonthTitleAndOneBarPerDayOfServerPrices() throws Exception {
        // Days come out of order, 15 before 03, yet the bars read 03 then 15, so the order follows
        // the date keys; the integer price 29 reads back as 29.0.
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{"
                + "\"2027-01-15\":{\"origin\":\"MOW\",\"destination\":\"LED\",\"price\":29},"
                + "\"2027-01-03\":{\"origin\":\"MOW\",\"destination\":\"LED\",\"price\":37.5}}}"));

        // The departure date 2027-01-20 picks the month: the title becomes January, 2027 and the
        // request asks depart_date=2027-01.
        CalendarFragment calendar = AppHost.launch("MOW", "LED", "2027-01-20");

        assertEquals("January, 2027", shadowOf(calendar.getDialog()).getTitle().toString());
        assertEquals(List.of("03 37.5", "15 29.0"), AppHost.bars(calendar));
        String line = server.takeRequest().getRequestLine();
        assertTrue(line, line.startsWith("GET http://api.travelpayouts.com/v1/prices/calendar?depart_date=2027-01&"
                + "origin=MOW&destination=LED&currency=USD&"));
    }

    @Test
    public void dialogShowsWhilePricesAreOnTheirWay() throws Exception {
        final CountDownLatch answer = new CountDownLatch(1);
        // The response waits on the latch, so the checks below run while the fetch is still
        // pending; the 5-second cap keeps a failed test from holding the server.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                answer.await(5, TimeUnit.SECONDS);
                return new MockResponse().setBody("{\"success\":true,\"data\":{"
                        + "\"2027-01-15\":{\"origin\":\"MOW\",\"destination\":\"LED\",\"price\":29}}}");
            }
        });

        CalendarFragment calendar = AppHost.launch("MOW", "LED", "2027-01-20");

        assertTrue(calendar.getDialog().isShowing());
        assertEquals(0, ((BarChart) calendar.getView().findViewById(R.id.barchart)).getData().size());
        answer.countDown();
        assertEquals(List.of("15 29.0"), AppHost.bars(calendar));
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void russianLocaleTakesMonthNamesOfResourcesAndAsksRubles() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{}}"));

        CalendarFragment calendar = AppHost.launch("LED", "MOW", "2027-03-01");

        // Under ru-rRU the title month is Russian and the locale's currency, RUB, is asked.
        assertEquals("Март, 2027", shadowOf(calendar.getDialog()).getTitle().toString());
        assertTrue(server.takeRequest().getPath().contains("&currency=RUB&"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void localeWithoutCountryAsksDollars() throws Exception {
        // fr has no country, so getAppCurrency gives null and the request still asks USD.
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{}}"));

        AppHost.launch("LED", "MOW", "2027-03-01");

        assertTrue(server.takeRequest().getPath().contains("&currency=USD&"));
    }

    @Test
    public void refusedRequestLeavesChartEmpty() throws Exception {
        // The chart stays empty after a 400 status with an error body.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"success\":false,\"error\":\"currency\"}"));

        CalendarFragment calendar = AppHost.launch("MOW", "LED", "2027-01-20");

        assertEquals(List.of(), AppHost.bars(calendar));
    }
}
