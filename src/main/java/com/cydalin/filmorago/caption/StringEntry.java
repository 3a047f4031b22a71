/*
 * Key-text pair that also keeps the ValueRange that created it.
 */
package com.cydalin.filmorago.caption;

class StringEntry {
    final ValueRange range;
    int key;
    String text;

    StringEntry(ValueRange valueRange, int key, String text) {
        this.range = valueRange;
        this.key = key;
        this.text = text;
    }
}
