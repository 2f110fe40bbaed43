/*
 * Lists the files of the chosen standard and opens the tapped one once a local copy exists. The
 * title and subtitle come from session values written by standartCompany and standart. A tapped
 * file that is missing from the shared local folder is passed to DownloadFile. A file already on
 * disk opens in photoViewer when the standard's type id is "0", and in ReaderPDF for any other
 * type id, with the standard's name as description.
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

public class standartReport extends AppCompatActivity {

    private ListView lvStandartReport;                                                                    //список файлов стандарта
    /**
     * Same local folder as slavePhoto; files here are looked up by the row's FileName column.
     */
    private final File
            mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");

    @Override                                                                                       //создание формы
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);                                                         //инициализация колбека
        setContentView(R.layout.activity_standart_report);                                                 //указание на разметку

        ActionBar action_bar = getSupportActionBar();
        action_bar.setDisplayHomeAsUpEnabled(false);
        action_bar.setDisplayShowHomeEnabled(false);
        action_bar.setDisplayShowCustomEnabled(true);
        action_bar.setDisplayShowTitleEnabled(true);
        action_bar.setTitle(Helper.getSession("standartCompany.StandartCompanyName"));
        action_bar.setSubtitle(Helper.getSession("standart.StandartName"));

        lvStandartReport = (ListView)findViewById(R.id.lvStandartReport);                                 //инициализция списка файлов стандарта
        lvStandartReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {   //обработчик выбора позиции в списке

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {                         //когда позиция выбрана

                Cursor c = (Cursor)lvStandartReport.getItemAtPosition(position);                                    //чтение текущей позиции (идентификатор, имя и путь файла)
                // The local path is the folder plus FileName, for example "plan.pdf" gives
                // mediaStorageDir/plan.pdf; the same FileName is passed on as Name below.
                File photoFile = new File(mediaStorageDir.getPath() + File.separator                                    //локальный файл
                        + c.getString(c.getColumnIndexOrThrow("FileName")));
                final String	ID = c.getString(c.getColumnIndexOrThrow("_id")),                                       //идентификатор
                        Name = c.getString(c.getColumnIndexOrThrow("FileName")),                                    //имя файла
                        FilePath = c.getString(c.getColumnIndexOrThrow("FilePath")),
                        description = Helper.getSession("standart.StandartName"); //описание

                // A missing file is only handed to DownloadFile on this tap; opening it takes a
                // later tap once the file exists.
                if(!photoFile.exists())                                                                         //если файл отсутствует...
                    new DownloadFile(standartReport.this, "STANDART", FilePath, Name).execute();
                else
                if(Helper.getSession("standart.StandartTypeID").equals("0"))
                    try {
                        /*
                            sending data to new activity
                        */
                        Intent intent = new Intent(standartReport.this, photoViewer.class);                            //активация формы просмотра изображения
                        intent.putExtra("ID", ID);
                        intent.putExtra("Name", Name);
                        // No location column is read for standard files; the coordinates are sent
                        // as the string "0", while slavePhoto sends the row's Lat and Lon as
                        // Double values.
                        intent.putExtra("Lat", "0");
                        intent.putExtra("Lon", "0");
                        intent.putExtra("Description", description);
                        intent.putExtra("Magic", "STANDART");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

                    } catch (Exception ignored) {}
                else {

                    Intent intent = new Intent(standartReport.this, ReaderPDF.class);

                    // sending data to new activity
                    intent.putExtra("Name", Name);
                    intent.putExtra("Description", description);
                    // The description is kept in the session as well, so that it can be read from
                    // there as well as from the intent extras.
                    Helper.setSession("pdf_viewer.Description", description);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

                }

            }                                                                                       //конец обработки выбора позиции в списке

        });

        // Filled once, from onCreate; the list is not rebuilt when the screen comes back into
        // view.
        dbHelper.getStandartReport(this);                                                             //заполнить список в соответвии с параметрами

    }

}
