/*
 * Drives the launch path under Robolectric. The agreement screen loads its asset page, and its
 * local bridge is called by reflection through Backend.call. Each intent that a screen starts is
 * used to build the next activity: first WelcomeActivity, then MainActivity. A second test covers
 * declining, quitting and an agreement stored from an earlier start; a third covers how links are
 * routed and what the back key does. show and print write the visible app views of each screen to
 * standard output.
 */
package com.iflytek.languagesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.languagesupport.activity.MainActivity;
import com.iflytek.languagesupport.activity.UserAgreementActivity;
import com.iflytek.languagesupport.activity.WelcomeActivity;
import com.iflytek.languagesupport.widgets.x5webview.X5WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;


/** Starts the app as a user opens it and prints each screen; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void startsThroughTheAgreementToTheMainScreen() throws Exception {
        // setup() runs create, start and resume, so the page is already loaded and its bridge
        // registered when the shadow is read.
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        WebView page = agreement.findViewById(R.id.webView);
        ShadowWebView shadowPage = shadowOf(page);
        show(agreement, "page " + shadowPage.getLastLoadedUrl());
        assertEquals("file:///android_asset/src/user-agreement.html", shadowPage.getLastLoadedUrl());

        // The agreement page's bridge is registered under the name local. Calling agree with
        // "true" is expected to finish this screen and start the next one.
        Object local = shadowPage.getJavascriptInterface("local");
        System.out.println("page calls local.agree(\"true\")");
        Backend.call(local, "agree", "true");
        assertTrue(agreement.isFinishing());

        // Each screen is built from the previous screen's getNextStartedActivity, so the test
        // follows the intents the app itself sent.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                shadowOf(agreement).getNextStartedActivity()).setup().get();
        show(welcome, "opens MainActivity");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        // getView() gives the android.webkit.WebView behind the X5WebView, which is where the
        // shadow records loaded URLs and JavaScript interfaces.
        WebView web = (WebView) main.<X5WebView>findViewById(R.id.webview).getView();
        show(main, "web app " + shadowOf(web).getLastLoadedUrl());
        assertEquals("http://app.example/language_support/index.html", shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("iflyapp");
        assertNotNull(bridge);
        System.out.println("bridge iflyapp: " + bridge.getClass().getName());
    }

    @Test
    public void declineToastsQuitFinishesAndAnAgreedAppSkipsTheAgreement() {
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        Object local = shadowOf((WebView) agreement.findViewById(R.id.webView)).getJavascriptInterface("local");
        Backend.call(local, "agree", "no");
        // The toast is posted rather than shown at once, so Backend.await runs the main looper
        // until it appears.
        Backend.await(() -> "您还没有同意本条款".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal only warns; the screen stays open.
        assertFalse(agreement.isFinishing());
        Backend.call(local, "quitApp");
        assertTrue(agreement.isFinishing());
        // quitApp finishes the screen without starting any other activity.
        assertNull(shadowOf(agreement).getNextStartedActivity());

        UserAgreementActivity first = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        // Upper-case TRUE is accepted and remembered. A fresh UserAgreementActivity then finishes
        // during setup and starts WelcomeActivity directly.
        Backend.call(shadowOf((WebView) first.findViewById(R.id.webView)).getJavascriptInterface("local"), "agree", "TRUE");
        UserAgreementActivity later = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        assertTrue(later.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void assetLinksLoadInPlaceOthersGoOutAndBackWalksThePageHistory() {
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        WebView page = agreement.findViewById(R.id.webView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Returning true means the client handled the link itself. An asset page under src is
        // loaded in the same view.
        assertTrue(client.shouldOverrideUrlLoading(page, "file:///android_asset/src/privacy.html"));
        assertEquals("file:///android_asset/src/privacy.html", shadowOf(page).getLastLoadedUrl());
        // A file: URL that climbs out of the asset folder with .. is also claimed, but the last
        // loaded URL stays unchanged, so it is not loaded.
        assertTrue(client.shouldOverrideUrlLoading(page, "file:///android_asset/../data/secret.html"));
        // An https link is claimed and handed to another app through an ACTION_VIEW intent. It is
        // the only intent started here.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.org/terms"));
        assertEquals("file:///android_asset/src/privacy.html", shadowOf(page).getLastLoadedUrl());
        Intent out = shadowOf(agreement).getNextStartedActivity(); // the file: link outside the assets may not leave the app
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.org/terms", out.getDataString());

        // When the page has history, back steps back in the page and keeps the screen open.
        // Without history, back finishes the activity.
        shadowOf(page).setCanGoBack(true);
        agreement.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(agreement.isFinishing());
        shadowOf(page).setCanGoBack(false);
        agreement.onBackPressed();
        assertTrue(agreement.isFinishing());
    }

    /**
     * Prints a heading line, then walks the view tree from the window's decor view.
     */
    private static void show(Activity activity, String what) {
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + what);
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ids above 0x7f000000 belong to the app's own resources, so framework views are walked
        // but not printed. getResourceEntryName turns the id into its layout name.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " #" + view.getResources().getResourceEntryName(view.getId()) + text);
        }
        if (view instanceof ViewGroup) {
            // Children keep the parent's indent, so the listing is flat rather than nested.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
