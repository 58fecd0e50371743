/*
 * Keeps an application-wide map from DownloadManager id to file name, which DownReceiver reads and
 * prunes. At startup it initialises TCAgent analytics and sets a fixed string value.
 */
package game.sythfxy;

import android.app.Application;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

public class MYApplication extends Application {
	/**
	 * DownReceiver removes entries from this map when a download succeeds or fails.
	 */
	private HashMap<Long, String> downfilehashMap = new HashMap<Long, String>();
	public HashMap<Long, String> getDownfilehashMap() {
		return downfilehashMap;
	}

	public void setDownfilehashMap(HashMap<Long, String> downfilehashMap) {
		this.downfilehashMap = downfilehashMap;
	}

	private static final String VALUE = "Renwick";
	private String value;

	@Override
	public void onCreate() {
		super.onCreate();
		TCAgent.init(this);
		// Runs after init, turning off uncaught-exception reporting.
		TCAgent.setReportUncaughtExceptions(false);
		setValue(VALUE);
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
