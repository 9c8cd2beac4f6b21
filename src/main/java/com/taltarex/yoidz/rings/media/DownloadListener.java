/*
 * Receives AudioDownloader's result: the saved file's path, or a failure.
 */
package com.taltarex.yoidz.rings.media;

public interface DownloadListener {

	void onSuccess(String destPath);

	void onFailure();
}
