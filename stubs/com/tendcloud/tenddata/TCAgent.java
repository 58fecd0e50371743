// Stand-in for TalkingData's analytics SDK, which no registry here serves: it sends nothing and logs each call.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TCAgent {

	public static void init(Context context) {
		System.out.println("TCAgent init");
	}

	/**
	 * Only prints the flag; unlike the real agent, no crash reporting is turned on.
	 */
	public static void setReportUncaughtExceptions(boolean report) {
		System.out.println("TCAgent setReportUncaughtExceptions " + report);
	}

	public static void onPageStart(Context context, String page) {
		System.out.println("TCAgent onPageStart " + page);
	}

	public static void onPageEnd(Context context, String page) {
		System.out.println("TCAgent onPageEnd " + page);
	}

	public static void onResume(Activity activity) {
		System.out.println("TCAgent onResume " + activity.getLocalClassName());
	}

	public static void onPause(Activity activity) {
		System.out.println("TCAgent onPause " + activity.getLocalClassName());
	}
}
