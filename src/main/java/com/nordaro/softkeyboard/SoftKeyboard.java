/*
 * Implements the input method and receives every key from the keyboard view. Letters collect in
 * mComposing. Each change shows them as composing text and calls EngineInterface.handleInput,
 * which fills mSuggestions and mOffsets, and the candidates are then shown in the container. Every
 * commit clears all three. The engine is obtained in onCreate and released in onDestroy.
 * onStartInput reloads the language pair from settings, starts on the pair's first language and
 * drops any composing letters.
 */
package com.nordaro.softkeyboard;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.nordaro.settings.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The input method: letters compose through EngineInterface in the language pair's current
 * language, and the candidates go to the expanded candidate list.
 */
public class SoftKeyboard extends InputMethodService implements KeyboardListener {
    private static final String TAG = "SoftKeyboard";

    /**
     * The app's function keys use negative codes, so CustomKeyboardView gives them no text and
     * onKey matches them before its default branch.
     */
    public static final int KEYCODE_SWITCH_LANGUAGE = -101;
    public static final int KEYCODE_MORE_CANDIDATES = -102;
    public static final int KEYCODE_VOICE = -103;
    public static final int KEYCODE_BACK_TO_KEYS = -104;

    /**
     * The two languages of each language pair: 0 Chinese and English, 1 Chinese and Portuguese,
     * 2 English and Portuguese.
     */
    private static final int[][] LANGUAGE_PAIRS = {
            {EngineInterface.IME_TYPE_PINYIN, EngineInterface.IME_TYPE_ENGLISH},
            {EngineInterface.IME_TYPE_PINYIN, EngineInterface.IME_TYPE_POT},
            {EngineInterface.IME_TYPE_ENGLISH, EngineInterface.IME_TYPE_POT}};

    /**
     * Set in onCreate; every key handler uses it without a null check.
     */
    private EngineInterface mEngine;
    /**
     * Stays null until onCreateInputView runs. Only onStartInput and showCandidates check for
     * null; onKey and pickSuggestion rely on the view already existing.
     */
    private KeyboardViewContainer mContainer;

    private final StringBuilder mComposing = new StringBuilder();
    private final List<String> mSuggestions = new ArrayList<String>();
    /**
     * mOffsets.get(i) is the number of composing letters that candidate i consumes, which is how
     * pickSuggestion reads it. After a prediction, mSuggestions has entries while mOffsets stays
     * empty.
     */
    private final List<Integer> mOffsets = new ArrayList<Integer>();

    /**
     * Index into LANGUAGE_PAIRS, read again on each onStartInput.
     */
    private int mLanguagePair;
    /**
     * Position 0 or 1 within the pair. KEYCODE_SWITCH_LANGUAGE flips it with 1 - index, and
     * onStartInput resets it to 0.
     */
    private int mLanguageIndex;

