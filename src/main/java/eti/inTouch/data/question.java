/*
 * Lists the questions of the current form item and records an answer to whichever one the user
 * taps, picking the input by the row's TypeID: an option screen, a text or number dialog, a date
 * picker, a photo, an audio recording or a stopwatch. Context such as the point, action, item and
 * selected question travels through Helper session keys rather than intent extras, so each screen
 * and the nested date fragment read the same shared values. Each text, number or date answer
 * replaces the question's stored report and is sent to the server; photos are saved only when the
 * activity comes back into view, in onReturnAfterPhoto. After each change dbHelper.getQuestion
 * reloads the list and the saved scroll position is put back.
 */
package eti.inTouch.data;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class question extends AppCompatActivity {
    /**
     * Set by getPhoto before the camera opens and read afterwards by onActivityResult and
     * onReturnAfterPhoto, so it has to live across the trip to the camera screen.
     */
    private File file;
    /**
     * Thumbnail target that onActivityResult writes from the converted full-size photo.
     */
    private File file_thumb;
    private ListView lvQuestion;
    // The question whose photo answer a new photo replaces once it is saved.
    private String replacedQuestionID = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.question, menu);

        // Ties the action bar search field to this activity's searchable configuration, so a
        // submitted query comes back as an ACTION_SEARCH intent handled by handleIntent.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Closing the search clears the stored query and reloads, so the list shows every question
        // again; returning false leaves the SearchView's own close handling in place.
        searchView.setOnCloseListener(() -> {
            Helper.setSession("question.query", "");
            dbHelper.getQuestion(question.this);
            return false;
        });
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent rather than the one that first
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // The query is kept in the session, so any later reload, such as the one after saving
            // an answer, stays filtered until the search is closed or the user leaves.
            Helper.setSession("question.query", query);
            dbHelper.getQuestion(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        final ActionBar abar = getSupportActionBar();
        abar.setDisplayHomeAsUpEnabled(false);
        abar.setDisplayShowHomeEnabled(false);
        abar.setDisplayShowCustomEnabled(true);
        abar.setDisplayShowTitleEnabled(true);
        // Title and subtitle are HTML strings held in the session by the screens that led here,
        // giving the action name and the item name.
        abar.setTitle(Html.fromHtml(Helper.getSession("action.ActionName")));
        abar.setSubtitle(Html.fromHtml(Helper.getSession("artReport.ArtName")));

        lvQuestion = findViewById(R.id.lvQuestion);
        lvQuestion.setOnItemClickListener((parent, view, pos, id) -> {
            // Does nothing until Helper.checkSettings passes, so no answer screen can open while
            // that check fails.
            if (!Helper.checkSettings(this)) return;

            Cursor cursor = (Cursor) lvQuestion.getItemAtPosition(pos);
            String QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            String QuestionName = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
            String QuestionRequired = cursor.getString(cursor.getColumnIndexOrThrow("IsRequired"));
            String QuestionTypeID = cursor.getString(cursor.getColumnIndexOrThrow("TypeID"));

            // The tapped row is copied into session keys because the option screen, the date
            // fragment and the dialogs read the current question from there instead of from this
            // cursor.
            Helper.setSession("question.QuestionID", QuestionID);
            Helper.setSession("question.QuestionName",QuestionName);
            Helper.setSession("question.QuestionRequired",QuestionRequired);
            Helper.setSession("question.QuestionTypeID",QuestionTypeID);


            // сохраняем состояние
            int curPosition = lvQuestion.getFirstVisiblePosition();
            // The offset is measured from the list's top padding, so restoring it puts the row
            // back at the same pixel spot. Example: first visible row 4 whose top lies 20px above
            // the padding gives top = -20, and setSelectionFromTop(4, -20) later scrolls back to
            // that view.
            View v = lvQuestion.getChildAt(0);
            int top = (v == null) ? 0 : (v.getTop() - lvQuestion.getPaddingTop());

// store position and top offset

            Helper.setSession("question.SelectedItem", Integer.toString(curPosition));
            Helper.setSession("question.TopItem", Integer.toString(top));

            // TypeID is parsed from the session value just stored; a missing or non-numeric TypeID
            // throws here before any screen opens, and a type not listed below does nothing.
            switch (Integer.parseInt(Helper.getSession("question.QuestionTypeID"))) {

                // single dialog
                case 1:
                case 6:
                case 5:
                case 10:
                    getOption();
                    break;

                // текст | число
                case 3:
                    // Type 3 opens the dialog with the number layout and comma-to-dot handling,
                    // and it is also the only type that gets the range check inside getDialog;
                    // type 4 gets the text layout.
                    getDialog(cursor, true);
                    break;

                case 4:
                    getDialog(cursor, false);
                    break;

                case 8:
                    showDatePickerDialog();
                    break;

                case 7:
                    //фото
                    String Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                    // An empty Answer means no photo has been taken yet. Otherwise the user
                    // chooses between replacing the photo, whose stored report is deleted only when
                    // the new photo is saved, and viewing it.
                    if (Answer.equals("")) {
                        getPhoto();
                    } else {
                        // Row values are copied into locals now because the dialog buttons run
                        // later, when the cursor may have moved or been replaced by a reload.
                        String IDPhoto = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                        String GUIDPhoto = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
                        Double Lat = cursor.getDouble(cursor.getColumnIndexOrThrow("Lat"));
                        Double Lon = cursor.getDouble(cursor.getColumnIndexOrThrow("Lon"));
                        new androidx.appcompat.app.AlertDialog.Builder(question.this)
                                .setMessage(Html.fromHtml(getString(R.string.replace_photo)))
                                .setPositiveButton(getString(R.string.replace), (dialog, which) -> {
                                    // Only the question ID is recorded here; the old report is
                                    // deleted in onReturnAfterPhoto, and only if the ID still
                                    // matches once the new photo is saved.
                                    replacedQuestionID = IDPhoto;
                                    getPhoto();
                                })
                                .setNegativeButton(getString(R.string.view_photo), (dialog, which) -> {
                                    try {
                                        Intent intent = new Intent(this, photoViewer.class);
                                        intent.putExtra("ID", IDPhoto);
                                        intent.putExtra("Name", GUIDPhoto + ".jpg");
                                        intent.putExtra("Lat", Lat);
                                        intent.putExtra("Lon", Lon);
                                        // A photo saved without a comment gets the R.string.photo
                                        // placeholder as its answer (see onReturnAfterPhoto), so
                                        // that placeholder is shown as an empty description rather
                                        // than as text.
                                        intent.putExtra("Description",Answer.equals(getString(R.string.photo)) ? "" : Answer);
                                        intent.putExtra("Magic", "PHOTO_ART");
                                        startActivity(intent);
                                        overridePendingTransition (R.anim.slide_left_in, R.anim.slide_left_out);
                                    } catch (Exception e) {
                                        SetLog.write("Error in replace photo method", e.getMessage());
                                    }
                                }).create().show();
                    }
                    break;

                case 9:
                    //звук
                    String Path = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                    // An empty answer means nothing is recorded yet, so Record gets "-1" for both
                    // ID and existGUID; a replacement passes the stored ID and GUID instead. Both
                    // paths stop early when storage or microphone permission is missing.
                    if (Path.equals("")) {
                        if (!Helper.checkStoragePermission(this)) return;
                        if (!Helper.checkRecordAudioPermission(this)) return;

                        Intent intent = new Intent(this, Record.class);
                        intent.putExtra("ID", "-1");
                        intent.putExtra("existGUID", "-1");
                        startActivity(intent);
                        overridePendingTransition (R.anim.slide_left_in, R.anim.slide_left_out);
                    } else {
                        String ID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                        String GUID = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
                        new androidx.appcompat.app.AlertDialog.Builder(question.this)
                                .setMessage(Html.fromHtml(getString(R.string.replace_audio)))
                                .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                    try {
                                        if (!Helper.checkStoragePermission(this)) return;
                                        if (!Helper.checkRecordAudioPermission(this)) return;

                                        Intent intent = new Intent(this, Record.class);
                                        intent.putExtra("ID", ID);
                                        intent.putExtra("existGUID", GUID);
                                        startActivity(intent);
                                        overridePendingTransition (R.anim.slide_left_in, R.anim.slide_left_out);
                                    } catch (Exception e) {
                                        SetLog.write("Error in replace audio method", e.getMessage());
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.cancel()).create().show();
                    }
                    break;

                case 12:
                    // chronometer
                    String ID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    // Only one question can own the stopwatch session at a time. If no question
                    // owns it, or this question does, the stopwatch opens directly; if another
                    // question owns it, the user must confirm before its state is dropped.
                    if (Helper.getSession("chronometer.QuestionID").equals("")) {
                        Intent intent = new Intent(this, Stopwatch.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    } else {
                        // массив заполнен
                        if (Helper.getSession("chronometer.QuestionID").equals(ID)) {
                            Intent intent = new Intent(this, Stopwatch.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        } else {
                            // массив заполнен для другого вопроса
                            new androidx.appcompat.app.AlertDialog.Builder(question.this)
                                    .setMessage(Html.fromHtml(getString(R.string.there_is_another_data)))
                                    .setPositiveButton(getString(R.string.yes), (dialog, id1) -> {
                                        // chronometer array
                                        Helper.setSession("chronometer.StartTime","");
                                        // StartTime, PauseOffset and QuestionID are all cleared so
                                        // the stopwatch starts fresh for the question now
                                        // selected.
                                        Helper.setSession("chronometer.PauseOffset","");
                                        Helper.setSession("chronometer.QuestionID","");
                                        Intent intent = new Intent(this, Stopwatch.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                    }).setNegativeButton(getString(R.string.no), (dialog, id12) -> dialog.cancel()).create().show();
                        }
                    }
                    break;
            }
        });
            // First load of the question list; search results are applied only through
            // onNewIntent.
            dbHelper.getQuestion(this);
    }

    private void getPhoto() {
        // Checks camera and storage permission and then the settings check, stopping at the first
        // failure without opening anything.
        if(!Helper.checkCameraPermission(this)) return;
        if (!Helper.checkStoragePermission(this)) return;
        if (!Helper.checkSettings(this)) return;

        // Cleared first, so onReturnAfterPhoto does not save a photo when the activity reappears
        // unless something has marked the capture as finished since this point.
        Helper.setSession("question.Start", "");

        // On Android O and later Files.createDirectory creates only one level and a failure is
        // logged while the method goes on; on older versions mkdirs is used and a failure ends the
        // method. The parent folder is made before the thumb folder because createDirectory cannot
        // make the missing parent.
        File photoDirectory = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");
        if (!photoDirectory.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Files.createDirectory(photoDirectory.toPath());
                } catch (Exception e) {
                    SetLog.write("Error create directory: ",e.getMessage());
                }
            } else {
                boolean result = photoDirectory.mkdirs();
                if (!result) return;
            }
        }
        File photoDirectoryThumb = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara/thumb");
        if (!photoDirectoryThumb.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Files.createDirectory(photoDirectoryThumb.toPath());
                } catch (Exception e) {
                    SetLog.write("Error create directory: ",e.getMessage());
                }
            } else {
                boolean result = photoDirectoryThumb.mkdirs();
                if (!result) return;
            }
        }

        try {
            // The session key "question.GUID_Photo" passed here is the same one onReturnAfterPhoto
            // reads as the photo GUID. A null file ends the method, but an exception is only
            // logged and the method continues.
            file = Helper.getFileName("question.GUID_Photo");
            file_thumb = Helper.getFileThumbName();
            if (file == null) return;
        } catch (Exception e) {
            SetLog.write("Error getFileName QuestionAction",e.getMessage());
        }
        // Setting NEW_CAMERA "1" uses the in-app camera screen and hands it the File; any other
        // value sends a standard image-capture intent to an external camera app.
        if(Helper.getSession("setting.NEW_CAMERA").equals("1")){
            Intent intent = new Intent(this, photoReport2.class);
            intent.putExtra("File", file);
            startActivityForResult(intent, 1);
            overridePendingTransition (R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> cameraActivities = getPackageManager().queryIntentActivities(cameraIntent, 0);
            // This takes the first activity that handles image capture and fixes it as the target;
            // with no camera app installed nothing is opened.
            if (cameraActivities.isEmpty()) return;
            String cPackageName = cameraActivities.get(0).activityInfo.packageName;
            cameraIntent.setPackage(cPackageName);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "com.eti.fileprovider", file) : Uri.fromFile(file));
            startActivityForResult(cameraIntent, 1);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs each time the activity comes back from another screen, not only after the camera,
        // so onReturnAfterPhoto relies on the question.Start key to tell whether a photo is
        // waiting to be saved.
        onReturnAfterPhoto();
    }

    private void onReturnAfterPhoto() {
        // Any non-empty question.Start value counts as a finished capture; the no-comment path in
        // onActivityResult sets it to FINISH.
        if (!Helper.getSession("question.Start").equals("")) {
            try {
                String GUID = Helper.getSession("question.GUID_Photo");
                String PointID = Helper.getSession("workplace.PointID");
                String ActionID = Helper.getSession("action.ActionID");
                String QuestionID = Helper.getSession("question.QuestionID");
                String ArtID = Helper.getSession("artReport.ArtID");
                String Description = Helper.getSession("photo.Photo_Description");
                // Single and double quotes are stripped from the comment before it is stored or
                // put in the tilde message.
                if (!Description.equals("")) Description = Description.replace("'","").replace("\"","");

                // The flag is cleared before saving so a later onRestart cannot save the same
                // photo twice, even if saving below throws.
                Helper.setSession("question.Start", "");
                if (QuestionID.equals(replacedQuestionID))
                    Helper.deleteArtReport(QuestionID);
                // With no comment the stored answer is the R.string.photo placeholder, which is
                // what the photo viewer branch in onCreate looks for.
                Helper.setArtReport("-1", Description.equals("") ? getString(R.string.photo) : Description, GUID, QuestionID);

                long length = 0;
                if(file != null){
                    length = file.length();
                }

                // Fields are joined with "~" in a fixed order: command name, GUID, point, byte
                // length (0 when file is null), action, item, question, comment. A "~" inside the
                // comment would add an extra field.
                String msg = "sendQuestionPhotoAnswer" + "~" + GUID + "~" + PointID + "~" + length + "~" + ActionID + "~" + ArtID + "~" + QuestionID + "~" + Description;
                new geoHelper(this, true, msg);
            } catch (Exception e) {
                SetLog.write("Error save photo action", e.getMessage());
            }
        }
        // Reloaded and the scroll position restored on every return, whether or not a photo was
        // saved.
        dbHelper.getQuestion(question.this);
        getListState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The two camera paths accept different result codes: the in-app camera screen goes on
        // only on RESULT_CANCELED, the external camera only on RESULT_OK.
        if (Helper.getSession("setting.NEW_CAMERA").equals("1")){
            if(resultCode != RESULT_CANCELED) return;
        } else {
            if (resultCode != RESULT_OK) return;
        }

        if (file == null) {
            SetLog.write("Error onActivityResult in Question","file null");
            return;
        }

        // The photo is first converted in place, and then the thumbnail is made from that
        // converted file, so the order of these two calls matters; a failure in either stops
        // before anything is recorded.
        if (!Helper.convertPhoto(this, file, file, true, false)) {
            SetLog.write("Error create file on convertPhoto in Question", "");
            return;
        }

        if (!Helper.convertPhoto(this, file, file_thumb, false, true)) {
            SetLog.write("Error create fileThumb on convertPhoto in Question", "");
            return;
        }

        // When settingNoPhotoComment is "1", the comment screen is skipped: the description is
        // cleared, the capture is marked finished and the save runs at once. Otherwise the photo
        // screen is opened, and the save happens in onReturnAfterPhoto once it returns.
        if (Helper.getSession("settingNoPhotoComment").equals("1")) {
            // NoPhotoComment
            Helper.setSession("photo.Photo_Description","");

            // imitationFinish
            Helper.setSession("question.Start", "FINISH");
            onReturnAfterPhoto();
        } else {
            Intent intent = new Intent(this, photo.class);
            intent.putExtra("Magic", "PHOTO_ART");
            intent.putExtra("imageUri", Uri.fromFile(file).toString());
            startActivity(intent);
        }
    }

    private void getListState() {
        try {
            // A missing or non-numeric stored value makes parseInt throw; the error is logged and
            // the list keeps its current position.
            int curPosition = Integer.parseInt(Helper.getSession("question.SelectedItem"));
            int top = Integer.parseInt(Helper.getSession("question.TopItem"));
            // восстановим позицию списка
            lvQuestion.setSelectionFromTop(curPosition, top);
        } catch (Exception e) {
            SetLog.write("Error set positions in Question", e.getMessage());
        }
    }

    private void getOption() {
        Intent intent = new Intent(this, option.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void getDialog(Cursor cursor, boolean isNumber) {
        String QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        String Name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
        String Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));

        LayoutInflater li = LayoutInflater.from(this);
        // The number and text layouts share the item_question and item_answer IDs, so the same
        // lookups work for both.
        View promptsView = li.inflate(isNumber ? R.layout.layout_number_question : R.layout.layout_text_question, null);

        android.app.AlertDialog.Builder mDialogBuilder = new android.app.AlertDialog.Builder(this);
        mDialogBuilder.setView(promptsView);

        TextView QuestionName = promptsView.findViewById(R.id.item_question);
        QuestionName.setText(Name);

        final EditText edtAnswer = promptsView.findViewById(R.id.item_answer);
        edtAnswer.setText(Answer);

        // Cancelable is false, so the dialog closes only through OK or Cancel, and both buttons
        // hide the keyboard first.
        mDialogBuilder.setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(edtAnswer.getWindowToken(), 0);

            String QuestionText = edtAnswer.getText().toString().trim();
            // Number answers turn a decimal comma into a dot, so "3,5" becomes "3.5" and parses as
            // a double below; text answers lose single and double quotes.
            QuestionText = isNumber ? QuestionText.replace(',', '.') : QuestionText.replace("'", "").replace("\"", "");

            // Only type 3 is range-checked. The range arrives as "min~max", and -1 for either
            // bound turns the check off. Example: range "1~10" with answer 12 shows the toast and
            // nothing is saved. An answer that fails to parse, or a badly formed range, is logged
            // and the answer is still saved.
            if (Helper.getSession("question.QuestionTypeID").equals("3")) {
                String Range = dbHelper.getQuestionArtRange(this);
                try{
                    double dQuestionText = Double.parseDouble(QuestionText);
                    String[] sRange = Range.split("~");
                    double dRange1 = Double.parseDouble(sRange[0]);
                    double dRange2 = Double.parseDouble(sRange[1]);
                    if (dRange1 != -1 && dRange2 != -1) {
                        if (dQuestionText < dRange1 || dQuestionText > dRange2) {
                            Toast.makeText(this, Html.fromHtml("Ответ должен лежать в диапазоне " + sRange[0] + " - " + sRange[1]),Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                } catch (Exception e) {
                    SetLog.write("Error set question text answer to double", e.getMessage());
                }
            }

            // A linked question may refuse the answer: a non-empty text from
            // getAnswerLinkedQuestion is shown to the user and the answer is not stored or sent.
            if (dbHelper.IsLinkedQuestion(question.this)) {
                final String actionResult = dbHelper.getAnswerLinkedQuestion(question.this, QuestionText);
                if (!actionResult.equals("")) {
                    new androidx.appcompat.app.AlertDialog.Builder(question.this)
                            .setMessage(Html.fromHtml(actionResult))
                            .setPositiveButton(getString(R.string.ok), (dialog1, id1) -> {
                            }).create().show();
                    return;
                }
            }

            // Deleting before inserting keeps a single stored answer per question, so editing an
            // answer replaces it instead of adding another.
            Helper.deleteArtReport(QuestionID);
            Helper.setArtReport("-1", QuestionText, "", QuestionID);

            String PointID = Helper.getSession("workplace.PointID");
            String ActionID = Helper.getSession("action.ActionID");
            String ArtID = Helper.getSession("artReport.ArtID");

            try {
                String UserID = Helper.getSession("Author");
                String Borned = Helper.getCurrentDate();
                // Point, user, action, item and question go into the JSON unquoted and must be
                // numeric session values; only the answer is escaped, through JSONObject.quote.
                // Option is -1 and GUID is empty because a typed answer has neither.
                String msg = "{\"data\": [{ \"Point\": " + PointID + ", \"User\": " + UserID + ", \"Action\": " + ActionID + ", \"Art\": " + ArtID + ", \"Question\": " + QuestionID + ", \"Option\": -1, \"Answer\": " + JSONObject.quote(QuestionText.replace("'","").replace("\"","")) + ", \"GUID\": \"\", \"Borned\": \"" + Borned + "\", \"IsBorned\": 1 }] }";
                new Send("", "App.asmx", "SetArt", msg,"");
            } catch (Exception e) {
                SetLog.write("Error set question text answer", e.getMessage());
            }
            dbHelper.getQuestion(question.this);
            getListState();

        }).setNegativeButton("Отмена", (dialog, id) -> {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(edtAnswer.getWindowToken(), 0);
            dialog.cancel();
        });

        android.app.AlertDialog alertDialog = mDialogBuilder.create();
        alertDialog.show();
        edtAnswer.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is forced open after show() so the user can type into the focused field
        // straight away.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void showDatePickerDialog() {
        // A DialogFragment is used so the picker is kept across configuration changes; the chosen
        // question comes from the session, not from the fragment.
        DialogFragment newFragment = new question.DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Static, so the framework can recreate the fragment with no reference to an activity
     * instance. This is why it reads everything from the session and finds the list through its
     * host activity.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, final int year, final int month, final int day) {
            String QuestionID = Helper.getSession("question.QuestionID");

            // Both parts are zero-padded to two digits and the 0-based month is shifted by one, so
            // day 5 with month 8 gives "05.09." followed by the year. The month < 9 test compares
            // the 0-based month, so month 9 becomes "10" with no padding.
            String QuestionText = (day < 10 ? "0" + day : Integer.toString(day)) + '.' + ((month < 9 ? "0" + (month + 1) : Integer.toString(month + 1))) + '.' + year;
            Helper.deleteArtReport(QuestionID);
            Helper.setArtReport("-1", QuestionText.replace("'","").replace("\"",""), "", QuestionID);

            String PointID = Helper.getSession("workplace.PointID");
            String ActionID = Helper.getSession("action.ActionID");
            String ArtID = Helper.getSession("artReport.ArtID");

            try {
                String UserID = Helper.getSession("Author");
                String Borned = Helper.getCurrentDate();
                // Sends the same SetArt payload as the text dialog, with the formatted date as the
                // answer.
                String msg = "{\"data\": [{ \"Point\": " + PointID + ", \"User\": " + UserID + ", \"Action\": " + ActionID + ", \"Art\": " + ArtID + ", \"Question\": " + QuestionID + ", \"Option\": -1, \"Answer\": " + JSONObject.quote(QuestionText.replace("'","").replace("\"","")) + ", \"GUID\": \"\", \"Borned\": \"" + Borned + "\", \"IsBorned\": 1 }] }";
                new Send("", "App.asmx", "SetArt", msg,"");
            } catch (Exception e) {
                SetLog.write("Error set question text answer", e.getMessage());
            }
            dbHelper.getQuestion(getActivity());

            // The host activity's list is looked up on each call; if it is missing the position is
            // not restored, but the answer is already saved and sent.
            ListView lvQuestion = ((Activity) getContext()).findViewById(R.id.lvQuestion);

            if (lvQuestion == null) return;
            try {
                int curPosition = Integer.parseInt(Helper.getSession("question.SelectedItem"));
                int top = Integer.parseInt(Helper.getSession("question.TopItem"));
                // восстановим позицию списка
                lvQuestion.setSelectionFromTop(curPosition, top);
            } catch (Exception e) {
                SetLog.write("Error set positions in Question", e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A non-empty question.IsComplete blocks leaving outright when settingQuestionRequired is
        // "1"; without that setting the user is asked to confirm leaving with unanswered
        // questions.
        if (!Helper.getSession("question.IsComplete").equals("") && Helper.getSession("settingQuestionRequired").equals("1")) {
            new androidx.appcompat.app.AlertDialog.Builder(question.this)
                    .setMessage(Html.fromHtml(getString(R.string.need_answer_in_form)))
                    .setPositiveButton(getString(R.string.ok), (dialog, id) -> {}).create().show();
        } else {
            if (!Helper.getSession("question.IsComplete").equals("")) {
                new androidx.appcompat.app.AlertDialog.Builder(question.this)
                        .setMessage(Html.fromHtml(getString(R.string.no_answers_in_form)))
                        .setPositiveButton(getString(R.string.yes), (dialog1, id1) -> onSuperBackPressed())
                        .setNegativeButton(getString(R.string.no), (dialog, id) -> {
                        }).create().show();
            } else {
                // An empty question.IsComplete means leaving is allowed; when the item ID is "-1",
                // the action is also marked complete in _ActionExists, with sqlEscapeString
                // quoting the action ID inside the SQL.
                if (Helper.getSession("artReport.ArtID").equals("-1")) {
                    dbHelper.execSQL("update _ActionExists set IsComplete = 1 where ActionID = " + DatabaseUtils.sqlEscapeString(Helper.getSession("action.ActionID")));
                }
                onSuperBackPressed();
            }
        }
    }

    public void onSuperBackPressed () {
        // Clears the search query so the next visit to this screen starts unfiltered.
        Helper.setSession("question.query","");
        super.onBackPressed();
        overridePendingTransition (R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
