/*
 * Plain JUnit checks of the poem API without Android. They cover the URL PoemHandler builds, how
 * parse turns docs into Poems with each line's marked index, how PoemType follows the three
 * choices, and how PoemHolder pages and counts.
 */
package com.alsavel.poem.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alsavel.poem.api.Poem.PoemType;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class PoemRulesTest {

	private static final String TWO_POEMS = "{\"docs\":["
			+ "{\"data\":[\"明月照山河\",\"清风满小楼\"],\"hl\":[\"<em>明</em>月照山河\",\"清风满小楼\"]},"
			+ "{\"data\":[\"山中明月来\"],\"hl\":[\"山中<em>明</em>月来\"]}]}";

	@Test
	public void urlCarriesTheEncodedNameTypeAndStart() {
		// The name is UTF-8 percent-encoded with a space as +, and type 15 is the value of
		// LOVER_SEVEN_MID.
		assertTrue(PoemHandler.getURL("明 月", PoemType.LOVER_SEVEN_MID, 20)
				.endsWith("/sdd/poem.php?query=%E6%98%8E+%E6%9C%88&type=15&start=20&num=10"));
	}

	@Test
	public void parseFindsEachLinesMarkAndKeepsWhatItReadBeforeAFault() throws Exception {
		List<Poem> poems = PoemHandler.parse(new JSONObject(TWO_POEMS));
		assertEquals(2, poems.size());
		assertEquals("清风满小楼", poems.get(0).getLine(1));
		// getHighLight gives the index of the <em> character in a line, or -1 for a line without
		// one: 0 in the first poem, 2 in 山中<em>明</em>月来.
		assertEquals(0, poems.get(0).getHighLight(0));
		assertEquals(-1, poems.get(0).getHighLight(1));
		assertEquals(2, poems.get(1).getHighLight(0));

		String brokenSecond = TWO_POEMS.replace("\"hl\":[\"山中<em>明</em>月来\"]", "\"hl\":[]");
		// An empty hl stops the parse at that doc, but the poem read before it is kept.
		assertEquals(1, PoemHandler.parse(new JSONObject(brokenSecond)).size());
	}

	@Test
	public void typeFollowsLoverSevenAndMid() {
		PoemType[] expected = {PoemType.FRIEND_FIVE_FIRST, PoemType.FRIEND_FIVE_MID, PoemType.FRIEND_SEVEN_FIRST,
				PoemType.FRIEND_SEVEN_MID, PoemType.LOVER_FIVE_FIRST, PoemType.LOVER_FIVE_MID,
				PoemType.LOVER_SEVEN_FIRST, PoemType.LOVER_SEVEN_MID};
		for (int i = 0; i < 8; i++) {
			// Bit 4 is lover, bit 2 seven and bit 1 mid, so i = 5 gives LOVER_FIVE_MID.
			assertSame(expected[i], PoemType.getType((i & 4) != 0, (i & 2) != 0, (i & 1) != 0));
		}
		assertEquals(12, PoemType.LOVER_FIVE_MID.getValue());
	}

	@Test
	public void holderPagesThroughBatchesAndCountsFromTheLastReset() throws Exception {
		PoemHolder holder = new PoemHolder();
		PoemHandler.parse(new JSONObject(TWO_POEMS), holder);
		assertEquals("明月照山河", holder.getNext().getLine(0));
		assertEquals("山中明月来", holder.getNext().getLine(0));
		assertNull(holder.getNext());
		// getStart counts the poems handed out since the last reset, here 2.
		assertEquals(2, holder.getStart());

		PoemHandler.parse(new JSONObject(TWO_POEMS), holder);
		holder.getNext();
		// A second batch adds on, and one more poem taken makes 3.
		assertEquals(3, holder.getStart());
		holder.reset();
		assertEquals(0, holder.getStart());
		// After the reset, getNext gives 明月照山河 again rather than the second batch's 山中明月来.
		assertEquals("明月照山河", holder.getNext().getLine(0));
	}
}
