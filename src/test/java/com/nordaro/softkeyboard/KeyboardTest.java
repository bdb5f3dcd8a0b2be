/*
 * Runs the keyboard service end to end through KeyboardHost: each test builds a host for a stored
 * language pair, taps keys by touch on the drawn keyboard, picks cells of the candidate list, and
 * then checks the composing span, the candidate words and the field's text. As used here, pair 0
 * starts in pinyin and its language key leads to English, pair 1 leads to Portuguese, and pair 2
 * starts in English and switches to Portuguese and back. Voice tests give the recognizer a phrase
 * through SpeechRecognizer.hear before touching the voice key.
 */
package com.nordaro.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    /**
     * Code of the key that moves to the other language of the stored pair.
     */
    private static final int LANG = SoftKeyboard.KEYCODE_SWITCH_LANGUAGE;
    private KeyboardHost host;

    @After
    public void tearDown() {
        // Passes null to hear before destroying the service, so a phrase set by a voice test is
        // not left for the next test.
        SpeechRecognizer.hear(null);
        host.close();
    }

    @Test
    public void pinyinPickCommitsTheWordAndPredictionsFollow() {
        host = new KeyboardHost(0);
        host.type("nihao");
        assertEquals("nihao", host.composing());
        // The first candidate covers the whole input; picking it commits the word and leaves
        // nothing composing.
        assertEquals("你好", host.candidates().get(0));
        host.pick(0);
        assertEquals("你好", host.text());
        assertEquals("", host.composing());
        // After a commit the list holds predictions for the committed word, so picking 吃 after 你好
        // gives 你好吃.
        List<String> predictions = host.candidates();
        assertTrue(predictions.toString(), predictions.contains("的") && predictions.contains("吃"));
        host.pick(predictions.indexOf("吃"));
        assertEquals("你好吃", host.text());
    }

    @Test
    public void pinyinPartialPickKeepsTheRestComposing() {
        host = new KeyboardHost(0);
        host.type("nihao");
        // Picking a word that covers only the first syllable commits it and keeps the rest
        // composing: "nihao" becomes 你 plus composing "hao", whose top candidate 好 is then
        // committed by space.
        host.pick(host.candidates().indexOf("你"));
        assertEquals("你hao", host.text());
        assertEquals("hao", host.composing());
        assertEquals("好", host.candidates().get(0));
        host.tap(' ');
        assertEquals("你好", host.text());
    }

    @Test
    public void pinyinUnfinishedAndUnknownSyllables() {
        host = new KeyboardHost(0);
        host.type("nih");
        // An unfinished last syllable still yields candidates: "nih" already offers 你好 first.
        assertEquals("你好", host.candidates().get(0));
        // Three deletes clear the composing "nih" completely before the next input.
        host.tap(Keyboard.KEYCODE_DELETE);
        host.tap(Keyboard.KEYCODE_DELETE);
        host.tap(Keyboard.KEYCODE_DELETE);
        host.type("vvv");
        // "vvv" matches no syllable, so the raw letters stay composing with no candidates, and
        // space commits them followed by the space itself.
        assertEquals("vvv", host.composing());
        assertTrue(host.candidates().isEmpty());
        host.tap(' ');
        assertEquals("vvv ", host.text());
    }

    @Test
    public void englishSuggestsFromTheWordList() {
        host = new KeyboardHost(0);
        host.tap(LANG);
        host.type("hel");
        List<String> words = host.candidates();
        // In English the typed text itself comes first, followed by list words that begin with it.
        assertEquals("hel", words.get(0));
        assertTrue(words.toString(), words.contains("hello") && words.contains("help"));
        host.pick(words.indexOf("hello"));
        assertEquals("hello", host.text());
        // Picking a word returns from the list to the key view.
        assertTrue(host.shown(R.id.keyboard_view));
    }

    @Test
    public void portugueseFindsAccentedWords() {
        host = new KeyboardHost(1);
        host.tap(LANG);
        host.type("nao");
        assertTrue(host.candidates().contains("não"));
        host.pick(host.candidates().indexOf("não"));
        assertEquals("não", host.text());
    }

    @Test
    public void languageKeyFollowsTheStoredPair() {
        host = new KeyboardHost(2);
        host.type("hel");
        assertTrue(host.candidates().contains("hello"));
        host.tap(LANG);
        // The language key commits the composing text as typed. Traced: "hel" is committed, "nao"
        // likewise, "hello " is committed by its space, and "bom dia" is still in the field,
        // giving "helnaohello bom dia".
        assertEquals("hel", host.text());
        host.type("nao");
        assertTrue(host.candidates().contains("não"));
        host.tap(LANG);
        host.type("hel");
        assertTrue(host.candidates().contains("hello"));
        host.type("lo ");
        host.tap(LANG);
        host.type("bom dia");
        assertEquals("helnaohello bom dia", host.text());
    }

    @Test
    public void expandedListLaysWordsInRowsAndAClickCommits() {
        host = new KeyboardHost(0);
        host.tap(LANG);
        host.type("s");
        // A single English letter yields enough words for the expanded list, which replaces the
        // key view.
        host.tap(SoftKeyboard.KEYCODE_MORE_CANDIDATES);
        assertTrue(host.shown(R.id.more_cands_view_container));
        assertFalse(host.shown(R.id.keyboard_view));
        List<TextView> cells = host.cells();
        // More than eight cells, the count of word cells one row can hold, so several rows are
        // needed.
        assertTrue(cells.size() > 8);
        int width = host.container.getResources().getDisplayMetrics().widthPixels;
        int rowWidth = 0;
        int rows = 0;
        Object row = null;
        // Sums the layout widths of the cells of each row, restarting whenever the parent row
        // changes, and requires every row to fit the screen width with one pixel of slack for
        // rounding.
        for (TextView cell : cells) {
            if (cell.getParent() != row) {
                row = cell.getParent();
                rowWidth = 0;
                rows++;
            }
            rowWidth += cell.getLayoutParams().width;
            assertTrue(rowWidth <= width + 1);
        }
        assertTrue(rows > 1);
        TextView last = cells.get(cells.size() - 1);
        last.performClick();
        KeyboardHost.idle();
        assertEquals(last.getText().toString(), host.text());
        assertTrue(host.shown(R.id.keyboard_view));
    }

    @Test
    public void deleteAndEnterWithAndWithoutComposing() {
        host = new KeyboardHost(0);
        host.tap(LANG);
        // Shift capitalises only the next letter: "hex" composes as "Hex".
        host.tap(Keyboard.KEYCODE_SHIFT);
        host.type("hex");
        assertEquals("Hex", host.composing());
        host.tap(Keyboard.KEYCODE_DELETE);
        assertEquals("He", host.composing());
        // Enter with text composing commits it without adding a newline.
        host.tap('\n');
        assertEquals("He", host.text());
        assertEquals("", host.composing());
        // With nothing composing, delete removes the character before the cursor.
        host.tap(Keyboard.KEYCODE_DELETE);
        assertEquals("H", host.text());
        final int[] action = {0};
        host.field.setSingleLine();
        host.field.setImeOptions(EditorInfo.IME_ACTION_SEND);
        host.field.setOnEditorActionListener((view, actionId, event) -> (action[0] = actionId) != 0);
        // Input is started again so the new EditorInfo carries IME_ACTION_SEND; enter then
        // performs that action through the listener instead of inserting a newline, and the text
        // stays "H".
        host.startInput();
        host.tap('\n');
        assertEquals(EditorInfo.IME_ACTION_SEND, action[0]);
        assertEquals("H", host.text());
    }

    @Test
    public void voiceTypesWhatIsHeardAndReturnsToTheKeys() {
        host = new KeyboardHost(0);
        SpeechRecognizer.hear("你好，世界");
        // press, not tap, leaves the main looper unrun, so the listening and wave views can be
        // checked before the heard phrase is delivered by the following idle.
        host.press(SoftKeyboard.KEYCODE_VOICE);
        assertTrue(host.shown(R.id.voice_input_view));
        assertTrue(host.shown(R.id.wave_view));
        KeyboardHost.idle();
        assertEquals("你好，世界", host.text());
        assertTrue(host.shown(R.id.keyboard_view));
        assertFalse(host.shown(R.id.voice_input_view));
    }

    @Test
    public void voiceStopTextEndsListening() {
        host = new KeyboardHost(2);
        SpeechRecognizer.hear("hello world");
        host.press(SoftKeyboard.KEYCODE_VOICE);
        // Stop is clicked before the looper runs, so nothing heard reaches the field.
        host.container.findViewById(R.id.stop_listening).performClick();
        KeyboardHost.idle();
        assertEquals("", host.text());
        assertTrue(host.shown(R.id.keyboard_view));
    }

    @Test
    public void voiceFailedStartShowsItsText() {
        host = new KeyboardHost(0);
        // No phrase is set in this test, and the voice view is expected to show the failed-start
        // text with a way back to the keys.
        host.tap(SoftKeyboard.KEYCODE_VOICE);
        TextView start = (TextView) host.container.findViewById(R.id.start_listening);
        TextView stop = (TextView) host.container.findViewById(R.id.stop_listening);
        assertEquals(start.getContext().getString(R.string.voice_start_listening_failed), start.getText().toString());
        assertEquals(stop.getContext().getString(R.string.voice_return_to_keyboard), stop.getText().toString());
        stop.performClick();
        assertTrue(host.shown(R.id.keyboard_view));
    }
}
