/*
 * Drives the real app under Robolectric. launch builds MainActivity from an Intent carrying the
 * search extras, runs it through setup and drains the main looper so the calendar dialog exists;
 * bars waits for the background price fetch to end, drains the looper again so the chart update
 * runs, and reads the bars. start joins both for the command line, and CalendarFragmentTest reuses
 * launch and bars.
 */
package ru.cyvatix.template;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.models.BarModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cyvatix.template.ui.activity.MainActivity;
import ru.cyvatix.template.ui.fragment.CalendarFragment;

/**
 * The app's host for the README's start command (not in the test run): launches MainActivity
 * under Robolectric with the search -Dsearch=ORIGIN,DESTINATION,yyyy-MM-dd, under the optional
 * -Dqualifiers (such as ru-rRU), and prints what the calendar dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws InterruptedException {
        // Set before the activity is built, since qualifiers decide the locale and resources it
        // starts with.
        if (System.getProperty("qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        // A missing property throws NullPointerException, and fewer than three comma parts throw
        // ArrayIndexOutOfBoundsException.
        String[] search = System.getProperty("search").split(",");
        CalendarFragment calendar = launch(search[0], search[1], search[2]);
        System.out.println(shadowOf(calendar.getDialog()).getTitle());
        for (String bar : bars(calendar)) {
            System.out.println(bar);
        }
    }

    /** Starts MainActivity as the launcher does and returns the calendar that it shows. */
    public static CalendarFragment launch(String origin, String destination, String departDate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_ORIGIN, origin)
                .putExtra(MainActivity.EXTRA_DESTINATION, destination)
                .putExtra(MainActivity.EXTRA_DEPART_DATE, departDate);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // show only commits the fragment transaction, so the looper is drained before
        // findFragmentByTag can see the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (CalendarFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.CALENDAR_TAG);
    }

    /**
     * The chart's bars in their order, each as "label value", once the prices have come and the
     * chart has been filled on the main thread.
     */
    public static List<String> bars(CalendarFragment calendar) throws InterruptedException {
        // Polls every 10 ms for at most 20000 ms of sleep, e.g. a fetch ending after 150 ms stops
        // the loop after about 15 rounds; on timeout it reads whatever the chart holds.
        for (int waited = 0; calendarThreadRunning() && waited < 20000; waited += 10) {
            Thread.sleep(10);
        }
        // The fetch result reaches the chart through the main looper, so it runs only when the
        // looper is drained here.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> bars = new ArrayList<>();
        for (BarModel bar : ((BarChart) calendar.getView().findViewById(R.id.barchart)).getData()) {
            bars.add(bar.getLegendLabel() + " " + bar.getValue());
        }
        return bars;
    }

    /** Whether another thread still runs the app's code, as the calendar's price fetch does. */
    private static boolean calendarThreadRunning() {
        // Any other thread with a frame in a ru.cyvatix. class counts, so a thread merely passing
        // through app code also delays bars.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("ru.cyvatix.")) {
                    return true;
                }
            }
        }
        return false;
    }
}
