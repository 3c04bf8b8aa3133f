/*
 * Maps the app's configured locale to its ISO 4217 currency code, e.g. ru-RU gives RUB.
 */
package ru.cyvatix.template.utils;

import android.content.Context;

import java.util.Currency;
import java.util.Locale;

public class CurrencyUtils {

    /**
     * Returns the ISO code of the currency of the Context's locale, or null when that locale
     * names no country.
     */
    public static String getAppCurrency(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Checked first because Currency.getInstance throws for a locale with no country, such as
        // fr.
        if (locale.getCountry().isEmpty()) {
            return null;
        }
        return Currency.getInstance(locale).getCurrencyCode();
    }
}
