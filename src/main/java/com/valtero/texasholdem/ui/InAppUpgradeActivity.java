/*
 * Starts the download when the screen is created. A background task copies the file at
 * UPGRADE_APK_URL into the external cache directory. Back on the UI thread, it either shows the
 * failure on screen or opens the file with the package installer and closes this screen.
 */
package com.valtero.texasholdem.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.BLog;
import com.valtero.texasholdem.util.ValteroActivities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the new version from UPGRADE_APK_URL and hands the file to the package installer.
 */
public class InAppUpgradeActivity extends ValteroActivities.ValteroBasicActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.in_app_upgrade);
		new DownloadTask().execute();
	}

	private class DownloadTask extends AsyncTask<Void, Void, File> {

		/**
		 * Returns the downloaded file, or null when the download failed.
		 */
		@Override
		protected File doInBackground(Void... params) {
			// The same file name is used every time, so each download overwrites the previous one.
			File apk = new File(getExternalCacheDir(), "upgrade.apk");
			try {
				InputStream in = new URL(AppState.UPGRADE_APK_URL).openStream();
				OutputStream out = new FileOutputStream(apk);
				try {
					byte[] buffer = new byte[8192];
					// read returns -1 at the end of the stream. With an 8192-byte buffer it blocks
					// until at least one byte is available, so 0 does not occur.
					for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
					in.close();
				}
				return apk;
			} catch (IOException e) {
				BLog.e(getClass(), "Upgrade download failed", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(File apk) {
			if (apk == null) {
				findViewById(R.id.upgrade_progress).setVisibility(View.GONE);
				((TextView) findViewById(R.id.upgrade_text)).setText(R.string.upgrade_failed);
			} else {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				startActivity(install);
				finish();
			}
		}
	}
}
