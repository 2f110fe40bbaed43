/*
 * Lists brands for photo capture. dbHelper.getBrand fills the list. A tap copies the chosen row's
 * id and name into photoAction session keys, sets photoAction.Start to FINISH, and opens one of
 * two photo screens depending on the setting.NEW_CAMERA session flag. Back presses are swallowed,
 * so this screen is left only by choosing a brand.
 */
package eti.inTouch.data;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class brand extends AppCompatActivity{
    private ListView lvBrand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(getString(R.string.select_brand));
        ab.setSubtitle("");

        lvBrand = (ListView) findViewById(R.id.lvBrand);
        lvBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is a cursor already positioned on the tapped row. The _id and
                // Name columns must exist, or getColumnIndexOrThrow throws.
                android.database.Cursor cur = (android.database.Cursor) lvBrand.getItemAtPosition(position);
                Helper.setSession("photoAction.BrandID", cur.getString(cur.getColumnIndexOrThrow("_id")));
                Helper.setSession("photoAction.BrandName", cur.getString(cur.getColumnIndexOrThrow("Name")));
                Helper.setSession("photoAction.Start", "FINISH");
                // Only the exact value "1" picks photoAction2; any other value, including empty,
                // picks photoAction.
                if (Helper.getSession("setting.NEW_CAMERA").equals("1"))
                { startActivity(new Intent(brand.this, photoAction2.class)); }
                else
                { startActivity(new Intent(brand.this, photoAction.class)); }
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        dbHelper.getBrand(brand.this);
    }

    @Override
    public void onBackPressed() {
        //即使按了BACK鍵，也不關閉 Activity
    }

}
