/*
 * Downloads one file from a caller-supplied base site into the app's external "eti.shara" folder.
 * It uses the same dialog, streaming and cleanup steps as DownloadFile2. The connection is typed
 * as a plain HttpURLConnection, so the site may use http as well as https. A successful download
 * runs dbHelper.getSlavePhoto, and a failed one deletes the partial file and loads nothing.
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

class DownloadFileLT extends AsyncTask<String, Integer, File> {

    private final File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");

    private final ProgressDialog progressDialog;
    private Context context;
    private String magic;
    private String urlAddress;
    private String fileName;
    /**
     * Prefixed unchanged to the encoded path, so it must end with "/" because encoded slashes in
     * urlAddress do not separate path segments.
     */
    private String site;

    DownloadFileLT(Context context, String magic, String urlAddress, String fileName, String site) {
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
            // "+" is swapped for "%20", so a space is sent as a space in the path.
            URL url = new URL(site + URLEncoder.encode(urlAddress, "UTF-8").replace("+", "%20"));
            // HttpsURLConnection is a subclass of HttpURLConnection, so this cast accepts both
            // http and https URLs.
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            outputFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
            // The file is created before the response is read, so if getInputStream fails an empty
            // file exists and the IOException branch removes it.
            FileOutputStream fos = new FileOutputStream(outputFile);

            fileSize = connection.getContentLength();

            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[1024];
            long total = 0;

            // A read returning -1 at end of stream ends the loop.
            while ((count = is.read(buffer)) > 0) {
                total += count;
                fos.write(buffer, 0, count);
                publishProgress((int) total, fileSize);
            }

            fos.close();
            is.close();

            return outputFile;
        } catch (MalformedURLException e) {
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
            SetLog.write("Error download photo URLException", e.getMessage());
        } catch (IOException e) {
            // Any failure after the file is opened, such as a dropped connection mid-read, ends
            // here and removes the truncated file.
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
            SetLog.write("Error download photo IOException", e.getMessage());
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Example: 750 of 1000 bytes gives 0.75 * 100 = 75 percent.
        float per = ((float) progress[0] / progress[1]) * 100;
        progressDialog.setProgress((int) per);
    }

    @Override
    protected void onPostExecute(File returnFile) {
        progressDialog.hide();
        // When the result is null, only the dialog is hidden and no loader is called.
        if (returnFile != null) {
            dbHelper.getSlavePhoto(context);
        }
    }
}
