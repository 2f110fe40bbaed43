package eti.inTouch.data;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Stopwatch answer for question type 12. The run lives in the session, so it goes on counting,
 * stays paused or resumes after the screen is left: chronometer.QuestionID owns it,
 * chronometer.StartTime is the wall-clock start of the running time (System.currentTimeMillis,
 * moved on by pauses), chronometer.PauseOffset is the elapsed time while paused (empty while
 * running). Done saves the elapsed time as the answer and clears the three keys.
 */
public class Stopwatch extends AppCompatActivity {
    Chronometer wStopwatch;
    Button btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stopwatch);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(Html.fromHtml(Helper.getSession("question.QuestionName")));
        actionBar.setSubtitle(Html.fromHtml(Helper.getSession("action.ActionName")));

        wStopwatch = findViewById(R.id.wStopwatch);
        btnStart = findViewById(R.id.btnStart);
        showState();
    }

    private boolean isRunning() {
        return !Helper.getSession("chronometer.StartTime").equals("") && Helper.getSession("chronometer.PauseOffset").equals("");
    }

    /**
     * Elapsed milliseconds of the stored run; 0 when none is stored.
     */
    private long getElapsed() {
        if (isRunning())
            return System.currentTimeMillis() - Long.parseLong(Helper.getSession("chronometer.StartTime"));
        if (!Helper.getSession("chronometer.PauseOffset").equals(""))
            return Long.parseLong(Helper.getSession("chronometer.PauseOffset"));
        return 0;
    }

    private void showState() {
        wStopwatch.setBase(SystemClock.elapsedRealtime() - getElapsed());
        if (isRunning()) {
            wStopwatch.start();
            btnStart.setText(R.string.btn_pause);
        } else {
            wStopwatch.stop();
            btnStart.setText(Helper.getSession("chronometer.PauseOffset").equals("") ? R.string.btn_start : R.string.btn_resume);
        }
    }

    /**
     * Starts, pauses or resumes the run.
     */
    public void clickStart(View view) {
        if (isRunning()) {
            Helper.setSession("chronometer.PauseOffset", Long.toString(getElapsed()));
        } else {
            Helper.setSession("chronometer.QuestionID", Helper.getSession("question.QuestionID"));
            Helper.setSession("chronometer.StartTime", Long.toString(System.currentTimeMillis() - getElapsed()));
            Helper.setSession("chronometer.PauseOffset", "");
        }
        showState();
    }

    /**
     * Saves the elapsed time as h:mm:ss, queues it as question does with a typed answer, clears
     * the run and closes. Without a run it only closes.
     */
    public void onFinish(View view) {
        if (!Helper.getSession("chronometer.QuestionID").equals("")) {
            long seconds = getElapsed() / 1000;
            String answer = String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            String questionID = Helper.getSession("question.QuestionID");
            Helper.deleteArtReport(questionID);
            Helper.setArtReport("-1", answer, "", questionID);
            try {
                String msg = "{\"data\": [{ \"Point\": " + Helper.getSession("workplace.PointID") + ", \"User\": " + Helper.getSession("Author") + ", \"Action\": " + Helper.getSession("action.ActionID") + ", \"Art\": " + Helper.getSession("artReport.ArtID") + ", \"Question\": " + questionID + ", \"Option\": -1, \"Answer\": \"" + answer + "\", \"GUID\": \"\", \"Borned\": \"" + Helper.getCurrentDate() + "\", \"IsBorned\": 1 }] }";
                new Send("", "App.asmx", "SetArt", msg, "");
            } catch (Exception e) {
                SetLog.write("Error set stopwatch answer", e.getMessage());
            }
            Helper.setSession("chronometer.StartTime", "");
            Helper.setSession("chronometer.PauseOffset", "");
            Helper.setSession("chronometer.QuestionID", "");
        }
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
