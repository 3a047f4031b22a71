/*
 * convert hands the text to CharPartition, which gives the letters as otherChars and puts the
 * marks back in merge. shape turns those letters into presentation forms through the pairs and
 * lamAlef tables. shape writes one char for each lam-alef pair, so convert pads the shaped string
 * with a '\0' after each ligature to restore one slot per letter. It then merges, reverses by
 * letter clusters and strips the padding.
 */
package com.cydalin.utils.text;

/**
 * Shapes a run of right-to-left (Arabic) letters for a renderer that draws left to right: every
 * letter becomes its contextual presentation form (isolated, final, initial or medial, from the
 * letters it joins), lam followed by alef becomes one ligature, and the run is put in visual order.
 * Marks (harakat) are taken out before shaping, since they don't break joining, and are put back
 * after the letter they belong to.
 */
public class CharConverter {

	/** Base letter, then its isolated, final, initial and medial forms (0 where there is none). */
	static final char[][] pairs = {
		{'\u0621', '\uFE80', 0, 0, 0},
		{'\u0622', '\uFE81', '\uFE82', 0, 0},
		{'\u0623', '\uFE83', '\uFE84', 0, 0},
		{'\u0624', '\uFE85', '\uFE86', 0, 0},
		{'\u0625', '\uFE87', '\uFE88', 0, 0},
		{'\u0626', '\uFE89', '\uFE8A', '\uFE8B', '\uFE8C'},
		{'\u0627', '\uFE8D', '\uFE8E', 0, 0},
		{'\u0628', '\uFE8F', '\uFE90', '\uFE91', '\uFE92'},
		{'\u0629', '\uFE93', '\uFE94', 0, 0},
		{'\u062A', '\uFE95', '\uFE96', '\uFE97', '\uFE98'},
		{'\u062B', '\uFE99', '\uFE9A', '\uFE9B', '\uFE9C'},
		{'\u062C', '\uFE9D', '\uFE9E', '\uFE9F', '\uFEA0'},
		{'\u062D', '\uFEA1', '\uFEA2', '\uFEA3', '\uFEA4'},
		{'\u062E', '\uFEA5', '\uFEA6', '\uFEA7', '\uFEA8'},
		{'\u062F', '\uFEA9', '\uFEAA', 0, 0},
		{'\u0630', '\uFEAB', '\uFEAC', 0, 0},
		{'\u0631', '\uFEAD', '\uFEAE', 0, 0},
		{'\u0632', '\uFEAF', '\uFEB0', 0, 0},
		{'\u0633', '\uFEB1', '\uFEB2', '\uFEB3', '\uFEB4'},
		{'\u0634', '\uFEB5', '\uFEB6', '\uFEB7', '\uFEB8'},
		{'\u0635', '\uFEB9', '\uFEBA', '\uFEBB', '\uFEBC'},
		{'\u0636', '\uFEBD', '\uFEBE', '\uFEBF', '\uFEC0'},
		{'\u0637', '\uFEC1', '\uFEC2', '\uFEC3', '\uFEC4'},
		{'\u0638', '\uFEC5', '\uFEC6', '\uFEC7', '\uFEC8'},
		{'\u0639', '\uFEC9', '\uFECA', '\uFECB', '\uFECC'},
		{'\u063A', '\uFECD', '\uFECE', '\uFECF', '\uFED0'},
		{'\u0640', '\u0640', '\u0640', '\u0640', '\u0640'},
		{'\u0641', '\uFED1', '\uFED2', '\uFED3', '\uFED4'},
		{'\u0642', '\uFED5', '\uFED6', '\uFED7', '\uFED8'},
		{'\u0643', '\uFED9', '\uFEDA', '\uFEDB', '\uFEDC'},
		{'\u0644', '\uFEDD', '\uFEDE', '\uFEDF', '\uFEE0'},
		{'\u0645', '\uFEE1', '\uFEE2', '\uFEE3', '\uFEE4'},
		{'\u0646', '\uFEE5', '\uFEE6', '\uFEE7', '\uFEE8'},
		{'\u0647', '\uFEE9', '\uFEEA', '\uFEEB', '\uFEEC'},
		{'\u0648', '\uFEED', '\uFEEE', 0, 0},
		{'\u0649', '\uFEEF', '\uFEF0', 0, 0},
		{'\u064A', '\uFEF1', '\uFEF2', '\uFEF3', '\uFEF4'},
	};

