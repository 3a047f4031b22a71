package com.cydalin.utils.text;

import java.util.ArrayList;
import java.util.List;

public class MixedTextConverter {

	/**
	 * whether the character is convertible
	 */
	private static boolean isConvertibleChar(char c) {
		for (int i=0;i<CharConverter.pairs.length;i++)
			if (CharConverter.pairs[i][0] == c) return true;
		
		for (int i=0;i<CharConverter.singles.length;i++)
			if (CharConverter.singles[i] == c) return true;
		
		return false;
	}
	
	/**
	 * split a string into words
	 */
	private static String[] splitChars(String text) {
		if (text != null) {
			return text.split(" ");
		}
		
		return new String[0];
	}
	
	/**
	 * Tell whether the text contains convertible characters
	 */
	public static boolean containsConvertible(String text) {
		boolean contained = false;
		
		for (int i=0;i<text.length();i++) {
			if (isConvertibleChar(text.charAt(i))) {
				contained = true;
				break;
			}
		}
		return contained;
	}
	
	/**
	 * Tell whether the text is all convertible
	 */
	public static boolean isAllConvertible(String text) {
		boolean allConvertible = true;
		
		for (int i=0;i<text.length();i++) {
			if (isConvertibleChar(text.charAt(i))) {
				continue;
			}
			allConvertible = false;
			break;
		}
		return allConvertible;
	}
	
	/**
	 * split a string into string runs
	 */
	private static String[] splitRuns(String text) {
		List<String> runs = new ArrayList<String>();
		String run = "";
		
		for (int i=0;i<text.length();i++) {
			if (isConvertibleChar(text.charAt(i))) {
				if (run.equals("") || isAllConvertible(run)) {
					run += text.charAt(i);
				} else {
					runs.add(run);
					run = "" + text.charAt(i);
				}
			} else {
				if (!run.equals("") && isAllConvertible(run)) {
					runs.add(run);
					run = "" + text.charAt(i);
				} else {
					run += text.charAt(i);
				}
			}
		}
		
		if (!run.equals("")) runs.add(run);
		return runs.toArray(new String[runs.size()]);
	}
	
	/**
	 * Convert each line of the text
	 */
	public static String convertLines(String multiLinesText) {
		if (multiLinesText != null) {
			StringBuffer lineBuffer = new StringBuffer();
			String[] lines = multiLinesText.split("\n");
			for (int i=0;i<lines.length;i++) {
				lineBuffer.append(convertLine(lines[i]));
				if (i < lines.length-1)
					lineBuffer.append("\n");
			}
			
			return lineBuffer.toString();
		}
		
		return null;
	}
	
	/**
	 * Convert a single line of the text
	 */
	public static String convertLine(String line) {
		
		String[] words = splitChars(line);
		StringBuffer lineBuffer = new StringBuffer("");
		for (int i=0;i<words.length;i++) {
			if (containsConvertible(words[i])) {
				if (isAllConvertible(words[i])) {
					CharConverter cc = new CharConverter(words[i]);
					lineBuffer.append(cc.convert());
				} else {
					String[] sentence = splitRuns(words[i]);
					for (int k=0;k<sentence.length;k++) {
						if (isAllConvertible(sentence[k])) {
							CharConverter cc = new CharConverter(sentence[k]);
							lineBuffer.append(cc.convert());
						} else {
							lineBuffer.append((new StringBuffer(sentence[k])).reverse().toString());
						}
					}
				}
			} else {
				lineBuffer.append(words[i]);
			}
			
			if (i < words.length-1)
				lineBuffer.append(" ");
		}
		
		return lineBuffer.toString();
	}
	
}
