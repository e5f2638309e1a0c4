/*
 * Checks Arith's money helpers: exact decimal subtraction and multiplication, rounding half up,
 * three-way comparison, a minimum, and cutting a value down to an int.
 */
package com.evterel.fragment.shoppingmall.activity.buy.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArithTest {

    @Test
    public void amountsAreExactAndRoundHalfUp() {
        // With plain doubles, 0.3 - 0.1 gives 0.19999999999999998. A delta of 0 demands exactly
        // 0.2.
        assertEquals(0.2, Arith.sub(0.3, 0.1), 0);
        assertEquals(1.2, Arith.mul(100, 0.012), 0);
        // 1.005 is 1.00499999... as a double; rounding goes by the decimal text
        assertEquals(1.01, Arith.round(1.005, 2), 0);
        // 2.675 is also stored a little below itself as a double, yet it still rounds up to 2.68.
        assertEquals(2.68, Arith.round(2.675, 2), 0);
        assertEquals(12.34, Arith.round(12.344, 2), 0);
    }

    @Test
    public void compareMinAndWholeTianbao() {
        // 1.10 and 1.1 compare equal, and the other results are only 1 or -1.
        assertEquals(0, Arith.compareTo(1.10, 1.1));
        assertEquals(1, Arith.compareTo(10, 9.99));
        assertEquals(-1, Arith.compareTo(0, 0.01));
        Arith arith = new Arith();
        assertEquals(35.5, arith.returnMin(35.5, 100), 0);
        assertEquals(100, arith.returnMin(120, 100), 0);
        // convertsToInt drops the fraction: 12.99 becomes 12 and 0.5 becomes 0.
        assertEquals(12, arith.convertsToInt(12.99));
        assertEquals(0, arith.convertsToInt(0.5));
    }
}
