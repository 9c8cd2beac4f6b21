/*
 * Downloads an audio file from a URL into the app's save directory as "<title>.mp3", after asking
 * for the MANAGE_EXTERNAL_STORAGE permission through XXPermissions. Callers go through the shared
 * `companion` instance. Once the permission is granted, the code first checks that the target path
 * stays inside the save directory. It then either reuses a file already at that path or enqueues
 * an OkHttp call, whose FileDownloadCallback streams the response body to disk. Results are posted
 * to the DownloadListener on the UI thread with runOnUiThread, and failures also show a toast.
 */
package com.taltarex.yoidz.rings.media;

import android.app.Activity;
import android.widget.Toast;

import com.taltarex.yoidz.rings.App;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class AudioDownloader {

	/**
	 * 下载音频
	 */
	public static final class Companion {

		private Companion() {
		}

		/**
		 * Compares canonical paths, so ".." segments and links are resolved before the prefix
		 * test. Returns false when either path cannot be resolved.
		 */
		private static boolean isInsideDirectory(File directory, File file) {
			try {
				String base = directory.getCanonicalPath();
				String target = file.getCanonicalPath();
				// Without the trailing separator, "/x/music2/a.mp3" would pass as inside
				// "/x/music" because it shares the text prefix.
				if (!base.endsWith(File.separator)) {
					base = base + File.separator;
				}
				return target.startsWith(base);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * Returns at once, and the result arrives later through the listener. The title becomes
		 * the file name as given, so a title such as "../a" would resolve outside the save
		 * directory; the check below rejects that case.
		 */
		public final void downloadAudio(final Activity activity, final String sourceUrl, final String title, final DownloadListener listener) {
			XXPermissions xxPermissions = XXPermissions.with(activity);
			xxPermissions.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
			xxPermissions.request(new OnPermissionCallback() {
				@Override
				public void onGranted(List<String> list, boolean all) {
					// `all` is true only when every requested permission was granted. Any partial
					// grant takes the failure branch.
					if (all) {
						App context = App.getContext();
						String saveDir = context.getSaveDir();
						File directory = new File(saveDir);
						if (!directory.exists()) {
							directory.mkdirs();
						}
						// For example, title "Song" with save dir "/d" gives savePath
						// "/d/Song.mp3".
						String fileName = String.format("%s.mp3", title);
						String savePath = context.getSaveDir() + "/" + fileName;
						if (!isInsideDirectory(directory, new File(savePath))) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public final void run() {
									listener.onFailure();
									Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
								}
							});
						} else if (new File(savePath).exists()) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public final void run() {
									listener.onSuccess(savePath);
								}
							});
						} else {
							Request request = new Request.Builder().url(sourceUrl).build();
							// enqueue runs FileDownloadCallback on an OkHttp worker thread. That
							// is why every listener call and toast inside it is posted back with
							// runOnUiThread.
							new OkHttpClient().newCall(request).enqueue(new FileDownloadCallback(savePath));
						}
					} else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public final void run() {
								listener.onFailure();
								Toast.makeText(activity, "无法访问本地文件夹", Toast.LENGTH_LONG).show();
							}
						});
					}
				}

				@Override
				public void onDenied(List list, boolean all) {
					OnPermissionCallback.super.onDenied(list, all);
				}

				// Declared inside the permission callback so it can reach the captured activity
				// and listener. It holds only the target path.
				class FileDownloadCallback implements Callback {
					private final String savePath;

					FileDownloadCallback(String savePath){
						this.savePath = savePath;
					}

					@Override
					public void onFailure(Call call, IOException e) {
						activity.runOnUiThread(() -> {
							listener.onFailure();
							Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
						});
					}

					@Override
					public void onResponse( Call call, Response response) {
						// An error status (404, 500...) is a failed download: its body is not the audio.
						if (!response.isSuccessful()) {
							response.close();
							// Routes error statuses through onFailure so the listener call and
							// toast are handled in one place.
							onFailure(call, new IOException("HTTP " + response.code()));
							return;
						}
						InputStream stream = null;
						FileOutputStream outputStream = null;
						// Each read fills at most 2048 bytes. read returns -1 at the end of the
						// stream; for example, a 5000-byte body might arrive as 2048, 2048 and 904
						// bytes.
						byte[] byteArray = new byte[2048];
						File filePath = new File(savePath);
						try {
							ResponseBody body = response.body();
							stream = body != null ? body.byteStream() : null;
							outputStream = new FileOutputStream(filePath);
							while (true) {
								int read = stream != null ? stream.read(byteArray) : 0;
								if (stream == null || read != -1) {
									outputStream.write(byteArray, 0, read);
								} else {
									// Success is reported only after the last chunk is written and
									// flushed.
									outputStream.flush();
									activity.runOnUiThread(new Runnable() {
										@Override
										public final void run() {
											listener.onSuccess(savePath);
										}
									});
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A part-written file would otherwise be kept as the download next time.
							filePath.delete();
							activity.runOnUiThread(new Runnable() {
								@Override
								public final void run() {
									listener.onFailure();
									Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
								}
							});
						} finally {
							// Runs on both success and failure. Close errors are only printed, so
							// they do not change the result already posted.
							if (null != stream) {
								try {
									stream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (null != outputStream) {
								try {
									outputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * The Companion constructor is private, so this field is the only instance there is.
	 */
	public static final AudioDownloader.Companion companion = new AudioDownloader.Companion();
}
