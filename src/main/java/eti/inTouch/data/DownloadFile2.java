/*
 * Downloads one file from a caller-supplied base site into the app's external "eti.shara" folder,
 * using the same dialog, streaming and cleanup flow as DownloadFile. The site string is used
 * unchanged as the URL prefix, with urlAddress encoded after it. On success it runs
 * dbHelper.getSlavePhoto, whatever magic holds; on failure the partial file is deleted and nothing
 * is loaded.
 */
package eti.inTouch.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

class DownloadFile2 extends AsyncTask<String, Integer, File> {

    /**
     * This is the same folder DownloadFile uses, so a download with the same fileName replaces
     * that file.
     */
    private final File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");

    private final ProgressDialog progressDialog;
    private Context context;
    private String magic;
    private String urlAddress;
    private String fileName;
    /**
     * Must be an https URL ending in "/": slashes in urlAddress are encoded as %2F, so they cannot
     * supply the separator. An http URL gives a connection that is not an HttpsURLConnection, and
     * the ClassCastException from the cast below is not caught.
     */
    private String site;

    DownloadFile2(Context context, String magic, String urlAddress, String fileName, String site) {
        this.context = context;
        this.magic = magic;
        this.urlAddress = urlAddress;
        this.fileName = fileName;
        this.site = site;
        this.progressDialog = new ProgressDialog(this.context);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMessage(context.getString(R.string.downloading));
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    protected File doInBackground(String... params) {
        File outputFile = null;
        HttpURLConnection connection;
        int fileSize;
        int count;

        try {
            // As in DownloadFile, "+" becomes "%20" so a space reaches the server as a space in
            // the path. Slashes are still encoded as %2F.
            URL url = new URL(site + URLEncoder.encode(urlAddress, "UTF-8").replace("+", "%20"));
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            outputFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
            FileOutputStream fos = new FileOutputStream(outputFile);

            // This is -1 if the server sends no length, and the value is passed unchanged with
            // every progress update.
            fileSize = connection.getContentLength();

            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[1024];
            long total = 0;

            // Each chunk is written as soon as it is read, so memory use stays at one 1 KB buffer
            // whatever the file size.
            while ((count = is.read(buffer)) > 0) {
                total += count;
                fos.write(buffer, 0, count);
                publishProgress((int) total, fileSize);
            }

            fos.close();
            is.close();

            return outputFile;
        } catch (MalformedURLException e) {
            // outputFile is still null if building the URL or connecting failed, so in that case
            // there is nothing to delete.
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
            SetLog.write("Error download photo URLException", e.getMessage());
        } catch (IOException e) {
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
            SetLog.write("Error download photo IOException", e.getMessage());
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Example: 300 of 1200 bytes gives 0.25 * 100 = 25 percent, and the dialog bar is set to
        // 25.
        float per = ((float) progress[0] / progress[1]) * 100;
        progressDialog.setProgress((int) per);
    }

    @Override
    protected void onPostExecute(File returnFile) {
        progressDialog.hide();
        // The slave photo loader runs with the task's context only when a file was written.
        if (returnFile != null) {
            dbHelper.getSlavePhoto(context);
        }
    }
}
