/*
 * Lists task categories. On a tap it stores the chosen category's id and name in the session and
 * moves on to taskAcceptor, whose SendTask reads taskCategory.TaskCategoryID as the task's
 * category.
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

public class taskCategory extends AppCompatActivity {

    private ListView lvTaskCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_category);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.select_category);
        actionBar.setSubtitle(R.string.new_task);


        // Инициализация
        lvTaskCategory = (ListView) findViewById(R.id.lvTaskCategory);

        // ListView
        lvTaskCategory.setOnItemClickListener(
                new AdapterView.OnItemClickListener(){

                    // No settings check runs here, so any tap on a row proceeds straight to
                    // storing the selection.
                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                        // Пользователь нажал строку 

                        Cursor cursor = (Cursor) lvTaskCategory.getItemAtPosition(position);

                        // The list items are cursors that must have _id and Name columns, since
                        // getColumnIndexOrThrow throws IllegalArgumentException otherwise. The id
                        // is kept as the text the cursor returns.
                        Helper.setSession("taskCategory.TaskCategoryID", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                        Helper.setSession("taskCategory.TaskCategoryName", cursor.getString(cursor.getColumnIndexOrThrow("Name")));

                        // Переходим на выбор исполнителей
                        startActivity(new Intent(taskCategory.this, taskAcceptor.class));
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                }
        );

        // Заполняем список
        dbHelper.getTaskCategory(this);
    }
}
