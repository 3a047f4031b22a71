package com.cydalin.utils.text;

class CharPartition {
	final CharConverter converter;
	char[] otherChars, matchedChars;
	int[] otherIndices, matchedIndices;
	
	CharPartition(CharConverter converter, String srcText) {
		this.converter = converter;
		
		int matched = 0;
		int srcLen = srcText.length();
		for (int i=0;i<srcLen;i++) {
			char ch = srcText.charAt(i);
			if (converter.isConvertible(ch))
				matched ++;
		}
		
		this.matchedIndices = new int[matched];
		this.matchedChars = new char[matched];
		this.otherIndices = new int[srcLen - matched];
		this.otherChars = new char[srcLen - matched];
		
		int k = 0;
		for (int i=0;i<srcText.length();i++) {
			if (converter.isConvertible(srcText.charAt(i))) {
				matchedIndices[k] = i;
				matchedChars[k] = srcText.charAt(i);
				k ++;
			} else {
				otherIndices[i-k] = i;
				otherChars[i-k] = srcText.charAt(i);
			}
		}
	}
	
	String merge(String destText) {
		int newLen = destText.length() + matchedChars.length;
		char[] newChars = new char[newLen];
		for (int i=0;i<otherIndices.length;i++) {
			newChars[otherIndices[i]] = destText.charAt(i);
		}
		for (int j=0;j<matchedIndices.length;j++) {
			newChars[matchedIndices[j]] = matchedChars[j];
		}
		return new String(newChars);
	}
}
