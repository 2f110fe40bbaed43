package eti.inTouch.data;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen listing store visits for a date range. A row opens that visit's photos, and the range is
 * loaded from the server in the background.
 */
public class slaveVisits extends AppCompatActivity {

    ProgressBar pbLoadVisits;
    ListView lvVisitisList;
    EditText etDateStart, etDateFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {                                                    //создание формы

        super.onCreate(savedInstanceState);                                                         //инициализация колбека
        setContentView(R.layout.activity_slave_visits);                                                       //указание на разметку

        ActionBar action_bar = getSupportActionBar();
        action_bar.setDisplayHomeAsUpEnabled(false);
        action_bar.setDisplayShowHomeEnabled(false);
        action_bar.setDisplayShowCustomEnabled(true);
        action_bar.setDisplayShowTitleEnabled(true);
        action_bar.setTitle(getString(R.string.view_visits));
        action_bar.setSubtitle(getString(R.string.visits_to_store_for_period));

        etDateStart = (EditText)findViewById(R.id.etDateStart);                                 //установка даты начала просмотра трафика
        etDateFinish = (EditText)findViewById(R.id.etDateFinish);                               //установка даты окончания просмотра трафика
        pbLoadVisits = (ProgressBar)findViewById(R.id.pbLoadVisits);                               //линейный элемент загрузки данных
        lvVisitisList = (ListView)findViewById(R.id.lvVisitisList);                                   //инициализция списка трафика

        // Each row holds the store, the user and the visit date. All three are stored in the
        // session for slavePhoto, which reads them instead of intent extras.
        lvVisitisList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                       @Override
                                                       public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                                           Cursor c = (Cursor) lvVisitisList.getItemAtPosition(position);         //чтение текущей позиции (магазин, пользователь и дата визита)
                                                           Helper.setSession("slavePoint.PointID", c.getString(c.getColumnIndexOrThrow("PointID")));
                                                           // In this list the row's _id column is the user id,
                                                           // not a visit id.
                                                           Helper.setSession("slave.UserID", c.getString(c.getColumnIndexOrThrow("_id")));
                                                           Helper.setSession("slavePoint.Borned", c.getString(c.getColumnIndexOrThrow("Borned")));
                                                           new AlertDialog.Builder(slaveVisits.this)
                                                                   .setMessage(Html.fromHtml(getString(R.string.download_data_visit)))
                                                                   .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                                       public void onClick(DialogInterface dialog, int id) {
                                                                           // This lets slavePhoto's back button return here
                                                                           // instead of to slavePoint.
                                                                           Helper.setSession("slave.Return", "slaveVisits");
                                                                           startActivity(new Intent(slaveVisits.this, slavePhoto.class));                      //вызов формы фотографий
                                                                           overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);   //анимация перехода

                                                                       }
                                                                   })
                                                                   .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                                                       public void onClick(DialogInterface dialog, int id) {

                                                                       }
                                                                   }).create().show();

                                                           // This is saved whether or not the dialog is
                                                           // confirmed.
                                                           Helper.setSession("slaveVisits.PositionVisit", Integer.toString(position));        //запоминаем текущую позицию
                                                       }
                                                   }
        );

        // The list is first filled from locally cached data; the server is only queried when the
        // user asks for a range.
        dbHelper.getSlaveVisitsOnDate(this);                                              //формирование списка трафика


    }

    @Override
    protected void onRestart(){                                                                     //используется при возврате в родительскую форму после закрытия или сворачивания дочерней

        super.onRestart();                                                                          //параметры в сессиях нужны для корректной работы в случае удаления родительской формы
        dbHelper.getSlaveVisitsOnDate(this);                                              //формирование списка трафика
        // An empty value means no row has been tapped yet, and Integer.valueOf would throw on it.
        if(!Helper.getSession("slaveVisits.PositionVisit").equals(""))
            lvVisitisList.setSelection(Integer.valueOf(Helper.getSession("slaveVisits.PositionVisit")));     //устанавливаем текущую позицию списка трафика

    }

    /**
     * Click handler from the layout for both date fields. Other view ids do nothing.
     */
    public void setDate(View v) {                                                                   //установка даты начала или окончания фиксации трафика

        switch(v.getId()) {                                                                         //проверка идентификатора соответсвующего элемента формы

            case R.id.etDateFinish:                                                                 //дата окончание фиксации трафика
                showDatePickerDialog((EditText)findViewById(R.id.etDateFinish));                              //вывов календаря для выбора даты
                break;                                                                              //выход

            case R.id.etDateStart:                                                                  //дата начала фиксации трафика
                showDatePickerDialog((EditText)findViewById(R.id.etDateStart));                               //вывов календаря для выбора даты
        }                                                                                           //конец блока обработки идентификаторов

    }

    public void showDatePickerDialog(EditText et) {                                                 //диалог выбора даты
        slaveVisits.DatePickerFragment date = new slaveVisits.DatePickerFragment();                           //фрагмент выбора даты
        // The target field is handed over by a setter, which also keeps its id in the fragment
        // arguments, so a recreated fragment finds the field again.
        date.setEditText(et);                                                                            //получить ссылку на вызываемый элемент
        date.show(getSupportFragmentManager(), "datePicker");                                       //вывод календаря с возможностью выбора даты
    }

    /**
     * The date dialog opens on today's date and writes the chosen date into the given field as
     * dd.MM.yyyy.
     */
    public static class DatePickerFragment extends DialogFragment                                   //класс выбора даты
            implements DatePickerDialog.OnDateSetListener {                                         //инициализация календаря

        EditText editText;                                                                          //ссылка на поле ввода даты

        public void setEditText(EditText et){                                                             //получить ссылку на вызывающий поле ввода элемента
            editText = et;
            Bundle args = new Bundle();
            args.putInt("id", et.getId());
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {                                   //создание нового диалога

            // The picker always starts from the current date, not from the date already in the
            // field.
            final Calendar c = Calendar.getInstance();                                              //получение текущей даты
            int year = c.get(Calendar.YEAR);                                                        //текущий год
            int month = c.get(Calendar.MONTH);                                                      //текущий месяц
            int day = c.get(Calendar.DAY_OF_MONTH);                                                 //текущий день месяца
            return new DatePickerDialog(getActivity(), this, year, month, day);                     //диалог выбора даты
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {                      //когда дата установлена

            // DatePicker months are zero-based, so 1 is added. A month index below 9 gives a
            // one-digit month and gets a leading zero; for example day 5 and month index 2 give
            // "05.03." followed by the year.
            String date = ((day < 10) ? "0" + Integer.toString(day) : Integer.toString(day))	+ '.' +	//формат текущей даты
                    ((month < 9) ? "0" + Integer.toString(month + 1) : Integer.toString(month + 1))	+ '.' + //приведение двузначных дат к требуемому формату
                    Integer.toString(year);

            if (editText == null)
                editText = getActivity().findViewById(getArguments().getInt("id"));
            editText.setText(date);

        }

    }

    @SuppressLint("SimpleDateFormat")
    public void getSlaveVisitsOnDate(View v) {                                        //загрузка трафика с сервера

        // Both dates are read as typed or picked text and must be in the same dd.MM.yyyy format
        // the formatter below parses.
        String Start = etDateStart.getText().toString().trim();                                 //чтение даты начала фиксации трафика
        String Finish = etDateFinish.getText().toString().trim();                               //чтение даты окончания фиксации трафика

        // Both ends of the range are required; nothing is downloaded otherwise.
        if(Start.equals("") || Finish.equals("")) {
            Toast.makeText(this, getString(R.string.select_period), Toast.LENGTH_SHORT).show();
            return;
        }

        // The raw dates are saved first so the server request sees them even if parsing fails
        // below.
        Helper.setSession("visitsOnDate.Start", Start);                                   //сохранение даты начала фиксации трафика
        Helper.setSession("visitsOnDate.Finish", Finish);                                 //сохранение даты окончания фиксации трафика

        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

        try {

            Date startDate = formatter.parse(Start);                                            //преобразование введенной даты начала фиксации трафика к формату Date
            Date finishDate = formatter.parse(Finish);                                          //преобразование введенной даты окончания фиксации трафика к формату Date
            // 86,400,000 ms is one day, so 31 days is 2,678,400,000 ms. The L suffix matters
            // because this is larger than the int maximum of 2,147,483,647.
            long maxInterval = 86400000L * (31);                                                //31 день в миллисекундах (дней * час * мин. * сек. * мсек.)
            long start = startDate.getTime();                                                   //получить длящееся время в формате Long (мсек)
            long finish = finishDate.getTime();                                                 //соответсвенно для окончания фиксации
            // The interval is computed before any correction, so a reversed range gives a negative
            // value and never triggers the 31-day limit.
            long interval = finish - start;                                                     //расчитать разницу

            // When the start is after the finish, the start is moved to the finish date and the
            // range collapses to one day.
            if (start > finish) {                                                               //если дата начала позже даты окончания...
                etDateStart.setText(Finish);                                                    //установить как дату начала дату окончания
                Helper.setSession("visitsOnDate.Start", Finish);                          //сохранение даты начала фиксации трафика
            }
            // A range of 31 days or more is cut to start plus 31 days, so for example a range from
            // the 1st of one month to the 15th of the next ends on the start date plus 31 days
            // instead.
            if (interval >= maxInterval)  {                                                     //если интервал не меньше 31 дня...
                Finish = formatter.format(new Date(start + maxInterval));//установить как дату окончания дату начала плюс 31 день
                etDateFinish.setText(Finish);
                Helper.setSession("visitsOnDate.Finish", Finish);                         //сохранение даты окончания фиксации трафика

            }                                                                                   //конец проверки интервала на загрузку данных

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The download starts on every valid request, even when the dates above were corrected.
        new DownloadSlaveVisits().execute();

    }                                                                                               //конец загрузки трафика с сервера

    /**
     * Fetches the visits for the saved range and caches them locally, then redraws the list from
     * the cache.
     */
    class DownloadSlaveVisits extends AsyncTask<Void, Void , Void> {                               //фоновая загрузка трафика с сервера

        @Override                                                                                   //перед выполнением задачи
        protected void onPreExecute() {

            super.onPreExecute();                                                                   //инициализация колбека
            pbLoadVisits.setVisibility(View.VISIBLE);                                                //показать прогресс бар на экране

        }                                                                                           //конец перед выполнением задачи

        @Override
        protected Void doInBackground(Void... params) {                                             //фоновая загрузка данных с сервера

            // The server is only queried when the connection test returns 0; otherwise the old
            // cache stays and is shown again.
            if(ServerConnection.Test()==0)

                dbHelper.setCash("SlaveVisitsOnDate", ServerConnection.GetDataRoutesOnDate("App.asmx", "GetSlaveVisitsOnDate"));

            return null;                                                                            //загрузочная задача не возвращает значения

        }                                                                                           //конец загрузки данных с сервера

        @Override                                                                                   //когда загрузка данных завершена
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);                                                             //инициализация колбека
            // The list is always redrawn after the task, whether or not new data was fetched.
            pbLoadVisits.setVisibility(View.GONE);                                                   //убрать прогресс бар со слоя
            dbHelper.getSlaveVisitsOnDate(slaveVisits.this);

        }                                                                                           //конец - когда загрузка данных завершена

    }                                                                                               //конец фоновой загрузки трафика с сервера

}
