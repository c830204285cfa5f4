/*
 * Holds one poem as an array of lines with a parallel array of highlight offsets. It also defines
 * a type enum that maps the friend/lover, five/seven and first/mid choices to the numeric codes
 * sent in requests.
 */
package com.alsavel.poem.api;

public class Poem {
	private PoemType type = null;
	
	public PoemType getType() {
		return type;
	}

	public void setType(PoemType type) {
		this.type = type;
	}

	private String[] data;
	/**
	 * Parallel to data. PoemHandler fills each entry with the index of "<em>" in that line's
	 * highlighted text, so the value is -1 when the line has no highlight.
	 */
	private int[] hl;

	public void setData(String[] data) {
		this.data = data;
	}

	public void setHl(int[] hl) {
		this.hl = hl;
	}

	/**
	 * setData must be called first, or this dereferences null.
	 */
	public int getLineNum() {
		return data.length;
	}

	public String getLine(int i) {
		return data[i];
	}
	
	public int getHighLight(int i) {
		return hl[i];
	}
	
	public enum PoemType {
		FRIEND_FIVE_FIRST(1),
		FRIEND_FIVE_MID(2),
		FRIEND_SEVEN_FIRST(4),
		FRIEND_SEVEN_MID(5),
		LOVER_FIVE_FIRST(11),
		LOVER_FIVE_MID(12),
		LOVER_SEVEN_FIRST(14),
		LOVER_SEVEN_MID(15);
		
		private int value = 1;
		
		private PoemType(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
		
		/**
		 * For example, getType(true, true, false) yields LOVER_SEVEN_FIRST, value 14; each lover
		 * code is the matching friend code plus 10.
		 */
		public static PoemType getType(boolean isLover, boolean isSenven, boolean isMid) {
			return isLover ? (isSenven ? (isMid ? LOVER_SEVEN_MID : LOVER_SEVEN_FIRST) : (isMid ? LOVER_FIVE_MID : LOVER_FIVE_FIRST)) :
				(isSenven ? (isMid ? FRIEND_SEVEN_MID : FRIEND_SEVEN_FIRST) : (isMid ? FRIEND_FIVE_MID : FRIEND_FIVE_FIRST));
		}
	}

}
