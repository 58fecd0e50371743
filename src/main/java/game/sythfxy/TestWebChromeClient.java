/*
 * Adapts WebView's file-chooser callback, which takes an array of Uris, to a one-file
 * openFileChooser that subclasses implement. Accept types are joined with commas, and the capture
 * flag becomes "*" or an empty string.
 */
package game.sythfxy;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

// 网页的文件选择(input type=file)交给 openFileChooser
public abstract class TestWebChromeClient extends WebChromeClient {

	// wrappedClient: 其他回调按 WebChromeClient 原来的处理
	public TestWebChromeClient(WebChromeClient wrappedClient) {
	}

	public abstract void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		openFileChooser(new ValueCallback<Uri>() {
			public void onReceiveValue(Uri uri) {
				// One chosen Uri becomes a one-element array, and null is passed on as null.
				filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
			}
		}, TextUtils.join(",", fileChooserParams.getAcceptTypes()), fileChooserParams.isCaptureEnabled() ? "*" : "");
		// Returning true tells WebView the app owns this chooser, so filePathCallback must be
		// answered later.
		return true;
	}
}
