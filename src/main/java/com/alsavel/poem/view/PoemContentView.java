/*
 * A themed poem card: it inflates a shared layout, recolours it for GREEN or RED, and lays out
 * every character of a poem as its own positioned TextView. Setters called before init() only
 * store their values. init() builds the views and then replays those values, and after that the
 * same setters update the views directly. setSize() sets the target height, and onMeasure forces
 * that height and gives the scroll view whatever is left between the header and the bottom bar.
 */
package com.alsavel.poem.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavel.poem.R;
import com.alsavel.poem.api.Poem;
import com.alsavel.poem.util.Util;

public class PoemContentView extends RelativeLayout {
	
	/**
	 * Loaded from an asset on the first setupViews call and shared by every instance.
	 */
	private static Typeface tf = null;
	public enum PoemContentViewType{
		BLUE, GREEN, RED
	}
	private PoemContentViewType type = null;
	/**
	 * Decides whether each setter only stores its value (false) or applies it to views (true).
	 */
	private boolean isInit = false;
	private Poem poem = null;
	private OnClickListener clickListener = null;
	private View contentView = null;
	private RelativeLayout contentLayout = null;
	private ImageView imageTypeFive = null;
	private ImageView imageTypeSenven = null;
	private ImageView imageTypeFirst = null;
	private ImageView imageTypeMid = null;
	private boolean isSenven = false;
	private boolean isMid = false;
	
	/**
	 * Both are -1 until setSize is called; onMeasure uses them as the forced size.
	 */
	private int width = -1;
	private int height = -1;
	
	public PoemContentView(Context context) {
		super(context);
		type = PoemContentViewType.BLUE;
	}
	
	public PoemContentView(Context context, PoemContentViewType type){
		super(context);
		this.type = type;
	}
	
	/**
	 * setupViews must run first so the findViewById calls in the setters succeed. isInit is set
	 * before the replay so each setter takes its view branch instead of storing again. A second
	 * call does nothing.
	 */
	public void init(){
		if(!isInit){
			setupViews(getType());
			isInit = true;
			setClickListener(clickListener);
			setPoemContent(poem);
			setSelectView(isSenven, isMid);
		}
	}
	
