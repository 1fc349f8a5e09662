/*
 * Uploads a local file to a URL as a multipart POST on a background AsyncTask, sending a "type"
 * field and then the file bytes, and turns the first line of the server's reply into an MFile
 * record. start() checks the path, existence and non-zero length on the calling thread, reporting
 * any failure straight to the listener, then hands copies of the settings to a new UploadTask. The
 * task reports onStarted, percentage onUpdate calls, and then onSuccess, onFailed or onCanceled to
 * the same FileLoaderListener.
 */
package com.zennono.hula.core.tools;

import android.os.AsyncTask;

import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File Uploader
 */

public class FileUploader {

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 60 * 1000;
    /**
     * The same value must appear in the Content-Type header and in every part delimiter, or the
     * server cannot split the body into parts.
     */
    private static final String BOUNDARY = "******";
    private static final String HYPHENS = "--";
    private static final String ENDING = "\n";
    private String mUrl;
    private String mFilePath;
    private int mFileType;

    private FileLoaderListener mListener;
    private AsyncTask<String, Integer, String> mUploadTask;

    public FileUploader() {
        // The default code 5 matches what getFileType returns for an unknown suffix.
        this.mFileType = 5;
    }

    public FileUploader(int fileType) {
        this.mFileType = fileType;
    }

    /**
     * This constructor does not set the file type, so it stays 0 unless setFileType(int) is
     * called.
     */
    public FileUploader(String url, String filePath, FileLoaderListener listener) {
        mUrl = url;
        mFilePath = filePath;
        mListener = listener;
    }

    /**
     * These setters return this for chaining and are read only when start() runs.
     */
    public FileUploader setUrl(String url) {
        mUrl = url;
        return this;
    }

    public FileUploader setFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    /**
     * Sets the file type that is sent as the "type" form field.
     */
    public FileUploader setFileType(int type) {
        mFileType = type;
        return this;
    }

