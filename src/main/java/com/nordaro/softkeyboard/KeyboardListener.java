/*
 * Callbacks the keyboard panels send to their host: key events, committed text, swipes, a voice
 * recognition result and the index of a picked suggestion.
 */
package com.nordaro.softkeyboard;

public interface KeyboardListener {

	void onAsrResult(String str);

	void onKey(int primaryCode, int[] keyCodes, CharSequence input);

	void onPress(int key);

	void onRelease(int key);

	void onText(CharSequence text);

	void swipeDown();

	void swipeLeft();

	void swipeRight();

	void swipeUp();

	void pickSuggestion(int positionInList);

}
