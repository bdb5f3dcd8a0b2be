/*
 * Lays candidate words out as rows of a ListView, with item widths snapped to fractions of the
 * screen. setSuggestions recomputes the rows in three passes: it snaps each word's measured width
 * to 1, 2, 4 or 8 slots, stretches the last item of each row to fill it, then groups items into
 * rows and refreshes the adapter. The adapter binds each row to eight fixed text views tagged with
 * the word's index in the full list, so a click reports that index through the listener's
 * pickSuggestion. Widths are kept in dp and turned into pixels at bind time.
 */
package com.nordaro.softkeyboard;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MoreCandidateViewContainer extends LinearLayout {
	private static final String TAG = "[MoreCandidateViewContainer]";
	private Context mContext;

	private KeyboardListener listener;

	private List<MoreCandidateViewRowItem> mRowList;
	private List<String> mCandidateWordsList;
	private List<Float> mCandidateWidthList;
	private List<Float> mCandidateWidthAjustList;
	private float mDensity;

	private ListView mListView;

	private CandidateAdapter mCandidateAdapter;

	/**
	 * Slots per row: 8 on screens at least 640 dp wide (8 × 80), else 4; the padding is added to
	 * each measured word width.
	 */
	private static final int MAX_ITEMS_IN_A_ROW = 8;
	private static final int MIN_ITEMS_IN_A_ROW = 4;
	private static final int MIN_ITEM_WIDTH_DP = 80;         //dp
	private static final int ITEM_PADDINGS_DP = 26;          //dp


	public MoreCandidateViewContainer(Context context,AttributeSet attrs){
		super(context,attrs);
		mContext = context;

		mDensity = getResources().getDisplayMetrics().density;

		mRowList = new ArrayList<MoreCandidateViewRowItem>();
		mCandidateWordsList = new ArrayList<String>();
		mCandidateWidthList = new ArrayList<Float>();
		mCandidateWidthAjustList = new ArrayList<Float>();
		mCandidateAdapter = new CandidateAdapter(mContext);
	}

	public void initViews(){
		mListView = findViewById(R.id.list_view);
		mListView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		mListView.setAdapter(mCandidateAdapter);
	}

	public void setListener(KeyboardListener listener){
		this.listener = listener;
	}

	public void setSuggestions(List<String> suggestions){
		// Keeps a reference to the caller's list; the rows index into it.
		mCandidateWordsList = suggestions;
		adjustRowList();

		mCandidateAdapter.notifyDataSetChanged();
		mListView.setSelection(0);
	}
	private void adjustRowList(){
		mRowList.clear();
		mCandidateWidthList.clear();
		mCandidateWidthAjustList.clear();

		if(mCandidateWordsList.size() == 0){
			return;
		}
		int max_items_in_a_row;
		float density = getResources().getDisplayMetrics().density;
		int screenDensityWidthInDp = (int)(getResources().getDisplayMetrics().widthPixels / density);
		// E.g. a 411 dp wide screen gives 411 / 80 = 5, below 8, so it gets 4 slots of 411 / 4 =
		// 102 dp; the integer division happens before the float assignment.
		if(screenDensityWidthInDp / MIN_ITEM_WIDTH_DP < MAX_ITEMS_IN_A_ROW){
			max_items_in_a_row = MIN_ITEMS_IN_A_ROW;
		}else{
			max_items_in_a_row = MAX_ITEMS_IN_A_ROW;
		}
		float base_width = screenDensityWidthInDp / max_items_in_a_row;

		SoftKeyboard.LOGD(TAG + " base = " + base_width + ", screenWidth = " + screenDensityWidthInDp + ", density = " + density);

		Paint paint = new Paint();
		float textSizePx = getResources().getDimensionPixelSize(R.dimen.candidate_font_height);
		paint.setTextSize(textSizePx);
		//first, calculate each item's width
		for(int i = 0; i < mCandidateWordsList.size(); i++){
			String word = mCandidateWordsList.get(i);
			float width = paint.measureText(word);
			// Measured pixels become dp plus padding, then snap up to the next slot multiple: with
			// 102 dp slots, a 150 dp word takes 204 dp, and with 4 slots anything wider than 2
			// slots takes the full row.
			float width_in_dp = width / density + ITEM_PADDINGS_DP;
			float item_width;
			if(max_items_in_a_row == MIN_ITEMS_IN_A_ROW){
				if(width_in_dp > 2 * base_width){
					item_width = 4 * base_width;
				}else if(width_in_dp > base_width){
					item_width = 2 * base_width;
				}else{
					item_width = base_width;
				}
			}else{
				if(width_in_dp > 4 * base_width){
					item_width = 8 * base_width;
				}else if(width_in_dp > 2 * base_width){
					item_width = 4 * base_width;
				}else if(width_in_dp > base_width){
					item_width = 2 * base_width;
				}else{
					item_width = base_width;
				}
			}

			mCandidateWidthList.add(item_width);
		}

		//second, stretch the last item of each row to fill the rest of the row
		float lineWidthSum = 0;
		// Walks neighbouring pairs while keeping the width used in the current row. When the next
		// item would not fit after this one, this one is widened to the rest of the row and the
		// sum restarts. E.g. on 411 dp, 204 then 102 fits (306), so 204 is kept with sum 204, and
		// the last item then gets 411 - 204 = 207.
		for(int i = 0; i < mCandidateWidthList.size() - 1; i++){
			float width_a = mCandidateWidthList.get(i);
			float width_b = mCandidateWidthList.get(i + 1);
			if((lineWidthSum + width_a + width_b) > screenDensityWidthInDp){
				width_a = screenDensityWidthInDp - lineWidthSum;
				lineWidthSum = 0;
			}else{
				lineWidthSum += width_a;
			}
			mCandidateWidthAjustList.add(width_a);
		}
		float lastItemWidth = screenDensityWidthInDp - lineWidthSum;
		mCandidateWidthAjustList.add(lastItemWidth);


		//third, put items into the rows
		for(int i = 0; i < mCandidateWidthAjustList.size(); ){
			MoreCandidateViewRowItem row = new MoreCandidateViewRowItem();
			float width_sum = mCandidateWidthAjustList.get(i);
			while(width_sum < screenDensityWidthInDp + 0.5){
				WordItem item = new WordItem(i,mCandidateWordsList.get(i),mCandidateWidthAjustList.get(i));
				row.wordsList.add(item);
				i++;
				if(i < mCandidateWidthAjustList.size()){
					width_sum += mCandidateWidthAjustList.get(i);
				}else{
					break;
				}
			}
			mRowList.add(row);
		}
		for(int i = 0; i < mRowList.size(); i++){
			SoftKeyboard.LOGD(TAG +" -- " + mRowList.get(i).wordsList.toString());
		}
	}

	/** Called when the word got clicked. */
	private OnClickListener mWordClickListener = new OnClickListener() {
		// The tag, set in getView, is the word's index in the full suggestion list.
		public void onClick(View v) {

			int word_no = (Integer) v.getTag();

			SoftKeyboard.LOGD(TAG+"[onclick]" + word_no);
			listener.pickSuggestion(word_no);

		}
	};


	/**
	 * One list entry per row; recycled views get their listeners rebound and the slots beyond the
	 * row's word count hidden.
	 */
	private class CandidateAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mCtx;
		public CandidateAdapter(Context context){
			mCtx = context;
			mInflater = LayoutInflater.from(mCtx);
		}
		@Override
		public int getCount() {
			return mRowList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_more_candidate_word, parent, false);
			}
			TextView word1 = convertView.findViewById(R.id.word1);
			word1.setOnClickListener(mWordClickListener);
			TextView word2 = convertView.findViewById(R.id.word2);
			word2.setOnClickListener(mWordClickListener);
			TextView word3 = convertView.findViewById(R.id.word3);
			word3.setOnClickListener(mWordClickListener);
			TextView word4 = convertView.findViewById(R.id.word4);
			word4.setOnClickListener(mWordClickListener);
			TextView word5 = convertView.findViewById(R.id.word5);
			word5.setOnClickListener(mWordClickListener);
			TextView word6 = convertView.findViewById(R.id.word6);
			word6.setOnClickListener(mWordClickListener);
			TextView word7 = convertView.findViewById(R.id.word7);
			word7.setOnClickListener(mWordClickListener);
			TextView word8 = convertView.findViewById(R.id.word8);
			word8.setOnClickListener(mWordClickListener);

			TextView[] wordViews = {word1,word2,word3,word4,word5,word6,word7,word8};
			MoreCandidateViewRowItem row_item = mRowList.get(position);
			for(int i = 0; i < wordViews.length;i++){
				if(i < row_item.wordsList.size()){
					wordViews[i].setVisibility(View.VISIBLE);
					wordViews[i].setTag(row_item.wordsList.get(i).index);
					wordViews[i].setText(row_item.wordsList.get(i).word);
					// Widths are stored in dp and scaled by density here; the height is a fixed 48
					// dp.
					LayoutParams params = new LayoutParams((int)(row_item.wordsList.get(i).width * mDensity),(int)(48 * mDensity));  //dp to px  is different for different density
					wordViews[i].setLayoutParams(params);
				}else{
					wordViews[i].setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}
	private class MoreCandidateViewRowItem{
		public List<WordItem> wordsList;
		public MoreCandidateViewRowItem(){
			wordsList = new ArrayList<WordItem>();
		}

	}
	private class WordItem{
		public int index;
		public String word;
		public float width;
		public WordItem(int index,String word,float width){
			this.index = index;
			this.word = word;
			this.width = width;
		}
	}


}
