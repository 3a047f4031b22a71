/*
 * Checks that MixedTextConverter turns Arabic text into joined presentation forms laid out in
 * visual order. convertLines is given whole text with spaces and line breaks, and convertLine
 * single words with a mark and with mixed scripts. Expected strings are given as escapes so each
 * code point the output must hold is exact.
 */
package com.cydalin.utils.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MixedTextConverterTest {

    @Test
    public void arabicWordsAreShapedInVisualOrderWithTheirSpacesOnly() {
        // marhaba bikum: initial/medial/final forms by joining, each word reversed, words kept apart
        assertEquals("\uFE8E\uFE92\uFEA3\uFEAE\uFEE3 \uFEE2\uFEDC\uFE91",
                MixedTextConverter.convertLines("\u0645\u0631\u062D\u0628\u0627 \u0628\u0643\u0645"));
        // lam-alef becomes one ligature; latin text and line breaks pass through
        assertEquals("Hi\n\uFEE1\uFEFC\uFEB3", MixedTextConverter.convertLines("Hi\n\u0633\u0644\u0627\u0645"));
    }

    @Test
    public void marksStayAfterTheirLetterAndMixedRunsKeepTheirOwnOrder() {
        // ba with fatha, then mim: the mark rides on its letter, which still joins the next one
        assertEquals("\uFEE2\uFE91\u064E", MixedTextConverter.convertLine("\u0628\u064E\u0645"));
        // a word mixing scripts: the arabic run is shaped, the other run reversed into visual order
        assertEquals("\uFEE1\uFEFC\uFEB321", MixedTextConverter.convertLine("\u0633\u0644\u0627\u064512"));
    }
}
