/*
 * Hosts the key view, the candidate list panel and the voice input panel, and its show methods
 * make exactly one of them visible. initViews must run after inflation and before setListener or
 * any show call, because it looks up the children by id, initializes the two extra panels and
 * hides them. setListener hands one listener to all three children, and the remaining methods
 * forward to the matching child.
 */
package com.nordaro.softkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class KeyboardViewContainer extends LinearLayout{

	private Context mContext;

	private CustomKeyboardView mInputView;
	private MoreCandidateViewContainer mMoreCandsViewContainer;
	private VoiceInputView mVoiceInputView;

	private KeyboardListener listener;

	/**
	 * This constructor leaves mContext null.
	 */
	public KeyboardViewContainer(Context context) {
		super(context);
	}

	public KeyboardViewContainer(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
	}

	public void initViews() {
		mInputView = findViewById(R.id.keyboard_view);

		mMoreCandsViewContainer = findViewById(R.id.more_cands_view_container);
		mMoreCandsViewContainer.initViews();
		mMoreCandsViewContainer.setVisibility(View.GONE);

		mVoiceInputView =  findViewById(R.id.voice_input_view);
		mVoiceInputView.initViews();
		mVoiceInputView.setVisibility(View.GONE);
	}

	public void setListener(KeyboardListener listener) {
		this.listener = listener;
		mInputView.setOnKeyboardActionListener(listener);
		mVoiceInputView.setListener(listener);
		mMoreCandsViewContainer.setListener(listener);
	}

	public void setSuggestions(List<String> suggestions) {
		mMoreCandsViewContainer.setSuggestions(suggestions);
	}

	public void setKeyboard(CustomKeyboard keyboard) {
		mInputView.setKeyboard(keyboard);
	}

	public CustomKeyboardView getInputView() {
		return mInputView;
	}

	public void showKeyboardView() {
		mInputView.setVisibility(View.VISIBLE);
		mMoreCandsViewContainer.setVisibility(View.GONE);
		mVoiceInputView.setVisibility(View.GONE);
	}

	public void showMoreCandsViewContainer() {
		mInputView.setVisibility(View.GONE);
		mMoreCandsViewContainer.setVisibility(View.VISIBLE);
		mVoiceInputView.setVisibility(View.GONE);
	}

	public void showVoiceInputView() {
		mInputView.setVisibility(View.GONE);
		mMoreCandsViewContainer.setVisibility(View.GONE);
		mVoiceInputView.setVisibility(View.VISIBLE);
	}

	/**
	 * True only while the candidate list panel is on screen.
	 */
	public boolean isMoreCandsViewContainerShown() {
		return mMoreCandsViewContainer.getVisibility() == View.VISIBLE;
	}
	public void startVoiceInput(String language_code) {
		mVoiceInputView.startListening(language_code);
	}
	public void stopVoiceInput() {
		mVoiceInputView.stopListening();
	}


}
