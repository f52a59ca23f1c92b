/*
 * Stand-in for the chart library's DefaultValueFormatter (com.github.mikephil.charting, 2.x API),
 * which no registry serves: keeps the number of decimal digits it is given.
 */
package com.github.mikephil.charting.formatter;

public class DefaultValueFormatter implements ValueFormatter {
    final int digits;

    public DefaultValueFormatter(int digits) {
        this.digits = digits;
    }
}