    public FileUploader setListener(FileLoaderListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        String fileName = FileUtils.getFileFullName(mFilePath);
        // Checks run in the order path, existence, size; the first one that fails reports its code
        // and returns, so no task runs and onStarted is never sent.
        if (StringUtils.isNullOrEmpty(mFilePath)) {
            if (mListener != null) {
                mListener.onFailed(ErrorCode.FILE_PATH_ERROR);
            }
            return;
        }
        if (!FileUtils.exists(mFilePath)) {
            if (mListener != null) {
                mListener.onFailed(ErrorCode.FILE_NOT_EXISTS);
            }
            return;
        }
        if (FileUtils.getFileLength(mFilePath) == 0) {
            if (mListener != null) {
                mListener.onFailed(ErrorCode.FILE_SIZE_ERROR);
            }
            return;
        }
        // Each start() builds a new task from the current fields, and only the latest one is
        // reachable by cancel().
        mUploadTask = new UploadTask(mUrl, mFilePath, fileName, mFileType, mListener);
        mUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean cancel() {
        // False when start() never created a task or when AsyncTask.cancel refuses, for example
        // because the task already finished.
        return mUploadTask != null && mUploadTask.cancel(true);
    }

    /**
     * Same values as FileDownloader.ErrorCode, except that 12 here means FILE_NOT_EXISTS rather
     * than FILE_TASKID_ERROR.
     */
    public static class ErrorCode {
        private static final int ERROR_BASE = 10;
        public static final int FILE_PATH_ERROR = ERROR_BASE + 1;
        public static final int FILE_NOT_EXISTS = ERROR_BASE + 2;
        public static final int FILE_SIZE_ERROR = ERROR_BASE + 3;
        public static final int NETWORK_ERROR = ERROR_BASE + 4;
        public static final int RESULT_ERROR = ERROR_BASE + 5;
    }

    /**
     * A static nested class, so it keeps no reference to the outer uploader; everything it needs
     * is copied in through the constructor.
     */
    private static class UploadTask extends AsyncTask<String, Integer, String> {

        private String mUrl;
        private String mFilePath;
        private String mFileName;
        private int mFileType;
        private FileLoaderListener mListener;

        UploadTask(String url, String filePath, String fileName, int fileType, FileLoaderListener listener) {
            mUrl = url;
            mFilePath = filePath;
            mFileName = fileName;
            mFileType = fileType;
            mListener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            DataOutputStream dos = null;
            FileInputStream fis = null;
            // Stays null unless the server answers 200, so null stands for every failure,
            // exceptions included.
            String result = null;
            try {
                URL url = new URL(mUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                // Output must be enabled before the request body can be written.
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.setRequestProperty("Charset", "UTF_8");
                connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);
                connection.setRequestProperty("KeepAlive", "false");

                dos = new DataOutputStream(connection.getOutputStream());
                // The first part is a delimiter line, a Content-Disposition header for the "type"
                // field, a blank line, then the type code as decimal text, such as 5.
                String typeDate = HYPHENS + BOUNDARY + ENDING + "Content-Disposition: form-data; name=\"" + "type"
                        + "\"" + ENDING + ENDING + mFileType + ENDING;
                dos.write(typeDate.getBytes());

                // The header of the second part carries the file name, and the raw bytes follow
                // directly after its blank line.
                String fileDate = HYPHENS + BOUNDARY + ENDING + "Content-Disposition: form-data; name=\"" + "file"
                        + "\"; filename=\"" + mFileName + "\"" + ENDING + ENDING;
                dos.write(fileDate.getBytes());
                fis = new FileInputStream(mFilePath);
                int total = fis.available();
                byte[] buffer = new byte[2048];
                int len;
                int sum = 0;
                while ((len = fis.read(buffer)) != -1) {
                    dos.write(buffer, 0, len);
                    sum += len;
                    // For example, a sum of 2048 against a total of 8192 gives 25; the * 1.0
                    // avoids integer division.
                    int progress = (int) ((sum * 1.0 / total) * 100);
                    publishProgress(progress);
                }
                // The newline ends the file data, and the delimiter with trailing hyphens marks
                // the end of the whole body.
                dos.writeBytes(ENDING);
                dos.writeBytes(HYPHENS + BOUNDARY + HYPHENS + ENDING);
                dos.flush();

                // getResponseCode sends the buffered request and waits for the reply; the body is
                // read only on 200.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // Only the first line of the reply is kept, so it must hold the whole JSON
                    // object.
                    result = reader.readLine();
                }
            } catch (Exception e) {
                // An exception leaves result null, which onPostExecute reports as NETWORK_ERROR.
                e.printStackTrace();
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null or empty reply, from a non-200 status or from any exception, becomes
            // NETWORK_ERROR.
            if (StringUtils.isNullOrEmpty(s)) {
                if (mListener != null) {
                    mListener.onFailed(ErrorCode.NETWORK_ERROR);
                }
            } else {
                try {
                    // A reply that does not parse as JSON throws here and is reported as
                    // RESULT_ERROR, so no MFile reaches onSuccess.
                    JSONObject jsonObject = new JSONObject(s);
                    MFile file = new MFile();
                    file.setFilePath(mFilePath);
                    // Uploads record the local path as fromPath and 1 as fromType, whereas
                    // downloads record the URL and 2 or 3.
                    file.setFromPath(mFilePath);
                    file.setFromType(1);
                    file.setFileName(FileUtils.getFileFullName(file.getFilePath()));
                    file.setFileSize(FileUtils.getFileLength(file.getFilePath()));
                    file.setFileSuffix(FileUtils.getFileSuffix(file.getFileName()));
                    file.setFileType(FileTools.getFileType(file.getFileSuffix()));
                    file.setLoaded(file.getFileSize());
                    file.setFinish(true);
                    // The server's fullPath value becomes the task id; checking both has and
                    // isNull skips a missing key as well as an explicit null, so setTaskId is not
                    // called.
                    if (jsonObject.has("fullPath") && !jsonObject.isNull("fullPath")) {
                        String taskId = jsonObject.optString("fullPath");
                        file.setTaskId(taskId);
                    }
                    // group is optional in the reply, and when it is absent or null, setFileGroup
                    // is not called.
                    if (jsonObject.has("group") && !jsonObject.isNull("group")) {
                        String group = jsonObject.optString("group");
                        file.setFileGroup(group);
                    }
                    if (mListener != null) {
                        mListener.onSuccess(file);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onFailed(ErrorCode.RESULT_ERROR);
                    }
                }
            }
        }
    }
}
