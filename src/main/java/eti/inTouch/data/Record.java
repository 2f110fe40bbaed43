/*
 * Records one audio answer for the current question into a file named after a GUID, plays it back,
 * and queues the answer for upload when the screen is left. onCreate reads the question, action,
 * art and point IDs from the session and fixes GUID and resultFile. clickRecord leads to
 * startRecord, which ends in clickStop, either pressed or forced by the chronometer limit.
 * onMediaPlay leads to startPlaying, which ends in onMediaStop or the completion listener. The
 * enabled and visible buttons show whether the screen is idle, recording or playing, and
 * onBackPressed proceeds only while btnFinish is enabled. If the file exists on leaving, toSend
 * stores a local art report and adds SetArt and UploadSound entries to the Tail queue through
 * Send.
 */
package eti.inTouch.data;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import static eti.inTouch.data.Helper.checkRecordAudioPermission;
import static eti.inTouch.data.Helper.checkStoragePermission;
import static eti.inTouch.data.Helper.deleteArtReport;
import static eti.inTouch.data.Helper.getCurrentDate;
import static eti.inTouch.data.Helper.getCurrentDateTime;
import static eti.inTouch.data.Helper.getFileAudioName;
import static eti.inTouch.data.Helper.getSession;
import static eti.inTouch.data.Helper.setArtReport;

public class Record extends AppCompatActivity {
    Chronometer wChronometer;
    MediaRecorder mediaRecorder;
    Button btnRecord, btnStop, btnFinish;
    Button btnMediaPlay, btnMediaStop;
    MediaPlayer mediaPlayer = null;

    File resultFile;
    /**
     * That is 1,200,000 ms. The chronometer tick listener compares the time since its base with
     * this value and stops the recording once it is exceeded.
     */
    private static final long MAXIMUM_RECORD_DURATION = 20 * 60000; // 20 мин

    /**
     * ID and existGUID come from the starting intent. GUID names the audio file and goes with both
     * queued entries, and the other IDs are copied from the session in onCreate.
     */
    String ID, existGUID, GUID, questionID, actionID, artID, pointID;

    String outputFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setTitle(Html.fromHtml(getSession("question.QuestionName")));
        actionBar.setSubtitle(Html.fromHtml(getSession("action.ActionName")));

        btnRecord = findViewById(R.id.btnRecord);
        btnStop = findViewById(R.id.btnStop);
        btnFinish = findViewById(R.id.btnFinish);
        btnMediaPlay = findViewById(R.id.btnMediaPlay);
        btnMediaStop = findViewById(R.id.btnMediaStop);
        wChronometer = findViewById(R.id.wChronometr);

        questionID = getSession("question.QuestionID");
        actionID = getSession("action.ActionID");
        artID = getSession("artReport.ArtID");
        pointID = getSession("workplace.PointID");

        Intent intent = getIntent();
        ID = intent.getStringExtra("ID");
        existGUID = intent.getStringExtra("existGUID");
        // The test uses contains, not equals. Any existGUID holding "-1" gets a fresh GUID of the
        // form Author_yyyyMMdd_HHmmss, built from the session author and the local time; otherwise
        // the given GUID is reused, so an earlier recording's file is found again.
        if (existGUID.contains("-1"))
            GUID = getSession("Author") + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        else
            GUID = existGUID;
        // The same path serves as the recorder output in initMediaRecorder and as the player
        // source in startPlaying.
        resultFile = getFileAudioName(GUID);
        outputFile = resultFile.toString();

