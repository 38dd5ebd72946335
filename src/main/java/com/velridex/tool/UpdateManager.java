package com.velridex.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velridex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//软件更新：比较服务器公布的版本与已安装版本，有新版本时下载并安装
public class UpdateManager {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	// 服务器上的版本号与已安装的版本号
	public static String serviceCode;
	public static String versionCode;
	private Context mContext;
	private SharedPreferences references;
	private String mSavePath;
	private int progress;
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Created with the constructing thread's looper, so UpdateManager must be built on the main
	 * thread. Progress updates and installation then run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
		references = context.getSharedPreferences("updateinfo", Context.MODE_PRIVATE);
	}

	// 检测软件更新
	public void checkUpdate() {
		if (isUpdate()) {
			showNoticeDialog();
		} else {
			Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
		}
	}

	// 服务器的版本比已安装的新时返回true
	public boolean isUpdate() {
		serviceCode = references.getString("version", "");
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			versionCode = "";
		}
		// Versions are compared segment by segment as numbers: "1.10" beats "1.9" because 10 > 9.
		// Missing or non-numeric segments count as 0, so "1.2" equals "1.2.0", and an empty stored
		// version never wins.
		String[] service = serviceCode.split("\\.");
		String[] version = versionCode.split("\\.");
		for (int i = 0; i < Math.max(service.length, version.length); i++) {
			int s = toNumber(service, i);
			int v = toNumber(version, i);
			if (s != v) {
				return s > v;
			}
		}
		// Equal versions mean no update.
		return false;
	}

	private int toNumber(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download loop checks this flag before each read, so it stops after the
				// current chunk and skips installation.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new downloadApkThread().start();
	}

	// 下载安装包到外部存储
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				mSavePath = Environment.getExternalStorageDirectory() + "/download";
				HttpURLConnection conn = (HttpURLConnection) new URL(
						references.getString("version_url", "")).openConnection();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// The file name is fixed, so each download overwrites the previous package.
				new File(mSavePath).mkdirs();
				FileOutputStream fos = new FileOutputStream(new File(mSavePath, "velridex.apk"));
				int count = 0;
				byte[] buf = new byte[1024];
				int numread;
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					count += numread;
					// For example, 262144 of 1048576 bytes gives a progress of 25.
					progress = (int) (((float) count / length) * 100);
					// Progress goes through the handler because the ProgressBar is updated on the
					// handler's thread.
					mHandler.sendEmptyMessage(DOWNLOAD);
					fos.write(buf, 0, numread);
				}
				fos.close();
				is.close();
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 交给系统安装程序
	private void installApk() {
		// The progress dialog is dismissed before the installer is launched.
		mDownloadDialog.dismiss();
		File apkfile = new File(mSavePath, "velridex.apk");
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the file to the system installer.
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		// NEW_TASK is needed because mContext may not be an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
