/*
 * Shows a task's message thread, lets the user post a new text message with an optional photo, and
 * marks the thread as read in the local database and through a server call when the screen opens.
 * Most state passes through Helper session keys starting with "message.". The add button saves the
 * text, then either starts photo capture or sets "message.Start" to FINISH and calls onRestart
 * directly. onRestart runs onReturnAfterPhoto, which saves and sends only when "message.Start" is
 * non-empty. The focus test (NetworkID "-1" or an empty TaskGUID) chooses the tables and server
 * methods throughout.
 */
package eti.inTouch.data;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class message extends AppCompatActivity {

    /**
     * Photo file for the message being composed; null means a text-only message, which gives an
     * empty photoName and a size of 0 in onReturnAfterPhoto.
     */
    private File file;
    /**
     * Thumbnail target, written by the second convertPhoto call in onActivityResult.
     */
    private File fileThumb;
    private TextView edit;
    private ListView lvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        // NetworkID "-1" marks a focus task, and FormatID "1" marks it informational, the same
        // condition that makes the screen read-only further down.
        if (Helper.getSession("workplace.NetworkID").equals("-1")){
            ab.setTitle(getString(R.string.focus_task));
            if (Helper.getSession("workplace.FormatID").equals("1"))
                ab.setSubtitle(R.string.informational);
            else
                ab.setSubtitle("");
        } else {
            ab.setTitle(getString(R.string.messages));
            ab.setSubtitle(Helper.getSession("workplace.Address"));
        }

        edit = findViewById(R.id.TextMessage);

        CardView cardTxt = findViewById(R.id.txtCardView);
        FloatingActionButton fabButton = findViewById(R.id.buttonAdd);
        fabButton.setOnClickListener(v -> {
            // Clearing "message.Start" first means a later onRestart saves nothing unless this
            // flow reaches FINISH.
            Helper.setSession("message.Start","");
            // Empty or whitespace-only text stops here, with nothing stored and no dialog shown.
            if (edit.getText().toString().trim().equals(""))
                return;

            Helper.setSession("message.MessageText", edit.getText().toString().trim());
            // The photo GUID and file are reset so that answering "No" yields a text-only message.
            Helper.setSession("message.GUID_Photo", "");
            file = null;
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(Html.fromHtml(getString(R.string.add_photo) + "?"))
                    .setPositiveButton(getString(R.string.yes),(dialog, which)->getPhoto())
                    .setNegativeButton(getString(R.string.no), (dialog, which)->{
                        // Answering "No" sets FINISH and calls onRestart directly, so the message
                        // is saved at once without a photo.
                        Helper.setSession("message.Start","FINISH");
                        onRestart();
                    });
            builder.create().show();
        });

        lvMessage = findViewById(R.id.lvMessage);
        // Every tap stores the row's id and text in the session, but only rows with a non-empty
        // PhotoFile go further.
        lvMessage.setOnItemClickListener((adapterView, view, i, l) -> {
            Cursor cu = (Cursor) lvMessage.getItemAtPosition(i);
            Helper.setSession("message.MessageID", cu.getString(cu.getColumnIndexOrThrow("_id")));
            Helper.setSession("message.MessageText", cu.getString(cu.getColumnIndexOrThrow("MessageText")));
            if (!cu.getString(cu.getColumnIndexOrThrow("PhotoFile")).equals("")) {
                String id = cu.getString(cu.getColumnIndexOrThrow("_id"));
                String fileName = cu.getString(cu.getColumnIndexOrThrow("PhotoFile"));
                String urlAddress = cu.getString(cu.getColumnIndexOrThrow("Photo"));
                Double lat = cu.getDouble(cu.getColumnIndexOrThrow("Lat"));
                Double lon = cu.getDouble(cu.getColumnIndexOrThrow("Lon"));

                File photoDirectory = new File(Sams.getAppContext().getExternalFilesDir(null),
                        "eti.shara");
                File targetFile = new File(photoDirectory.getPath() + File.separator + cu.getString(cu.getColumnIndexOrThrow("PhotoFile")));
                // Canonical paths reject names that resolve outside the photo directory, such as
                // "../x.jpg", and such rows are ignored.
                if (!isInsideFolder(photoDirectory, targetFile))
                    return;

                // A missing file is handed to DownloadFile with the "MESSAGE" tag and the URL from
                // the Photo column; this handler opens nothing in that case.
                if (!targetFile.exists()) {
                    DownloadFile df = new DownloadFile(this, "MESSAGE", urlAddress, fileName);
                    df.execute();
                } else {
                    // A name containing ".pdf" anywhere goes to the PDF reader, and anything else
                    // goes to the photo viewer with its coordinates and the "PHOTO_MESSAGE" tag.
                    if (cu.getString(cu.getColumnIndexOrThrow("PhotoFile")).contains(".pdf")) {
                        Intent intent = new Intent(this, ReaderPDF.class);
                        intent.putExtra("Name", fileName);
                        intent.putExtra("Description", "");
                        Helper.setSession("pdf_viewer.Description","");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
                    } else {
                        try {
                            Intent intent = new Intent(this, photoViewer.class);
                            intent.putExtra("ID", id);
                            intent.putExtra("Name", fileName);
                            intent.putExtra("Lat", lat);
                            intent.putExtra("Lon", lon);
                            intent.putExtra("Description", "");
                            intent.putExtra("Magic", "PHOTO_MESSAGE");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        } catch (Exception ex) {
                            SetLog.write("Error GetIntent in Message ",ex.getMessage());
                        }
                    }
                }
            }
        });

        dbHelper.getMessage(this);
        // The same focus test is repeated in onReturnAfterPhoto.
        boolean focus = Helper.getSession("workplace.NetworkID").equals("-1") || Helper.getSession("task.TaskGUID").equals("");
        // The second alternative matters only when focus holds through an empty TaskGUID, because
        // flag is read only inside the focus branch.
        boolean flag = (Helper.getSession("workplace.NetworkID").equals("-1") && Helper.getSession("workplace.FormatID").equals("1")) ||
                (!Helper.getSession("workplace.NetworkID").equals("-1") && Helper.getSession("task.TaskUserID").equals("1"));
        if (focus) {
            // The read-only case hides the input and add button, shows the card, and marks the row
            // both read and complete.
            if (flag) {
                edit.setVisibility(View.INVISIBLE);
                cardTxt.setVisibility(View.VISIBLE);
                fabButton.setVisibility(View.INVISIBLE);
                dbHelper.execSQL("update FocusTail set IsRead = 1, IsComplete = 1 where ID = " + Helper.getSession("task.TaskID") + " and PointID = " + Helper.getSession("workplace.PointID"));
            }
            // Values are joined unquoted, so TaskID 12, Author 5 and PointID 3 give {"data": [{
            // "Task": 12, "User": 5, "Point": 3}] }.
            String json = "{\"data\": [{ \"Task\": " + Helper.getSession("task.TaskID") + ", \"User\": " + Helper.getSession("Author") + ", \"Point\": " + Helper.getSession("workplace.PointID") + "}] }";
            new Send("", "App.asmx", "SetFocusTaskRead", json,"");
            // This runs on every focus open, so IsRead is set even when flag is false.
            dbHelper.execSQL("update FocusTail set IsRead = 1 where ID = " + Helper.getSession("task.TaskID") + " and PointID = " + Helper.getSession("workplace.PointID"));
        } else {
            // Unlike the focus payload, the task is sent as its quoted TaskGUID.
            String json = "{\"data\": [{ \"User\": " + Helper.getSession("Author") + ", \"Point\": " + Helper.getSession("workplace.PointID") + ", \"Task\": \"" + Helper.getSession("task.TaskGUID") + "\"}] }";
            new Send("", "App.asmx", "SetMessageRead", json,"");
            dbHelper.execSQL("update Messages set IRead = 1 where TaskID = " + Helper.getSession("task.TaskID") + " and IRead = 0");
        }
    }


    /**
     * If any check fails, the method returns before the camera starts; "message.Start" stays
     * empty, so no message is saved.
     */
    private void getPhoto(){
        if (!Helper.checkCameraPermission(this)) {return;}
        if (!Helper.checkStoragePermission(this)) {return;}
        if (!Helper.checkSettings(this)) {return;}

        File photoDirectory = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");
        if (!photoDirectory.exists()) {
            // From API 26 a failed createDirectory is only logged and capture goes on, while on
            // older versions a failed mkdirs ends the flow.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Files.createDirectory(photoDirectory.toPath());
                } catch (Exception ex) {
                    SetLog.write("Error create directory: ", ex.getMessage());
                }
            } else {
                if (!photoDirectory.mkdirs()) {
                    return;
                }
            }
        }

        // The thumb folder is created after its parent, because Files.createDirectory does not
        // create missing parents.
        File photoDirectoryThumb = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara/thumb");
        if (!photoDirectoryThumb.exists()) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Files.createDirectory(photoDirectoryThumb.toPath());
                } catch (Exception ex) {
                    SetLog.write("Error create directory: ", ex.getMessage());
                }
            } else {
                if (!photoDirectoryThumb.mkdirs()) {
                    return;
                }
            }
        }

        try {
            file = Helper.getFileName("message.GUID_Photo");
            fileThumb = Helper.getFileThumbName();
            // A null file ends the flow, while an exception is only logged and execution continues
            // with whatever file then holds.
            if (file == null)
                return;
        } catch (Exception ex) {
            SetLog.write("Error getFileName Message", ex.getMessage());
        }

        // Setting "1" uses the in-app capture activity with the File as an extra; otherwise the
        // system camera intent is used.
        if (Helper.getSession("setting.NEW_CAMERA").equals("1")) {
            Intent intent = new Intent(this, photoReport2.class);
            intent.putExtra("File",file);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> cameras = getPackageManager().queryIntentActivities(intent, 0);
            // The first camera app that resolves is targeted explicitly; if none resolves, nothing
            // starts.
            if (cameras.isEmpty()) return;
            intent.setPackage(cameras.get(0).activityInfo.packageName);
            Uri photoURI = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                    ? FileProvider.getUriForFile(this, "com.eti.fileprovider", file)
                    : Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onRestart() {
        // This also runs on return from the viewers or the camera and when called directly; saving
        // depends only on "message.Start".
        super.onRestart();
        onReturnAfterPhoto();
    }

    private void onReturnAfterPhoto() {
        edit.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

        if (!Helper.getSession("message.Start").equals("")) {
            try {
                String guid = Helper.getSession("message.GUID_Photo");
                // Without a photo GUID, a yyyyMMdd_HHmmss timestamp is used; uid drops the
                // underscore, so such a GUID becomes a 14-digit number for _id.
                if (guid.equals(""))
                    guid = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                String point = Helper.getSession("workplace.PointID");
                String task = Helper.getSession("task.TaskID");
                // Quotes are removed because the text is embedded in single-quoted SQL literals
                // and in the data string.
                String text = Helper.getSession("message.MessageText").replace("'","").replace("\"","");
                String author = Helper.getSession("Author");
                String tuid = Helper.getSession("task.TaskUserID");
                String borned = Helper.getCurrentDateTime();
                String photoName = (file == null) ? "" : guid + ".jpg";
                String uid = guid.replace("_", "");

                // Start is cleared before the insert, so a later onRestart cannot save the same
                // message again, even if this block throws.
                Helper.setSession("message.Start", "");
                long fsize = file != null ? file.length() : 0;
                boolean focus = Helper.getSession("workplace.NetworkID").equals("-1") || Helper.getSession("task.TaskGUID").equals("");

                // Own messages are stored already read (IRead 1) and undelivered (IsDelivered 0),
                // with photoName in both Photo and PhotoFile.
                String sql = " insert into Messages(_id, GUID, TaskID, UserID, TaskUserID, MessageText, Borned, UserName, Photo, Acceptors, IRead, IsNot, PointID, PhotoFile, IsDelivered) values(" +
                        uid + ", '" + guid + "', " + task + ", " + author + ", " + tuid + ", '" + text + "', '" + borned + "', '" + getString(R.string.my_message) + "', '" + photoName + "', '', 1, 0, " + point + ", '" + photoName + "', 0)";
                if (focus) {
                    sql = "insert into FocusMessages(" + "GUID, TaskID, MessageText, Borned, Photo, PointID, IsDelivered) values('" + guid + "', " + task + ", '" + text + "', '" + borned + "', '" + photoName + "', " + point + ", 0)";
                }
                dbHelper.execSQL(sql);

                // Fields are tilde-joined; for example, GUID g, size 0, task 12 and text hi give
                // "SendMessage~g~0~12~hi". The focus form puts point before task and size after
                // the text.
                String data = "SendMessage" + "~" + guid + "~" + fsize + "~" + task + "~" + text + (photoName.equals("") ? "" : "~" + photoName);
                if (focus) {
                    data = "SendFocusMessage" + "~" + guid + "~" + point + "~" + task + "~" + text + "~" + fsize + (photoName.equals("") ? "" : "~" + photoName);
                }

                // The data string is used only when a photo exists; text-only messages go through
                // Send as JSON, with the text escaped by JSONObject.quote.
                if (!photoName.equals("")) {
                    new geoHelper(this, true,  data);
                } else {
                    try {
                        if (!focus){
                            String json = "{\"data\": [{ \"Task\": \"" + task + "\", \"User\": " + Helper.getSession("Author") + ", \"Text\": " + JSONObject.quote(text) + ", \"GUID\": \"" + guid + "\", \"Borned\": \"" + Helper.getCurrentDateTime() + "\", \"IsBorned\": 1 }] }";
                            new Send(guid, "App.asmx", "SetMessage", json,"");
                        } else {
                            String json = "{\"data\": [{ \"Task\": \"" + task + "\", \"GUID\": \"" + guid + "\", \"User\": " + Helper.getSession("Author") + ", \"Point\": " + point + ", \"Text\": " + JSONObject.quote(text) + ", \"Borned\": \"" + Helper.getCurrentDateTime() + "\", \"IsBorned\": 1 }] }";
                            new Send(guid, "App.asmx", "SetMessageFocus", json,"");
                        }
                    } catch (Exception ex) {
                        SetLog.write("Error send message", ex.getMessage());
                    }
                }

                clearMessage();
            } catch (Exception ex) {
                SetLog.write("Error save message",ex.getMessage());
            }
        }

        // The list is reloaded on every restart, whether or not a message was saved.
        dbHelper.getMessage(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked; the in-app camera continues only on RESULT_CANCELED, and the
        // system camera only on RESULT_OK.
        if (Helper.getSession("setting.NEW_CAMERA").equals("1")) {
            if (resultCode != RESULT_CANCELED)
                return;
        } else {
            if (resultCode != RESULT_OK)
                return;
        }

        if (file == null) {
            SetLog.write("Error onActivityResult in Message", "file null");
            return;
        }

        // The first call rewrites the photo in place and the second writes the thumbnail; if
        // either fails, FINISH is never set and no message is saved.
        if (!Helper.convertPhoto(this, file, file, true, false))
            return;

        if (!Helper.convertPhoto(this, file, fileThumb, false, true)) {
            SetLog.write("Error create fileThumb on convertPhoto in Task","");
            return;
        }
        Helper.setSession("message.Start","FINISH");
        onRestart();
    }

    /**
     * Canonical paths resolve ".." and symbolic links; adding the separator stops a sibling such
     * as "eti.sharaX" from matching "eti.shara", and the base itself is not counted as inside. An
     * IOException gives false.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            return target.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Resets the input and every "message." session key used by the compose flow except MessageID.
     */
    private void clearMessage(){
        edit.setText("");
        Helper.setSession("message.MessageText","");
        Helper.setSession("message.GUID_Photo","");
        Helper.setSession("message.Start","");
    }

}
