package eti.inTouch.data;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class magnitCompany extends AppCompatActivity  {

    // View Objects
    private ListView lvMagnitCompany;


    /**
     * Company list for stock forms; choosing one prepares the session and opens the report screen
     * for its action.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magnit_company);

        // Getting ActionBar link
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.title_activity_user_company_list));
        actionBar.setSubtitle(getString(R.string.stock_forms));

        // Getting ListView link
        lvMagnitCompany = findViewById(R.id.lvMagnitCompany);

        // ListView item selection listener
        lvMagnitCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // If the settings check fails, nothing is written to the session and no screen opens.
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                // Проверка параметров приложения
                if (!Helper.checkSettings(magnitCompany.this))
                    return;

                Cursor cursor = (Cursor) lvMagnitCompany.getItemAtPosition(position);

                // Name is stored under two keys.
                Helper.setSession("action.ActionID", cursor.getString(
                        cursor.getColumnIndexOrThrow("_id")));
                Helper.setSession("action.ActionName", cursor.getString(
                        cursor.getColumnIndexOrThrow("Description")));

                Helper.setSession("actionCompany.ActionCompanyID", cursor.getString(
                        cursor.getColumnIndexOrThrow("CompanyID")));
                Helper.setSession("actionCompany.ActionCompanyName", cursor.getString(
                        cursor.getColumnIndexOrThrow("Name")));
                // Установка переменной с именем компании
                Helper.setSession("catalog.CompanyName", cursor.getString(
                        cursor.getColumnIndexOrThrow("Name")));
                // Установка отчета только по одной анкете
                Helper.setSession("action.OneQuestionID", "-2");
                // Отчет не по всем анкетам
                Helper.setSession("artReport.allArt", Boolean.toString(false));

                // Проверка - есть ли акция с такой компанией
                if (Helper.getSession("action.ActionID").equals("0")) {
                    // The session keys above are already overwritten when this returns, so they
                    // keep the selected company's values.
                    return;
                }

                // Посчитать кол-во опросов
                dbHelper.getQuestionCount(magnitCompany.this);

                // Переход на начальный экран отчета Магнит по выбранной акции
                Intent intent = new Intent(magnitCompany.this, artReportMagnit.class);

                // Отчет не по всем анкетам
                Helper.setSession("artReport.allArt", Boolean.toString(false));

                // Started only after the question count, and only when the action ID is not "0".
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

        // Составление запроса SELECT
        dbHelper.getMagnitCompany(this, true);
    }
}
