/*
 * Declares one method that turns a pair of values into an array of label strings.
 */
package com.cydalin.filmorago.view;

public interface LabelFormatter<T> {
    String[] format2(T value1, T value2);
}
