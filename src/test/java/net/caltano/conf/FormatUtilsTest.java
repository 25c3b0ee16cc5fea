/*
 * Checks count formatting: whole numbers below ten thousand, then two decimals in units of 万, 亿,
 * 万亿 and 亿亿, with the sign kept.
 */
package net.caltano.conf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatUtilsTest {

    @Test
    public void countsShowWholeBelowTenThousandThenInUnitsOfTenThousand() {
        assertEquals("0", FormatUtils.formatCount(0));
        // Fractions below ten thousand are cut off, not rounded: 3900.7 shows as 3900 and 9999.99
        // as 9999.
        assertEquals("3900", FormatUtils.formatCount(3900.7));
        assertEquals("9999", FormatUtils.formatCount(9999.99));
        assertEquals("1.00万", FormatUtils.formatCount(10000));
        assertEquals("1.23万", FormatUtils.formatCount(12345));
        assertEquals("1.50亿", FormatUtils.formatCount(1.5e8));
        assertEquals("2.00万亿", FormatUtils.formatCount(2e12));
        assertEquals("3.00亿亿", FormatUtils.formatCount(3e16));
        // 亿亿 is the largest unit, so larger values just grow the number: 3e20 / 1e16 = 30000.
        assertEquals("30000.00亿亿", FormatUtils.formatCount(3e20));
        assertEquals("-1.20万", FormatUtils.formatCount(-12000));
    }
}
