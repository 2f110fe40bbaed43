/*
 * Lets a user set a password for a phone number passed in by intent, then logs in and loads the
 * user's data. onButtonNextClick requires both fields to be filled, equal and at least six
 * characters long before it starts SetUserPass. The task calls SetUserPass, Logon and Data on
 * System.asmx in that order and stops at the first call that throws. It then stores the
 * credentials and user fields in the session and opens userCompanyList or workplace. Errors build
 * up in errorText and are shown as a toast after the task ends.
 */
package eti.inTouch.data;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class activityNewPass extends AppCompatActivity {

    /**
     * Static so the background task reads the values that the activity set; Phone comes from the
     * intent and Pass from the button handler.
     */
    private static String Phone, Pass;
    private EditText textPass, textPass2;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //обработка кнопки выхода
        int id = item.getItemId();
        // Up navigation starts MainActivity with the slide-right animation instead of returning to
        // the previous screen.
        if (id == android.R.id.home) {
            Intent intent = new Intent(activityNewPass.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pass);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        TextView txtPhone, txtName;
        txtPhone = findViewById(R.id.txtPhoneNumber2);
        txtName = findViewById(R.id.txtName2);
        textPass = findViewById(R.id.txtCreatePass);
        textPass2 = findViewById(R.id.txtConfPass);
        TextView textView = findViewById(R.id.linkPrivacy);
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // ID serves only as a flag: the name and phone views are filled only when the intent
        // carries it, but Phone is assigned either way.
        String ID;
        try {
            String Name;
            Intent intent = getIntent();
            ID = intent.getStringExtra("ID");
            Phone = intent.getStringExtra("Phone");
            if (ID != null) {
                txtPhone.setText(Phone);
                Name = intent.getStringExtra("UserName");
                txtName.setText(Name);
                textPass.setText("");
                textPass.requestFocus();
            }
        } catch (Exception ignored) {
        }
    }

    public void onButtonNextClick(View v) {
        //кнопка зарегистрировать
        if (textPass.getText().toString().equals("")) {
            return;
        }
        if (textPass2.getText().toString().equals("")) {
            return;
        }
        // The length check below counts the untrimmed text, while Pass holds the trimmed value.
        if (textPass.getText().toString().equals(textPass2.getText().toString())) {
            Pass = textPass.getText().toString().trim();
            // Six characters is the minimum: "abcde" shows the passwords_length toast and "abcdef"
            // starts the task.
            if (textPass.getText().length() < 6) {
                Toast toast = Toast.makeText(activityNewPass.this, getResources().getString(R.string.passwords_length), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                SetUserPass sUserPass = new SetUserPass();
                sUserPass.execute();
            }
        } else {
            Toast toast = Toast.makeText(activityNewPass.this, getResources().getString(R.string.passwords_do_not_match), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Fills errorText during doInBackground and shows it in onPostExecute; an empty errorText
     * means no toast.
     */
    private class SetUserPass extends AsyncTask<String, Void, Void> {
        private ProgressDialog progress;
        private String errorText = "";

        @Override
        protected void onPreExecute() {
            progress = ServerConnection.startProgress(activityNewPass.this, getString(R.string.login));
            progress.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            //установка нового password
            JSONObject response;
            SoapObject request = new SoapObject(ServerConnection.GetNamespace(), "SetUserPass");
            request.addProperty("Phone", Phone);
            request.addProperty("Pass", Pass);
            try {
                // A thrown exception and a null response both end the task with the no_connection
                // message.
                response = ServerConnection.GetDataList("System.asmx", "SetUserPass", request);
            } catch (Exception e1) {
                errorText = getResources().getString(R.string.no_connection);
                return null;
            }
            // The dialog is dismissed once the password call returns, before the login and data
            // calls.
            if (progress != null) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
            if (response == null) {
                errorText = getResources().getString(R.string.no_connection);
                return null;
            }
            //логинимся
            SoapObject requestLogon = new SoapObject(ServerConnection.GetNamespace(), "Logon");
            requestLogon.addProperty("Phone", Phone);
            requestLogon.addProperty("Pass", Pass);
            try {
                // The Logon result is not used; only a thrown exception stops the task here.
                ServerConnection.GetDataKey("System.asmx", "Logon", requestLogon);
            } catch (Exception e1) {
                errorText += "\n" + getResources().getString(R.string.no_connection);
                return null;
            }
            //получаем данные
            SoapObject requestDataList = new SoapObject(ServerConnection.GetNamespace(), "Data");
            requestDataList.addProperty("Phone", Phone);
            requestDataList.addProperty("Pass", Pass);
            JSONObject result;
            try {
                result = ServerConnection.GetDataList("System.asmx", "Data", requestDataList);
            } catch (Exception e1) {
                errorText += "\n" + getResources().getString(R.string.no_connection);
                return null;
            }

            if (result != null) {
                // Phone is stored just before the comparison below, so that comparison always
                // finds them equal; another user's prefs were cleared when MainActivity took the
                // login.
                Helper.setSession("Phone", Phone);
                Helper.setSession("Pass", Pass);
                // If a folder cannot be created, the task returns with errorText still empty, so
                // no toast is shown and no screen opens.
                File applicationFolder = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");
                if (!applicationFolder.exists()) {
                    boolean ok = applicationFolder.mkdirs();
                    if (!ok) {
                        return null;
                    }
                }
                File thumbsFolder = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara/thumb");
                if (!thumbsFolder.exists()) {
                    boolean ok = thumbsFolder.mkdirs();
                    if (!ok) {
                        return null;
                    }
                }
                try {
                    JSONArray data = result.getJSONArray("data");
                    // Row 0 is read even when there are several rows; an empty data array throws
                    // here, and the catch adds the incorrect_password message.
                    JSONObject row = data.getJSONObject(0);
                    if (!Helper.getSession("Phone").equals(Phone)) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activityNewPass.this);
                        prefs.edit().clear().apply();
                    }
                    // Set before the branch, so it is stored whether one company or several are
                    // returned.
                    Helper.setSession("USER_EXISTS", "1");
                    if (data.length() > 1) {
                        // With more than one row, the full JSON text goes to userCompanyList so
                        // the user can pick a company, and no user fields are stored here.
                        Intent intent = new Intent(activityNewPass.this, userCompanyList.class);
                        intent.putExtra("result", result.toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    } else {
                        // A missing key makes getString throw; the keys already stored stay set,
                        // workplace is not opened, and incorrect_password is appended.
                        Helper.setSession("Author", row.getString("ID"));
                        Helper.setSession("AuthorName", row.getString("UserName"));
                        Helper.setSession("RoleName", row.getString("RoleName"));
                        Helper.setSession("Magic", row.getString("Magic"));
                        Helper.setSession("CompanyID", row.getString("CompanyID"));
                        Helper.setSession("CompanyName", row.getString("CompanyName"));
                        Helper.setSession("IsRoute", row.getString("IsRoute"));
                        Helper.setSession("IsPoint", row.getString("IsPoint"));
                        Helper.setSession("IsUser", row.getString("IsUser"));
                        Helper.setSession("IsReport", row.getString("IsReport"));
                        Intent intent = new Intent(activityNewPass.this, workplace.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                } catch (Exception e) {
                    errorText += "\n" + getResources().getString(R.string.incorrect_password);
                }
            } else {
                errorText += "\n" + getResources().getString(R.string.no_connection);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progress != null) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
            // Messages joined with "\n" start with a newline when they are the first error.
            if (!errorText.equals("")) {
                Toast toast = Toast.makeText(activityNewPass.this, errorText, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

}
