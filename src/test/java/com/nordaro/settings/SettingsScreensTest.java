/*
 * Checks the settings screens under Robolectric as a user meets them: the launcher entry, the
 * two-step setup guide, the language-pair picker and the FAQ and privacy web pages. Each test
 * builds its activity through a Robolectric controller, acts on views or shadows, and asserts on
 * visibility, images, toasts, started intents and stored preferences. System state that the guide
 * reacts to, such as the enabled and the default input method, is faked through shadows and
 * Settings.Secure before the activity is cycled or a broadcast is delivered, so the order of those
 * steps matters.
 */
package com.nordaro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaro.softkeyboard.R;
import com.nordaro.softkeyboard.SoftKeyboardApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * The application Robolectric built from the manifest; preferences and system services reached
     * through it are the ones the activities built later in the same test see.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartsFromTheManifestAndTheLauncherOpens() {
        // Holds only if the application object stored itself in the static appContext, which
        // requires the manifest's application class to have been created.
        assertSame(app, SoftKeyboardApplication.appContext);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent the package manager resolves must name the guide, so the guide is the
        // launcher activity.
        assertEquals(SettingGuideActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the view is attached and
        // isShown can return true.
        Activity guide = Robolectric.buildActivity(SettingGuideActivity.class, launch).setup().get();
        assertTrue(guide.findViewById(R.id.enable_btn).isShown());
    }

    @Test
    public void setupGuideEnablesThenSelectsTheKeyboardAndCloses() {
        // Keeps the controller and not only the activity, so the lifecycle can be driven again
        // after the enabled keyboard is faked.
        ActivityController<SettingGuideActivity> controller = Robolectric.buildActivity(SettingGuideActivity.class).setup();
        SettingGuideActivity guide = controller.get();
        View step1 = guide.findViewById(R.id.enable_btn);
        View step2 = guide.findViewById(R.id.select_btn);
        // With no input method of this package enabled yet, only step one is clickable.
        assertTrue(step1.isEnabled());
        assertFalse(step2.isEnabled());
        assertImage(R.drawable.app_icon_go, guide, R.id.enable_btn_img);

        step1.performClick();
        // The started intent is read from the shadow's queue; nothing is launched, so the guide
        // stays in front.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
        assertEquals(guide.getString(R.string.guide_step_1_toast), ShadowToast.getTextOfLatestToast());

        // Registers an InputMethodInfo for this package as the only enabled input method, which is
        // what step one waits for.
        InputMethodInfo ours = new InputMethodInfo(app.getPackageName(), "com.nordaro.softkeyboard.SoftKeyboard", "keyboard", null);
        shadowOf((InputMethodManager) app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(Collections.singletonList(ours));
        // Takes the activity through stop and back to resume; from then on the test expects the
        // steps to reflect the faked enabled list.
        controller.pause().stop().restart().start().resume();
        // Once enabled, step one turns off and shows a check image while step two becomes the
        // active one.
        assertFalse(step1.isEnabled());
        assertTrue(step2.isEnabled());
        assertImage(R.drawable.app_icon_check, guide, R.id.enable_btn_img);
        assertImage(R.drawable.app_icon_go, guide, R.id.select_btn_img);

        step2.performClick();
        assertEquals(guide.getString(R.string.guide_step_2_toast), ShadowToast.getTextOfLatestToast());

        // The default input method is written before the change is broadcast, so whatever the
        // guide reads on that broadcast already sees this keyboard selected.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ours.getId());
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        // Runs the queued main-looper work, delivering the broadcast so the dialog exists before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(guide.getString(R.string.guide_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Three seconds of simulated time are enough for the dialog to close and the guide to
        // finish; the test fixes only this upper bound, not the exact delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());
        assertTrue(guide.isFinishing());
    }

    /**
     * Compares an image by the resource id its drawable was created from, read through the
     * drawable's shadow, not by pixels.
     */
    private static void assertImage(int drawable, Activity activity, int id) {
        assertEquals(drawable, shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void languagePairIsMarkedAndStored() {
        // Stored before the activity is built so the screen marks it when created. The indices
        // seen here are 0 for ch-en, 1 for ch-pt and 2 for en-pt.
        SharedPreferenceManager.getInstance(app).setLanguagePair(1);
        Activity screen = Robolectric.buildActivity(LanguageSettingsActivity.class).setup().get();
        View chEn = screen.findViewById(R.id.item_pair_ch_en_choosen);
        View chPt = screen.findViewById(R.id.item_pair_ch_pt_choosen);
        View enPt = screen.findViewById(R.id.item_pair_en_pt_choosen);
        // Only the stored pair's marker is visible; the others are gone.
        assertEquals(View.VISIBLE, chPt.getVisibility());
        assertEquals(View.GONE, chEn.getVisibility());

        // One click both stores the row's index and moves the marker, e.g. en-pt writes 2, then
        // ch-en writes 0.
        screen.findViewById(R.id.item_pair_en_pt).performClick();
        assertEquals(2, SharedPreferenceManager.getInstance(app).getLanguagePair());
        assertEquals(View.VISIBLE, enPt.getVisibility());
        assertEquals(View.GONE, chPt.getVisibility());
        screen.findViewById(R.id.item_pair_ch_en).performClick();
        assertEquals(0, SharedPreferenceManager.getInstance(app).getLanguagePair());
        assertEquals(View.VISIBLE, chEn.getVisibility());
        assertEquals(View.GONE, enPt.getVisibility());
    }

    @Test
    public void faqPageLoadsOrShowsTheFailure() {
        checkWebPage(QAActivity.class, R.string.url_qa);
    }

    @Test
    public void privacyPageLoadsOrShowsTheFailure() {
        checkWebPage(PrivacyActivity.class, R.string.url_privacy);
    }

    /**
     * Robolectric's WebView fetches nothing, so after checking the requested URL this replays the
     * client's callbacks by hand to walk loading, loaded and failed states.
     */
    private void checkWebPage(Class<? extends Activity> screenClass, int url) {
        Activity screen = Robolectric.buildActivity(screenClass).setup().get();
        TextView tips = (TextView) screen.findViewById(R.id.loading_tips);
        WebView page = (WebView) screen.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(page);
        assertEquals(screen.getString(url), web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, tips.getVisibility());
        // While loading, the page is INVISIBLE and not GONE.
        assertEquals(View.INVISIBLE, page.getVisibility());

        web.getWebViewClient().onPageFinished(page, web.getLastLoadedUrl());
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());

        // The request and error are passed as null, so the screen's reaction is checked for the
        // call alone.
        web.getWebViewClient().onReceivedError(page, null, null);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(screen.getString(R.string.setting_webview_loading_failed), tips.getText().toString());
        assertEquals(View.GONE, page.getVisibility());
        // A later onPageFinished must not bring the page back; once the load has failed, the
        // failure text stays shown.
        web.getWebViewClient().onPageFinished(page, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(View.GONE, page.getVisibility());

        // The action bar's home item closes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
