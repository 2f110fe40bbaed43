/*
 * Lists companies for the standards section. A tap stores the chosen company's id and name in the
 * session and then opens the standards list in standart, which shows that name as its subtitle;
 * standartReport uses it as its title. The list is filled once, in onCreate.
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

public class standartCompany extends AppCompatActivity {

    private ListView lvStandartCompany;

    @Override                                                                                       //создание формы
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);                                                         //инициализация колбека
        setContentView(R.layout.activity_standart_company);                                                //указание на разметку

        ActionBar action_bar = getSupportActionBar();
        action_bar.setDisplayHomeAsUpEnabled(false);
        action_bar.setDisplayShowHomeEnabled(false);
        action_bar.setDisplayShowCustomEnabled(true);
        action_bar.setDisplayShowTitleEnabled(true);
        action_bar.setTitle(getString(R.string.title_activity_user_company_list));
        action_bar.setSubtitle(getString(R.string.standarts));

        lvStandartCompany = (ListView)findViewById(R.id.lvStandartCompany);                                        //список компаний

        lvStandartCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {            //прослушивается выбор позиции в списке

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {         //когда позиция выбрана

                Cursor c = (Cursor)lvStandartCompany.getItemAtPosition(position);                       //считать текущую позицию
                // Every value is read by column name; getColumnIndexOrThrow throws
                // IllegalArgumentException if the cursor has no such column.
                Helper.setSession("standartCompany.StandartCompanyID", c.getString(c.getColumnIndexOrThrow("_id")));
                // The name is written under several keys so the screens that read any of them show
                // the chosen company.
                Helper.setSession("standartCompany.StandartCompanyName", c.getString(c.getColumnIndexOrThrow("Name")));
                Helper.setSession("actionCompany.ActionCompanyName", c.getString(c.getColumnIndexOrThrow("Name")));
                Helper.setSession("catalog.CompanyName", c.getString(c.getColumnIndexOrThrow("Name")));

                // Started only after all session writes, so standart's onCreate reads the newly
                // chosen company name.
                startActivity(new Intent(standartCompany.this, standart.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

            }                                                                                       //конец обработки выбора позиции в списке

        });

        // This activity calls the fill only from onCreate, not again when it is shown a second
        // time.
        dbHelper.getStandartCompany(this, true);                                               //заполнить список компания

    }                                                                                               //конец создания формы

}
