/*
 * Builds a card of each PoemContentViewType straight from a context under Robolectric and checks
 * what init puts on screen. The poem is laid out one character per TextView, with the highlighted
 * one red on bg_word. The green and red cards each have their own background, header image and
 * bottom colour.
 */
package com.alsavel.poem.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavel.poem.R;
import com.alsavel.poem.api.Poem;
import com.alsavel.poem.api.PoemHandler;
import com.alsavel.poem.view.PoemContentView.PoemContentViewType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PoemContentViewTest {

	@Test
	public void eachCardShowsThePoemOneCharacterAViewWithTheNameMarked() throws Exception {
		Poem poem = PoemHandler.parse(new JSONObject("{\"docs\":[{\"data\":[\"明月照山河\",\"清风满小楼\"],"
				+ "\"hl\":[\"<em>明</em>月照山河\",\"清风满小楼\"]}]}")).get(0);
		for (PoemContentViewType type : PoemContentViewType.values()) {
			PoemContentView card = new PoemContentView(RuntimeEnvironment.getApplication(), type);
			// Here setPoemContent comes before init, the reverse of MainActivity, and the poem
			// still shows.
			card.setPoemContent(poem);
			card.init();
			ViewGroup content = (ViewGroup) card.getContentView();
			StringBuilder shown = new StringBuilder();
			for (int i = 0; i < content.getChildCount(); i++) {
				// Other children of the content view are not part of the text.
				if (content.getChildAt(i) instanceof TextView) {
					TextView word = (TextView) content.getChildAt(i);
					boolean marked = word.getCurrentTextColor() == Color.RED;
					shown.append(marked ? "[" + word.getText() + "]" : word.getText());
					if (marked) {
						assertEquals(R.drawable.bg_word, shadowOf(word.getBackground()).getCreatedFromResId());
					}
				}
			}
			// Both lines are joined with 明 marked, and the text is the same on every type.
			assertEquals("[明]月照山河清风满小楼", shown.toString());
		}
	}

	@Test
	public void greenAndRedCardsHaveTheirOwnLook() {
		Context context = RuntimeEnvironment.getApplication();
		Object[][] looks = {
			{PoemContentViewType.GREEN, R.drawable.bg_poem_green, R.drawable.bg_header_green, R.color.color_green},
			{PoemContentViewType.RED, R.drawable.bg_poem_red, R.drawable.bg_header_red, R.color.color_red},
		};
		for (Object[] look : looks) {
			PoemContentView card = new PoemContentView(context, (PoemContentViewType) look[0]);
			card.init();
			// getCreatedFromResId names the resource each drawable was loaded from, so the test
			// compares resources, not pixels.
			assertEquals(look[1], shadowOf(card.getContentView().getBackground()).getCreatedFromResId());
			assertEquals(look[2], shadowOf(((ImageView) card.findViewById(R.id.imageHeader)).getDrawable()).getCreatedFromResId());
			// The bottom bar is a plain colour, compared by value after the colour resource is
			// resolved.
			assertEquals(context.getColor((Integer) look[3]), ((ColorDrawable) card.findViewById(R.id.layoutBottom).getBackground()).getColor());
		}
	}
}
