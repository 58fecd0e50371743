/*
 * Robolectric tests of the main activity's WebView behaviour. They check the start page, that
 * links stay in the same WebView, and that shareInfo URLs open Android's share sheet through the
 * OnekeyShare stub. They also cover a file input answered through onActivityResult, the back key
 * walking history before an exit dialog, and page downloads handed to a browser.
 */
package game.sythfxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	Activity activity;
	WebView wv;

	@Before
	public void launch() throws Exception {
		activity = Start.launch().get();
		wv = activity.findViewById(R.id.wv);
	}

	boolean open(String url) {
		// Returns whether the activity's WebViewClient took the URL over itself instead of leaving
		// it to WebView.
		return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}

	@Test
	public void startOpensPortal() {
		// After launch, the WebView must already have loaded the portal page.
		assertEquals("http://www.m.game-portal.example/wap/game", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void linkOpensInSameWebView() {
		assertTrue(open("http://www.m.game-portal.example/page2.html"));
		assertEquals("http://www.m.game-portal.example/page2.html", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void shareInfoOpensShareSheet() throws Exception {
		// The payload after shareInfo is URL-encoded and split on "|": an empty first field, then
		// the title, text, image URL and link. The subject gets the title, and the text becomes
		// text + " " + link; the image is not sent.
		open("http://www.m.game-portal.example/shareInfo" + URLEncoder.encode("|好游戏|快来玩|http://img.example/a.png|http://www.m.game-portal.example/g1", "UTF-8"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("好游戏", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("快来玩 http://www.m.game-portal.example/g1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fileInputPicksImage() {
		// A one-slot array lets the anonymous callback store its value despite Java's
		// effectively-final rule.
		final Uri[][] got = new Uri[1][];
		ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				got[0] = value;
			}
		};
		Uri image = Uri.parse("content://media/external/images/media/7");
		shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, page, new Params());
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", pick.getType());
		// Feeds the activity's onActivityResult; the picked Uri must come back to the page as a
		// one-element array.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertArrayEquals(new Uri[] { image }, got[0]);

		shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, page, new Params());
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// got[0] still held the image, so null here proves a cancelled pick still calls the page
		// back, passing null.
		assertNull(got[0]);
	}

	@Test
	public void backGoesBackThenAsksToExit() {
		shadowOf(wv).pushEntryToHistory("http://www.m.game-portal.example/wap/game");
		shadowOf(wv).pushEntryToHistory("http://www.m.game-portal.example/page2.html");
		// With two history entries the WebView can go back, so back is consumed and calls goBack
		// exactly once.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());

		// The second press must show the exit dialog instead of going back.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("退出", shadowOf(dialog).getTitle());
		assertEquals("是否退出软件?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing the negative button keeps the activity open; only the positive button finishes
		// it.
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageDownloadOpensBrowser() {
		// Any WebView download, here a zip, must become an ACTION_VIEW intent for the URL, not a
		// DownloadManager request.
		shadowOf(wv).getDownloadListener().onDownloadStart("http://dl.example/g2.zip", "", "", "application/zip", 10);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://dl.example/g2.zip", view.getDataString());
	}

	// 网页的 <input type="file" accept="image/*">
	static class Params extends WebChromeClient.FileChooserParams {
		/**
		 * Only getAcceptTypes and isCaptureEnabled feed TestWebChromeClient's conversion; the
		 * other methods return fixed values.
		 */
		public int getMode() { return MODE_OPEN; }
		public String[] getAcceptTypes() { return new String[] { "image/*" }; }
		public boolean isCaptureEnabled() { return false; }
		public CharSequence getTitle() { return null; }
		public String getFilenameHint() { return null; }
		public Intent createIntent() { return null; }
	}
}