        // A file left by an earlier recording with this GUID makes playback available as soon as
        // the screen opens.
        if (resultFile.exists()) {
           btnMediaPlay.setVisibility(View.VISIBLE);
           btnMediaPlay.setEnabled(true);
        }
    }

    private void initChronometr(){
        wChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Chronometer ticks come about once a second. After 20 minutes and 1 second, the
                // elapsed time exceeds 1,200,000 ms, so clickStop runs as if Stop were pressed and
                // a toast explains why.
                if ((SystemClock.elapsedRealtime() - chronometer.getBase()) > MAXIMUM_RECORD_DURATION) {
                    clickStop(btnStop);
                    Toast.makeText(Record.this, getString(R.string.recording_was_stopped), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initMediaRecorder() {
        // A new recorder is built for each recording because clickStop releases the previous one.
        // The order source, format, encoder, output file follows the MediaRecorder state rules,
        // and those setters throw if it is changed.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(outputFile);
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // When playback ends by itself, the buttons return to the same idle state onMediaStop
        // sets, and the chronometer stops.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                wChronometer.stop();
                btnRecord.setEnabled(true);
                btnRecord.setVisibility(View.VISIBLE);
                btnStop.setEnabled(false);
                btnStop.setVisibility(View.VISIBLE);
                btnMediaPlay.setEnabled(true);
                btnMediaPlay.setVisibility(View.VISIBLE);
                btnMediaStop.setVisibility(View.GONE);
                btnFinish.setEnabled(true);
            }
        });
    }

    public void clickRecord(View view) {
        // If either permission helper returns false, nothing is recorded on this press.
        if (!checkStoragePermission(this)) {
            return;
        } else if (!checkRecordAudioPermission(this)) {
            return;
        }
        // An existing file is overwritten only after the user confirms; No just closes the dialog.
        if (resultFile.exists()) {
            new AlertDialog.Builder(this)
            .setMessage(Html.fromHtml(getString(R.string.replace_audio)))
            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startRecord();
                }
            })
            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            })
            .create().show();
        } else {
            startRecord();
        }
    }

    private void startRecord() {
        initChronometr();
        initMediaRecorder();

        // Only Stop stays usable while recording. Finish is disabled so onBackPressed ignores the
        // back key until clickStop or the failure path below enables it again.
        btnStop.setEnabled(true);
        btnRecord.setEnabled(false);
        btnFinish.setEnabled(false);

        btnMediaPlay.setVisibility(View.GONE);
        btnMediaStop.setVisibility(View.GONE);

        // Setting the base to now makes the display start from zero and gives the reference time
        // for the duration limit.
        wChronometer.setBase(SystemClock.elapsedRealtime());
        wChronometer.start();

        // If prepare or start fails, the recorder is released, the buttons return to the idle
        // state, and the error is logged locally and queued for the server as a SetError entry.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            wChronometer.stop();
            btnStop.setEnabled(false);
            btnRecord.setEnabled(true);
            btnFinish.setEnabled(true);
            SetLog.write("Ошибка при начале записи, MethodName = startRecord", e.getMessage());
            String sError = "Ошибка при начале записи, MethodName = startRecord," +
                    ", Error: " + e.getMessage().replace("'", "").replace("\"", "");
            // The JSON is built by concatenation. The Author value goes in unquoted, and quotes
            // were stripped from the message so the Description string stays intact.
            String requestArray = "{\"data\": [{ " +
                    "\"User\": " + getSession("Author") + ", " +
                    "\"Borned\": \"" + getCurrentDateTime() + "\", " +
                    "\"Description\": \"" + sError + "\" " +
                    "}] }";
            new Send("", "App.asmx", "SetError", requestArray, "");
        }
    }

    public void clickStop(View view) {
        wChronometer.stop();

        // stop throws when no audio was captured yet; the empty file is then removed.
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            resultFile.delete();
        }
        // reset and release free the recorder. Setting it to null lets onDestroy skip it and makes
        // the next recording build a new one.
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;

        btnStop.setEnabled(false);
        btnRecord.setEnabled(true);

        // After stopping, Play is shown, and onMediaPlay checks the file again because a failed
        // stop deletes it.
        btnMediaPlay.setVisibility(View.VISIBLE);
        btnMediaStop.setVisibility(View.GONE);

        btnFinish.setEnabled(true);
    }

    public void onMediaPlay(View view) {
        // A missing file, for example after a stop with nothing captured, shows a toast and
        // returns the screen to idle with the chronometer reset to zero.
        if (resultFile.exists()) {
            startPlaying();
        } else {
            Toast.makeText(this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
            btnRecord.setEnabled(true);
            btnRecord.setVisibility(View.VISIBLE);

            btnStop.setEnabled(false);
            btnStop.setVisibility(View.VISIBLE);

            btnMediaPlay.setVisibility(View.GONE);
            btnMediaStop.setVisibility(View.GONE);

            btnFinish.setEnabled(true);

            wChronometer.setBase(SystemClock.elapsedRealtime());
        }
    }

    private void startPlaying() {
        // INVISIBLE keeps Record and Stop in their layout space while hidden, whereas GONE removes
        // Play from the layout. Finish is disabled, so back presses are ignored during playback.
        btnRecord.setVisibility(View.INVISIBLE);
        btnStop.setVisibility(View.INVISIBLE);
        btnMediaStop.setVisibility(View.VISIBLE);
        btnMediaPlay.setVisibility(View.GONE);
        btnFinish.setEnabled(false);

        initMediaPlayer();

        wChronometer.setBase(SystemClock.elapsedRealtime());
        wChronometer.start();

        try {
            mediaPlayer.setDataSource(outputFile);
            // prepare is synchronous and reads the file before start. An IOException is logged and
            // queued as a SetError entry in the same JSON form as in startRecord.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            SetLog.write("Ошибка при начале воспроизведения, MethodName = startPlaying", e.getMessage());
            String sError = "Ошибка при начале записи, MethodName = startPlaying," +
                    ", Error: " + e.getMessage().replace("'", "").replace("\"", "");
            String requestArray = "{\"data\": [{ " +
                    "\"User\": " + getSession("Author") + ", " +
                    "\"Borned\": \"" + getCurrentDateTime() + "\", " +
                    "\"Description\": \"" + sError + "\" " +
                    "}] }";
            new Send("", "App.asmx", "SetError", requestArray, "");
        }
    }

    public void onMediaStop(View view) {
        btnRecord.setEnabled(true);
        btnRecord.setVisibility(View.VISIBLE);

        btnStop.setEnabled(false);
        btnStop.setVisibility(View.VISIBLE);

        btnMediaPlay.setEnabled(true);
        btnMediaPlay.setVisibility(View.VISIBLE);

        btnMediaStop.setVisibility(View.GONE);

        btnFinish.setEnabled(true);

        // stop, reset and release, in this order, end playback and free the player. Setting it to
        // null keeps onDestroy from releasing it again.
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;

        wChronometer.stop();
    }

    public void toSend() {
        // The local art report is written before the two queue entries and uses the same GUID as
        // the audio file.
        setArtReport("-1", getString(R.string.audio), GUID, questionID);

        // записываем данные в очередь на обмен
        String requestArray = "{\"data\": [{ " +
                "\"Point\": " + pointID + ", " +
                "\"User\": " + getSession("Author") + ", " +
                "\"Action\": " + actionID + ", " +
                "\"Art\": " + artID + ", " +
                "\"Question\": " + questionID + ", " +
                "\"Option\": -1, " +
                "\"Answer\": \"Аудиозапись\", " +
                "\"GUID\": \"" + GUID + "\", " +
                "\"Borned\": \"" + getCurrentDate() + "\", " +
                "\"IsBorned\": 1 " +
                "}] }";
        // SetArt carries the answer row: numeric IDs are inserted unquoted, Option is fixed at -1,
        // and Borned holds the current date. Passing GUID to Send fills the GUID column of the
        // Tail row.
        new Send(GUID, "App.asmx", "SetArt", requestArray, "");
        // ставим аудиофайл в очередь на отправку на сервер
        requestArray = "{\"data\": [{ " +
                "\"Magic\": \"SOUND\", " +
                "\"User\": " + getSession("Author") + ", " +
                "\"Company\": " + getSession("actionCompany.ActionCompanyID") + ", " +
                "\"GUID\": \"" + GUID + "\", " +
                "\"SoundData\": \"" + GUID + "\"" +
                "}] }";
        // The SoundData field of UploadSound holds the GUID string, not audio content. Send gives
        // each entry a SortOrder based on its method name, and ServiceSend sends entries in that
        // order.
        new Send(GUID, "App.asmx", "UploadSound", requestArray, "");
    }

    @Override
    protected void onDestroy() {
        // The recorder and player hold the microphone and native resources until released.
        if (mediaRecorder != null)
            mediaRecorder.release();
        if (mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * The Finish button goes through onBackPressed, so it gets the same checks as the back key.
     */
    public void onFinish(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // btnFinish is disabled only while recording or playing, so back presses do nothing during
        // those states.
        if (btnFinish.isEnabled() == false)
            return;

        if (resultFile.exists()) {
            if (!ID.contains("-1")) {
                // если запись с таким ID существовала, значит перезаписываем аудиосообщение
                deleteArtReport(ID);
            }
           // toSend only writes local rows; ServiceSend reads them from the Tail table to upload
           // them.
           toSend();
           goBack();
        } else {
            // With no file, leaving needs confirmation. Yes closes through goBack without queuing
            // anything, and No keeps the screen open.
            new AlertDialog.Builder(this)
                    .setMessage(Html.fromHtml(getString(R.string.record_not_made)))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            goBack();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .create().show();
        }
    }

    public void goBack() {
        // Calls the framework back handling directly and skips the checks in the overridden
        // onBackPressed, so the dialog and the send path can close the activity.
        super.onBackPressed();
    }
}
