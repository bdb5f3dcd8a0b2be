/*
 * Adapts the platform's KeyboardView callbacks to the app's KeyboardListener. An anonymous
 * OnKeyboardActionListener passes all eight callbacks straight through, except that onKey first
 * looks up the key's text with textOf. textOf searches the keys of whichever keyboard is set at
 * that moment.
 */
package com.nordaro.softkeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * Key view that hands its key events on to a KeyboardListener, with the text each key types: its
 * label, upper case while shift is on; null for function keys (negative codes).
 */
public class CustomKeyboardView extends KeyboardView {

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This overload takes a KeyboardListener, so the listener the superclass holds is the wrapper
     * below. Calling the superclass method directly with another listener would replace it.
     */
    public void setOnKeyboardActionListener(final KeyboardListener listener) {
        super.setOnKeyboardActionListener(new OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                listener.onKey(primaryCode, keyCodes, textOf(primaryCode));
            }

            @Override
            public void onPress(int primaryCode) {
                listener.onPress(primaryCode);
            }

            @Override
            public void onRelease(int primaryCode) {
                listener.onRelease(primaryCode);
            }

            @Override
            public void onText(CharSequence text) {
                listener.onText(text);
            }

            @Override
            public void swipeLeft() {
                listener.swipeLeft();
            }

            @Override
            public void swipeRight() {
                listener.swipeRight();
            }

            @Override
            public void swipeDown() {
                listener.swipeDown();
            }

            @Override
            public void swipeUp() {
                listener.swipeUp();
            }
        });
    }

    private CharSequence textOf(int primaryCode) {
        // The app's own codes -101 to -104 fall under the negative rule too. Null is also returned
        // while no keyboard has been set.
        if (primaryCode < 0 || getKeyboard() == null) {
            return null;
        }
        // Returns the text of the first key whose primary code matches and that has a label, so a
        // code found only on icon keys yields null. For example, with shift on, the key labelled
        // "a" yields "A".
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key.codes[0] == primaryCode && key.label != null) {
                String label = key.label.toString();
                return isShifted() ? label.toUpperCase() : label;
            }
        }
        return null;
    }
}
