/*
 * Shows the questions of the current action as a list and routes each tap by the row's TypeID.
 * Typed answers go through a numeric or text dialog, and dates through a date picker. Photos,
 * options, audio, the stopwatch and art rows each open their own screen. The chosen question is
 * stored in session values, so the dialogs, the date fragment and the next screens all read the
 * same question ID. Each typed or picked answer is stored locally with Helper.setArtReport and
 * posted to the server as a SetArt call, and then load() redraws the list. The back key is gated
 * by session flags for required answers and required promo photos.
 */
package eti.inTouch.data;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Calendar;

import org.json.JSONObject;

public class questionPromo extends AppCompatActivity {
    /**
     * Its adapter items are Cursors, because every handler casts getItemAtPosition to Cursor and
     * reads columns from it.
     */
    private ListView lvPromoQuestion;
    // questionAction is this screen on its own layout and list, without the promo photo parts
    int layout = R.layout.activity_question_promo;
    int list = R.id.lvQuestionPromo;
    /**
     * When false, the photo button is hidden and onBackPressed skips the required-photo check.
     */
    boolean promo = true;

    /**
     * This is called on create, after each saved or cleared dialog answer, on restart and from the
     * date fragment, so the list always shows the latest stored answers.
     */
    void load() {
        dbHelper.getQuestionPromoList(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        // photoAction comes back to the form it was opened from
        Helper.setSession("questionPromo.Form", getClass().getName());
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // The title and subtitle come from session values that earlier screens must already have
        // set; a missing action bar makes these calls throw.
        actionBar.setTitle(Helper.getSession("action.ActionName"));
        actionBar.setSubtitle(Helper.getSession("actionCompany.ActionCompanyName"));

        final FloatingActionButton fabAddPhoto = (FloatingActionButton) findViewById(R.id.fabAddPhoto);
        // On a promo only the exact string "1" hides the button; any other value, including an
        // empty one, keeps it visible.
        if (!promo || Helper.getSession("settingHidePhotoPromo").equals("1")) {
            fabAddPhoto.setVisibility(View.GONE);
        }
        else {fabAddPhoto.setVisibility(View.VISIBLE);}

        // setting.NEW_CAMERA is toggled on the settings screen: "1" opens photoAction2 and any
        // other value opens photoAction.
        fabAddPhoto.setOnClickListener(view -> {

            if (Helper.getSession("setting.NEW_CAMERA").equals("1")) {
                startActivity(new Intent(this, photoAction2.class));
            }
            else {
                startActivity(new Intent(this, photoAction.class));
            }
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        });

        lvPromoQuestion = (ListView) findViewById(list);
        lvPromoQuestion.setOnItemClickListener((adapterView, view, position, id) -> {

            // If the settings check fails, the tap is dropped before any session value is written.
            if(!Helper.checkSettings(this)) {return;}

            //get query
            Cursor cursor = (Cursor) lvPromoQuestion.getItemAtPosition(position);

            // These session values carry the selected question to the dialogs, the date fragment
            // and the screens opened below.
            Helper.setSession("question.QuestionID", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
            Helper.setSession("question.QuestionName", cursor.getString(cursor.getColumnIndexOrThrow("Name")));
            Helper.setSession("question.QuestionRequired", cursor.getString(cursor.getColumnIndexOrThrow("IsRequired")));
            Helper.setSession("question.QuestionTypeID", cursor.getString(cursor.getColumnIndexOrThrow("TypeID")));
            Helper.setSession("question.QuestionExist", cursor.getString(cursor.getColumnIndexOrThrow("QuestionExist")));
            // The art ID is reset to "-1" on every tap, so answers are sent with Art -1 unless the
            // art case (100) replaces it.
            Helper.setSession("artReport.ArtID", "-1");

            // A TypeID that is not numeric throws here, and a TypeID with no case, such as 2, does
            // nothing.
            switch (Integer.parseInt(Helper.getSession("question.QuestionTypeID"))) {

                case 3:
                    // Type 3 opens the numeric dialog and type 4 the text dialog; both share
                    // getDialog.
                    getDialog(cursor, true);
                    break;

                case 4:
                    getDialog(cursor, false);
                    break;

                case 7: //Photo via add button
                    // performClick runs the button's listener even while the button is GONE, so
                    // type 7 rows still reach the camera screen.
                    fabAddPhoto.performClick();
                    break;

                case 8: //Date
                    showDatePickerDialog();
                    break;

                case 12: //Chronometer
                    String questionID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    // chronometer.QuestionID holds the question whose stopwatch is running, and an
                    // empty value means no stopwatch is running.
                    if (!Helper.getSession("chronometer.QuestionID").equals("")) {
                        if (Helper.getSession("chronometer.QuestionID").equals(questionID)) {
                            startActivity(new Intent(this, Stopwatch.class));
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                        else {
                            // A stopwatch already runs for another question: Yes clears its start
                            // time, pause offset and owner before opening a fresh stopwatch, and
                            // No leaves it running.
                            AlertDialog alertDialog = new AlertDialog.Builder(this)
                                    .setMessage(Html.fromHtml(getString(R.string.there_is_another_data)))
                                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> {

                                        //reset Stopwatch
                                        Helper.setSession("chronometer.StartTime", "");
                                        Helper.setSession("chronometer.PauseOffset", "");
                                        Helper.setSession("chronometer.QuestionID", "");

                                        //start Stopwatch
                                        startActivity(new Intent(this, Stopwatch.class));
                                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                    })
                                    .setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.cancel())
                                    .create();
                            alertDialog.show();
                        }
                    }
                    else {
                        //start Stopwatch
                        startActivity(new Intent(this, Stopwatch.class));
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                    break;

                case 100: //Art
                    // A QuestionExist of -1 blocks opening the art row; a value that is not
                    // numeric throws.
                    if (Integer.parseInt(Helper.getSession("question.QuestionExist")) == -1) {return;}

                    //send selected data to session
                    Helper.setSession("artReport.ArtID", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                    Helper.setSession("artReport.ArtName", cursor.getString(cursor.getColumnIndexOrThrow("Name")));

                    // Back is set to "0" on this route, while getOption sets it to "1".
                    Helper.setSession("questionPromo.Back", "0");
                    startActivity(new Intent(this, question.class));
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;

                case 1:
                case 10:
                case 5:
                case 6:
                    // Types 1, 10, 5 and 6 all pick their answer on the option screen.
                    getOption();
                    break;

                case 9: //Audio (Record)

                    // An empty Answer means there is no recording yet, so Record gets "-1" for
                    // both ID and existGUID. Otherwise the user confirms, and the row's own ID and
                    // GUID are passed on. Failed permission checks return without opening Record.
                    if (cursor.getString(cursor.getColumnIndexOrThrow("Answer")).equals("")) {

                        if (!Helper.checkStoragePermission(this)) {return;}
                        if (!Helper.checkRecordAudioPermission(this)) {return;}

                        Intent rIntent = new Intent(this, Record.class);
                        rIntent.putExtra("ID", "-1");
                        rIntent.putExtra("existGUID", "-1");
                        startActivity(rIntent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                    else { //replace existing audio

                        // The IDs are read before the dialog is built, because the cursor may move
                        // or close before the button is pressed.
                        String existID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                        String existGUID = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));

                        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                .setMessage(Html.fromHtml(getString(R.string.replace_audio)))
                                .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                    try {

                                        if (!Helper.checkStoragePermission(this)) {return;}
                                        if (!Helper.checkRecordAudioPermission(this)) {return;}

                                        Intent rIntent = new Intent(this, Record.class);
                                        rIntent.putExtra("ID", existID);
                                        rIntent.putExtra("existGUID", existGUID);
                                        startActivity(rIntent);
                                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                    }
                                    catch (Exception e) {
                                        // Any exception while opening Record is logged, and the
                                        // dialog simply closes.
                                        SetLog.write("Error in replace photo method", e.getMessage());
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.cancel())
                                .create();
                        alertDialog.show();
                    }
                    break;
            }
        });

        load();
    }

    /**
     * Back is set to "1" before the option screen starts, so it is already in place when that
     * screen reads it.
     */
    private void getOption() {
        Intent optionIntent = new Intent(this, option.class);
        Helper.setSession("questionPromo.Back", "1");
        startActivity(optionIntent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void showDatePickerDialog() {
        DialogFragment dateFragment = new DatePickerFragment();
        dateFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * The fragment is static and keeps no fields. It learns its question from question.QuestionID
     * and reloads the list by casting its host to questionPromo, so it must be shown from that
     * activity or a subclass.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The picker opens on the current date.
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            return dialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {

            String questionID = Helper.getSession("question.QuestionID");
            // The month from the picker starts at zero, so month + 1 is written. Day 5 with month
            // index 0 gives "05.01." followed by the year, and month index 9 gives "10", because
            // only indexes below 9 get a leading zero.
            String Answer = (day < 10 ? "0" + day : Integer.toString(day)) + "." +
                    (month < 9 ? "0" + (month + 1) : Integer.toString(month + 1)) + "." + year;

            // The delete by question ID runs before the new answer is stored with option "-1" and
            // an empty GUID. These match the Option and GUID values in the payload below.
            Helper.deleteArtReport(questionID);
            Helper.setArtReport("-1", Answer, "", questionID);

            //save data to Cash
            String PointID = Helper.getSession("workplace.PointID");
            String ActionID = Helper.getSession("action.ActionID");
            String ArtID = Helper.getSession("artReport.ArtID");

            //prepare json param for send
            try{
                // The JSON is built by concatenation. Point, User, Action, Art and Question go in
                // without quotes, so their session values must be numeric text for the payload to
                // parse. Only the answer is escaped with JSONObject.quote.
                String qParams = "{\"data\": [{ " +
                        "\"Point\": " + PointID + ", " +
                        "\"User\": " + Helper.getSession("Author") + ", " +
                        "\"Action\": " + ActionID + ", " +
                        "\"Art\": " + ArtID + ", " +
                        "\"Question\": " + questionID + ", " +
                        "\"Option\": -1, " +
                        "\"Answer\": " + JSONObject.quote(Answer.replace("'", "").replace("\"", "")) + ", " +
                        "\"GUID\": \"\", " +
                        "\"Borned\": \"" + Helper.getCurrentDate() + "\", " +
                        "\"IsBorned\": 1 }] }";
                // A failed send is only logged; the answer is already stored locally, and the list
                // still reloads.
                new Send("", "App.asmx", "SetArt", qParams, "");
            }
            catch (Exception e) {
                SetLog.write("Error set question text answer", e.getMessage());}

            ((questionPromo) getActivity()).load();
        }
    }

    /**
     * isNumber picks the numeric or text layout. The field is prefilled with the row's current
     * answer, and the dialog can't be dismissed by touching outside it, only by its buttons.
     */
    private void getDialog(Cursor cursor, boolean isNumber) {

        String questionID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

        View promptsView = LayoutInflater.from(this).inflate((isNumber ? R.layout.layout_number_question : R.layout.layout_text_question), null);

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this);
        dialogBuilder.setView(promptsView);

        TextView txtQuestion = (TextView) promptsView.findViewById(R.id.item_question);
        txtQuestion.setText(cursor.getString(cursor.getColumnIndexOrThrow("Name")));

        EditText edtAnswer = (EditText) promptsView.findViewById(R.id.item_answer);
        edtAnswer.setText(cursor.getString(cursor.getColumnIndexOrThrow("Answer")));

        dialogBuilder.setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {

                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtAnswer.getWindowToken(), 0);

                    // The delete runs before the empty check, so pressing OK with an empty field
                    // clears the stored answer and only reloads, with nothing sent.
                    Helper.deleteArtReport(questionID);

                    String Answer = edtAnswer.getText().toString().trim();
                    // Numbers get a comma swapped for a dot, so "3,5" becomes "3.5". Text loses
                    // single and double quotes. Numbers have their quotes stripped only when the
                    // payload is built.
                    Answer = (isNumber ? Answer.replace(',', '.') : Answer.replace("'", "").replace("\"", ""));

                    if (Answer.equals("")) {
                        load();
                    }
                    else {
                        Helper.setArtReport("-1", Answer, "", questionID);

                        //save data to Cash
                        String PointID = Helper.getSession("workplace.PointID");
                        String ActionID = Helper.getSession("action.ActionID");
                        String ArtID = Helper.getSession("artReport.ArtID");

                        //prepare json param for send
                        try {
                            // The payload matches the date fragment's SetArt call, with the
                            // cleaned answer quoted as a JSON string.
                            String qParams = "{\"data\": [{ " +
                                    "\"Point\": " + PointID + ", " +
                                    "\"User\": " + Helper.getSession("Author") + ", " +
                                    "\"Action\": " + ActionID + ", " +
                                    "\"Art\": " + ArtID + ", " +
                                    "\"Question\": " + questionID + ", " +
                                    "\"Option\": -1, " +
                                    "\"Answer\": " + JSONObject.quote(Answer.replace("'", "").replace("\"", "")) + ", " +
                                    "\"GUID\": \"\", " +
                                    "\"Borned\": \"" + Helper.getCurrentDate() + "\", " +
                                    "\"IsBorned\": 1 }] }";
                            new Send("", "App.asmx", "SetArt", qParams, "");
                        } catch (Exception e) {
                            SetLog.write("Error set question text answer", e.getMessage());
                        }

                        // The reload runs after the send is attempted, even if building or sending
                        // failed.
                        load();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {

                    // The keyboard is hidden on both buttons, because it was forced open when the
                    // dialog was shown.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtAnswer.getWindowToken(), 0);

                    dialog.cancel();
                });

        android.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        //show the keyboard
        edtAnswer.requestFocus();

        // SHOW_FORCED opens the keyboard right after the answer field takes focus, so typing can
        // start at once.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * This is the click handler for a view inside a list row. It climbs two parents to the row and
     * one more to the ListView, so it depends on that exact nesting. Only type 100 rows act: the
     * row's adapter ID is stored in catalog.artID and the catalog screen opens.
     */
    public void showPhotoArtPromo(View view) {

        View viewInTheRow = (View)view.getParent();
        View row = (View)viewInTheRow.getParent();
        ListView listView = (ListView)row.getParent();
        int pos = listView.getPositionForView(row);
        Cursor cursor = (Cursor) listView.getItemAtPosition(pos);

        //catalog photo
        if(cursor.getInt(cursor.getColumnIndexOrThrow("TypeID")) == 100) {

            //current artID for show catalog photo
            long artID = listView.getItemIdAtPosition(pos);

            Helper.setSession("catalog.artID", String.valueOf(artID));

            startActivity(new Intent(this, catalogArtInfo.class));
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    /**
     * Answers saved on other screens show up when the user returns here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        load();
    }

    //override of external back button
    @Override
    public void onBackPressed() {

        //necessarily required fill all question
        if (!Helper.getSession("question.IsComplete").equals("")
                && Helper.getSession("settingQuestionRequired").equals("1")) {
            // A non-empty question.IsComplete together with settingQuestionRequired "1" blocks
            // leaving; OK just closes the message.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(Html.fromHtml(getString(R.string.need_answer_in_form)))
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        //nothing
                    })
                    .create();
            alertDialog.show();
            return;
        }

        //optionally fill questions
        if (!Helper.getSession("question.IsComplete").equals("")) {
            // Without the required setting, the same flag only asks, and Yes leaves through
            // onSuperBackPressed.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(Html.fromHtml(getString(R.string.no_answers_in_form)))
                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> onSuperBackPressed())
                    .setNegativeButton(getString(R.string.no), (dialog, which) -> {})
                    .create();
            alertDialog.show();
            return;
        }

        //required upload at least one photo
        if (promo && Helper.getSession("settingPromoPhotoRequired").equals("1")
                && !dbHelper.IsPromoPhotoExists(this)) {
            // This runs only after both answer checks pass: a promo that requires photos cannot be
            // left until dbHelper finds at least one.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(Html.fromHtml(getString(R.string.need_photo_promo)))
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        //nothing
                    })
                    .create();
            alertDialog.show();
            return;
        }

        //or unblock back button
        onSuperBackPressed();
    }

    public void onSuperBackPressed() {

        // The question query is cleared before finishing, so the next list does not keep the old
        // value.
        Helper.setSession("question.query", "");

        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
