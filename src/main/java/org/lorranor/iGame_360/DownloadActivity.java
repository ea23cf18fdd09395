/*
 * Shows the update_so layout, then fetches the update on a worker thread and streams it into
 * update.apk under the app's external files directory. Progress reaches loading_txt as a
 * percentage through runOnUiThread. The last step is also posted to the UI thread: it either opens
 * the package installer on the file or shows a failure toast. In both cases it clears iGame's
 * download flag and finishes, so iGame.update must have stored the URL before this activity
 * starts.
 */
package org.lorranor.iGame_360;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opened by iGame.update: downloads iGame.getDownloadUrl() and hands the file to the package
 * installer.
 */
public class DownloadActivity extends Activity {

	private TextView loadingTxt;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_so);
		loadingTxt = (TextView) findViewById(R.id.loading_txt);
		new Thread() {
			@Override
			public void run() {
				download(iGame.getDownloadUrl());
			}
		}.start();
	}

	private void download(String url) {
		File file = new File(getExternalFilesDir(null), "update.apk");
		try {
			URLConnection conn = new URL(url).openConnection();
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len, done = 0;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
				done += len;
				// getContentLength gives -1 when the server sends no length, and then progress is
				// skipped; with 8192 of 16384 bytes done the screen shows 50%.
				if (total > 0)
					setDownProgress(done * 100 / total);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			Log.e("DownloadActivity", "Exception", e);
			// A null file tells the UI step to show the toast instead of installing.
			file = null;
		}
		final File apk = file;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (apk != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					startActivity(intent);
				} else
					Toast.makeText(DownloadActivity.this, "下载失败", Toast.LENGTH_LONG).show();
				iGame.setDownload(false);
				finish();
			}
		});
	}

	private void setDownProgress(final int per) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadingTxt.setText(per + "%");
			}
		});
	}
}
