// Stand-in for ShareSDK's framework, which no registry here serves: it logs the calls.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
		System.out.println("ShareSDK initSDK");
	}

	public static void stopSDK(Context context) {
		System.out.println("ShareSDK stopSDK");
	}
}