	/** Marks that sit on a letter: they keep their letter and take no form of their own. */
	static final char[] singles = {
		'\u064B', '\u064C', '\u064D', '\u064E', '\u064F', '\u0650', '\u0651', '\u0652', '\u0670',
	};

	/** Alef forms after lam, and the isolated lam-alef ligature of each (final is one more). */
	private static final char[][] lamAlef = {
		{'\u0622', '\uFEF5'}, {'\u0623', '\uFEF7'}, {'\u0625', '\uFEF9'}, {'\u0627', '\uFEFB'},
	};

	private final String text;

	public CharConverter(String text) {
		this.text = text;
	}

	/**
	 * True only for the marks in singles; convert uses it to keep a mark in the same cluster as
	 * the letter before it.
	 */
	boolean isConvertible(char ch) {
		for (char mark : singles)
			if (mark == ch) return true;
		return false;
	}

	private static char[] forms(char ch) {
		// A linear search that returns null for anything not in pairs, such as spaces, digits or
		// marks; shape passes those through unchanged.
		for (char[] pair : pairs)
			if (pair[0] == ch) return pair;
		return null;
	}

	private static boolean joinsNext(char ch) {
		char[] f = forms(ch);
		// A letter joins the next one when it has an initial form, and the previous one when it
		// has a final form; the tatweel row fills every column, so it joins both ways.
		return f != null && f[3] != 0;
	}

	private static boolean joinsPrevious(char ch) {
		char[] f = forms(ch);
		return f != null && f[2] != 0;
	}

	private static char ligature(char lam, char alef) {
		if (lam != '\u0644') return 0;
		for (char[] l : lamAlef)
			if (l[0] == alef) return l[1];
		return 0;
	}

	/** Shapes the letters in logical order; the result is as long as the input. */
	private static String shape(String letters) {
		StringBuilder out = new StringBuilder(letters.length());
		int n = letters.length();
		for (int i = 0; i < n; i++) {
			char ch = letters.charAt(i);
			// Decided before the ligature check, so a lam joined from the previous letter takes
			// the final ligature, lig + 1.
			boolean fromPrevious = i > 0 && joinsNext(letters.charAt(i - 1)) && joinsPrevious(ch);
			char lig = i + 1 < n ? ligature(ch, letters.charAt(i + 1)) : 0;
			if (lig != 0) {
				out.append((char) (fromPrevious ? lig + 1 : lig));
				// The alef is used up by the ligature and gets no output char of its own.
				i++;
				continue;
			}
			boolean toNext = i + 1 < n && joinsNext(ch) && joinsPrevious(letters.charAt(i + 1));
			char[] f = forms(ch);
			if (f == null) {
				out.append(ch);
			} else {
				// Joined on both sides gives medial, joined only from the previous letter gives
				// final, joined only to the next gives initial, and neither gives isolated: beh
				// between two behs takes f[4].
				out.append(fromPrevious ? (toNext ? f[4] : f[2]) : (toNext ? f[3] : f[1]));
			}
		}
		return out.toString();
	}

	/** The run shaped and in visual order, each mark after its letter. */
	public String convert() {
		CharPartition partition = new CharPartition(this, text);
		String letters = new String(partition.otherChars);
		String shaped = shape(letters);
		// a ligature takes two letters: the freed slot is dropped after the marks are merged back
		StringBuilder padded = new StringBuilder(shaped);
		// k moves with i because each earlier ligature already has its pad, so the ligature for
		// letters i and i+1 sits at k and its pad goes in at k+1. For beh, lam, alef the shaped
		// string has two chars; the '\0' goes in at 2, giving three.
		int k = 0;
		for (int i = 0; i < letters.length(); i++, k++) {
			if (i + 1 < letters.length() && ligature(letters.charAt(i), letters.charAt(i + 1)) != 0) {
				padded.insert(k + 1, '\0');
				i++;
				k++;
			}
		}
		String logical = partition.merge(padded.toString());
		StringBuilder visual = new StringBuilder(logical.length());
		int end = logical.length();
		for (int i = logical.length() - 1; i >= 0; i--) {
			// A non-mark starts a cluster and is appended together with the marks that follow it,
			// working from the end backwards: letter1, mark, letter2 becomes letter2, letter1,
			// mark.
			if (!isConvertible(logical.charAt(i))) {
				visual.append(logical, i, end);
				end = i;
			}
		}
		// Marks before the first letter have no letter to go with, so they end up last.
		visual.append(logical, 0, end);
		return visual.toString().replace("\0", "");
	}
}
