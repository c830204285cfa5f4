/*
 * Checks PoemEditActivity on its own. The query extra fills the field with the cursor at its end.
 * The lover and friend buttons finish with RESULT_OK, the trimmed name and isLover. A name of the
 * wrong length keeps the screen open with a toast, and the back icon cancels.
 */
package com.alsavel.poem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PoemEditActivityTest {

	/**
	 * Opens the editor the way MainActivity does, with the current name in the query extra.
	 */
	private PoemEditActivity start(String query) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoemEditActivity.class).putExtra("query", query);
		return Robolectric.buildActivity(PoemEditActivity.class, intent).setup().get();
	}

	@Test
	public void returnsTheTrimmedNameAndWhoItIsFor() {
		PoemEditActivity activity = start("明月");
		EditText editQuery = (EditText) activity.findViewById(R.id.editQuery);
		assertEquals("明月", editQuery.getText().toString());
		// Index 2 is just after the two characters of 明月.
		assertEquals(2, editQuery.getSelectionStart());
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_settings));

		// The spaces around the name are dropped from the result, and trimming also comes before
		// the length check.
		editQuery.setText("  清风明月 ");
		activity.findViewById(R.id.buttonForLover).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("清风明月", shadowOf(activity).getResultIntent().getStringExtra("query"));
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isLover", false));

		activity = start("明月");
		activity.findViewById(R.id.buttonForFriend).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isLover", true));
	}

	@Test
	public void keepsTheScreenForANameOfWrongLength() {
		// A blank name asks for one, a single character after trimming is too short and nine are
		// too long, so 2 to 8 characters pass.
		String[][] cases = {{"  ", "请输入诗中尊号"}, {" 月 ", "输入最短2个字"}, {"一二三四五六七八九", "输入最长8个字"}};
		for (String[] c : cases) {
			PoemEditActivity activity = start(c[0]);
			activity.findViewById(R.id.buttonForFriend).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// The editor stays open, so the user can try again.
			assertFalse(activity.isFinishing());
		}
	}

	@Test
	public void backIconCancels() {
		PoemEditActivity activity = start("明月");
		// The back icon returns RESULT_CANCELED, which MainActivity ignores.
		activity.findViewById(R.id.icon_left).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
