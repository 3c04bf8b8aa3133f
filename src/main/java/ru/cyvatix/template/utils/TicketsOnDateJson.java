/*
 * Carries one day's fare and gives it value equality over origin, destination and price, so two
 * entries match only when all three do, with null fields equal only to null.
 */
package ru.cyvatix.template.utils;

/**
 * One day's entry of the prices API's "data" object, as Gson fills it.
 */
public class TicketsOnDateJson {
    String origin;
    String destination;
    double price;

    public TicketsOnDateJson(String origin, String destination, double price) {
        this.origin = origin;
        this.destination = destination;
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TicketsOnDateJson that = (TicketsOnDateJson) o;

        // Double.compare instead of == makes NaN equal NaN and 0.0 differ from -0.0, agreeing with
        // the bit-based hash below.
        if (Double.compare(that.price, price) != 0) return false;
        if (origin != null ? !origin.equals(that.origin) : that.origin != null) return false;
        return destination != null ? destination.equals(that.destination) : that.destination == null;
    }

    @Override
    public int hashCode() {
        int result = origin != null ? origin.hashCode() : 0;
        result = 31 * result + (destination != null ? destination.hashCode() : 0);
        // Folds the 64 price bits into 32: 29.0 is 0x403D000000000000, and XOR with its upper half
        // leaves 0x403D0000 in the low word.
        long temp = Double.doubleToLongBits(price);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
