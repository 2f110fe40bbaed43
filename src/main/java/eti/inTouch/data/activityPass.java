/*
 * Second step of sign-in: it takes the phone number from the launching Intent, lets the user type
 * a password, and runs a background Logon SOAP call to System.asmx. On a reply, Logon makes sure
 * the local eti.shara folders exist and records the phone in the session. It then either hands the
 * whole JSON reply to userCompanyList when several data rows come back, or copies the single row
 * into session keys and opens workplace. The Phone and Pass fields are shared with both tasks and
 * must be set before either runs. Failures turn into a toast once the task ends.
 */
package eti.inTouch.data;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class activityPass extends AppCompatActivity{

    private EditText textPass;
    /**
     * Read from the "Phone" Intent extra in onCreate and sent unchanged by both Logon and sendSMS.
     */
    private String Phone;
    /**
     * Set only in onButtonNextClick, trimmed, just before Logon starts.
     */
    private String Pass;
    /**
     * Takes no arguments; it reads Phone and Pass from the enclosing activity.
     */
    private class Logon extends AsyncTask<String, Void, Void> {

        private ProgressDialog progress;
        /**
         * Empty means no error to report. doInBackground fills it on failure, and onPostExecute
         * shows it as a toast.
         */
        private String errorText = "";

        protected void onPreExecute(){
            progress= ServerConnection.startProgress(activityPass.this,getString(R.string.login));
            progress.show();
        }

        protected Void doInBackground(String...arg0) {
            SoapObject request = new SoapObject(ServerConnection.GetNamespace(),  "Logon");
            request.addProperty("Phone", Phone);
            request.addProperty("Pass", Pass);
            JSONObject JsonResponse = null;
            try {
                // A thrown exception is reported as no connection. A null reply reaches the else
                // branch below and gets the same message.
                JsonResponse = ServerConnection.GetDataList("System.asmx","Logon",request);
            } catch (Exception ignored) {
                errorText = getResources().getString(R.string.no_connection);
                return null;
            }
            if (progress != null && progress.isShowing()){progress.dismiss();}
            if (JsonResponse!=null){
                // The folders are created before any session value is touched. If mkdirs fails,
                // the task returns with errorText still empty, so it shows no toast and opens no
                // screen.
                File RootPath = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");
                if (!RootPath.exists()) {
                    if (! RootPath.mkdirs()){
                        return null;
                    }
                }
                RootPath = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara/thumb");
                if (!RootPath.exists()) {
                    if (! RootPath.mkdirs()){
                        return null;
                    }
                }
                try{
                    // Row 0 is read first, so an empty or missing "data" array throws into the
                    // catch and is reported as an incorrect password before the session changes.
                    JSONObject obj = JsonResponse.getJSONArray("data").getJSONObject(0);

                    // When a different phone signs in than the one stored, all default shared
                    // preferences are wiped so the earlier user's settings do not carry over.
                    if(!Helper.getSession("Phone").equals(Phone)){
                        //clear preferences
                        SharedPreferences sharedPref= PreferenceManager.getDefaultSharedPreferences(activityPass.this);
                        sharedPref.edit().clear().apply();
                    }
                    Helper.setSession("Phone", Phone);
                    Helper.setSession("USER_EXISTS", "1");
                    // With three rows, for example, userCompanyList gets the full JSON text as
                    // "result" and no company keys are written here. With exactly one row, its
                    // fields go straight into the session.
                    if(JsonResponse.getJSONArray("data").length()>1){
                        Intent myIntent = new Intent(activityPass.this, userCompanyList.class);
                        myIntent.putExtra("result", JsonResponse.toString());
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }else {
                        //set one company
                        Helper.setSession("Author", obj.getString("ID"));
                        // Each getString throws if its key is missing. Control then jumps to the
                        // catch, and any keys already written, such as Author, stay set.
                        Helper.setSession("AuthorName", obj.getString("UserName"));
                        Helper.setSession("RoleName", obj.getString("RoleName"));
                        Helper.setSession("Magic", obj.getString("Magic"));
                        Helper.setSession("CompanyID", obj.getString("CompanyID"));
                        Helper.setSession("CompanyName", obj.getString("CompanyName"));
                        Helper.setSession("IsRoute", obj.getString("IsRoute"));
                        Helper.setSession("IsPoint", obj.getString("IsPoint"));
                        Helper.setSession("IsUser", obj.getString("IsUser"));
                        Helper.setSession("IsReport", obj.getString("IsReport"));

                        Intent myIntent = new Intent(activityPass.this, workplace.class);
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                }catch (Exception e){
                    // Every JSON problem, including a missing field, is reported as an incorrect
                    // password rather than as a connection error.
                    errorText = getResources().getString(R.string.incorrect_password);
                }

            }else{
                errorText = getResources().getString(R.string.no_connection);
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (progress != null && progress.isShowing()){
                progress.dismiss();
            }
            // Only failures produce a toast. On success the next screen has already been started
            // from doInBackground.
            if (!errorText.equals("")){
                Toast.makeText(activityPass.this, errorText, Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Asks UI.asmx SendSms to send an SMS to Phone. The call's result is ignored and only a thrown
     * exception counts as failure.
     */
    private class sendSMS extends AsyncTask<String, Void, Void> {

        private ProgressDialog progress;
        private String errorText = "";

        protected void onPreExecute(){
            progress= ServerConnection.startProgress(activityPass.this,getResources().getString(R.string.request));
            progress.show();
        }
        protected Void doInBackground(String... arg0) {
            SoapObject request = new SoapObject(ServerConnection.GetNamespace(),  "SendSms");
            request.addProperty("Phone", Phone);

            try {
                ServerConnection.ExecMethod("UI.asmx","SendSms",request,-1);
            } catch (Exception ignored) {
                errorText = getResources().getString(R.string.no_connection);
                return null;
            }
            if (progress != null && progress.isShowing()){progress.dismiss();}
            return null;
        }

        protected void onPostExecute(Void result) {
            // A toast appears only when the call threw.
            if (!errorText.equals("")){
                Toast.makeText(activityPass.this, errorText, Toast.LENGTH_SHORT).show();

            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow starts MainActivity with a backward slide instead of finishing this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent myIntent = new Intent(activityPass.this, MainActivity.class);
                startActivity(myIntent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_pass);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        EditText textPhone = findViewById(R.id.txtPhoneNumber);
        TextView textName = findViewById(R.id.txtName);
        textPass = findViewById(R.id.txtPassword);

        try {
            String ID;
            Intent intent = getIntent();
            // ID is used only as a flag. The phone, name and empty password are shown only when
            // the "ID" extra is present, while Phone is taken from the Intent either way.
            ID  = intent.getStringExtra("ID");
            Phone = intent.getStringExtra("Phone");
            if( ID != null ){
                // parsePhone formats the number for display only. The raw Phone value is what gets
                // sent.
                textPhone.setText(Helper.parsePhone(Phone));
                textName.setText(intent.getStringExtra("UserName"));
                textPass.setText("");
                textPass.requestFocus();
            }
        }catch (Exception ignored){
        }

    }

    public void onButtonNextClick(View v){
        // An empty field does nothing. The trimmed password is stored in the session under "Pass"
        // before the request starts.
        if(!textPass.getText().toString().equals("")){
            Pass = textPass.getText().toString().trim();
            Helper.setSession("Pass",Pass);
            Logon task = new Logon();
            task.execute();
        }
    }

    /**
     * Shows the forgot-password message. Its OK button only closes the dialog.
     */
    public void onButtonRememberClick(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.forgot_pass_message));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
