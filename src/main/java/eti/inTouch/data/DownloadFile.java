/*
 * Downloads one file from the session's host over HTTPS into the app's external "eti.shara" folder
 * while a horizontal dialog shows percent done. onPreExecute shows the dialog, doInBackground
 * streams the response to disk and publishes byte counts, onProgressUpdate turns them into a
 * percentage, and onPostExecute hides the dialog and, on success, runs the dbHelper loader picked
 * by magic. On an I/O failure the partial file is deleted and null is returned, so no loader runs.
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

class DownloadFile extends AsyncTask<String, Integer, File> {

    /**
     * Sams.getAppContext() is called during construction, so the app context must already exist;
     * the folder is not created here, and if it is missing FileOutputStream throws
     * FileNotFoundException, which the IOException branch handles.
     */
    private final File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");

    private final ProgressDialog progressDialog;
    private Context context;
    /**
     * Compared case-sensitively in onPostExecute and must not be null when the download succeeds;
     * any other value runs no loader.
     */
    private String magic;
    private String urlAddress;
    private String fileName;

    DownloadFile(Context context, String magic, String urlAddress, String fileName) {
        this.context = context;
        this.magic = magic;
        this.urlAddress = urlAddress;
        this.fileName = fileName;
        this.progressDialog = new ProgressDialog(this.context);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMessage(context.getString(R.string.downloading));
        // Not cancelable, so the back key cannot close the dialog during the download; it is
        // hidden only in onPostExecute.
        progressDialog.setCancelable(false);
        // Max is 100 because onProgressUpdate reports a percentage, not bytes.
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
            String site = "https://" + Helper.getSession("host") + "/";
            // URLEncoder uses form encoding, so "photos/a b.jpg" becomes "photos%2Fa+b.jpg", and
            // the replace makes it "photos%2Fa%20b.jpg", one segment under the host root.
            URL url = new URL(site + URLEncoder.encode(urlAddress, "UTF-8").replace("+", "%20"));
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            // FileOutputStream truncates an existing file of the same name, so an earlier copy is
            // overwritten.
            outputFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
            FileOutputStream fos = new FileOutputStream(outputFile);

            // HttpURLConnection returns -1 when the response has no Content-Length header.
            fileSize = connection.getContentLength();

            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[1024];
            long total = 0;

            while ((count = is.read(buffer)) > 0) {
                total += count;
                fos.write(buffer, 0, count);
                // Sends the running byte count and the total size; onProgressUpdate receives them
                // on the UI thread.
                publishProgress((int) total, fileSize);
            }

            fos.close();
            is.close();

            return outputFile;
        } catch (MalformedURLException e) {
            // Removes the partly written file so a failed download leaves no truncated copy.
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
        // Example: 512 of 2048 bytes gives 0.25 * 100 = 25 percent; the float cast keeps the
        // fraction that int division would drop to 0.
        float per = ((float) progress[0] / progress[1]) * 100;
        progressDialog.setProgress((int) per);
    }

    @Override
    protected void onPostExecute(File returnFile) {
        progressDialog.hide();
        // A null result means the download failed, so only the dialog is hidden.
        if (returnFile != null) {
            if (magic.equals("MESSAGE")) {
                dbHelper.getMessage(context);
            } else if (magic.equals("STANDART")) {
                dbHelper.getStandartReport(context);
            } else if (magic.equals("ART_PHOTO")) {
                dbHelper.getArtPhoto(context);
            }
        }
    }
}