	private void setupViews(PoemContentViewType type){
		// Inflated without a parent, so the XML root's layout attributes are dropped and addView
		// gives it default params; this is why onMeasure falls back to the width passed to
		// setSize.
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.poem_content, null);
		contentLayout = (RelativeLayout)contentView.findViewById(R.id.contentLayout);
		// BLUE has no case, so it keeps the drawables and colours the layout already declares.
		switch(type){
		case GREEN:
			((ImageView)contentView.findViewById(R.id.imageHeader)).setImageResource(R.drawable.bg_header_green);
			contentView.findViewById(R.id.contentLayout).setBackgroundResource(R.drawable.bg_poem_green);
			contentView.findViewById(R.id.layoutFresh).setBackgroundResource(R.drawable.bg_btn_green_selector);
			contentView.findViewById(R.id.layoutShare).setBackgroundResource(R.drawable.bg_btn_green_selector);
			contentView.findViewById(R.id.relativeLayoutLeft).setBackgroundResource(R.drawable.bg_select_green);
			contentView.findViewById(R.id.relativeLayoutRight).setBackgroundResource(R.drawable.bg_select_green);
			contentView.findViewById(R.id.layoutBottom).setBackgroundColor(
					getResources().getColor(R.color.color_green));
			break;
		case RED:
			((ImageView)contentView.findViewById(R.id.imageHeader)).setImageResource(R.drawable.bg_header_red);
			contentView.findViewById(R.id.contentLayout).setBackgroundResource(R.drawable.bg_poem_red);
			contentView.findViewById(R.id.layoutFresh).setBackgroundResource(R.drawable.bg_btn_red_selector);
			contentView.findViewById(R.id.layoutShare).setBackgroundResource(R.drawable.bg_btn_red_selector);
			contentView.findViewById(R.id.relativeLayoutLeft).setBackgroundResource(R.drawable.bg_select_red);
			contentView.findViewById(R.id.relativeLayoutRight).setBackgroundResource(R.drawable.bg_select_red);
			contentView.findViewById(R.id.layoutBottom).setBackgroundColor(
					getResources().getColor(R.color.color_red));
			break;
		}
		// Only on screens exactly 480 pixels wide, the outer margins of the two select boxes
		// shrink to 5 raw pixels, not dip.
		if(Util.getScreenWidth(getContext()) == 480){
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) 
					contentView.findViewById(R.id.relativeLayoutLeft).getLayoutParams();
			lp.setMargins(5, lp.topMargin, lp.rightMargin, lp.bottomMargin);
			lp = (RelativeLayout.LayoutParams) 
					contentView.findViewById(R.id.relativeLayoutRight).getLayoutParams();
			lp.setMargins(lp.leftMargin, lp.topMargin, 5, lp.bottomMargin);
		}
		
		addView(contentView);
		if(tf == null){
			tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/font_3.ttf");
		}
		imageTypeFive = (ImageView) contentView.findViewById(R.id.imageTypeFive);
		imageTypeSenven = (ImageView) contentView.findViewById(R.id.imageTypeSenven);
		imageTypeFirst = (ImageView) contentView.findViewById(R.id.imageTypeFirst);
		imageTypeMid = (ImageView) contentView.findViewById(R.id.imageTypeMid);
	}
	
	/**
	 * One listener serves all six views, so the handler has to tell them apart by view id.
	 */
	public void setClickListener(OnClickListener listener){
		if(!isInit){
			this.clickListener = listener;
		}else{
			View view = findViewById(R.id.relativeLayoutTypeFive);
			view.setOnClickListener(listener);
			view = findViewById(R.id.relativeLayoutTypeSenven);
			view.setOnClickListener(listener);
			view = findViewById(R.id.relativeLayoutTypeFirst);
			view.setOnClickListener(listener);
			view = findViewById(R.id.relativeLayoutTypeMid);
			view.setOnClickListener(listener);
			
			view = findViewById(R.id.layoutFresh);
			view.setOnClickListener(listener);
			view = findViewById(R.id.layoutShare);
			view.setOnClickListener(listener);
		}
	}
	
	/**
	 * Before init the poem is only stored. After init a null poem is ignored, and each call clears
	 * and rebuilds every character view.
	 */
	public void setPoemContent(Poem poem){
		if(!isInit){
			this.poem = poem;
		}else{
			if(poem == null){
				return;
			}
			contentLayout.removeAllViews();
			// Before the first layout the width is still 0, so 316dip is assumed.
			int contentLayoutRealWidth = Util.dip2px(getContext(), 316);
			if(contentLayout.getWidth() > 0){
				contentLayoutRealWidth = contentLayout.getWidth();
			}
			LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
			// Height grows 40dip per line beyond four: 4 lines give 338dip and 8 lines give
			// 498dip.
			lp.height = Util.dip2px(getContext(), (poem.getLineNum() - 4) * 40 + 338);
			contentLayout.setLayoutParams(lp);
			
			
			int margin_left = Util.dip2px(getContext(), 15);
			
			int margin_top = Util.dip2px(getContext(), 25);
			
			// Spacing comes from the first line's length and is applied to every line. For
			// example, a 948px width, a 45px margin and 7 characters give 903/7 = 129px per
			// character.
			int word_margin = (int) (1.0 * (contentLayoutRealWidth-margin_left) / poem.getLine(0).length());
			int line_margin = Util.dip2px(getContext(), 55);
			int divider_offset = Util.dip2px(getContext(), 45);
			int word_offset = Util.dip2px(getContext(), 5);
			// Poems shorter than six lines get an extra 10dip at the top and between lines to fill
			// the card.
			if(poem.getLineNum() < 6){
				margin_top += Util.dip2px(getContext(), 10); 
				line_margin += Util.dip2px(getContext(), 10);
			}
			
			for(int i=0; i<poem.getLineNum(); i++){
				String str = poem.getLine(i);
				// set TextViews
				margin_left = Util.dip2px(getContext(), 15);
				for(int j=0; j<str.length(); j++){
					TextView word = new TextView(getContext());
					contentLayout.addView(word);
					// The word is added first so its parent has already given it non-null params
					// to copy.
					LayoutParams word_lp = new LayoutParams(word.getLayoutParams());
					// The character at the highlight index is red, has a background and sits 5dip
					// higher than the others, which are pushed down by word_offset.
					if(poem.getHighLight(i) == j){
						word.setTextColor(Color.rgb(255, 0, 0));
						word.setBackgroundResource(R.drawable.bg_word);
						word_lp.setMargins(margin_left, margin_top, 0, 0);
					}else{
						word.setTextColor(Color.rgb(0, 0, 0));
						word_lp.setMargins(margin_left, margin_top+word_offset, 0, 0);
					}
					word.setLayoutParams(word_lp);
					word.setTypeface(tf);
					word.setTextSize(27);
					word.setGravity(Gravity.CENTER);
					word.setText(str.substring(j,j+1));
					margin_left += word_margin;
				}
				ImageView divider = new ImageView(getContext());
				divider.setImageResource(R.drawable.divider);
				contentLayout.addView(divider);
				LayoutParams divider_lp = new LayoutParams(divider.getLayoutParams());
				// The left margin is 50 raw pixels. The divider sits 45dip below the top of its
				// line.
				divider_lp.setMargins(50, margin_top+divider_offset, 0, 0);
				divider.setLayoutParams(divider_lp);
				margin_top += line_margin;
			}
		}
	}
	
	/**
	 * Each pair always ends with exactly one icon selected: five or seven, and first or mid.
	 */
	public void setSelectView(boolean isSenven, boolean isMid){
		if(!isInit){
			this.isSenven = isSenven;
			this.isMid = isMid;
		}else{
			if(isSenven){
				imageTypeFive.setImageResource(R.drawable.ic_unselect);
				imageTypeSenven.setImageResource(R.drawable.ic_select);
			}else{
				imageTypeFive.setImageResource(R.drawable.ic_select);
				imageTypeSenven.setImageResource(R.drawable.ic_unselect);
			}
			if(isMid){
				imageTypeFirst.setImageResource(R.drawable.ic_unselect);
				imageTypeMid.setImageResource(R.drawable.ic_select);
			}else{
				imageTypeFirst.setImageResource(R.drawable.ic_select);
				imageTypeMid.setImageResource(R.drawable.ic_unselect);
			}
			this.isSenven = isSenven;
			this.isMid = isMid;
		}
	}
	
	/**
	 * Returns the inner poem layout, not the inflated root; it is null until init runs.
	 */
	public View getContentView(){
		return contentLayout;
	}

	/**
	 * contentView is read here, so init must run before the first measure.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup.LayoutParams lp = contentView.getLayoutParams();
		
		int w = lp.width > 0 ? lp.width : width; 
		int h = lp.height;
		
		// The override only acts when the content's params height differs from the target. It then
		// forces the measured size and recomputes the scroll view's height.
		if(h != height){
			h = height;
			setMeasuredDimension(w, h);
			
			// the scroll view takes the height left between header and bottom bar
			View view = findViewById(R.id.imageHeader);
			System.out.println(view.getHeight());
			// Before the header is laid out its height is 0, so 86dip is assumed instead.
			if(view.getHeight() > 0){
				h -= view.getHeight();
			}else{
				h -= Util.dip2px(getContext(), 86);
			}
			
			view = findViewById(R.id.layoutBottom);
			// The bottom bar counts as at least 73dip. For example, a target of 1800 with a 258
			// header and a 200 bottom bar leaves a 1342 scroll view.
			if(view.getHeight() > Util.dip2px(getContext(), 73)){
				h -= view.getHeight();
			}else{
				h -= Util.dip2px(getContext(), 73);
			}
			
			view = findViewById(R.id.scrollView);
			lp = view.getLayoutParams();
			lp.height = h;
			view.setLayoutParams(lp);
		}
	}
	
	/**
	 * Only a height change requests a new layout; a new width is stored and used on the next
	 * measure.
	 */
	public void setSize(int width, int height){
		this.width = width;
		if(this.height != height){
			this.height = height;
			requestLayout();
		}
	}

	public PoemContentViewType getType() {
		return type;
	}
}
