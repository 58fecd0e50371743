// Stand-in for Getui's push SDK, which no registry here serves: it receives no push and logs the call.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		System.out.println("PushManager initialize " + context.getPackageName());
	}
}
