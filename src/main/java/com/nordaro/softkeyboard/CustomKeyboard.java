package com.nordaro.softkeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * The keyboard's keys, read from an XML layout such as R.xml.qwerty.
 */
public class CustomKeyboard extends Keyboard {

    public CustomKeyboard(Context context, int xmlLayoutResId) {
        // Keyboard reads the layout's keys once, here, when it is built.
        super(context, xmlLayoutResId);
    }
}
