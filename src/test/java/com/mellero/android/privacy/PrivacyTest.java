/*
 * Exercises the consent flow of PrivacyActivity and PrivacyManager in Robolectric: the
 * first-launch dialog, its agree and disagree paths, links to the two asset pages, the about view,
 * and the dialog's width as the device turns. Each test first clears the PrivacyManager singleton
 * by reflection, then launches the activity or an activity in the role of the game. Helpers read
 * what a user would see: the currently showing PrivacyDialog, the stored consent flag in shared
 * preferences, and the page title with the url loaded in the detail WebView. Each click idles the
 * main looper so posted UI work runs before assertions.
 */
package com.mellero.android.privacy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    /**
     * Collects the results passed to the init callback, in call order.
     */
    private final List<Boolean> closed = new ArrayList<>();

    @Before
    public void freshManager() throws Exception {
        // The singleton outlives a test; each test starts as a new process would.
        Field f = PrivacyManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        // A null instance forces getInstance to build a new manager.
        f.set(null, null);
    }

    private Activity launch() {
        // A launcher intent starts the activity the same way a home screen would.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), PrivacyActivity.class.getName());
        Activity a = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null for a closed dialog or for dialogs of other kinds, such as the confirmation
        // alert.
        return d instanceof PrivacyDialog && d.isShowing() ? d : null;
    }

    private void click(Object owner, int id) {
        View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((Activity) owner).findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private boolean consentStored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("papo_privacy", Context.MODE_PRIVATE)
                .getBoolean("privacy", false);
    }

    private String page(Activity a) {
        // Null means no page is open, since the detail view is only in the hierarchy while a page
        // is shown.
        if (a.findViewById(R.id.privacy_detail) == null) return null;
        return ((TextView) a.findViewById(R.id.papo_pp_title)).getText() + " "
                + ((WebView) a.findViewById(R.id.privacy_detail)).getUrl();
    }

    @Test
    public void agreeStoresConsentAndStartsGame_secondLaunchGoesStraightOn() {
        Activity a = launch();
        Dialog d = shownDialog();
        assertNotNull(d);
        String text = ((TextView) d.findViewById(R.id.privacy_content)).getText().toString();
        // The text must have its placeholder filled in and its links turned into spans rather than
        // left as raw anchor markup.
        assertTrue(text, text.contains("Papo Town Countries") && !text.contains("XXXX") && !text.contains("<a"));
        assertEquals("同意", ((TextView) d.findViewById(R.id.privacy_ok)).getText().toString());
        assertEquals("不同意", ((TextView) d.findViewById(R.id.privacy_disagree)).getText().toString());
        assertFalse(consentStored());

        click(d, R.id.privacy_ok);
        assertTrue(consentStored());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        Activity second = launch();
        // The count includes the first launch's dialog, so one means the second launch showed no
        // dialog and went straight to the game.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeReconfirmsAndBackShowsDialogAgain() {
        Activity a = launch();
        click(shownDialog(), R.id.privacy_disagree);
        // Disagreeing hides the consent dialog behind a confirmation alert and neither stores
        // consent nor starts the game.
        assertNull(shownDialog());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(alert).getTitle().toString());
        assertEquals("退出", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(consentStored());
        assertNull(shadowOf(a).getNextStartedActivity());

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shownDialog());
        // The positive button returns to the consent dialog instead of quitting.
        assertFalse(a.isFinishing());
    }

    @Test
    public void dialogLinksOpenEachPageAndBackReturnsToDialog() {
        Activity a = launch();
        Spanned text = (Spanned) ((TextView) shownDialog().findViewById(R.id.privacy_content)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The two spans open the user agreement and the privacy policy, in that order, matching
        // pages below.
        assertEquals(2, links.length);
        String[] pages = {"用户服务协议 file:///android_asset/protocol.html", "隐私政策 file:///android_asset/privacy.html"};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(shownDialog().findViewById(R.id.privacy_content));
            ShadowLooper.idleMainLooper();
            // Opening a page hides the dialog, and going back shows it again.
            assertNull(shownDialog());
            assertEquals(pages[i], page(a));
            click(a, R.id.btn_back);
            assertNull(page(a));
            assertNotNull(shownDialog());
        }
    }

    @Test
    public void gameCallsOpenPagesWithoutBringingDialogBack() {
        launch();
        click(shownDialog(), R.id.privacy_ok);
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        PrivacyManager pm = PrivacyManager.getInstance();
        pm.setActivity(game);
        // showPrivacy and showPrivacyDetail both open the privacy page, and showProtocol opens the
        // agreement.
        Runnable[] calls = {pm::showPrivacy, pm::showPrivacyDetail, pm::showProtocol};
        String[] urls = {"privacy.html", "privacy.html", "protocol.html"};
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            ShadowLooper.idleMainLooper();
            assertTrue(page(game).endsWith(urls[i]));
            click(game, R.id.btn_back);
            assertNull(page(game));
            // Once consent is given, closing a page opened by the game must not bring the consent
            // dialog back.
            assertNull(shownDialog());
        }
    }

    @Test
    public void aboutViewLinksCopiesAndCloses() {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        PrivacyManager.getInstance().setActivity(game);
        PrivacyManager.getInstance().showAbout();
        ShadowLooper.idleMainLooper();
        assertEquals("关于", ((TextView) game.findViewById(R.id.textView4)).getText().toString());

        click(game, R.id.pp_web);
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The web link opens the address stored in the papo_ab_web string resource.
        assertEquals(game.getString(R.string.papo_ab_web), web.getDataString());

        click(game, R.id.copy_txt);
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the feedback string resource on the clipboard and confirms with a
        // toast.
        assertEquals(game.getString(R.string.papo_ab_feedback), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        click(game, R.id.pp_protocol);
        assertTrue(page(game).endsWith("protocol.html"));
        click(game, R.id.btn_back);
        click(game, R.id.pp_privacy);
        assertTrue(page(game).endsWith("privacy.html"));
        click(game, R.id.btn_back);

        click(game, R.id.close_icon);
        // Closing removes the about view, so its title can no longer be found.
        assertNull(game.findViewById(R.id.textView4));
    }

    @Test
    public void dialogKeeps90PercentWidthWhenDeviceTurns() {
        SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // An accelerometer is registered so the manager has a sensor to listen to for turns.
        shadowOf(sm).addSensor(accel);
        RuntimeEnvironment.setQualifiers("w400dp-h700dp-port-mdpi");
        Activity a = launch();
        Dialog d = shownDialog();
        // At mdpi, 400dp is 400 px, and 90 percent of it is 360.
        assertEquals(360, d.getWindow().getAttributes().width);
        // Shown again after a link and 返回, the dialog still follows the turn.
        Spanned text = (Spanned) ((TextView) d.findViewById(R.id.privacy_content)).getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(d.findViewById(R.id.privacy_content));
        ShadowLooper.idleMainLooper();
        click(a, R.id.btn_back);
        // assertSame checks the very dialog shown before the link comes back, so its sensor
        // listener still applies.
        assertSame(d, shownDialog());

        RuntimeEnvironment.setQualifiers("w900dp-h500dp-land-mdpi");
        shadowOf(sm).sendSensorEventToListeners(new SensorEvent(accel, 3, 0, new float[]{9.8f, 0, 0}));
        // In landscape the width is 450, 90 percent of the 500dp height, just as 360 came from the
        // shorter side in portrait.
        assertEquals(450, d.getWindow().getAttributes().width);
    }

    @Test
    public void type2StoresOnlyOnAgree_otherTypesOneButtonAndStoreAtOnce() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyManager.getInstance().init(a, closed::add, 0);
        ShadowLooper.idleMainLooper();
        // Type 0 stores consent as soon as init runs, before the user taps anything.
        assertTrue(consentStored());
        Dialog d = shownDialog();
        assertEquals("知道了", ((TextView) d.findViewById(R.id.privacy_ok)).getText().toString());
        // Type 0 shows a single acknowledge button and hides the disagree button.
        assertEquals(View.GONE, d.findViewById(R.id.privacy_disagree).getVisibility());
        click(d, R.id.privacy_ok);
        assertEquals(List.of(true), closed);

        // Type 2 with stored consent goes straight on; a disagree does not store it.
        closed.clear();
        PrivacyManager.getInstance().init(a, closed::add, 2);
        // Asserted right after init without idling, so type 2 with stored consent calls back at
        // once.
        assertEquals(List.of(true), closed);
        RuntimeEnvironment.getApplication().getSharedPreferences("papo_privacy", Context.MODE_PRIVATE)
                .edit().clear().commit();
        freshManager();
        // With the stored flag cleared and a new manager, type 2 shows the dialog again.
        PrivacyManager.getInstance().init(a, closed::add, 2);
        ShadowLooper.idleMainLooper();
        click(shownDialog(), R.id.privacy_disagree);
        // The disagree result is reported as false after the earlier true, and consent stays
        // unstored.
        assertEquals(List.of(true, false), closed);
        assertFalse(consentStored());
    }
}
