/*
 * Shows a name and a poem built on it across a row of coloured cards, and lets the user change the
 * name or the form, page through poems and share a card. onCreate reads the device id, opens
 * PoemEditActivity from the name line, builds the cards once the layout is done and checks for an
 * update on a worker thread. A new name from onActivityResult or a form change from setSelect
 * resets the shared PoemHolder and calls fetch. fetch loads a batch off the UI thread and shows
 * its first poem on every card. The fresh control takes the next poem from that holder and fetches
 * again only when the holder is used up.
 */
package com.alsavel.poem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavel.poem.api.Poem;
import com.alsavel.poem.api.PoemHandler;
import com.alsavel.poem.api.PoemHolder;
import com.alsavel.poem.util.ScreenShot;
import com.alsavel.poem.util.Share;
import com.alsavel.poem.util.UpdateManager;
import com.alsavel.poem.view.PoemContentView;
import com.alsavel.poem.view.PoemContentView.PoemContentViewType;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: the current name, and the same poem on a card of each colour.
 */
public class MainActivity extends Activity {

	private static final int REQUEST_EDIT = 1;
	/**
	 * Shown both when no page comes back and when the page is not valid JSON.
	 */
	private static final String NO_ANSWER = "网络连接失败，请稍后再试";

	/**
	 * Empty until the editor returns a name, and fetch does nothing while it is empty.
	 */
	private String query = "";
	/**
	 * Together these three choose the PoemType in the URL: isLover comes from the editor, the
	 * other two from the form controls.
	 */
	private boolean isLover = false;
	private boolean isSenven = false;
	private boolean isMid = false;
	/**
	 * Shared by fetch, the fresh control and the resets, and its getStart gives the offset of the
	 * next batch.
	 */
	private PoemHolder holder = new PoemHolder();
	/**
	 * One slot per PoemContentViewType; the slots stay null until the posted runnable below has
	 * run.
	 */
	private PoemContentView[] cards = new PoemContentView[PoemContentViewType.values().length];
	private TextView textName = null;
	private Share share = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Set first, so the id is in place before the update thread below starts.
		Constants.DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		share = new Share(this);

		textName = (TextView) findViewById(R.id.textName);
		textName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, PoemEditActivity.class);
				intent.putExtra("query", query);
				startActivityForResult(intent, REQUEST_EDIT);
			}
		});

		// The cards are sized to the scroll area once it has been laid out.
		final View scrollCards = findViewById(R.id.scrollCards);
		scrollCards.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup layoutCards = (ViewGroup) findViewById(R.id.layoutCards);
				for (int i = 0; i < cards.length; i++) {
					cards[i] = new PoemContentView(MainActivity.this, PoemContentViewType.values()[i]);
					// Each card gets its own listener, so a share click knows which card to
					// capture.
					cards[i].setClickListener(new ClickListener(cards[i]));
					// Every card takes the full width and height of the scroll area.
					cards[i].setSize(scrollCards.getWidth(), scrollCards.getHeight());
					cards[i].init();
					layoutCards.addView(cards[i]);
				}
			}
		});

		final UpdateManager updateManager = new UpdateManager(this);
		// The update check blocks on the network, so it runs on its own thread and only the update
		// prompt returns to the UI thread.
		new Thread() {
			@Override
			public void run() {
				if (updateManager.hasUpdate(PoemHandler.getUpdateURL())) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateManager.update();
						}
					});
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit leaves the name, the holder and the cards as they were.
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
			query = data.getStringExtra("query");
			isLover = data.getBooleanExtra("isLover", false);
			textName.setText(query);
			// Resetting first makes the new name start at offset 0 rather than where the old name
			// stopped.
			holder.reset();
			fetch();
		}
	}

	/**
	 * Gets the batch that starts at holder.getStart() off the UI thread, then shows its first poem.
	 */
	private void fetch() {
		if (query.length() == 0) {
			return;
		}
		// The URL is built here on the UI thread, so the worker uses one fixed query, type and
		// start.
		final String url = PoemHandler.getURL(query, Poem.PoemType.getType(isLover, isSenven, isMid), holder.getStart());
		new Thread() {
			@Override
			public void run() {
				final String page = UpdateManager.getPage(url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null page means the request failed; the cards keep the poem they had.
						if (page == null) {
							toast(NO_ANSWER);
							return;
						}
						try {
							PoemHandler.parse(new JSONObject(page), holder);
						} catch (JSONException e) {
							toast(NO_ANSWER);
							return;
						}
						Poem poem = holder.getNext();
						// A null poem means the batch at this start came back empty, as when the
						// service has no more poems for the name.
						if (poem == null) {
							toast("没有更多的诗了");
						}
						showPoem(poem);
					}
				});
			}
		}.start();
	}

	private void showPoem(Poem poem) {
		for (PoemContentView card : cards) {
			card.setPoemContent(poem);
		}
	}

	/**
	 * Saves the form, marks it on every card and reloads from offset 0, because poems of the old
	 * form no longer fit.
	 */
	private void setSelect(boolean isSenven, boolean isMid) {
		this.isSenven = isSenven;
		this.isMid = isMid;
		for (PoemContentView card : cards) {
			card.setSelectView(isSenven, isMid);
		}
		holder.reset();
		fetch();
	}

	private void sharePoem(PoemContentView card) {
		// A fixed path, so each share overwrites the last image, and every target reads this same
		// file.
		final String path = new File(getFilesDir(), "share/poem.jpg").getPath();
		ScreenShot.shoot(card, path);
		// Only the two QQ targets take this listener; the WeChat calls get just the path.
		final IUiListener listener = new IUiListener() {
			@Override
			public void onComplete(Object response) {
				toast("分享成功");
			}

			@Override
			public void onError(UiError error) {
				toast("分享失败：" + error.errorMessage);
			}

			@Override
			public void onCancel() {
				toast("分享已取消");
			}
		};
		String[] targets = {"微信好友", "微信朋友圈", "QQ好友", "QQ空间"};
		new AlertDialog.Builder(this).setItems(targets, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into targets: 0 and 1 go to WeChat, 2 to QQ, and anything
				// else to Qzone.
				switch (which) {
				case 0:
					share.shareToWechat(path);
					break;
				case 1:
					share.shareToWechatMoments(path);
					break;
				case 2:
					share.shareToQQ(path, listener);
					break;
				default:
					share.shareToQzone(path, listener);
					break;
				}
			}
		}).show();
	}

	private void toast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handles every clickable control of one card by view id; the controls of any card act on the
	 * shared state, and only share uses the card itself.
	 */
	class ClickListener implements View.OnClickListener {

		private PoemContentView card = null;

		ClickListener(PoemContentView card) {
			this.card = card;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layoutFresh:
				// Takes the next poem from the current batch and goes to the network only when the
				// batch is used up.
				Poem poem = holder.getNext();
				if (poem == null) {
					fetch();
				} else {
					showPoem(poem);
				}
				break;
			case R.id.layoutShare:
				sharePoem(card);
				break;
			case R.id.relativeLayoutTypeFive:
				// Each form control changes one choice and keeps the other.
				setSelect(false, isMid);
				break;
			case R.id.relativeLayoutTypeSenven:
				setSelect(true, isMid);
				break;
			case R.id.relativeLayoutTypeFirst:
				setSelect(isSenven, false);
				break;
			case R.id.relativeLayoutTypeMid:
				setSelect(isSenven, true);
				break;
			default:
				break;
			}
		}
	}
}