    /**
     * Writes to the log only when SoftKeyboardApplication.DEBUG is true.
     */
    public static void LOGD(String msg) {
        if (SoftKeyboardApplication.DEBUG) {
            Log.d(TAG, msg);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mEngine = EngineInterface.getInstance(this);
        mEngine.initCore();
    }

    @Override
    public void onDestroy() {
        EngineInterface.releaseInstance();
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        mContainer = (KeyboardViewContainer) getLayoutInflater().inflate(R.layout.keyboard_container, null);
        mContainer.initViews();
        mContainer.setListener(this);
        mContainer.setKeyboard(new CustomKeyboard(this, R.xml.qwerty));
        return mContainer;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        int pair = SharedPreferenceManager.getInstance(this).getLanguagePair();
        // A stored value outside 0 to 2, for example 5 or -1, falls back to pair 0.
        mLanguagePair = pair >= 0 && pair < LANGUAGE_PAIRS.length ? pair : 0;
        // Each new input starts on the pair's first language: pinyin for pairs 0 and 1, English
        // for pair 2.
        mLanguageIndex = 0;
        switchEngine();
        // Letters left over from the previous field are dropped, not committed.
        mComposing.setLength(0);
        showCandidates();
        // onStartInput can run before the input view exists.
        if (mContainer != null) {
            mContainer.showKeyboardView();
        }
    }

    private int currentLanguage() {
        return LANGUAGE_PAIRS[mLanguagePair][mLanguageIndex];
    }

    private void switchEngine() {
        // Any language other than pinyin and English selects the Portuguese mode, the only
        // remaining value in LANGUAGE_PAIRS.
        if (currentLanguage() == EngineInterface.IME_TYPE_PINYIN) {
            mEngine.switchToPinyinMode();
        } else if (currentLanguage() == EngineInterface.IME_TYPE_ENGLISH) {
            mEngine.switchToEnMode();
        } else {
            mEngine.switchToPtMode();
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes, CharSequence input) {
        InputConnection ic = getCurrentInputConnection();
        switch (primaryCode) {
            // This only toggles the view's shift state. Letters read that state through
            // CustomKeyboardView, and the default branch turns it off again after one letter.
            case Keyboard.KEYCODE_SHIFT:
                mContainer.getInputView().setShifted(!mContainer.getInputView().isShifted());
                break;
            case Keyboard.KEYCODE_DELETE:
                // Delete removes the last composing letter first. It deletes text in the editor
                // only when nothing is composing. swipeLeft also arrives here, with null arrays.
                if (mComposing.length() > 0) {
                    mComposing.deleteCharAt(mComposing.length() - 1);
                    updateComposing();
                } else if (ic != null) {
                    ic.deleteSurroundingText(1, 0);
                }
                break;
            case ' ':
                // In pinyin, space picks candidate 0 of the composing letters. Otherwise the
                // letters are committed as typed and followed by a space; for example, English
                // "hello" becomes "hello ".
                if (mComposing.length() > 0 && !mSuggestions.isEmpty()
                        && currentLanguage() == EngineInterface.IME_TYPE_PINYIN) {
                    pickSuggestion(0);
                } else {
                    commitTyped();
                    commitText(" ");
                }
                break;
            case '\n':
                // Enter commits the composing letters without a newline. Only when nothing is
                // composing is '\n' sent as a key.
                if (mComposing.length() > 0) {
                    commitTyped();
                } else {
                    sendKeyChar('\n');
                }
                break;
            case KEYCODE_SWITCH_LANGUAGE:
                // The letters are committed as typed before the engine changes. The switch lasts
                // only until the next onStartInput.
                commitText(mComposing.toString());
                mLanguageIndex = 1 - mLanguageIndex;
                switchEngine();
                break;
            case KEYCODE_MORE_CANDIDATES:
                if (mContainer.isMoreCandsViewContainerShown()) {
                    mContainer.showKeyboardView();
                } else {
                    mContainer.showMoreCandsViewContainer();
                }
                break;
            case KEYCODE_VOICE:
                commitTyped();
                mContainer.showVoiceInputView();
                // Recognition uses "mandarin" only for pinyin; English and Portuguese both use
                // "en_us".
                mContainer.startVoiceInput(currentLanguage() == EngineInterface.IME_TYPE_PINYIN ? "mandarin" : "en_us");
                break;
            case KEYCODE_BACK_TO_KEYS:
                mContainer.stopVoiceInput();
                mContainer.showKeyboardView();
                break;
            default:
                // A key with no text, such as an unlabelled key or a negative code without its own
                // case, does nothing.
                if (input == null) {
                    break;
                }
                // Only the first character decides. A letter composes; anything else, such as a
                // digit or punctuation, first commits the typed letters and then itself.
                if (Character.isLetter(input.charAt(0))) {
                    // mComposing holds at most MAX_INPUT_LENGTH - 1 letters. A letter typed at
                    // that length is dropped, but it still clears shift below.
                    if (mComposing.length() < EngineInterface.MAX_INPUT_LENGTH - 1) {
                        mComposing.append(input);
                        updateComposing();
                    }
                    if (mContainer.getInputView().isShifted()) {
                        mContainer.getInputView().setShifted(false);
                    }
                } else {
                    commitTyped();
                    commitText(input);
                }
                break;
        }
    }

    /**
     * Shows the composing text in the editor and asks the engine for its candidates.
     */
    private void updateComposing() {
        // setComposingText replaces the editor's composing region with all the letters, and 1 puts
        // the cursor after them.
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.setComposingText(mComposing, 1);
        }
        // With no letters left, the lists are cleared instead of asking the engine, so deleting
        // the last letter empties the candidates.
        if (mComposing.length() > 0) {
            mEngine.handleInput(mComposing.toString(), mSuggestions, mOffsets);
        } else {
            mSuggestions.clear();
            mOffsets.clear();
        }
        showCandidates();
    }

    private void showCandidates() {
        if (mContainer != null) {
            mContainer.setSuggestions(mSuggestions);
        }
    }

    /**
     * Commits the composing letters as they were typed.
     */
    private void commitTyped() {
        // With nothing composing this does nothing, so prediction candidates that are already
        // shown stay visible.
        if (mComposing.length() > 0) {
            commitText(mComposing.toString());
        }
    }

    /**
     * Commits text in place of what is composing, and ends composing.
     */
    private void commitText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text, 1);
        }
        // The letters and both lists are cleared on every commit, even when no editor is
        // connected.
        mComposing.setLength(0);
        mSuggestions.clear();
        mOffsets.clear();
        showCandidates();
    }

    /**
     * Commits candidate i; the composing letters it did not use stay composing. When none are left
     * the keys show, and in Chinese the predictions for the committed word become the candidates.
     */
    @Override
    public void pickSuggestion(int positionInList) {
        // Positions outside the list are ignored, which covers swipeRight when there are no
        // candidates.
        if (positionInList < 0 || positionInList >= mSuggestions.size()) {
            return;
        }
        String word = mSuggestions.get(positionInList);
        // Example: composing "nihaoma" with candidate 0 "你好" at offset 5 commits 你好 and keeps
        // "ma", which is composed again and sent to the engine. With nothing composing, the
        // candidate is a prediction and counts as using 0 letters.
        int used = mComposing.length() > 0 ? mOffsets.get(positionInList) : 0;
        String rest = used < mComposing.length() ? mComposing.substring(used) : "";
        commitText(word);
        if (rest.length() > 0) {
            // The unused letters are re-added after commitText has cleared mComposing.
            mComposing.append(rest);
            updateComposing();
            return;
        }
        mContainer.showKeyboardView();
        if (currentLanguage() == EngineInterface.IME_TYPE_PINYIN) {
            // makePrediction fills the list that commitText just cleared. Picking a prediction
            // returns here with no rest, so Chinese words chain one after another.
            mEngine.makePrediction(word, mSuggestions);
            showCandidates();
        }
    }

    @Override
    public void onAsrResult(String str) {
        // Recognized speech is committed like typed text; the voice key already committed any
        // composing letters.
        commitText(str);
    }

    @Override
    public void onText(CharSequence text) {
        commitText(text);
    }

    @Override
    public void onPress(int key) {
    }

    @Override
    public void onRelease(int key) {
    }

    @Override
    public void swipeLeft() {
        // A left swipe acts exactly like the delete key.
        onKey(Keyboard.KEYCODE_DELETE, null, null);
    }

    @Override
    public void swipeRight() {
        // A right swipe picks candidate 0 in any language, whereas space does so only in pinyin.
        pickSuggestion(0);
    }

    @Override
    public void swipeDown() {
        // A downward swipe hides the keyboard, with no flags.
        requestHideSelf(0);
    }

    @Override
    public void swipeUp() {
    }
}
