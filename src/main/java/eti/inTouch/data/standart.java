/*
 * Lists the standards of the company picked in standartCompany, whose name it shows as subtitle.
 * On a tap it stores the chosen standard's id, name and type id in the session before it opens
 * standartReport. standartReport reads these keys: the name for its subtitle and description, and
 * the type id to choose between the image viewer (for "0") and the PDF reader.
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

public class standart extends AppCompatActivity {

    private ListView lvStandart;                                                                    //список стандартов

    @Override                                                                                       //создание формы
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);                                                         //инициализация колбека
        setContentView(R.layout.activity_standart);                                                     //указание на разметку

        ActionBar action_bar = getSupportActionBar();
        action_bar.setDisplayHomeAsUpEnabled(false);
        action_bar.setDisplayShowHomeEnabled(false);
        action_bar.setDisplayShowCustomEnabled(true);
        action_bar.setDisplayShowTitleEnabled(true);
        action_bar.setTitle(getString(R.string.select_standart));
        action_bar.setSubtitle(Helper.getSession("standartCompany.StandartCompanyName"));

        lvStandart = (ListView)findViewById(R.id.lvStandart);                                 //инициализция списка стандартов
        lvStandart.setOnItemClickListener(new AdapterView.OnItemClickListener() {   //обработчик выбора позиции в списке

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Cursor c = (Cursor)lvStandart.getItemAtPosition(position);          //считать текущую позицию
                Helper.setSession("standart.StandartID", c.getString(c.getColumnIndexOrThrow("_id")));
                Helper.setSession("standart.StandartName", c.getString(c.getColumnIndexOrThrow("Name")));
                // TypeID is stored as text; standartReport compares it with the string "0".
                Helper.setSession("standart.StandartTypeID", c.getString(c.getColumnIndexOrThrow("TypeID")));

                // Started after the three session writes, so standartReport's onCreate already
                // sees the new name for its subtitle.
                startActivity(new Intent(standart.this, standartReport.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

            }
        });

        // This activity calls the fill only from onCreate; it has no onRestart that rebuilds the
        // list on return.
        dbHelper.getStandart(this);                                                             //заполнить список в соответвии с параметрами

    }

}
