/*
 * Holds one search as three immutable strings and parses the departure date only on use: the
 * constructor checks nothing, so a malformed date surfaces at the first getDepartDateObj or
 * getDepartDate call as IllegalArgumentException.
 */
package ru.cyvatix.core.search.params;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A search: origin and destination IATA codes and the departure date in yyyy-MM-dd form.
 */
public class SearchParams {
    public static final String DEPART_DATE_FORMAT = "yyyy-MM-dd";

    private final String originIata;
    private final String destinationIata;
    private final String departDate;

    public SearchParams(String originIata, String destinationIata, String departDate) {
        this.originIata = originIata;
        this.destinationIata = destinationIata;
        this.departDate = departDate;
    }

    public String getOriginIata() {
        return originIata;
    }

    public String getDestinationIata() {
        return destinationIata;
    }

    public Date getDepartDateObj() {
        try {
            // A new formatter per call shares no SimpleDateFormat state between callers; it is
            // lenient by default, so "2027-13-01" rolls over to January 2028 instead of failing,
            // and the Date is midnight in the default time zone.
            return new SimpleDateFormat(DEPART_DATE_FORMAT).parse(departDate);
        } catch (ParseException e) {
            throw new IllegalArgumentException("departure date is not " + DEPART_DATE_FORMAT + ": " + departDate, e);
        }
    }

    /**
     * Reformats through the caller's pattern, e.g. a "yyyy-MM" format turns "2027-01-20" into
     * "2027-01".
     */
    public String getDepartDate(SimpleDateFormat format) {
        return format.format(getDepartDateObj());
    }
}
