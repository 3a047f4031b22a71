/*
 * Integer range (current, max, min) paired with a list of key-to-text entries that are looked up
 * by key.
 */
package com.cydalin.filmorago.caption;

import java.util.ArrayList;

public class ValueRange {
    private ArrayList<StringEntry> entries;
    private int current = 0;
    private int max = 1000;
    private int min = 0;

    /**
     * Arguments come in the order current, max, min, which is not the order of the getters.
     */
    public ValueRange(int current, int max, int min) {
        this.current = current;
        this.max = max;
        this.min = min;
        this.entries = new ArrayList<>();
    }

    public int getMin() {
        return this.min;
    }

    public int getCurrent() {
        return this.current;
    }

    public int getMax() {
        return this.max;
    }

    public void addEntry(int key, String text) {
        this.entries.add(new StringEntry(this, key, text));
    }

    /**
     * Negative keys are looked up as 0, so findText(-3) returns the text stored for key 0. Entries
     * are scanned in insertion order, so the first one added wins for a duplicate key. An
     * unmatched key gives the empty string.
     */
    public String findText(int key) {
        if (key < 0) {
            key = 0;
        }
        for (int i = 0; i < this.entries.size(); i++) {
            StringEntry stringEntry = this.entries.get(i);
            if (stringEntry != null && stringEntry.key == key) {
                return stringEntry.text;
            }
        }
        return "";
    }
}
