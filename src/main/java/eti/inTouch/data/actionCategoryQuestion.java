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
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Questions of one SKU category (actionCategory.ActionCategoryID): the category's own questions
 * (form -2), the brand questions per brand of the category (form -3), its products, and the
 * photo reports. Category and brand questions are answered here as question answers them.
 */
public class actionCategoryQuestion extends AppCompatActivity {
    private File file;
    private File file_thumb;
    private ListView lvActionCategoryQuestion;
    // The question whose photo answer a new photo replaces once it is saved.
    private String replacedQuestionID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_category_question);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(Html.fromHtml(Helper.getSession("actionCategory.ActionCategoryName")));
        actionBar.setSubtitle(getString(R.string.forms));

        lvActionCategoryQuestion = findViewById(R.id.lvActionCategoryQuestion);
        lvActionCategoryQuestion.setOnItemClickListener((parent, view, pos, id) -> {
            if (!Helper.checkSettings(this)) return;

            Cursor cursor = (Cursor) lvActionCategoryQuestion.getItemAtPosition(pos);
            String ID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            String Magic = cursor.getString(cursor.getColumnIndexOrThrow("Magic"));
            if (Magic.equals("PHOTO")) {
                // Photo reports of the company; photoBrand keeps to this category's brands.
                Helper.setSession("photoCompany.PhotoCompanyID", Helper.getSession("actionCompany.ActionCompanyID"));
                Helper.setSession("photoCompany.PhotoCompanyName", Helper.getSession("actionCompany.ActionCompanyName"));
                open(photoBrand.class);
                return;
            }
            if (Magic.equals("ART")) {
                // A product of the category: the SKU form's questions for it.
                Helper.setSession("action.ActionID", "-1");
                Helper.setSession("artReport.ArtID", ID);
                Helper.setSession("artReport.ArtName", cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                open(question.class);
                return;
            }
            // Category questions are stored under form -2 and the category, brand questions under
            // form -3 and the brand (its id comes in the Lat column); the list reads them back so.
            Helper.setSession("action.ActionID", Magic.equals("BRAND") ? "-3" : "-2");
            Helper.setSession("artReport.ArtID", Magic.equals("BRAND") ? cursor.getString(cursor.getColumnIndexOrThrow("Lat")) : Helper.getSession("actionCategory.ActionCategoryID"));
            Helper.setSession("question.QuestionID", ID);
            Helper.setSession("question.QuestionName", cursor.getString(cursor.getColumnIndexOrThrow("Name")));
            Helper.setSession("question.QuestionRequired", cursor.getString(cursor.getColumnIndexOrThrow("IsRequired")));
            Helper.setSession("question.QuestionTypeID", cursor.getString(cursor.getColumnIndexOrThrow("TypeID")));
            String Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));

            switch (Integer.parseInt(Helper.getSession("question.QuestionTypeID"))) {
                case 1:
                case 5:
                case 6:
                case 10:
                    open(option.class);
                    break;

                case 3:
                    getDialog(cursor, true);
                    break;

                case 4:
                    getDialog(cursor, false);
                    break;

                case 8:
                    new DatePickerFragment().show(getSupportFragmentManager(), "datePicker");
                    break;

                case 7:
                    if (Answer.equals("")) {
                        getPhoto();
                    } else {
                        String GUID = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
                        double Lat = cursor.getDouble(cursor.getColumnIndexOrThrow("Lat"));
                        double Lon = cursor.getDouble(cursor.getColumnIndexOrThrow("Lon"));
                        new AlertDialog.Builder(this)
                                .setMessage(Html.fromHtml(getString(R.string.replace_photo)))
                                .setPositiveButton(getString(R.string.replace), (dialog, which) -> {
                                    replacedQuestionID = ID;
                                    getPhoto();
                                })
                                .setNegativeButton(getString(R.string.view_photo), (dialog, which) -> {
                                    Intent intent = new Intent(this, photoViewer.class);
                                    intent.putExtra("ID", ID);
                                    intent.putExtra("Name", GUID + ".jpg");
                                    intent.putExtra("Lat", Lat);
                                    intent.putExtra("Lon", Lon);
                                    intent.putExtra("Description", Answer.equals(getString(R.string.photo)) ? "" : Answer);
                                    intent.putExtra("Magic", "PHOTO_ART");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                }).create().show();
                    }
                    break;

                case 9:
                    // "-1" tells Record there is no recording to replace.
                    if (Answer.equals("")) {
                        getRecord("-1", "-1");
                    } else {
                        String GUID = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
                        new AlertDialog.Builder(this)
                                .setMessage(Html.fromHtml(getString(R.string.replace_audio)))
                                .setPositiveButton(getString(R.string.yes), (dialog, which) -> getRecord(ID, GUID))
                                .setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.cancel()).create().show();
                    }
                    break;

                case 12:
                    // One stopwatch run at a time: another question's run is cleared only after
                    // the user agrees.
                    if (Helper.getSession("chronometer.QuestionID").equals("") || Helper.getSession("chronometer.QuestionID").equals(ID)) {
                        open(Stopwatch.class);
                    } else {
                        new AlertDialog.Builder(this)
                                .setMessage(Html.fromHtml(getString(R.string.there_is_another_data)))
                                .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                    Helper.setSession("chronometer.StartTime", "");
                                    Helper.setSession("chronometer.PauseOffset", "");
                                    Helper.setSession("chronometer.QuestionID", "");
                                    open(Stopwatch.class);
                                })
                                .setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.cancel()).create().show();
                    }
                    break;
            }
        });
        onReturnAfterPhoto();
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void getRecord(String ID, String GUID) {
        if (!Helper.checkStoragePermission(this)) return;
        if (!Helper.checkRecordAudioPermission(this)) return;
        Intent intent = new Intent(this, Record.class);
        intent.putExtra("ID", ID);
        intent.putExtra("existGUID", GUID);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void getPhoto() {
        if (!Helper.checkCameraPermission(this)) return;
        if (!Helper.checkStoragePermission(this)) return;
        if (!Helper.checkSettings(this)) return;

        // Cleared before the capture, so that only a finished photo is saved on return.
        Helper.setSession("question.Start", "");
        file = Helper.getFileName("question.GUID_Photo");
        file_thumb = Helper.getFileThumbName();
        if (file == null) return;
        if (Helper.getSession("setting.NEW_CAMERA").equals("1")) {
            Intent intent = new Intent(this, photoReport2.class);
            intent.putExtra("File", file);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> cameraActivities = getPackageManager().queryIntentActivities(cameraIntent, 0);
            if (cameraActivities.isEmpty()) return;
            cameraIntent.setPackage(cameraActivities.get(0).activityInfo.packageName);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "com.eti.fileprovider", file) : Uri.fromFile(file));
            startActivityForResult(cameraIntent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // photoReport2 reports success with 0, the camera with RESULT_OK.
        if (resultCode != (Helper.getSession("setting.NEW_CAMERA").equals("1") ? RESULT_CANCELED : RESULT_OK)) return;
        if (file == null) {
            SetLog.write("Error onActivityResult in actionCategoryQuestion", "file null");
            return;
        }
        if (!Helper.convertPhoto(this, file, file, true, false) || !Helper.convertPhoto(this, file, file_thumb, false, true)) {
            SetLog.write("Error convertPhoto in actionCategoryQuestion", "");
            return;
        }
        if (Helper.getSession("settingNoPhotoComment").equals("1")) {
            Helper.setSession("photo.Photo_Description", "");
            Helper.setSession("question.Start", "FINISH");
            onReturnAfterPhoto();
        } else {
            // photo comes back to this screen with question.Start = FINISH.
            Intent intent = new Intent(this, photo.class);
            intent.putExtra("Magic", "PHOTO_ART_CATEGORY");
            intent.putExtra("imageUri", Uri.fromFile(file).toString());
            startActivity(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onReturnAfterPhoto();
    }

    /**
     * Saves a finished photo answer (question.Start set) and has geoHelper send it with its
     * location, then reloads the list.
     */
    private void onReturnAfterPhoto() {
        if (!Helper.getSession("question.Start").equals("")) {
            try {
                String GUID = Helper.getSession("question.GUID_Photo");
                String QuestionID = Helper.getSession("question.QuestionID");
                String Description = Helper.getSession("photo.Photo_Description").replace("'", "").replace("\"", "");
                Helper.setSession("question.Start", "");
                if (QuestionID.equals(replacedQuestionID))
                    Helper.deleteArtReport(QuestionID);
                Helper.setArtReport("-1", Description.equals("") ? getString(R.string.photo) : Description, GUID, QuestionID);
                long length = file != null ? file.length() : 0;
                new geoHelper(this, true, "sendQuestionPhotoAnswer" + "~" + GUID + "~" + Helper.getSession("workplace.PointID") + "~" + length + "~" + Helper.getSession("action.ActionID") + "~" + Helper.getSession("artReport.ArtID") + "~" + QuestionID + "~" + Description);
            } catch (Exception e) {
                SetLog.write("Error save photo action category", e.getMessage());
            }
        }
        dbHelper.getActionCategoryQuestion(this);
    }

    /**
     * Number (type 3, checked against the product's range) or text answer, checked against a
     * linked question, saved and queued as SetArt.
     */
    private void getDialog(Cursor cursor, boolean isNumber) {
        String QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        View promptsView = LayoutInflater.from(this).inflate(isNumber ? R.layout.layout_number_question : R.layout.layout_text_question, null);
        ((TextView) promptsView.findViewById(R.id.item_question)).setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
        final EditText edtAnswer = promptsView.findViewById(R.id.item_answer);
        edtAnswer.setText(cursor.getString(cursor.getColumnIndexOrThrow("Answer")));
        InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        new android.app.AlertDialog.Builder(this).setView(promptsView).setCancelable(false).setPositiveButton(getString(R.string.ok), (dialog, id) -> {
            mgr.hideSoftInputFromWindow(edtAnswer.getWindowToken(), 0);
            String QuestionText = edtAnswer.getText().toString().trim();
            QuestionText = isNumber ? QuestionText.replace(',', '.') : QuestionText.replace("'", "").replace("\"", "");

            if (Helper.getSession("question.QuestionTypeID").equals("3")) {
                String[] sRange = dbHelper.getQuestionArtRange(this).split("~");
                try {
                    double dQuestionText = Double.parseDouble(QuestionText);
                    if (Double.parseDouble(sRange[0]) != -1 && Double.parseDouble(sRange[1]) != -1
                            && (dQuestionText < Double.parseDouble(sRange[0]) || dQuestionText > Double.parseDouble(sRange[1]))) {
                        Toast.makeText(this, Html.fromHtml("Ответ должен лежать в диапазоне " + sRange[0] + " - " + sRange[1]), Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception e) {
                    SetLog.write("Error set question text answer to double", e.getMessage());
                }
            }
            if (dbHelper.IsLinkedQuestion(this)) {
                String actionResult = dbHelper.getAnswerLinkedQuestion(this, QuestionText);
                if (!actionResult.equals("")) {
                    new AlertDialog.Builder(this).setMessage(Html.fromHtml(actionResult))
                            .setPositiveButton(getString(R.string.ok), (dialog1, id1) -> {}).create().show();
                    return;
                }
            }

            Helper.deleteArtReport(QuestionID);
            Helper.setArtReport("-1", QuestionText, "", QuestionID);
            try {
                String msg = "{\"data\": [{ \"Point\": " + Helper.getSession("workplace.PointID") + ", \"User\": " + Helper.getSession("Author") + ", \"Action\": " + Helper.getSession("action.ActionID") + ", \"Art\": " + Helper.getSession("artReport.ArtID") + ", \"Question\": " + QuestionID + ", \"Option\": -1, \"Answer\": " + JSONObject.quote(QuestionText) + ", \"GUID\": \"\", \"Borned\": \"" + Helper.getCurrentDate() + "\", \"IsBorned\": 1 }] }";
                new Send("", "App.asmx", "SetArt", msg, "");
            } catch (Exception e) {
                SetLog.write("Error set question text answer", e.getMessage());
            }
            dbHelper.getActionCategoryQuestion(this);
        }).setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
            mgr.hideSoftInputFromWindow(edtAnswer.getWindowToken(), 0);
            dialog.cancel();
        }).create().show();
        edtAnswer.requestFocus();
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * question's date answer, then this list is reloaded.
     */
    public static class DatePickerFragment extends question.DatePickerFragment {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            super.onDateSet(view, year, month, day);
            dbHelper.getActionCategoryQuestion(getActivity());
        }
    }

    @Override
    public void onBackPressed() {
        // question.IsComplete is "NO" while a required question is unanswered.
        if (Helper.getSession("question.IsComplete").equals("")) {
            onSuperBackPressed();
        } else if (Helper.getSession("settingQuestionRequired").equals("1")) {
            new AlertDialog.Builder(this)
                    .setMessage(Html.fromHtml(getString(R.string.need_answer_in_form)))
                    .setPositiveButton(getString(R.string.ok), (dialog, id) -> {}).create().show();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(Html.fromHtml(getString(R.string.no_answers_in_form)))
                    .setPositiveButton(getString(R.string.yes), (dialog, id) -> onSuperBackPressed())
                    .setNegativeButton(getString(R.string.no), (dialog, id) -> {}).create().show();
        }
    }

    public void onSuperBackPressed() {
        // Leaving the category, so that photo reports list all brands again.
        Helper.setSession("actionCategory.ActionCategoryID", "-1");
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
