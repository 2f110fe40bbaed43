/*
 * Support chat screen. Each non-blank message is saved in the local Tickets table as the user's
 * own, already-read entry, posted to the SetTicket method of UI.asmx through Send, and the list is
 * then refreshed. Opening the screen fills the list, sends SetTicketRead for the user and marks
 * the local ticket rows read.
 */
package eti.inTouch.data;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ticket extends AppCompatActivity {

    private TextView edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticket);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.messages_support);


        edit = (TextView) findViewById(R.id.TextMessage);


        // Кнопка сообщения
        FloatingActionButton buttonAdd = (FloatingActionButton) findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Text is trimmed before the check, so whitespace-only input is ignored. The same
                // trimmed text is used for both the row and the request.
                if (edit.getText().toString().trim().equals("")) {
                    return;
                }

                //Принудительно скрываем клавиатуру с экрана
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

                // A 14-digit yyyyMMddHHmmss timestamp serves as the numeric _id, written unquoted,
                // and as the quoted GUID sent to the server, so the local row and the sent ticket
                // carry the same key.
                String GUID = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

                // Добавить сообщение
                String SQLExp = " insert into Tickets(_id, MessageText, UserName, IsMe, Borned, Readed, GUID)" +
                        " values(" +
                        GUID +
                        ", '" + edit.getText().toString().trim().replace("'", "''") + "'" +
                        ", ''" +
                        ", 1" +
                        ", '" + Helper.getCurrentDateTime() + "'" +
                        ", 1" +
                        ", '" + GUID + "')";

                // Single quotes were doubled in the literal above, so text such as it's is stored
                // exactly as typed.
                dbHelper.execSQL(SQLExp);

                // Отправка на сервер
                String jsonValues = "{\"data\": [{ " +
                        "\"User\": " + Helper.getSession("Author") +
                        ", \"Company\": " + Helper.getSession("CompanyID") +
                        ", \"Text\": " + JSONObject.quote(edit.getText().toString().trim()) +
                        ", \"GUID\": \"" + GUID + "\"" +
                        " }] }";

                // User and Company are placed unquoted, so both session values must be numeric
                // text for the body to be valid JSON. The text goes through JSONObject.quote,
                // which adds the quotes and escapes special characters.
                new Send("", "UI.asmx", "SetTicket", jsonValues, "");

                edit.setText("");

                dbHelper.getTicket(ticket.this);

            }
        });

        // Заполняем список
        dbHelper.getTicket(this);

        String jsonValues = "{\"data\": [{ " +
                "\"User\": " + Helper.getSession("Author") +
                "}] }";

        new Send("", "UI.asmx", "SetTicketRead", jsonValues, "");

        // The update has no filter, so it applies to every row in the table; it runs after the
        // read notice has been started.
        dbHelper.execSQL("update Tickets set Readed = 1");

    }
}
