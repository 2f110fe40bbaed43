/*
 * Lists the app settings as checkbox rows and flips one per tap. The row's checkbox state before
 * the tap picks the direction. Settings 1 and 2 also write their session flags, setting.AUTO_OFF
 * and setting.NEW_CAMERA. Each flip stores IsChecked in the Settings table and reloads the list,
 * so the checkboxes redraw from the table.
 */
package eti.inTouch.data;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class setting extends AppCompatActivity {
    private ListView lvSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.settings);

        lvSetting = (ListView) findViewById(R.id.lvSetting);
        lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                Cursor cursor = (Cursor)lvSetting.getItemAtPosition(position);
                String ID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                // The checkbox is only read here, not toggled; its new state appears when
                // getSetting reloads the list.
                CheckBox chkOption = (CheckBox) view.findViewById(R.id.item_Option);

                if (chkOption.isChecked()) {
                    // Only IDs 1 and 2 have session flags; other IDs change only the table. A
                    // non-numeric _id throws.
                    switch (Integer.parseInt(ID)) {
                        case 1:
                            Helper.setSession("setting.AUTO_OFF", "0");
                            break;

                        case 2:
                            Helper.setSession("setting.NEW_CAMERA", "0");
                            break;
                    }

                    // The row's _id goes straight into the update to clear IsChecked.
                    dbHelper.execSQL("update Settings set IsChecked = 0 where _id = " + ID);
                }
                else {
                    switch (Integer.parseInt(ID)) {
                        case 1:
                            // When settingOnlineSendOff is "1", auto-off cannot be turned on. A
                            // toast explains, the flag stays "0", and the early return skips the
                            // table update and reload.
                            if (Helper.getSession("settingOnlineSendOff").equals("1")) {
                                Toast.makeText(setting.this,
                                        Html.fromHtml(getString(R.string.disabling_autosync_not_allowed)), Toast.LENGTH_LONG).show();
                                Helper.setSession("setting.AUTO_OFF", "0");
                                return;
                            }

                            Helper.setSession("setting.AUTO_OFF", "1");
                            break;

                        case 2:
                            Helper.setSession("setting.NEW_CAMERA", "1");
                            break;
                    }

                    dbHelper.execSQL("update Settings set IsChecked = 1 where _id = " + ID);
                }

                // The reload makes the checkboxes match the table after the update.
                dbHelper.getSetting(setting.this);

            }
        });

        dbHelper.getSetting(this);
    }
}
