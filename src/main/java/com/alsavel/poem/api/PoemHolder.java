/*
 * Holds the current page of poems and a read cursor, poemIndex. Each successful getNext moves both
 * poemIndex and the running counter start forward by one. Neither setPoems nor PoemHandler.parse
 * resets start; reset() clears both counters.
 */
package com.alsavel.poem.api;

import java.util.ArrayList;
import java.util.List;

public class PoemHolder {
	private List<Poem> poems = new ArrayList<Poem>();
	private int poemIndex = 0;
	private int start = 0;

	/**
	 * Returns null once the cursor reaches the list size; with a page of 10 poems, the 11th call
	 * returns null and changes neither counter.
	 */
	public Poem getNext() {
		Poem poem = null;
		if (poemIndex < poems.size()) {
			poemIndex++;
			start++;
			poem = poems.get(poemIndex - 1);
		}
		return poem;
	}
	
	public void reset() {
		poemIndex = 0;
		start = 0;
	}

	public List<Poem> getPoems() {
		return poems;
	}

	public void setPoems(List<Poem> poems) {
		this.poems = poems;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getPoemIndex() {
		return poemIndex;
	}

	public void setPoemIndex(int poemIndex) {
		this.poemIndex = poemIndex;
	}
}
