package com.nordaro.softkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaro.settings.SharedPreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part for the keyboard under Robolectric: starts SoftKeyboard, shows its input
 * view in a window below an EditText, binds it to that field, and taps keys and list cells.
 */
public class KeyboardHost {
    /**
     * The eight word cells of one row of the expanded list, in the order they are read.
     */
    private static final int[] WORD_CELLS = {R.id.word1, R.id.word2, R.id.word3, R.id.word4,
            R.id.word5, R.id.word6, R.id.word7, R.id.word8};

    public final ServiceController<SoftKeyboard> service;
    public final KeyboardViewContainer container;
    public final EditText field;

    public KeyboardHost(int languagePair) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Stored before the service is created, so the keyboard starts with this language pair.
        SharedPreferenceManager.getInstance(activity.getApplicationContext()).setLanguagePair(languagePair);
        service = Robolectric.buildService(SoftKeyboard.class).create();
        container = (KeyboardViewContainer) service.get().onCreateInputView();
        field = new EditText(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(field);
        // The input view is placed in the activity's layout so it is measured and laid out, which
        // gives the keys positions to touch.
        root.addView(container);
        activity.setContentView(root);
        field.requestFocus();
        startInput();
    }

    /** Binds the keyboard to the field, as the system does when the field takes focus. */
    public void startInput() {
        EditorInfo info = new EditorInfo();
        // Hands the keyboard the field's own input connection, so composing and committed text
        // land in the field. Call this again after changing the field's IME options.
        service.get().onCreateInputMethodInterface().startInput(field.onCreateInputConnection(info), info);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the key with this code, as a finger would, and lets the main thread run. */
    public void tap(int code) {
        press(code);
        idle();
    }

    /** Touches the key with this code, as a finger would. */
    public void press(int code) {
        CustomKeyboardView view = container.getInputView();
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // Only the first code of each key is matched.
            if (key.codes[0] == code) {
                // Touches the key's centre. Key coordinates do not include the view's padding, so
                // the padding is added.
                float x = view.getPaddingLeft() + key.x + key.width / 2f;
                float y = view.getPaddingTop() + key.y + key.height / 2f;
                long time = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
                // The up event comes 40 ms after the down, making a short tap.
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new IllegalArgumentException("no key " + code);
    }

    /** Types letters and spaces key by key. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            tap(c);
        }
    }

    /** Clicks the cell of the expanded list that shows candidate index. */
    public void pick(int index) {
        for (TextView cell : cells()) {
            // The tag must hold the index as an Integer. The int is boxed for equals, so a tag of
            // any other type never matches.
            if (cell.getTag().equals(index)) {
                cell.performClick();
                idle();
                return;
            }
        }
        throw new IllegalArgumentException("no candidate " + index);
    }

    /** The words of the expanded list, row after row. */
    public List<String> candidates() {
        List<String> words = new ArrayList<String>();
        for (TextView cell : cells()) {
            words.add(cell.getText().toString());
        }
        return words;
    }

    public List<TextView> cells() {
        ListView list = (ListView) container.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        List<TextView> cells = new ArrayList<TextView>();
        for (int row = 0; row < adapter.getCount(); row++) {
            // Each row is built fresh from the adapter rather than read from the ListView's
            // children, so rows outside the visible area are included too.
            View rowView = adapter.getView(row, null, list);
            for (int id : WORD_CELLS) {
                TextView cell = (TextView) rowView.findViewById(id);
                // Cells that are not VISIBLE are unused slots at the end of a row.
                if (cell.getVisibility() == View.VISIBLE) {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }

    public String composing() {
        Editable text = field.getText();
        int start = BaseInputConnection.getComposingSpanStart(text);
        // Gives "" when the field has no composing span, that is, when start is -1.
        return start < 0 ? "" : text.subSequence(start, BaseInputConnection.getComposingSpanEnd(text)).toString();
    }

    public String text() {
        return field.getText().toString();
    }

    public boolean shown(int id) {
        return container.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public void close() {
        service.destroy();
    }
}
