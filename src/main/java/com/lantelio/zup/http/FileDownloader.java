/*
 * Downloads a remote file over HTTP GET into a local file named after the last path segment of the
 * URL, drives a progress dialog while bytes arrive, and tells the callback how the download ended.
 * getResponseHandler builds a file-backed handler whose target is created through FileUtil, and
 * executeSample issues the GET with the handler it is given. On success the callback receives only
 * the derived file name; on failure the handler logs the headers, status, error and any partial
 * file contents, then deletes that file before notifying the callback.
 */
package com.lantelio.zup.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.lantelio.zup.interfaces.InterfaceFileDownloader;
import com.lantelio.zup.utils.FileUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class FileDownloader extends CustomAsyncHttpRequest {

    private static final String LOG_TAG = "File Downloader";
    public String mFileUrl = "";
    public String mFileName = "";
    ProgressDialog mProgressDialog;
    InterfaceFileDownloader interfaceFileDownloader;

    public FileDownloader(Context context, String url, InterfaceFileDownloader callBack,
            ProgressDialog progressDialog) {
        super(context, url);

        mFileUrl = url;
        interfaceFileDownloader = callBack;

        // The index just past the last slash starts the name, so "a/b/report.pdf" yields
        // "report.pdf"; with no slash lastIndexOf gives -1, the index becomes 0 and the whole URL
        // is used, and a URL ending in "/" yields an empty name.
        int filenamePosition = mFileUrl.lastIndexOf("/") + 1;

        mFileName = mFileUrl.substring(filenamePosition);
        mProgressDialog = progressDialog;
    }

    @Override
    public ResponseHandlerInterface getResponseHandler() {
        // The target file is created at the moment the handler is built, so each call to this
        // method creates the file for mFileName again.
        ResponseHandlerInterface responseHandler = new FileAsyncHttpResponseHandler(
                FileUtil.createNewFile(_context, mFileName)) {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                debugHeaders(LOG_TAG, headers);
                debugStatusCode(LOG_TAG, statusCode);
                if (interfaceFileDownloader != null) {
                    // Only the bare name is passed, so the receiver has to resolve it to the same
                    // location FileUtil.createNewFile used.
                    interfaceFileDownloader.requestFileSuccess(mFileName);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    File file) {
                debugHeaders(LOG_TAG, headers);
                debugStatusCode(LOG_TAG, statusCode);
                debugThrowable(LOG_TAG, throwable);
                // Besides logging, debugFile deletes the target file, so a failed download does
                // not leave its partial data behind unless the deletion itself fails.
                debugFile(file);
                if (interfaceFileDownloader != null) {
                    interfaceFileDownloader.requestFileFailure();
                }
            }

            private void debugFile(File file) {
                if ((file != null) && file.exists()) {
                    try {
                        FileDownloader.this.debugResponse(LOG_TAG, file.getAbsolutePath() + "\r\n\r\n"
                                + FileUtil.getStringFromFile(file));
                    } catch (Throwable throwable) {
                        Log.e(LOG_TAG, "Cannot debug file contents", throwable);
                    }
                    // deleteTargetFile comes from FileAsyncHttpResponseHandler and removes the
                    // file this handler was writing; a failed delete is only logged.
                    if (!deleteTargetFile()) {
                        Log.d(LOG_TAG, "Could not delete response file " + file.getAbsolutePath());
                    }
                } else {
                    FileDownloader.this.debugResponse(LOG_TAG, "Response is null");
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // The bar's maximum is the total byte count, while the secondary bar gets a
                // percentage: 250 of 1000 bytes gives 250 * 100f / 1000 = 25.0, cast to 25.
                mProgressDialog.setMax(totalSize);

                int totProgress = (int)((bytesWritten * 100f) / totalSize);

                // Set the progress dialog bar
                mProgressDialog.setProgress(bytesWritten);
                // A percentage that truncates to 0, as in the first 9 bytes of 1000, leaves the
                // secondary bar unchanged.
                if (totProgress > 0)
                    mProgressDialog.setSecondaryProgress(totProgress);

                super.onProgress(bytesWritten, totalSize);
            }
        };
        return responseHandler;
    }

    @Override
    public RequestHandle executeSample(AsyncHttpClient client, String URL,
            Header[] headers, HttpEntity entity, ResponseHandlerInterface responseHandler) {
        // Sends the request with the given headers and no query parameters, and the entity
        // argument is not used.
        return client.get(_context, URL, headers, null, responseHandler);
    }

}
