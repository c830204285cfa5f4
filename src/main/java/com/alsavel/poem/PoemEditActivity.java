/*
 * Lets the user edit the query it was started with, then returns it to the caller. The query
 * arrives in the "query" extra and is shown with the caret at its end, and the soft keyboard opens
 * after a short delay. Both the friend and lover buttons check that the trimmed text is 2 to 8
 * characters long. If it is, the activity returns the text and an isLover flag with RESULT_OK. The
 * left icon closes the screen and returns no result.
 */
package com.alsavel.poem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class PoemEditActivity extends Activity{
	
	private TextView editQuery = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poem_edit);

		ClickListener clickListener = new ClickListener();
		findViewById(R.id.buttonForFriend).setOnClickListener(clickListener);
		findViewById(R.id.buttonForLover).setOnClickListener(clickListener);
		findViewById(R.id.icon_left).setOnClickListener(clickListener);
		findViewById(R.id.icon_right).setOnClickListener(clickListener);
		
		editQuery = (EditText)this.findViewById(R.id.editQuery);
		// The activity must be started with an extras Bundle; getExtras() returns null when there
		// is none, and this line would then throw.
		String query = this.getIntent().getExtras().getString("query");
		editQuery.setText(query);
		
		// Place the cursor at the end of the prefilled text
		CharSequence charSequence = editQuery.getText();    
        if (charSequence instanceof Spannable) {    
	        Spannable spanText = (Spannable) charSequence;    
	        // A selection whose start and end are both the text length puts the caret after the
	        // last character.
	        Selection.setSelection(spanText, charSequence.length());    
        }
        
        // Show the soft keyboard once the layout is ready
        Timer timer = new Timer();
        // The 500 ms delay gives the EditText time to be laid out and focused before the keyboard
        // is requested; TimerTask runs on the Timer's own thread, not the UI thread.
        timer.schedule(new TimerTask() {
        	@Override
            public void run() {
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.showSoftInput(editQuery, InputMethodManager.SHOW_FORCED);
            }
        }, 500);
        
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.poem_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * One instance serves all four clickable views and picks the action by view id.
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Trimming makes whitespace-only input count as empty for the length checks below.
			String query = editQuery.getText().toString().trim();
			
			boolean isLover = false;
			switch (v.getId()) {
			case R.id.icon_left:
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editQuery.getWindowToken(), 0);
				// No setResult call comes before finish, so the caller receives RESULT_CANCELED;
				// the length check below does not match this id, so nothing else runs.
				finish();
				break;
			case R.id.buttonForFriend:
				isLover = false;
				break;
			case R.id.buttonForLover:
				isLover = true;
				break;
			default:
				break;
			}
			
			// Length is counted in chars, so a two-character name passes, a single character gets
			// the minimum-length toast, and nine or more get the maximum-length toast.
			if (v.getId() == R.id.buttonForFriend || v.getId() == R.id.buttonForLover) {
				if (query.length() <= 0) {
					Toast.makeText(getApplicationContext(), "请输入诗中尊号", Toast.LENGTH_SHORT).show();
				} else if (query.length() < 2) {
					Toast.makeText(getApplicationContext(), "输入最短2个字", Toast.LENGTH_SHORT).show();
				} else if (query.length() > 8) { 
					Toast.makeText(getApplicationContext(), "输入最长8个字", Toast.LENGTH_SHORT).show();
				} else { 
					
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editQuery.getWindowToken(), 0);
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("query", query);
					bundle.putBoolean("isLover", isLover);
					intent.putExtras(bundle);
					// The caller reads the "query" and "isLover" keys from this Intent's extras.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
		
	}
}
