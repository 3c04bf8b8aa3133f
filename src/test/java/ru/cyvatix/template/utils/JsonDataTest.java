/*
 * Checks that JsonData compares by both its date string and its TicketsOnDateJson: equal pairs
 * share a hash, while changing the date, the price or the destination alone breaks equality.
 */
package ru.cyvatix.template.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class JsonDataTest {

    @Test
    public void equalOnlyWhenDateAndEntryAreEqual() {
        JsonData pair = new JsonData("2027-01-03", new TicketsOnDateJson("MOW", "LED", 37));
        JsonData same = new JsonData("2027-01-03", new TicketsOnDateJson("MOW", "LED", 37));

        assertEquals(pair, same);
        assertEquals(pair.hashCode(), same.hashCode());
        assertNotEquals(pair, new JsonData("2027-01-04", new TicketsOnDateJson("MOW", "LED", 37)));
        assertNotEquals(pair, new JsonData("2027-01-03", new TicketsOnDateJson("MOW", "LED", 38)));
        assertNotEquals(pair, new JsonData("2027-01-03", new TicketsOnDateJson("MOW", "AER", 37)));
    }
}
