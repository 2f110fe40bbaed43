/*
 * Shows the photos of one visited store and, on a tap, either opens a photo or asks for it to be
 * downloaded. The title and subtitle come from session values that slavePoint or slaveVisits store
 * before they start this screen. The back button reads "slave.Return" to go back to whichever of
 * those two started it. The tapped position is kept in the session so that onRestart can select it
 * again after the list is rebuilt.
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

import java.io.File;

public class slavePhoto extends AppCompatActivity {

    private ListView lvSlavePhoto;
    /**
     * Local folder for photo copies, a subfolder of the app's external files directory;
     * standartReport looks for its files in the same folder.
     */
    private final File
            mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");

    @Override                                                                                        //создание формы
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);                                 //инициализация колбека
        setContentView(R.layout.activity_slave_photo);                                          //указание на разметку

        ActionBar action_bar = getSupportActionBar();
        action_bar.setDisplayHomeAsUpEnabled(false);
        action_bar.setDisplayShowHomeEnabled(false);
        action_bar.setDisplayShowCustomEnabled(true);
        action_bar.setDisplayShowTitleEnabled(true);
        action_bar.setTitle(getString(R.string.visit_data_from_date) + " "
                + Helper.getSession("slavePoint.Borned"));
        action_bar.setSubtitle(Helper.getSession("slavePoint.Address"));

        lvSlavePhoto = (ListView)findViewById(R.id.lvSlavePhoto);                       //инициализция списка фотографий магазина
        lvSlavePhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {   //обработчик выбора позиции в списке

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Cursor c = (Cursor)lvSlavePhoto.getItemAtPosition(position);          //считать текущую позицию
                String  PhotoFile = c.getString(c.getColumnIndexOrThrow("PhotoFile")),          //считать имя файла
                        GUID = c.getString(c.getColumnIndexOrThrow("GUID"));                    //считать идентификатор32

                // An empty link ends the tap here, so the position at the end of this handler is
                // not saved for such rows.
                if(PhotoFile.equals("")) return;                                                // если нет ссылки - ничего не делается

                // The local name depends only on GUID, not on PhotoFile: a GUID of "a1" is looked
                // for as "a1.jpg" in mediaStorageDir.
                String imageName = GUID + ".jpg";
                File photoFile = new File(mediaStorageDir.getPath() + File.separator + imageName);      //файл изображения

                final String	ID = c.getString(c.getColumnIndexOrThrow("_id")),           //чтение идентификатора
                        description = c.getString(c.getColumnIndexOrThrow("Description"));       //чтение описания

                final Double 	Lat = c.getDouble(c.getColumnIndexOrThrow("Lat")),              //чтение координат
                        Lon = c.getDouble(c.getColumnIndexOrThrow("Lon"));

                // With no local copy, the tap only asks dbHelper for the download and opens no
                // viewer, so the photo opens on a later tap once the file exists.
                if (!photoFile.exists()) {                                                      //если файл с фотографией отсутствует...
                    dbHelper.downloadSlavePhoto(slavePhoto.this, PhotoFile, imageName);
                }else {
                    try {
                        /*
                            sending data to new activity
                        */
                        Intent intent = new Intent(slavePhoto.this, photoViewer.class);
                        intent.putExtra("ID", ID);
                        intent.putExtra("Name", imageName);
                        intent.putExtra("Lat", Lat);
                        intent.putExtra("Lon", Lon);
                        intent.putExtra("Description", description);
                        // "SLAVE" tells photoViewer where the photo came from; standartReport
                        // sends "STANDART" in the same extra.
                        intent.putExtra("Magic", "SLAVE");
                        intent.putExtra("GUID", c.getString(c.getColumnIndexOrThrow("GUID")));
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    } catch (Exception ignored) {
                    }
                }
                Helper.setSession("slavePhoto.PositionSlave", Integer.toString(position));
            }
        });

        // onCreate fills the list only through this task; the direct dbHelper.getSlavePhoto call
        // is made in onRestart.
        new Refresh(slavePhoto.this, false).execute();                                 //загрузка фотографий с сервера

    }

    @Override
    protected void onRestart(){                        //используется при возврате в родительскую форму после закрытия или сворачивания дочерней
        super.onRestart();                              //параметры в сессиях нужны для корректной работы в случае удаления родительской формы
        dbHelper.getSlavePhoto(this);                          //чтение и вывод списка фотографий
        // The stored value is only ever written as Integer.toString(position) by the click
        // handler, so it parses back to a row index; an empty value means no row has been tapped
        // yet.
        if(!Helper.getSession("slavePhoto.PositionSlave").equals(""))
            lvSlavePhoto.setSelection(Integer.valueOf(Helper.getSession("slavePhoto.PositionSlave")));
    }

    @Override
    public void onBackPressed() {                                                                   //переход на предыдучую форму при нажатии кнопки назад

        super.onBackPressed();                                                      //закрытие формы
        // super.onBackPressed finishes this screen first, and the previous screen is then started
        // again by name. If "slave.Return" holds neither value, no screen is started and only the
        // animation is set.
        if(Helper.getSession("slave.Return").equals("slaveVisits"))
            startActivity(new Intent(this, slaveVisits.class));                      //вызов предыдущей формы
        else
        if(Helper.getSession("slave.Return").equals("slavePoint"))
            startActivity(new Intent(this, slavePoint.class));                      //вызов предыдущей формы
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);   //анимация перехода

    }


}
