/*
 * Shows a list of companies with their stock forms. On a tap it copies the chosen row's action and
 * company into session keys, resets the report filters and opens a report screen. The list rows
 * are database cursors that must carry _id, Description, CompanyID and Name columns. Which screen
 * opens depends on session values read after getQuestionCount runs: artReport by default,
 * otherwise artReportEx, artCategory or artBrand.
 */
package eti.inTouch.data;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class stockCompany extends AppCompatActivity {

    private ListView lvStockCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stock_company);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.title_activity_user_company_list));
        actionBar.setSubtitle(getString(R.string.stock_forms));

        // Инициализация
        lvStockCompany = (ListView) findViewById(R.id.lvStockCompany);

        // ListView
        lvStockCompany.setOnItemClickListener(
                new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                        // A failed settings check ends the tap before any session key is touched,
                        // so the previous selection stays in place.
                        if (Helper.checkSettings(stockCompany.this)==false) {
                            return;
                        }

                        // Пользователь нажал строку 

                        Cursor cursor = (Cursor) lvStockCompany.getItemAtPosition(position);

                        // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                        // missing, so the cursor behind the list must include every column named
                        // in these lines.
                        Helper.setSession("action.ActionID", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                        Helper.setSession("action.ActionName", cursor.getString(cursor.getColumnIndexOrThrow("Description")));
                        Helper.setSession("actionCompany.ActionCompanyID", cursor.getString(cursor.getColumnIndexOrThrow("CompanyID")));
                        Helper.setSession("actionCompany.ActionCompanyName", cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                        Helper.setSession("catalog.CompanyName", cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                        // Setting -2 here marks the value as unchanged. The only call between this
                        // line and the check further down is getQuestionCount, so artReportEx is
                        // chosen only when that call stores another value.
                        Helper.setSession("action.OneQuestionID", "-2");
                        Helper.setSession("artReport.allArt", Boolean.toString(false));
                        Helper.setSession("artCategory.CategoryID", "-1");
                        Helper.setSession("artBrand.BrandID", "-1");

                        // An action id of "0" keeps the session values just written but opens no
                        // screen.
                        if (Helper.getSession("action.ActionID").equals("0")) {
                            return;
                        }

                        dbHelper.getQuestionCount(stockCompany.this);

                        // The checks below overwrite the target in order, so the last match wins.
                        // With Magic "Category" and OneQuestionID "5", artReportEx is picked first
                        // and then replaced by artCategory.
                        Class formStarter = artReport.class;
                        Intent intent = new Intent(stockCompany.this, formStarter);

                        Helper.setSession("artReport.allArt", Boolean.toString(false));

                        // Определяем класс для старта формы анкет
                        if (Helper.getSession("action.ActionID").equals("0") == false) {
                            if (Helper.getSession("action.OneQuestionID").equals("-2") == false) {
                                formStarter = artReportEx.class;
                                intent = new Intent(stockCompany.this, formStarter);
                            }
                            // artReport.Magic is not set in this handler; its value is whatever an
                            // earlier step, possibly getQuestionCount, left in the session.
                            if (Helper.getSession("artReport.Magic").equals("Category")) {
                                formStarter = artCategory.class;
                                intent = new Intent(stockCompany.this, formStarter);
                            }
                            if (Helper.getSession("artReport.Magic").equals("Brand")) {
                                formStarter = artBrand.class;
                                intent = new Intent(stockCompany.this, formStarter);
                            }
                        }

                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                }
        );

        // Заполняем список
        dbHelper.getStockCompany(this, true);
    }
}
