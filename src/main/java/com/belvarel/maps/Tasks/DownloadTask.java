/*
 * Downloads one addon file into a cache folder as an AsyncTask. onPreExecute takes a partial wake
 * lock and shows the dialog. doInBackground follows redirects, picks a file name, skips the
 * transfer if that file already exists, and streams the body while publishing percent progress.
 * onPostExecute or onCancelled then releases the lock. The result is null on success or when the
 * file was already cached, and an error message otherwise; only a null result reaching
 * onPostExecute sets isCompleted.
 */
package com.belvarel.maps.Tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.belvarel.maps.Activities.AddonDetailsActivity;
import com.belvarel.maps.Models.ListItem;
import com.belvarel.maps.R;

import io.sentry.core.Sentry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<ListItem.Addon.File, Integer, String> {
    private Context context;
    private PowerManager.WakeLock mWakeLock;
    ProgressDialog mProgressDialog;
    AddonDetailsActivity mActivity;
    public ListItem.Addon.File addonFile;
    String cacheFolder;
    /**
     * Read by callers after the task. It stays false while running, after an error, after
     * cancellation and when the activity was finishing.
     */
    public boolean isCompleted;

    public DownloadTask(
        Context context,
        ProgressDialog progressDialog,
        AddonDetailsActivity activity,
        ListItem.Addon.File addonFile,
        String cacheFolder
    ) {
        this.context = context;
        this.mProgressDialog = progressDialog;
        this.mActivity = activity;
        this.addonFile = addonFile;
        this.cacheFolder = cacheFolder;
        this.isCompleted = false;
    }

    /**
     * Deletes whatever cachedFilePath names. doInBackground sets the path before checking whether
     * the file exists, so this also removes a copy cached by an earlier download.
     */
    public void cleanUp() {
        if (addonFile.cachedFilePath != null) {
            File path = new File(addonFile.cachedFilePath);
            if (path.exists()) {
                path.delete();
            }
        }
    }

    @Override
    protected String doInBackground(ListItem.Addon.File... addonFile) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(this.addonFile.url);

            // Redirects with status 301, 302, 303, 307 and 308 are followed here, opening a fresh
            // connection each time. The Location header is resolved against the current URL, so a
            // relative /files/a.zip keeps the current host. The loop ends on the first status that
            // is not a redirect.
            while (true) {
                connection = (HttpURLConnection) url.openConnection();

                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setInstanceFollowRedirects(false);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0...");

                boolean redirect = false;

                switch (connection.getResponseCode()) {
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    case 307:
                    case 308:
                        redirect = true;
                        break;
                }

                if (redirect) {
                    String newUrl = connection.getHeaderField("Location");
                    connection.disconnect();
                    url = new URL(url, newUrl);
                } else {
                    break;
                }
            }

            String filename = null;
            String disposition = connection.getHeaderField("Content-Disposition");

            if (disposition != null &&
                    disposition.contains("filename=\"")) {
                // This takes everything after filename=" up to the closing quote, so the quote and
                // any later parameters are dropped. For example, attachment; filename="a.zip" gives
                // a.zip.
                int index = disposition.indexOf("filename=\"") + ("filename=\"").length();
                filename = disposition.substring(index, disposition.indexOf("\"", index));
                // keep only the last path segment so the file stays inside the cache folder
                filename = new File(filename).getName();
            } else {
                // Without a quoted filename, the name is guessed from the original URL rather than
                // the redirected one, with application/zip as the MIME hint.
                filename = URLUtil.guessFileName(this.addonFile.url, null, "application/zip");
            }

            this.addonFile.cachedFilePath = cacheFolder + "/" + filename;
            // An existing file counts as done: nothing is downloaded, and null is returned so
            // onPostExecute treats it as success.
            if (new File(this.addonFile.cachedFilePath).exists()) {
                if (connection != null) {
                    connection.disconnect();
                }

                return null;
            }

            // Any other status becomes the error result; for example, a 404 yields a string
            // beginning "Server returned HTTP 404".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK &&
                    connection.getResponseCode() != HttpURLConnection.HTTP_MOVED_PERM &&
                    connection.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP
            ) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // This is -1 when the server sends no length. In that case no progress is published
            // and the dialog keeps its earlier state.
            int fileLength = connection.getContentLength();

            input = connection.getInputStream();
            output = new FileOutputStream(this.addonFile.cachedFilePath);

            byte data[] = new byte[4096];
            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                // A cancelled task returns null, and onCancelled runs instead of onPostExecute.
                // The partial file stays on disk until cleanUp is called.
                if (isCancelled()) {
                    input.close();
                    return null;
                }

                total += count;

                // total is a long, so total * 100 can't overflow for large files. For example,
                // 8192 of 16384 bytes gives 50.
                if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));

                output.write(data, 0, count);
            }
        } catch (Exception ex) {
            // The exception text is returned as the result and shown in the error toast.
            Sentry.captureException(ex);
            return ex.toString();
        } finally {
            // Runs on every exit, including the early returns, so the streams close and the
            // connection is released.
            try {
                if (output != null) {
                    output.close();
                }

                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                Sentry.captureException(ex);
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // keep the CPU running while downloading
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        mWakeLock.acquire();
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // if we get here, length is known, now set indeterminate to false
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        // Released first, so the lock is freed even when the activity is finishing.
        mWakeLock.release();

        try {
            // When the activity is finishing, the dialog and isCompleted are left untouched.
            if (mActivity.isFinishing()) {
                return;
            }

            mActivity.dismissProgressDialog();

            if (result != null) {
                Toast.makeText(context, context.getResources().getString(R.string.downloading_error) + ": " + result, Toast.LENGTH_LONG).show();
            } else {
                // isCompleted becomes true only for a null result. That includes a cached file.
                isCompleted = true;
            }
        } catch (Exception ex) {
            Sentry.captureException(ex);
        }
    }

    @Override
    protected void onCancelled(String result) {
        // A cancelled task never reaches onPostExecute, so the wake lock is released here.
        mWakeLock.release();
    }
}
