/*
 * Downloads a URL to a file on a background AsyncTask, streaming the body into a temporary file in
 * the target directory and renaming it onto the target path only after the whole body has been
 * read. FileDownloader holds the settings, and start() copies them into a new DownloadTask, so
 * setter calls made later do not reach a running task. The task reports to one FileLoaderListener:
 * onStarted before the request, percentage onUpdate calls while reading, then onSuccess with an
 * MFile record, onFailed, or onCanceled.
 */
package com.zennono.hula.core.tools;

import android.os.AsyncTask;

import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File Loader
 */

public class FileDownloader {

    /**
     * Connect timeout in milliseconds, 60 seconds; it is not applied to reads.
     */
    private static final int TIMEOUT = 60 * 1000;
    private String mFileName;
    private String mTempName;
    private String mFilePath;
    private String mTempPath;
    private String mUrl;
    private String mRequestMethod = "GET";
    private String mTaskId;

    private FileLoaderListener mListener;

    private int mFromType;

    private AsyncTask<String, Integer, Boolean> mDownloadTask;

    public FileDownloader(String url, String dir, String fileName) {
        FileUtils.ensureExists(dir);
        mUrl = url;
        mFileName = fileName;
        mTempName = "" + System.currentTimeMillis();
        mFilePath = dir + File.separator + mFileName;
        mTempPath = dir + File.separator + mTempName;
        // Copied into MFile.fromType on success: 3 for this plain-URL form and 2 for the task
        // form, while uploads record 1.
        mFromType = 3;
    }

    /**
     * The URL is the service URL, File.separator and the task id, so "base" and "42" give
     * "base/42"; the task id also goes onto the resulting MFile.
     */
    public FileDownloader(String serviceUrl, String taskId, String dir, String fileName) {
        FileUtils.ensureExists(dir);
        mTaskId = taskId;
        mUrl = serviceUrl + File.separator + taskId;
        mFileName = fileName;
        mTempName = "" + System.currentTimeMillis();
        mFilePath = dir + File.separator + mFileName;
        mTempPath = dir + File.separator + mTempName;
        mFromType = 2;
    }

    /**
     * The task copies the listener when start() creates it, so set it before start(); it returns
     * this for chaining.
     */
    public FileDownloader setListener(FileLoaderListener listener) {
        mListener = listener;
        return this;
    }

    public void setRequestMethod(String requestMethod) {
        mRequestMethod = requestMethod;
    }

    public void start() {
        // Removes a file left at this temp path by an earlier start() of the same downloader
        // before a new task writes there.
        if (FileUtils.exists(mTempPath)) {
            FileUtils.tryDeleteFile(mTempPath);
        }
        // Each start() builds a new task from the current settings, and only the latest is kept,
        // so cancel() reaches only that one.
        mDownloadTask = new DownloadTask(mUrl, mFilePath, mTempPath, mFileName, mTaskId, mFromType, mRequestMethod, mListener);
        mDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel() {
        if (mDownloadTask != null) {
            // Once cancelled, AsyncTask delivers onCancelled in place of onPostExecute, so the
            // listener gets onCanceled and neither onSuccess nor onFailed.
            mDownloadTask.cancel(true);
        }
    }

    /**
     * Codes start at 11; the download task itself only reports NETWORK_ERROR.
     */
    public static class ErrorCode {
        private static final int ERROR_BASE = 10;
        public static final int FILE_PATH_ERROR = ERROR_BASE + 1;
        public static final int FILE_TASKID_ERROR = ERROR_BASE + 2;
        public static final int FILE_SIZE_ERROR = ERROR_BASE + 3;
        public static final int NETWORK_ERROR = ERROR_BASE + 4;
        public static final int RESULT_ERROR = ERROR_BASE + 5;
    }

    private static class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        private String mUrl;
        private String mFilePath;
        private String mTempPath;
        private String mFileName;
        private String mTaskId;
        private String mMethod;
        private FileLoaderListener mListener;
        private int mFromType;

        DownloadTask(String url, String filePath, String tempPath, String fileName, String taskId,
                     int fromType, String method, FileLoaderListener listener) {
            mUrl = url;
            mFilePath = filePath;
            mTempPath = tempPath;
            mFileName = fileName;
            mTaskId = taskId;
            mFromType = fromType;
            mMethod = method;
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onStarted();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (mListener != null) {
                mListener.onUpdate(values[0]);
            }
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mListener != null) {
                mListener.onCanceled();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            InputStream is = null;
            OutputStream os = null;
            try {
                URL url = new URL(mUrl);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setRequestMethod(mMethod);
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("KeepAlive", "false");
                connection.connect();

                int responseCode = connection.getResponseCode();
                // Any status other than 200 skips the body and returns false.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    int length = connection.getContentLength();

                    os = new FileOutputStream(mTempPath);

                    is = connection.getInputStream();
                    byte[] buffer = new byte[2048];
                    int completeSize = 0;
                    int len;
                    while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                        os.write(buffer, 0, len);
                        completeSize += len;
                        // For example, 5120 of 10240 bytes gives (5120 * 1.0 / 10240) * 100 = 50;
                        // the * 1.0 keeps the division from truncating to 0.
                        int progress = (int) ((completeSize * 1.0 / length) * 100);
                        publishProgress(progress);
                    }
                    // Deleting first lets the new download replace an existing file of the same
                    // name.
                    if (FileUtils.exists(mFilePath)) {
                        FileUtils.tryDeleteFile(mFilePath);
                    }
                    // A read that throws skips this rename, so an earlier file at the target path
                    // is kept and the received bytes stay in the temp file.
                    FileUtils.renameFile(mTempPath, mFilePath);
                    connection.disconnect();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This block runs after the return true above as well, so the streams close on
                // both success and failure.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Every failure path, whether a non-200 status or an exception, ends here as
            // NETWORK_ERROR.
            if (!aBoolean) {
                if (mListener != null) {
                    mListener.onFailed(ErrorCode.NETWORK_ERROR);
                }
            } else {
                // Size is read back from the file on disk, and loaded is set equal to it with
                // finish true to mark the record complete.
                MFile file = new MFile();
                file.setFilePath(mFilePath);
                file.setFromPath(mUrl);
                file.setFromType(mFromType);
                file.setFileName(mFileName);
                file.setFileSize(FileUtils.getFileLength(mFilePath));
                file.setFileSuffix(FileUtils.getFileSuffix(mFileName));
                // The type code comes from the suffix of the requested file name, not from the
                // response.
                file.setFileType(FileTools.getFileType(file.getFileSuffix()));
                file.setTaskId(mTaskId);
                file.setFileGroup("");
                file.setLoaded(file.getFileSize());
                file.setFinish(true);
                if (mListener != null) {
                    mListener.onSuccess(file);
                }
            }
        }
    }
}
