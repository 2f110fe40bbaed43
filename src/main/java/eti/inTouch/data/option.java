/*
 * Shows the answer options of the current question and records taps by setting IsChecked and
 * IsEdit in QuestionOptions. Question types 1, 5 and 10 behave as single choice: other checked
 * options are cleared, and the screen closes after a selection. Answers are sent through
 * dbHelper.sendQuestionOptionAnswer whenever the screen is left by back.
 */
package eti.inTouch.data;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class option extends AppCompatActivity
{
    private ListView lvOption;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(Html.fromHtml(Helper.getSession("question.QuestionName")));
        actionBar.setSubtitle(Html.fromHtml(Helper.getSession("action.ActionName")));

        lvOption = findViewById(R.id.lvOption);
        lvOption.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (!Helper.checkSettings(option.this))
                    return;

                final Cursor item = (Cursor) lvOption.getItemAtPosition(position);
                final String _id = item.getString(item.getColumnIndexOrThrow("_id"));
                final String optionName = item.getString(item.getColumnIndexOrThrow("Name"));
                final String questionID = Helper.getSession("question.QuestionID");
                final CheckBox checkBox = view.findViewById(R.id.item_Option);
                final boolean isChecked = checkBox.isChecked();

                // For single-choice types 1, 5 and 10, the whole question's art report is deleted
                // before any change. Type 6 deletes only the entry for the tapped option.
                if (Helper.getSession("question.QuestionTypeID").equals("1") ||
                    Helper.getSession("question.QuestionTypeID").equals("5") ||
                    Helper.getSession("question.QuestionTypeID").equals("10"))
                        Helper.deleteArtReport(questionID);

                if (Helper.getSession("question.QuestionTypeID").equals("6"))
                    Helper.deleteArtReportEx(questionID, _id);

                // isChecked is the checkbox state shown before this tap, so a tap toggles it.
                // Unchecking writes no new art report.
                if (isChecked)
                {
                    dbHelper.execSQL("update QuestionOptions set IsChecked = 0, IsEdit = 1 where QuestionID = "
                                    + questionID + " and _id = " + _id);
                }
                else
                {
                    // Single choice: every other option of this question that is still checked is
                    // cleared before the tapped one is set.
                    if (Helper.getSession("question.QuestionTypeID").equals("1") ||
                        Helper.getSession("question.QuestionTypeID").equals("5") ||
                        Helper.getSession("question.QuestionTypeID").equals("10"))
                        dbHelper.execSQL("update QuestionOptions set IsChecked = 0, IsEdit = 1 where IsChecked = 1 and QuestionID = " + questionID + " and _id <> " + _id);

                    dbHelper.execSQL("update QuestionOptions set IsChecked = 1, IsEdit = 1 where QuestionID = "
                            + questionID + " and _id = " + _id);

                    // Single and double quotes are removed from the option name before it is
                    // passed on.
                    Helper.setArtReport(_id, optionName.replace("'","").replace("\"", ""),"", questionID);
                }

                // Reloads the list so the checkboxes show the IsChecked values just written.
                dbHelper.getQuestionOption(option.this, false);

                // Single-choice questions close as soon as a tap is handled. They go through
                // onBackPressed, so answers are sent here too.
                if (Helper.getSession("question.QuestionTypeID").equals("1") ||
                    Helper.getSession("question.QuestionTypeID").equals("5") ||
                    Helper.getSession("question.QuestionTypeID").equals("10"))
                        onBackPressed();
            }
        });

        dbHelper.getQuestionOption(option.this, true);
    }

    @Override
    public void onBackPressed()
    {
	// Runs on every exit by back, including the automatic close after a single-choice tap. It
	// passes the current date and "1".
	dbHelper.sendQuestionOptionAnswer(this, Helper.getCurrentDate(), "1");
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
