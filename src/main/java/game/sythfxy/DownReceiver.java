/*
 * Listens for DownloadManager broadcasts and reacts to the download each one names. A successful
 * download leads to an attempt to open the file with the package installer. A failed download is
 * removed from DownloadManager. In both cases the download's entry is dropped from the
 * id-to-file-name map that MYApplication holds.
 */
package game.sythfxy;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

public class DownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		queryDownloadStatus(context, intent);
	}

	private void queryDownloadStatus(Context context, Intent intent) {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		// only look at the download this broadcast is about
		query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
		Cursor c = downloadManager.query(query);
		String filename = null;
		// If the id extra is missing, it defaults to 0, and any id with no matching row leaves the
		// cursor empty, so nothing happens.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// Paused, pending and running are ignored; only the two terminal statuses act.
			case DownloadManager.STATUS_PAUSED:
				break;
			case DownloadManager.STATUS_PENDING:
				break;
			case DownloadManager.STATUS_RUNNING:
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				Toast.makeText(context, "下载完成,马上安装", Toast.LENGTH_SHORT).show();
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				query.setFilterById(id);
				// Below Honeycomb, the path is built from external storage plus "/Download/" plus
				// the name stored for this id in the shared map.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					// older systems: rebuild the path from the remembered file name
					MYApplication logic = (MYApplication) context.getApplicationContext();
					HashMap<Long, String> hs = logic.getDownfilehashMap();
					String file = "/Download/" + hs.get(id);
					filename = Environment.getExternalStorageDirectory() + file;
				} else {
					filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
				}
				// The map entry is removed in both branches above, once the path is known.
				MYApplication logic = (MYApplication) context.getApplicationContext();
				HashMap<Long, String> hs = logic.getDownfilehashMap();
				hs.remove(id);
				logic.setDownfilehashMap(hs);
				System.out.println("下载ing  成功 receiver id = " + id + ",size=" + hs.size() + ",filename=" + filename);
				// Only the column branch can leave this null, because string concatenation always
				// yields a non-null path.
				if (filename != null) {
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					// A receiver's context is not an activity, so starting one from here needs a
					// new task.
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent1.setDataAndType(Uri.fromFile(new File(filename)),
							"application/vnd.android.package-archive");
					context.startActivity(intent1);
				}
				break;
			case DownloadManager.STATUS_FAILED:
				Toast.makeText(context, "下载失败,重新下载", Toast.LENGTH_SHORT).show();
				long id1 = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				// Deletes the failed download from DownloadManager using its id.
				downloadManager.remove(id1);
				MYApplication logic1 = (MYApplication) context.getApplicationContext();
				HashMap<Long, String> hs1 = logic1.getDownfilehashMap();
				hs1.remove(id1);
				logic1.setDownfilehashMap(hs1);
				System.out.println("下载ding 失败 receiver id = " + id1 + ",size=" + hs1.size());
				break;
			}
		}
	}
}
