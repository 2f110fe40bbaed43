/*
 * Shows a PDF from the eti.shara folder under the app's external files directory, one page at a
 * time, as a bitmap in a zoomable image view. The file name comes from the Name extra of the
 * starting intent. The renderer is opened in onStart and closed in onStop, and every page change
 * goes through showPage, which reopens the current page and then lets updateUi show or hide the
 * previous and next buttons. A menu item hands the same file to an external PDF viewer.
 */
package eti.inTouch.data;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReaderPDF  extends AppCompatActivity {
    TouchImageView pdf_image;
    private ParcelFileDescriptor parcelFileDescriptor;
    private PdfRenderer pdfRenderer;
    private PdfRenderer.Page currentPage;
    FloatingActionButton button_prev_doc, button_next_doc;
    /**
     * This index is set only in onCreate, so every onStart shows the first page, including a
     * return from another activity.
     */
    private int pageIndex;
    String Name, Description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Init
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_pdf);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(R.string.view_pdf);
        ab.setSubtitle(Helper.getSession("pdf_viewer.Description"));

        button_prev_doc = findViewById(R.id.button_prev_doc);
        button_next_doc = findViewById(R.id.button_next_doc);
        pdf_image = findViewById(R.id.pdf_image);

        button_prev_doc.setOnClickListener((view) -> {
            ReaderPDF.this.onPreviousDocClick();
        });

        button_next_doc.setOnClickListener((view) -> {
            ReaderPDF.this.onNextDocClick();
        });

        pageIndex = 0;
        Intent intent = getIntent();
        Name=intent.getStringExtra("Name");
        Description=intent.getStringExtra("Description");

    }
    @Override
    protected void onStart() {
        super.onStart();
        try {
            openRenderer();
            showPage(pageIndex);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openRenderer() throws IOException {
        // external storage
        File sddir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");
        // The path is the eti.shara folder plus the Name extra, and the menu handler builds the
        // same path.
        File file = new File(sddir.getPath() + File.separator + Name);
        if (!file.exists()) {
            InputStream in = new FileInputStream(file);
            FileOutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
        // Opening throws when the file cannot be read. onStart catches that and skips showPage, so
        // no page is drawn and closeRenderer later finds nothing to close.
        parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        if (parcelFileDescriptor != null) {
            pdfRenderer = new PdfRenderer(parcelFileDescriptor);
        }
    }

    /**
     * Closing here pairs with opening in onStart, so the file is held only while the activity is
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            closeRenderer();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeRenderer() throws IOException {
        // Each is set to null once closed, so a later stop does not close it again.
        if (null != currentPage) {
            currentPage.close();
            currentPage = null;
        }
        // The renderer is missing if opening the file failed
        if (pdfRenderer != null) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
        if (parcelFileDescriptor != null) {
            parcelFileDescriptor.close();
            parcelFileDescriptor = null;
        }
    }

    private void showPage(int index) {
        // An index at or past the page count is ignored: with 3 pages, showPage(3) keeps the
        // current page on screen. Negative indexes are not checked here; the previous button is
        // hidden on the first page instead.
        if (pdfRenderer.getPageCount() <= index) {
            return;
        }
        // Close the current page before opening another one.
        if (null != currentPage) {
            try { currentPage.close(); } catch(Exception e) { SetLog.write("Error closing pdf page ", e.getMessage()); }
        }
        // Use `openPage` to open a specific page in PDF.
        currentPage = pdfRenderer.openPage(index);
        // Important: the destination bitmap must be ARGB (not RGB).
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);

        // With no clip and no transform, the page is scaled to fill the whole bitmap, which has
        // the page's size in points.
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        pdf_image.setImageBitmap(bitmap);
        updateUi();
    }

    /**
     * Updates the state of buttons
     */
    private void updateUi() {
        // Example with 3 pages: on index 0 the previous button is hidden and next is shown since 1
        // < 3; on index 2 previous is shown and next is hidden since 3 is not below 3. A one-page
        // file hides both.
        int index = currentPage.getIndex();
        int pageCount = pdfRenderer.getPageCount();
        if (index != 0)
            button_prev_doc.setVisibility(View.VISIBLE);

        else
            button_prev_doc.setVisibility(View.GONE);

        index+=1;

        if (index < pageCount)
            button_next_doc.setVisibility(View.VISIBLE);
        else
            button_next_doc.setVisibility(View.GONE);

    }

    /**
     * Shows the previous page.
     */
    public void onPreviousDocClick() {
        // The buttons stay hidden until showPage has opened a page, so currentPage is set here.
        showPage(currentPage.getIndex() - 1);
    }

    /**
     * Shows the next page.
     */
    public void onNextDocClick() {
        // Past the last page, showPage's count check turns this into no change, though the button
        // is hidden there anyway.
        showPage(currentPage.getIndex() + 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.open_pdf, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.stopwatch_info) {

            // Rebuilds the displayed file's path so it can be passed to another app.
            File sddir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");

            File file = new File(sddir.getPath() + File.separator + Name);

            Uri uri;
            // Before Android 7.0 a file URI is passed directly. From 7.0 on, sharing file URIs
            // with other apps throws, so a FileProvider content URI is used. The
            // com.eti.fileprovider authority must match a provider declared in the manifest.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(this, "com.eti.fileprovider", file);
            }
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The PDF MIME type limits the choice to apps that view PDFs.
            pdfIntent.setDataAndType(uri, "application/pdf");

            try{
                startActivity(pdfIntent);
            }catch(ActivityNotFoundException e){
                SetLog.write("Error get Standart item pdf info", e.getMessage());
                Snackbar.make(pdf_image,R.string.there_is_no_pdf_viewer,Snackbar.LENGTH_LONG).show();
            }
            return true;

        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Slides to the right, the reverse of the slide-left animation used when screens are
        // opened.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
