package com.nordaro.softkeyboard;

import android.inputmethodservice.Keyboard;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command (see the README): starts the app and the keyboard under Robolectric, binds the
 * keyboard to an EditText, types the keys given in -Dkeys and prints, after each key, the composing
 * text, the candidates and the field's text. A letter or a space stands for that key; [del],
 * [enter], [shift], [lang], [more], [voice] or [voice what is said], and [pick N] (word cell N of
 * the expanded list) for the others. -Dpair chooses the language pair (0, 1 or 2).
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardRun {
    /**
     * Matches either a bracketed name with an optional argument after one space ("[pick 3]" gives
     * "pick" and "3") or any single character. A "[" with no closing "]" is treated as the "[" key
     * itself.
     */
    private static final Pattern KEY = Pattern.compile("\\[(\\w+)(?: ([^\\]]*))?\\]|.");

    @Test
    public void run() {
        KeyboardHost host = new KeyboardHost(Integer.parseInt(System.getProperty("pair", "0")));
        Matcher key = KEY.matcher(System.getProperty("keys", ""));
        while (key.find()) {
            // A single character has no group 1, so it falls to the default case.
            String name = key.group(1) == null ? "" : key.group(1);
            switch (name) {
                case "del": host.tap(Keyboard.KEYCODE_DELETE); break;
                case "enter": host.tap('\n'); break;
                case "shift": host.tap(Keyboard.KEYCODE_SHIFT); break;
                case "lang": host.tap(SoftKeyboard.KEYCODE_SWITCH_LANGUAGE); break;
                case "more": host.tap(SoftKeyboard.KEYCODE_MORE_CANDIDATES); break;
                // "[pick]" without a number fails here, because group 2 is null.
                case "pick": host.pick(Integer.parseInt(key.group(2).trim())); break;
                case "voice":
                    // The text is handed to the recognizer before the voice key is tapped. A bare
                    // "[voice]" passes null.
                    SpeechRecognizer.hear(key.group(2));
                    host.tap(SoftKeyboard.KEYCODE_VOICE);
                    break;
                default: host.tap(key.group().charAt(0)); break;
            }
            System.out.println(key.group() + "\tcomposing \"" + host.composing() + "\"\tcandidates "
                    + host.candidates() + "\tfield \"" + host.text() + "\"");
        }
        host.close();
    }
}
