/*
 * Turns game numbers into display text; every format uses Locale.US so the decimal mark is always
 * a dot, whatever the device locale.
 */
package net.caltano.conf;

import java.util.Locale;

/**
 * Text forms of the game's numbers: counts with Chinese units, money amounts and rates.
 */
public class FormatUtils {
    private static final String[] UNITS = {"", "万", "亿", "万亿", "亿亿"};

    /**
     * Whole numbers below 10000 as they are, larger ones with two decimals and a unit of 10^4 steps,
     * such as 12345 as "1.23万".
     */
    public static String formatCount(double count) {
        int unit = 0;
        // Divides by 10000 per unit step and stops at the last unit: 123456789 becomes 1.23456789
        // at unit 2 and shows "1.23亿", while 1e20 stops at unit 4 and shows "10000.00亿亿".
        while (Math.abs(count) >= 10000 && unit < UNITS.length - 1) {
            count /= 10000;
            unit++;
        }
        if (unit == 0) {
            // Below 10000 the count is floored, so 99.9 shows "99" and -3.5 shows "-4".
            return String.format(Locale.US, "%.0f", Math.floor(count));
        }
        return String.format(Locale.US, "%.2f", count) + UNITS[unit];
    }

    /**
     * A money amount with two decimals, such as 0.3 as "0.30".
     */
    public static String formatFloat(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * A money amount with at most two decimals and no trailing zeros, such as 0.30 as "0.3".
     */
    public static String formatFloatText(float value) {
        String text = formatFloat(value);
        // Trailing zeros go first and then a bare dot: "2.50" becomes "2.5", and "3.00" becomes
        // "3." and then "3".
        text = text.replaceAll("0+$", "");
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * A rate as a whole percentage, such as 0.25 as "25%".
     */
    public static String formatPercent(double rate) {
        // The cast truncates toward zero, so 0.259 gives "25%" rather than "26%".
        return (int) (rate * 100) + "%";
    }

    /**
     * Points as the whole number that the header shows.
     */
    public static String formatPoints(float points) {
        return String.valueOf(toBasisPoints(points));
    }

    /**
     * A fraction in ten-thousandths, such as 0.0213 as 213.
     */
    public static int toBasisPoints(float value) {
        // Math.round rounds to the nearest whole number instead of truncating, so a product of
        // 212.6 gives 213.
        return Math.round(value * 10000);
    }
}
