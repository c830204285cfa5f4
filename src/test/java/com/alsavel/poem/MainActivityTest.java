/*
 * Drives MainActivity through Robolectric against the PoemService process that StandIn starts and
 * routes every http request to. Each test builds the activity and calls settle to wait until the
 * worker threads' results have run on the main looper. enterName goes through the real
 * PoemEditActivity and hands its result back. shown turns a card's character views into text with
 * red characters in brackets, so the assertions can be written as patterns. One StandIn at version
 * 1 serves the whole class, and tests that change the proxy call use() to restore it.
 */
package com.alsavel.poem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavel.poem.util.UpdateManager;
import com.alsavel.poem.view.PoemContentView;
import com.alsavel.poem.view.PoemContentView.PoemContentViewType;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Serves version 1, which the update test shows brings no download, unlike version 2.
	 */
	private static StandIn standIn;

	@BeforeClass
	public static void startStandIn() throws Exception {
		standIn = new StandIn(1);
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.stop();
	}

	/**
	 * Polls up to 400 times at 25 ms, about ten seconds, and idles the main looper each time so
	 * that posted results run. On timeout it returns quietly and leaves the caller's assertion to
	 * fail.
	 */
	private static void settle(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static MainActivity start() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The three cards, one per PoemContentViewType, appear only after the posted layout
		// runnable has run.
		settle(() -> ((ViewGroup) activity.findViewById(R.id.layoutCards)).getChildCount() == 3);
		return activity;
	}

	private static PoemContentView card(Activity activity, int i) {
		return (PoemContentView) ((ViewGroup) activity.findViewById(R.id.layoutCards)).getChildAt(i);
	}

	/** A card's poem, its marked characters in brackets. */
	private static String shown(PoemContentView card) {
		ViewGroup content = (ViewGroup) card.getContentView();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < content.getChildCount(); i++) {
			// Children that are not TextViews are not part of the text.
			if (content.getChildAt(i) instanceof TextView) {
				TextView word = (TextView) content.getChildAt(i);
				// Red marks the highlighted character, so a marked 明 appears as [明].
				shown.append(word.getCurrentTextColor() == Color.RED ? "[" + word.getText() + "]" : word.getText());
			}
		}
		return shown.toString();
	}

	/** Enters a name on PoemEditActivity, opened from the name line, and hands its result back. */
	private static String enterName(MainActivity activity, String name) throws InterruptedException {
		String before = shown(card(activity, 0));
		activity.findViewById(R.id.textName).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The editor is built from the very intent MainActivity started, so it sees the current
		// query.
		PoemEditActivity editor = Robolectric.buildActivity(PoemEditActivity.class, edit).setup().get();
		((TextView) editor.findViewById(R.id.editQuery)).setText(name);
		// The friend button returns isLover as false.
		editor.findViewById(R.id.buttonForFriend).performClick();
		// receiveResult delivers the result to onActivityResult, which starts the fetch.
		shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// Done when the first card's text changes or a toast appears, so a failed fetch also ends
		// the wait.
		settle(() -> !shown(card(activity, 0)).equals(before) || ShadowToast.shownToastCount() > 0);
		return shown(card(activity, 0));
	}

	@Test
	public void startShowsThreeCardsOfTheScreensSizeAndReadsTheDeviceId() throws Exception {
		// Set before start so that onCreate reads it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		MainActivity activity = start();
		for (int i = 0; i < 3; i++) {
			assertEquals(PoemContentViewType.values()[i], card(activity, i).getType());
			assertEquals(activity.findViewById(R.id.scrollCards).getWidth(), card(activity, i).getWidth());
		}
		assertEquals("device-7", Constants.DEVICE_ID);
	}

	@Test
	public void aNameBringsAPoemWithItOnEveryCard() throws Exception {
		MainActivity activity = start();
		// The editor trims the surrounding spaces, as the next line checks.
		String poem = enterName(activity, " 明月 ");
		assertEquals("明月", ((TextView) activity.findViewById(R.id.textName)).getText().toString());
		// Two name characters give four lines of five, friend form with the name first: [明] and
		// four characters, [月] and four, then two lines without a mark.
		assertTrue(poem, poem.matches("\\[明\\].{4}\\[月\\].{4}(.{5}){2}"));
		assertEquals(poem, shown(card(activity, 1)));
		assertEquals(poem, shown(card(activity, 2)));
	}

	@Test
	public void freshStepsThroughTheBatchesUntilThereAreNoMore() throws Exception {
		MainActivity activity = start();
		Set<String> poems = new HashSet<>();
		poems.add(enterName(activity, "明月"));
		// With batches of ten and twelve poems for a name, the tenth click finds the holder empty
		// and fetches start 10 for the last two; twelve distinct texts show that no poem repeats.
		for (int i = 1; i < 12; i++) {
			// Any card's fresh control drives all the cards, so the test clicks on card 1 and
			// reads card 0.
			String before = shown(card(activity, 1));
			card(activity, 1).findViewById(R.id.layoutFresh).performClick();
			settle(() -> !shown(card(activity, 1)).equals(before));
			poems.add(shown(card(activity, 0)));
		}
		assertEquals(12, poems.size());
		// At start 12 the service returns no docs, so this fetch ends in the toast.
		card(activity, 1).findViewById(R.id.layoutFresh).performClick();
		settle(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("没有更多的诗了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void formControlsChangeTheSelectionAndThePoemsType() throws Exception {
		MainActivity activity = start();
		enterName(activity, "明月");
		// Seven-character lines with the name first: each marked character is followed by six
		// others.
		card(activity, 2).findViewById(R.id.relativeLayoutTypeSenven).performClick();
		assertShows(activity, "\\[明\\].{6}\\[月\\].{6}(.{7}){2}");
		card(activity, 2).findViewById(R.id.relativeLayoutTypeMid).performClick();
		// Mid puts each name character at index 3 of seven (7 / 2), with three characters before
		// it and three after.
		assertShows(activity, "...\\[明\\]......\\[月\\]...(.{7}){2}");
		// The selection shows on every card, not only on card 2, which was clicked.
		for (int i = 0; i < 3; i++) {
			assertEquals(R.drawable.ic_select, createdFrom(card(activity, i), R.id.imageTypeSenven));
			assertEquals(R.drawable.ic_unselect, createdFrom(card(activity, i), R.id.imageTypeFive));
			assertEquals(R.drawable.ic_select, createdFrom(card(activity, i), R.id.imageTypeMid));
			assertEquals(R.drawable.ic_unselect, createdFrom(card(activity, i), R.id.imageTypeFirst));
		}
	}

	private static void assertShows(MainActivity activity, String poem) throws InterruptedException {
		// Waits for the match because the new poem arrives from a worker thread.
		settle(() -> shown(card(activity, 0)).matches(poem));
		assertTrue(shown(card(activity, 0)), shown(card(activity, 0)).matches(poem));
	}

	private static int createdFrom(PoemContentView card, int id) {
		// getCreatedFromResId names the drawable resource the image was loaded from.
		return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void noAnswerGivesAToastAndKeepsTheCards() throws Exception {
		MainActivity activity = start();
		// Points the proxy at port 9, where nothing answers, so the page fetch fails; use() in
		// finally restores the StandIn port for later tests.
		System.setProperty("http.proxyPort", "9");
		try {
			// Empty text, because the failure came on the first fetch and the cards never had a
			// poem.
			assertEquals("", enterName(activity, "明月"));
			assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		} finally {
			standIn.use();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareWritesTheCardsImageAndHandsItToQQ() throws Exception {
		MainActivity activity = start();
		// Share first writes the card's screenshot to share/poem.jpg under the files directory,
		// then shows the list of targets.
		card(activity, 2).findViewById(R.id.layoutShare).performClick();
		Bitmap image = BitmapFactory.decodeStream(new FileInputStream(new File(activity.getFilesDir(), "share/poem.jpg")));
		Bitmap black = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_black);
		assertEquals(black.getWidth(), image.getWidth());
		int top = image.getPixel(image.getWidth() / 2, 2);
		assertTrue(Integer.toHexString(top), Math.abs(Color.red(top) - 0xC6) < 12 && Color.green(top) < 0x38 && Color.blue(top) < 0x38);

		AlertDialog targets = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(4, targets.getListView().getCount());
		// Item 0 goes to WeChat with no listener, so it gives no toast; item 2 goes to QQ, whose
		// listener reports success because the image file exists.
		shadowOf(targets).clickOnItem(0);
		shadowOf(targets).clickOnItem(2);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewVersionIsDownloadedAndOnlyAnApkOfThisAppIsInstalled() throws Exception {
		MainActivity same = start();
		// The one-second sleep lets the update thread finish before the request count is read.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf((DownloadManager) same.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

		// The constructor of the second process takes over the proxy setting.
		StandIn newer = new StandIn(2);
		try {
			MainActivity activity = start();
			ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
			settle(() -> downloads.getRequestCount() > 0);
			assertEquals(1, downloads.getRequestCount());
			// The download URL is the one the service gives in its downloadurl field.
			assertEquals(newer.address() + "/poem.apk", shadowOf(downloads.getRequest(0)).getUri().toString());

			// Completing download 0, which is not this app's APK, must start no install activity
			// and must leave no completion receiver registered.
			activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));

			File errorPage = File.createTempFile("version", ".html");
			Files.write(errorPage.toPath(), "<html>502 Bad Gateway</html>".getBytes());
			// A page that is not JSON counts as no update rather than an error.
			assertFalse(new UpdateManager(activity).hasUpdate(errorPage.toURI().toString()));
		} finally {
			// Stops the newer service and points the proxy back at the class's own one.
			newer.stop();
			standIn.use();
		}
	}
}
