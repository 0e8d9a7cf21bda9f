/*
 * Robolectric tests that build BarbieTubeActivity and check its main WebView, its ad WebView, the
 * menu and share buttons, the options menu, the loading dialog and the back key. Robolectric's
 * WebView fetches nothing, so the tests call the clients' callbacks such as onPageStarted and
 * onPageFinished by hand and read the results from shadows. These are the last loaded URL, the
 * latest dialog, toasts and started intents. Each test starts from a new activity that the @Before
 * method builds with its start page already reported as loaded.
 */
package tube.BarbieTube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BarbieTubeActivityTest {
  /**
   * The start page URL, expected after launch and whenever the user goes back to the section list.
   */
  static final String SECTIONS = "file:///android_asset/sections.html";

  BarbieTubeActivity activity;
  WebView web;
  WebView ad;
  WebViewClient client;
  WebViewClient adClient;

  @Before
  public void start() {
    // setup() drives the activity through create, start and resume, so the views and clients exist
    // before the lookups below.
    activity = Robolectric.buildActivity(BarbieTubeActivity.class).setup().get();
    web = activity.findViewById(R.id.webview01);
    ad = activity.findViewById(R.id.webview02);
    // The shadow returns the client the activity installed, so the tests can call its callbacks
    // directly.
    client = shadowOf(web).getWebViewClient();
    adClient = shadowOf(ad).getWebViewClient();
    // the WebView reports the start page loading, as it does on a device
    client.onPageStarted(web, SECTIONS, null);
    client.onPageFinished(web, SECTIONS);
  }

  String lastUrl(WebView view) {
    // This is the URL last passed to loadUrl, which the fake WebView records without loading it.
    return shadowOf(view).getLastLoadedUrl();
  }

  ProgressDialog latestDialog() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Returns null when there is no dialog or the latest one was dismissed, so assertNull means
    // that no dialog is visible.
    return dialog != null && dialog.isShowing() ? (ProgressDialog) dialog : null;
  }

  /**
   * Loads an ad page and reports its start, because the fake WebView never fires onPageStarted on
   * its own.
   */
  void openAd() {
    ad.loadUrl("http://ads.example/oferta");
    adClient.onPageStarted(ad, "http://ads.example/oferta", null);
  }

  void pressBack() {
    // Both the down and the up events are sent, so the test passes whichever of the two the
    // activity handles.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  @Test
  public void launchShowsBothWebViews() throws Exception {
    assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    assertTrue(activity.findViewById(R.id.ButtonMenu).isShown());
    assertTrue(activity.findViewById(R.id.ButtonShare).isShown());
    assertTrue(web.getSettings().getJavaScriptEnabled());
    assertTrue(web.getSettings().getDomStorageEnabled());
    assertTrue(web.getSettings().getUserAgentString().contains("Droid Build/ESD20"));
    assertTrue(client instanceof BarbieTubeActivity.myWebClient);
    assertEquals(SECTIONS, lastUrl(web));
    activity.getAssets().open("sections.html").close();
    assertTrue(adClient instanceof BarbieTubeActivity.myWebClientPublicidad);
    assertFalse(ad.isVerticalScrollBarEnabled());
    assertTrue(ad.getLayoutParams().height > 0);
    // _urlPublicidad is the ad view's normal URL, and the later tests check reloads against it.
    assertEquals(activity._urlPublicidad, lastUrl(ad));
    assertNull(latestDialog());
  }

  @Test
  public void menuButtonBringsBackSections() {
    web.loadUrl("http://videos.example/");
    activity.findViewById(R.id.ButtonMenu).performClick();
    assertEquals(SECTIONS, lastUrl(web));
  }

  @Test
  public void shareButtonOpensChooser() {
    activity.findViewById(R.id.ButtonShare).performClick();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/plain", send.getType());
    assertEquals("https://play.google.com/store/apps/details?id=tube.BarbieTube",
        send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void optionsMenu() {
    Menu menu = new RoboMenu(activity);
    assertTrue(activity.onCreateOptionsMenu(menu));
    assertEquals(3, menu.size());
    assertEquals(R.id.home, menu.getItem(0).getItemId());

    // An open ad hides the main WebView, so this step checks that home makes it visible again as
    // well as reloading the sections page.
    openAd();
    web.loadUrl("http://videos.example/");
    assertTrue(shadowOf(activity).clickMenuItem(R.id.home));
    assertEquals(View.VISIBLE, web.getVisibility());
    assertEquals(SECTIONS, lastUrl(web));

    assertTrue(shadowOf(activity).clickMenuItem(R.id.google));
    Intent google = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, google.getAction());
    assertEquals("https://play.google.com/store/apps/developer?id=Example+Apps",
        google.getDataString());

    assertTrue(shadowOf(activity).clickMenuItem(R.id.quit));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void youtubeLinksOpenOutside() {
    String video = "https://www.youtube.com/watch?v=abc";
    assertTrue(client.shouldOverrideUrlLoading(web, video));
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(video, view.getDataString());

    // Other hosts stay in the WebView, and because getNextStartedActivity takes intents off the
    // queue, null here means that nothing was launched.
    assertFalse(client.shouldOverrideUrlLoading(web, "http://videos.example/"));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void loadingDialogAndAdRefresh() {
    // about:blank marks the ad view, so a reload of the ad shows up as a change of URL.
    ad.loadUrl("about:blank");
    client.onPageStarted(web, "http://videos.example/1", null);
    ProgressDialog pd = latestDialog();
    assertNotNull(pd);
    assertFalse(shadowOf(pd).isCancelable());
    assertEquals("Cargando. Espere por favor...", shadowOf(pd).getMessage().toString());
    // This first page load after setup leaves the ad alone.
    assertEquals("about:blank", lastUrl(ad));
    client.onPageFinished(web, "http://videos.example/1");
    assertNull(latestDialog());

    // every second page loaded reloads the ad
    client.onPageStarted(web, "http://videos.example/2", null);
    assertEquals(activity._urlPublicidad, lastUrl(ad));

    // Cancelar closes the dialog, and the next page shows one again
    latestDialog().getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
    // The dismissal is posted to the main looper, so the looper has to be idled before the dialog
    // counts as closed.
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(latestDialog());
    client.onPageStarted(web, "http://videos.example/3", null);
    assertNotNull(latestDialog());
  }

  @Test
  public void localPagesShowNoDialog() {
    client.onPageStarted(web, "file:///android_asset/error.html", null);
    assertNull(latestDialog());
  }

  @Test
  public void offlineShowsOfflinePage() throws Exception {
    ConnectivityManager cm =
        (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network is how the activity is made to see that it is offline.
    shadowOf(cm).setActiveNetworkInfo(null);
    client.onPageStarted(web, "http://videos.example/", null);
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No es posible establecer la conexión"));
    assertEquals("file:///android_asset/data/index.html", lastUrl(web));
    activity.getAssets().open("data/index.html").close();
    assertNull(latestDialog());
    // the offline page starting does not reload itself
    client.onPageStarted(web, "file:///android_asset/data/index.html", null);
    // A count of 1 shows that the offline page's own start did not raise a second toast or trigger
    // another redirect.
    assertEquals(1, ShadowToast.shownToastCount());
  }

  @Test
  public void loadErrorShowsErrorPage() throws Exception {
    // Any load error on the main WebView sends it to the bundled error page.
    client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host", "http://videos.example/");
    assertEquals("file:///android_asset/error.html", lastUrl(web));
    activity.getAssets().open("error.html").close();
  }

  @Test
  public void adClickThroughOpensAd() {
    openAd();
    assertEquals(View.INVISIBLE, web.getVisibility());
    assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, ad.getLayoutParams().height);
    assertNotNull(latestDialog());
    adClient.onPageFinished(ad, "http://ads.example/oferta");
    assertNull(latestDialog());

    // When the ad view goes back to its own ad URL, the click-through has ended and the main
    // WebView is shown again.
    adClient.onPageStarted(ad, activity._urlPublicidad, null);
    assertEquals(View.VISIBLE, web.getVisibility());
  }

  @Test
  public void backKey() {
    // With history available, the back key steps back in the main WebView.
    shadowOf(web).setCanGoBack(true);
    pressBack();
    assertEquals(1, shadowOf(web).getGoBackInvocations());

    openAd();
    // With an ad open, back closes the ad instead. The ad view collapses to height 0 and reloads
    // its ad, goBack is not called again and the activity keeps running.
    pressBack();
    assertEquals(1, shadowOf(web).getGoBackInvocations());
    assertEquals(View.VISIBLE, web.getVisibility());
    assertEquals(0, ad.getLayoutParams().height);
    assertEquals(activity._urlPublicidad, lastUrl(ad));
    assertFalse(activity.isFinishing());

    shadowOf(web).setCanGoBack(false);
    // With no history and no ad open, back finishes the activity.
    pressBack();
    assertTrue(activity.isFinishing());
  }
}
