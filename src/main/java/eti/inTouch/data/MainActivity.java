/*
 * Runs the login screen: a login (at most 16 characters) and a password are checked, then two
 * background tasks talk to the server. UserExist asks the first host whether the login exists and
 * falls back to the second host when the first returns an empty JSON object. It stores the host
 * that answered in ServerConnection's static fields and in the session. Logon then sends the
 * stored credentials and saves the returned user row, or hands several rows to the company list.
 * Both tasks write their messages into the shared errorText, which each onPostExecute shows in
 * textMessage.
 */
package eti.inTouch.data;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class MainActivity extends AppCompatActivity {

    private EditText etPhoneNumber;
    private EditText textPass;
    /**
     * Holds the last login that passed the empty and length checks; UserExist sends it to the
     * server and Logon compares it with the login stored in the session.
     */
    private String Phone;
    private String Pass;
    private TextView textMessage;
    /**
     * UserExist replaces this text while Logon appends to it, so after both tasks run the message
     * shows UserExist's result followed by Logon's.
     */
    private String errorText = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // The action bar is hidden entirely on this screen.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.hide();
        // Get a handle to all user interface elements
        textMessage = findViewById(R.id.textMessage);
        textMessage.setTextColor(Color.RED);
        textMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        Button buttonNext = findViewById(R.id.btnNext);
        etPhoneNumber = findViewById(R.id.txtPhoneNumber);
        // Leaving the login field runs the same checks as the Next button: empty text shows a
        // prompt, and more than 16 characters is rejected. Otherwise the login is stored and
        // checked on the server. Gaining focus clears the message.
        etPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    String tmpPhone;
                    tmpPhone = etPhoneNumber.getText().toString();
                    if (etPhoneNumber.getText().toString().equals(""))
                        textMessage.setText("Вы не ввели логин, введите логин");
                    else {
                        // The limit is inclusive: a 16-character login is accepted and a
                        // 17-character one is rejected.
                        if (tmpPhone.length() <=16) {
                            Phone = tmpPhone;
                            // Another user's login clears the stored preferences before it is kept.
                            if (!Helper.getSession("Phone").equals(Phone))
                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().clear().apply();
                            Helper.setSession("Phone", Phone);
                            // Check, if phone number exists and set initialization data
                            new UserExist().execute();
                        } else {
                            textMessage.setText("Логин слишком длинный");
                        }
                    }
                } else {
                    textMessage.setText("");
                }
            }
        });
        textPass = findViewById(R.id.txtPassword);
        Intent intent;
        // Get Shared Preferences data

        String author = Helper.getSession("Author");
        Phone = Helper.getSession("Phone");
        // A stored Author means an earlier Logon finished with exactly one company, so the screen
        // goes straight to workplace without asking for credentials.
        if (!author.equals("")) {
            // Logon
            intent = new Intent(MainActivity.this, workplace.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {

            // User is absent, get it by phone
            etPhoneNumber.requestFocus();
        }
    }

    /**
     * Checks the login again and starts UserExist. Only when a password is present does it store
     * the trimmed password and start Logon. AsyncTask.execute runs tasks one after another, so
     * Logon's server calls begin after UserExist's background work has finished.
     */
    public void onButtonNextClick(View v) {
        String tmpPhone = etPhoneNumber.getText().toString();
        if (etPhoneNumber.getText().toString().equals(""))
            textMessage.setText("Вы не ввели логин, введите логин");
        else {
            if (tmpPhone.length() <=16) {
                Phone =tmpPhone;
                if (!Helper.getSession("Phone").equals(Phone))
                    PreferenceManager.getDefaultSharedPreferences(this).edit().clear().apply();
                Helper.setSession("Phone", tmpPhone);
                // Check, if phone number exists and set initialization data
                new UserExist().execute();
                // With an empty password only UserExist runs; its onPostExecute then adds the
                // missing-password prompt to its own message.
                if (textPass.getText().toString().equals(""))
                    textMessage.setText("Вы не ввели пароль, введите пароль");
                else {
                    // Surrounding spaces are removed before the password goes into the session,
                    // which is where Logon reads it from.
                    Pass = textPass.getText().toString().trim();
                    Helper.setSession("Pass", Pass);
                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                    // getCurrentFocus is null when no view has focus, and hiding the keyboard
                    // needs the window token of a focused view.
                    if (this.getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Logon
                    new Logon().execute();
                }


            } else {
                textMessage.setText("Логин слишком длинный");
            }
        }

    }

    public void onButtonClear1(View v) {
        etPhoneNumber.setText("");
    }

    public void onButtonClear2(View v) {
        textPass.setText("");
    }

    /**
     * Shows the forgot-password text in a dialog whose OK button only closes it.
     */
    public void onButtonRememberClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.forgot_pass_message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Check if user exists
    private class UserExist extends AsyncTask<Void, Void, String> {

        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = ServerConnection.startProgress(MainActivity.this, getString(R.string.login));
            progress.show();
        }

        /**
         * Asks the first host about the login. An empty JSON object from that host means the login
         * is unknown there, so the second host is asked next. Whichever host answered with data
         * becomes the one stored for later calls. The answer then decides between the new-password
         * screen and a message. The returned string is always empty; results reach the screen only
         * through errorText.
         */
        @Override
        protected String doInBackground(Void... params) {
            JSONObject obj = null;

            SoapObject Request = new SoapObject("http://mb.alpha.example", "UserExist");

            Request.addProperty("Phone", Phone);
            // A thrown error counts as no connection: the task returns early and the stored host
            // stays as it was.
            try {
                obj = ServerConnection.GetData("mb.alpha.example", "http://mb.alpha.example", "System.asmx", "UserExist", Request);
            } catch (Exception e) {
                errorText = getResources().getString(R.string.no_connection);
                return "";
            }
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if (obj != null) {
                if (obj.toString().equals("{}")) {
                    Request = new SoapObject("http://mb.beta.example", "UserExist");
                    Request.addProperty("Phone", Phone);

                    try {
                        obj = ServerConnection.GetData("mb.beta.example", "http://mb.beta.example", "System.asmx", "UserExist", Request);
                    } catch (Exception e) {
                        errorText = getResources().getString(R.string.no_connection);
                        return "";
                    }
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    if (obj != null) {
                        // When the second host also returns an empty object, no host is stored and
                        // reading ID below throws, so the message becomes the not-registered text.
                        if (!obj.toString().equals("{}")) {
                            ServerConnection.HOST = "mb.beta.example";
                            ServerConnection.NAMESPACE = "http://mb.beta.example";
                            Helper.setSession("host", "beta.example");
                            Helper.setSession("namespace", "http://beta.example");
                            Helper.setSession("hostapp", "mb.beta.example");
                            Helper.setSession("namespaceapp", "http://mb.beta.example");
                        }
                    } else {
                        errorText = getResources().getString(R.string.no_connection);
                        return "";
                    }

                } else {
                    ServerConnection.HOST = "mb.alpha.example";
                    ServerConnection.NAMESPACE = "http://mb.alpha.example";
                    Helper.setSession("host", "alpha.example");
                    Helper.setSession("namespace", "http://alpha.example");
                    Helper.setSession("hostapp", "mb.alpha.example");
                    Helper.setSession("namespaceapp", "http://mb.alpha.example");
                }
                // ID, UserNameFull and Magic must all be present; any missing key throws and is
                // reported as the phone number not being registered.
                try {
                    String id = obj.getString("ID");
                    String name = obj.getString("UserNameFull");
                    String magic = obj.getString("Magic");

                    // A non-empty Magic opens the new-password screen with the user's ID, login
                    // and full name. An empty Magic makes the UserNameFull value itself the
                    // message shown.
                    if (!magic.equals("")) {
                        Intent intent = new Intent(MainActivity.this, activityNewPass.class);
                        intent.putExtra("ID", id);
                        intent.putExtra("Phone", Phone);
                        intent.putExtra("UserName", name);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    } else {
                        errorText = name;
                    }
                } catch (Exception e) {
                    errorText = getResources().getString(R.string.phone_number) + " " + Helper.parsePhone(Phone) + " " + getResources().getString(R.string.not_registered);
                }
            } else {
                errorText = getResources().getString(R.string.no_connection);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread: it dismisses the dialog if the background step did not, then
            // shows errorText. The missing-password prompt is added when the password field is
            // empty.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if (textPass.getText().toString().equals(""))
                errorText += "\nВы не ввели пароль, введите пароль";
            textMessage.setText(errorText);
        }

    }

    private class Logon extends AsyncTask<Void, Void, String> {

        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = ServerConnection.startProgress(MainActivity.this, getString(R.string.login));
            progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Sends the session login and password to Logon, then requests Data with the same
            // credentials, both in the namespace from ServerConnection.GetNamespace. The answer to
            // the Logon call is not read; only the Data answer decides the outcome.
            SoapObject Request = new SoapObject(ServerConnection.GetNamespace(), "Logon");
            Request.addProperty("Phone", Helper.getSession("Phone"));
            Request.addProperty("Pass", Helper.getSession("Pass"));
            try {
                ServerConnection.GetDataKey("System.asmx", "Logon", Request);
            } catch (Exception e) {
                errorText += "\n" + getResources().getString(R.string.no_connection);
                return null;
            }
            Request = new SoapObject(ServerConnection.GetNamespace(), "Data");
            Request.addProperty("Phone", Helper.getSession("Phone"));
            Request.addProperty("Pass", Helper.getSession("Pass"));

            JSONObject obj;
            try {
                obj = ServerConnection.GetDataList("System.asmx", "Data", Request);
            } catch (Exception e) {
                errorText += "\n" + getResources().getString(R.string.no_connection);
                return null;
            }
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            // Before the answer is read, the eti.shara folder and its thumb subfolder are created
            // under the app's external files directory. If either mkdirs fails, the task ends
            // without adding a message.
            if (obj != null) {

                // Create folder for users
                File sddir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");
                if (!sddir.exists()) {
                    if (!sddir.mkdirs())
                        return null;
                }

                File file = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara/thumb");
                if (!file.exists()) {
                    if (!file.mkdirs())
                        return null;
                }

                try {
                    // The first row is read before the row count is checked, so a missing or empty
                    // data array throws and is reported as an incorrect password.
                    JSONObject row = obj.getJSONArray("data").getJSONObject(0);

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    // The login was stored, and another user's preferences cleared, when it was
                    // typed, so this check finds them equal.
                    if (!Helper.getSession("Phone").equals(Phone))
                        sharedPreferences.edit().clear().apply();
                    Helper.setSession("USER_EXISTS", "1");
                    Intent intent;
                    // More than if one company
                    if (obj.getJSONArray("data").length() > 1) {
                        intent = new Intent(MainActivity.this, userCompanyList.class);
                        intent.putExtra("result", obj.toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    } else {
                        // Save author and magic to SharedPreferences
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
                        // Set default preference
                        Helper.setSession("setting.NEW_CAMERA", "0");
                        // Open activity
                        intent = new Intent(MainActivity.this, workplace.class);
                        MainActivity.this.startActivity(intent);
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
        protected void onPostExecute(String result) {
            // This is the same display step as in UserExist, so Logon's appended messages appear
            // after whatever UserExist left in errorText.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if (textPass.getText().toString().equals(""))
                errorText += "\nВы не ввели пароль, введите пароль";
            textMessage.setText(errorText);
        }

    }
}
