/*
 * Robolectric tests of the launcher activity's apk downloads. Clicking an .apk link goes through
 * the WebViewClient, and a message later arrives on main.mHandler, so the test polls for it before
 * idling the main looper. Once the looper runs, the handler's toast, dialog or DownloadManager
 * request happens. Completion is simulated by setting a request's status on the shadow
 * DownloadManager and broadcasting ACTION_DOWNLOAD_COMPLETE.
 */
package game.sythfxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Its last segment, game1.apk, is the name the tests expect in the toast, the request title
	 * and the destination path.
	 */
	static final String URL = "http://www.m.game-portal.example/down/game1.apk";
	Activity activity;
	DownloadManager downloads;

	@Before
	public void launch() throws Exception {
		// Start.launch opens whatever activity the manifest marks as launcher and drives it
		// through setup, so the WebView and its clients exist.
		activity = Start.launch().get();
		downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	// 网页上点一个 .apk 链接, 等下载线程把消息交给 mHandler
	void clickApk(int network, int handler) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network type decides the path. TYPE_WIFI leads to HANDLER_DOWNLOAD and an immediate
		// download, while TYPE_MOBILE leads to HANDLER_ASK_DOWNLOAD and a confirmation dialog.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, network, 0, true, NetworkInfo.State.CONNECTED));
		WebView wv = activity.findViewById(R.id.wv);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, URL);
		// The message is posted from another thread, so this polls for at most 500 × 10 ms = 5 s.
		// If it never comes, the loop simply ends and the test's assertions fail instead.
		for (int i = 0; i < 500 && !main.mHandler.hasMessages(handler); i++) {
			Thread.sleep(10);
		}
		// Runs the queued handler message on the main looper, where the toast, dialog or request
		// is produced.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wifiDownloadsAtOnce() throws Exception {
		File old = new File(Environment.getExternalStorageDirectory(), "Download/game1.apk");
		old.getParentFile().mkdirs();
		// createNewFile returns false when the file already exists, so this also proves each test
		// starts without it.
		assertTrue(old.createNewFile());

		clickApk(ConnectivityManager.TYPE_WIFI, main.HANDLER_DOWNLOAD);
		assertEquals("game1.apk已经开始下载!", ShadowToast.getTextOfLatestToast());
		// The stale apk at the destination must be deleted before the new download is enqueued.
		assertFalse(old.exists());
		assertEquals(1, shadowOf(downloads).getRequestCount());
		DownloadManager.Request request = shadowOf(downloads).getRequest(0);
		assertEquals(URL, shadowOf(request).getUri().toString());
		assertEquals("game1.apk", shadowOf(request).getTitle());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/game1.apk"));
	}

	@Test
	public void mobileDataAsksFirst() throws Exception {
		clickApk(ConnectivityManager.TYPE_MOBILE, main.HANDLER_ASK_DOWNLOAD);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("当前非wifi环境.您确定下载?", shadowOf(dialog).getMessage());
		// Declining the dialog must enqueue nothing.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(downloads).getRequestCount());

		// A second click, this time accepted, must enqueue exactly the clicked URL as request 0.
		clickApk(ConnectivityManager.TYPE_MOBILE, main.HANDLER_ASK_DOWNLOAD);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(URL, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
	}

	/**
	 * Sets the status that the receiver will read for request id. The broadcast is restricted to
	 * this package, and idling the looper lets the receiver run before the caller asserts.
	 */
	void complete(long id, int status) {
		shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.setPackage(activity.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void finishedDownloadInstallsOrIsRemoved() {
		((main) activity).Download(URL, "game1.apk");
		// The shadow DownloadManager numbers requests from 0, so the first Download call is id 0
		// and the second is id 1.
		complete(0, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals("下载完成,马上安装", ShadowToast.getTextOfLatestToast());
		// Success must start the package installer with an apk MIME type; the intent also carries
		// FLAG_ACTIVITY_NEW_TASK.
		Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		((main) activity).Download(URL, "game1.apk");
		complete(1, DownloadManager.STATUS_FAILED);
		assertEquals("下载失败,重新下载", ShadowToast.getTextOfLatestToast());
		// A failed download is removed from DownloadManager, so its request is gone.
		assertNull(shadowOf(downloads).getRequest(1));
	}
}
