/*
 * Launches the app as a home screen would, through the launch intent that the manifest declares.
 * The other tests reuse launch() for their activity, and start() prints the first loaded URL
 * before tearing the activity down.
 */
package game.sythfxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// 启动: 像手机一样从 manifest 的 launcher 打开应用, 打印打开的网址, 然后退出
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Reading the class from the launch intent avoids naming the activity here. If no launcher
		// is declared the intent is null and this throws.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives create, start and resume, so the page load has begun when this returns.
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	@Test
	public void start() throws Exception {
		ActivityController<? extends Activity> app = launch();
		WebView wv = app.get().findViewById(R.id.wv);
		System.out.println(app.get().getString(R.string.app_name) + " opened " + shadowOf(wv).getLastLoadedUrl());
		// Runs the rest of the lifecycle so the activity's pause and destroy code also executes.
		app.pause().stop().destroy();
	}
}
