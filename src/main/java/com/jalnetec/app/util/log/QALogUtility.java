package com.jalnetec.app.util.log;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.config.ClientConfig;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.debug.QALogHandler;
import com.jalnetec.debug.QALogUploadListener;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Starts, stops, copies and uploads the QA log kept by com.jalnetec.debug.QALogger.
 */
public class QALogUtility {
    private static final String TAG = "QALogUtility";

    /**
     * Opens the file-backed QA log; the NB context must exist.
     */
    public static void QALogStart() {
        try {
            QALogger.init(AppBuildConfig.PRODUCT, AppBuildConfig.VERSION_NUMBER, 0,
                    UiEngine.getInstance().getConfigEngine().getMdn(), false);
        } catch (Exception e) {
            Nimlog.e(TAG, "QA log start failed", e);
        }
    }

    public static void StopQALog() {
        QALogger.close();
    }

    /**
     * Copies the QA log to the file "qalog" on external storage. False when there is no log or
     * the copy fails.
     */
    public static boolean SaveQALog() {
        if (QALogger.getSize() == 0) {
            return false;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = QALogger.getInputStream();
            out = new FileOutputStream(new File(
                    Environment.getExternalStorageDirectory(), "qalog"));
            byte[] buffer = new byte[512];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            Nimlog.e(TAG, "QA log save failed", e);
            return false;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Nimlog.e(TAG, "QA log stream close failed", e);
            }
        }
    }

    /**
     * Uploads the QA log and shows the outcome in a toast. False when there is no log to upload.
     */
    public static boolean uploadQALog(final Activity activity) {
        if (QALogger.getSize() == 0) {
            return false;
        }
        return uploadQALog(activity, new QALogUploadListener() {
            public void uploadComplete(String logId, int bytesSent, QALogHandler handler) {
                show(activity, "QA log uploaded, ID: " + logId);
            }

            public void onRequestError(NBException ex, NBHandler handler) {
                show(activity, "QA log upload failed: " + ex.getMessage());
            }

            public void onRequestTimedOut(NBHandler handler) {
                show(activity, "QA log upload timed out");
            }

            public void onRequestStart(NBHandler handler) {
            }

            public void onRequestComplete(NBHandler handler) {
            }

            public void onRequestCancelled(NBHandler handler) {
            }

            public void onRequestProgress(int percentage, NBHandler handler) {
            }
        });
    }

    /**
     * Starts the upload to the QA server; the listener hears its progress, end and errors
     * (including an empty log). False when the request cannot start.
     */
    public static boolean uploadQALog(Activity activity, QALogUploadListener listener) {
        try {
            QALogHandler.getQALogHandler(new ClientConfig(activity), listener,
                    UiEngine.getInstance(activity).getConfigEngine().getNBContext()).startRequest();
            return true;
        } catch (IllegalStateException e) {
            Nimlog.e(TAG, "QA log upload failed", e);
            return false;
        }
    }

    private static void show(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
