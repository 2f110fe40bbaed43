/*
 * Data-access layer for the question form and the photo screens. It reads session values through
 * Helper, rebuilds per-question answer columns in the local SQLite tables from today's saved
 * report rows, and binds the result to ListViews through DataModel adapters. getQuestion and
 * getQuestionOption both write into the Questions, SlaveQuestions, LinkedQuestions and
 * QuestionOptions tables before querying them, so the lists always show what those writes just
 * produced. sendQuestionOptionAnswer posts checked options as JSON through Send. getPhotoAction
 * and getBrand only read and bind.
 */
package eti.inTouch.data;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.app.Activity;
import android.widget.ListView;
import android.database.DatabaseUtils;

public abstract class dbQuestions extends dbArtReportsEx {

    dbQuestions(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it, so it can be pasted into
     * SQL text as a string literal. String.valueOf turns a null argument into the text "null", so
     * a null answer is stored as that word rather than as SQL NULL.
     */
    private static String quote(String value)
    {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Builds the question list for the current point, action and art report. It first clears and
     * then rebuilds the Answer, LastAnswer, GUID and coordinate columns of the question tables
     * from ArtReports and LastAnswers. Only then does it run the list query, because that query
     * reads those columns back to compute IsRequired and to pick slave questions. It returns
     * quietly if the activity has no lvQuestion view or the database cannot be opened.
     */
    static void getQuestion(Context context)
    {
        dbHelper mDBHelper;
        SQLiteDatabase database;
        Cursor cursor;

        String strSQL;

        ListView lvData = (ListView)((Activity)context).findViewById(R.id.lvQuestion);
        if(lvData == null) return;

        String findQuestion = Helper.getSession("question.query");

        // IsArt is 0 when no art report is selected (ArtID "-1") and 1 otherwise. Every Questions
        // query below filters on it, so art questions and general questions never mix in one list.
        int IsArt = Helper.getSession("artReport.ArtID").equals("-1") ? 0 : 1;

        String PointID = Helper.getSession("workplace.PointID");
        String ActionCompanyID = Helper.getSession("actionCompany.ActionCompanyID");
        String ActionID = Helper.getSession("action.ActionID");
        String ArtID = Helper.getSession("artReport.ArtID");
        String currentDate = Helper.getCurrentDate();

        try { mDBHelper = new dbHelper(context); } catch (Exception e) { SetLog.write("Error create dbHelper", e.getMessage()); return; }
        try { database = mDBHelper.getReadableDatabase(); } catch (Exception e) { SetLog.write("Error getReadableDatabase", e.getMessage()); return; }

        // Сбросим данные ответа
        try {
            // The reset runs over every row of Questions, not just the current action's. Answers
            // left over from another point or action therefore cannot show up in this list.
            execSQL("update Questions set Answer = '', LastAnswer = '', GUID = '', Lat = 0, Lon = 0");
            strSQL = "select d.QuestionID, d.Answer, d.GUID, d.Lat, d.Lon "+
                    "from ArtReports d inner join Questions d1 "+
                    "   on d.QuestionID = d1._id and d1.IsArt = " + IsArt + " and d1.CompanyID = d.CompanyID and d1.ActionID = d.ActionID "+
                    "where d.PointID = " + PointID + " "+
                    "   and d.CompanyID = " + ActionCompanyID + " " +
                    "   and d.ActionID = " + ActionID + " " +
                    "   and d.ArtID = " + ArtID + " " +
                    "   and d.Borned = '" + currentDate + "' " +
                    "   and d.UserID = " + Helper.getSession("Author") + " "+
                    "   and d.Answer <> ''";
            cursor = database.rawQuery(strSQL, null);
            // When several report rows share one QuestionID, the CASE in the update appends each
            // later answer after a '<br>' separator. For example, rows "A" then "B" leave Answer
            // as "A<br>B". GUID and the coordinates keep the values of the last row read.
            if(cursor.getCount() > 0)
            {
                String QuestionID, Answer, GUID, Lat, Lon;
                while (cursor.moveToNext())
                {
                    QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                    Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                    GUID = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
                    Lat = cursor.getString(cursor.getColumnIndexOrThrow("Lat"));
                    Lon = cursor.getString(cursor.getColumnIndexOrThrow("Lon"));
                    execSQL("update Questions set " +
                            "Answer = case when Answer = '' then "+quote(Answer)+" else Answer || '<br>' || "+quote(Answer)+" end, " +
                            "GUID = "+quote(GUID)+", Lat = "+Lat+", Lon = "+Lon+" " +
                            "where _id = " + QuestionID + " and CompanyID = " + ActionCompanyID + " and ActionID = " + ActionID + " and IsArt = " + IsArt);
                }
            }
            cursor.close();
        } catch (Exception e) { SetLog.write("Error update Questions set Answer", e.getMessage()); }

        // Slave questions get the same reset-and-fill pass. The filter here takes ArtID -1 as well
        // as the current art, and there is no Answer <> '' filter. Rows with an empty answer are
        // still copied, so their GUID and coordinates come through.
        try {
            execSQL("update SlaveQuestions set Answer = '', LastAnswer = '', GUID = '', Lat = 0, Lon = 0");
            strSQL = "select distinct d.QuestionID, d.Answer, d.GUID, d.Lat, d.Lon "+
                    "from ArtReports d inner join SlaveQuestions d1 "+
                    "   on d.QuestionID = d1._id and d1.CompanyID = d.CompanyID and d1.ActionID = d.ActionID "+
                    "where d.PointID = " + PointID + " "+
                    "   and d.CompanyID = " + ActionCompanyID + " " +
                    "   and d.ActionID = " + ActionID + " " +
                    "   and d.ArtID in (-1, " + ArtID + ") " +
                    "   and d.Borned = '" + currentDate + "' " +
                    "   and d.UserID = " + Helper.getSession("Author");
            cursor = database.rawQuery(strSQL, null);
            if(cursor.getCount() > 0)
            {
                String QuestionID, Answer, GUID, Lat, Lon;
                while (cursor.moveToNext())
                {
                    QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                    Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                    GUID = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
                    Lat = cursor.getString(cursor.getColumnIndexOrThrow("Lat"));
                    Lon = cursor.getString(cursor.getColumnIndexOrThrow("Lon"));
                    execSQL("update SlaveQuestions set " +
                            "Answer = case when Answer = '' then "+quote(Answer)+" else Answer || '<br>' || "+quote(Answer)+" end, " +
                            "GUID = "+quote(GUID)+", Lat = "+Lat+", Lon = "+Lon+" " +
                            "where _id = " + QuestionID + " and CompanyID = " + ActionCompanyID + " and ActionID = " + ActionID);
                }
            }
            cursor.close();
        } catch (Exception e) { SetLog.write("Error update Questions set Answer", e.getMessage()); }

        // Признак связанной анкеты
        try {
            execSQL("update LinkedQuestions set Answer = ''");
            strSQL = "select d.QuestionID, d.Answer, d1.LinkID "+
                    "from ArtReports d inner join LinkedQuestions d1 "+
                    "   on d.QuestionID = d1.QuestionID and d1.ActionID = d.ActionID "+
                    "where d.PointID = " + PointID + " "+
                    "   and d.ActionID = " + ActionID + " " +
                    "   and d.ArtID = " + ArtID + " " +
                    "   and d.Borned = '" + currentDate + "' " +
                    "   and d.UserID = " + Helper.getSession("Author") + " " +
                    "   and d.Answer <> ''";
            cursor = database.rawQuery(strSQL, null);
            if(cursor.getCount() > 0)
            {
                Helper.setSession("question.IsLinkedQuestion", "1");
                String QuestionID, Answer, LinkID;
                while (cursor.moveToNext())
                {
                    QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                    Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                    LinkID = cursor.getString(cursor.getColumnIndexOrThrow("LinkID"));
                    execSQL("update LinkedQuestions set Answer = case when Answer = '' then "+quote(Answer)+" else Answer || '<br>' || "+quote(Answer)+" end "+
                            "where QuestionID = " + QuestionID + " and ActionID = " + ActionID + " and LinkID = "+LinkID);
                }
            }
            cursor.close();
        } catch (Exception e) { SetLog.write("Error update Questions set Answer", e.getMessage()); }

        // Если задана настройка отображения последнего ответа
        if(Helper.getSession("settingLastAnswer").equals("1"))
        {
            try {
                strSQL = "select d.QuestionID, d.Answer, d.Borned "+
                        "from LastAnswers d inner join Questions d1 "+
                        "   on d.QuestionID = d1._id and d1.IsArt = "+IsArt+" and d1.ActionID = d.ActionID "+
                        "where d.PointID = " + PointID + " "+
                        "   and d.ActionID = " + ActionID + " " +
                        "   and d.ArtID = " + ArtID + " " +
                        "   and d.Answer <> ''";
                cursor = database.rawQuery(strSQL, null);
                if(cursor.getCount() > 0)
                {
                    String QuestionID, Answer, Borned;
                    while (cursor.moveToNext())
                    {
                        QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                        Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                        Borned = cursor.getString(cursor.getColumnIndexOrThrow("Borned"));
                        execSQL("update Questions set " +
                                "LastAnswer = case when LastAnswer = '' then "+quote(Borned+": "+Answer)+" else LastAnswer || '<br>' || "+quote(Answer)+" end "+
                                "where _id = " + QuestionID + " and ActionID = " + ActionID + " and IsArt = " + IsArt);
                    }
                }
                cursor.close();
            } catch (Exception e) { SetLog.write("Error update last Questions set Answer", e.getMessage()); }
            // The SlaveQuestions LastAnswer update filters on the IsArt column of SlaveQuestions
            // with the same IsArt value used for Questions.
            try {
                strSQL = "select d.QuestionID, d.Answer, d.Borned "+
                        "from LastAnswers d inner join SlaveQuestions d1 "+
                        "   on d.QuestionID = d1._id and d1.ActionID = d.ActionID "+
                        "where d.PointID = " + PointID + " "+
                        "   and d.ActionID = " + ActionID + " " +
                        "   and d.ArtID = " + ArtID + " " +
                        "   and d.Answer <> ''";
                cursor = database.rawQuery(strSQL, null);
                if(cursor.getCount() > 0)
                {
                    String QuestionID, Answer, Borned;
                    while (cursor.moveToNext())
                    {
                        QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                        Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                        Borned = cursor.getString(cursor.getColumnIndexOrThrow("Borned"));
                        execSQL("update SlaveQuestions set " +
                                "LastAnswer = case when LastAnswer = '' then "+quote(Borned+": "+Answer)+" else LastAnswer || '<br>' || "+quote(Answer)+" end "+
                                "where _id = " + QuestionID + " and ActionID = " + ActionID + " and IsArt = " + IsArt);
                    }
                }
                cursor.close();
            } catch (Exception e) { SetLog.write("Error update last Questions set Answer", e.getMessage()); }
        }

        // A non-empty search text becomes an extra AND clause on the question name, built by
        // Helper.up. That clause is added only to the first branch of the union below, so slave
        // rows are not narrowed by the search.
        findQuestion = findQuestion.equals("") ? "" : " and ("+Helper.up("d.Name", findQuestion)+")";
        try {
            // The first branch lists the action's questions. The second adds slave questions under
            // each answered master question of TypeID 10. A master answered 'Да', 'Yes' or 'Так'
            // selects slaves with IsTrue = 1; any other answer selects IsTrue = 0. IsRequired
            // becomes 0 once a row has an answer. Slave rows take their required flag from
            // SlaveQuestions.IsArt. The union is ordered by the combined SortOrder, and the
            // IsSlave column tells the adapter which table a row came from.
            strSQL = " select d._id as _id, d.Name as Name, d.TypeID as TypeID, d.Answer as Answer, d.LastAnswer as LastAnswer, " +
                        "case when d.Answer = '' then d.IsRequired else 0 end as IsRequired, d.GUID as GUID, d.Lat as Lat, d.Lon as Lon, d.SortOrder as SortOrder, 0 as IsSlave " +
                        "from Questions d inner join Actions d1 " +
                        "  on d.ActionID = d1._id and d.CompanyID = d1.CompanyID "+
                        "where d.CompanyID = " + ActionCompanyID + " and d.ActionID = " + ActionID + " and d.IsArt = " + IsArt + " " + findQuestion+
                        " union all "+
                        " select d2._id as _id, d2.Name as Name, d2.TypeID as TypeID, d2.Answer as Answer, d2.LastAnswer as LastAnswer, " +
                            "case when d2.Answer = '' then d2.IsArt else 0 end as IsRequired, d2.GUID as GUID, d2.Lat as Lat, d2.Lon as Lon, " +
                            "d2.SortOrder as SortOrder, 1 as IsSlave " +
                        "from Questions d inner join Actions d1 " +
                            "  on d.ActionID = d1._id and d.CompanyID = d1.CompanyID "+
                            "inner join SlaveQuestions d2 "+
                            "  on d._id = d2.MasterID and d2.IsTrue = case when d.Answer = 'Да' then 1 when d.Answer = 'Yes' then 1 when d.Answer = 'Так' then 1 else 0 end and d2.ActionID = " + ActionID + " "+
                        "where d.TypeID = 10 and d.Answer <> '' and d.CompanyID = " + ActionCompanyID + " and d.ActionID = " + ActionID + " and d.IsArt = " + IsArt +
                        " order by SortOrder";
            cursor = database.rawQuery(strSQL, null);
            // question.IsComplete is cleared, then set to "NO" at the first row that is still
            // required and unanswered. If every required question has an answer, or the list is
            // empty, it stays "". The scan moves the cursor, and the same cursor is then handed to
            // the adapter.
            Helper.setSession("question.IsComplete", "");
            while (cursor.moveToNext())
            {
                String IsRequired = cursor.getString(cursor.getColumnIndexOrThrow("IsRequired"));
                if(IsRequired.equals("1"))
                {
                    Helper.setSession("question.IsComplete", "NO");
                    break;
                }
            }
            // Заберем в адаптер курсор
            DataModel.questionAdapter adapter = new DataModel.questionAdapter(context, cursor);
            // Вывод списка
            lvData.setEmptyView(((Activity)context).findViewById(R.id.clEmptyQuestions));
            lvData.setAdapter(adapter);
        } catch (Exception e) { SetLog.write("Error set photoReportAdapter", e.getMessage()); }
    }

    /**
     * Shows the options of the question stored in question.QuestionID. When isGetOption is true,
     * it first re-marks which options were chosen today, so the list opens with the saved choices
     * checked.
     */
    static void getQuestionOption(Context context, boolean isGetOption)
    {
        dbHelper mDBHelper;
        SQLiteDatabase database;
        Cursor cursor;

        String strSQL;

        ListView lvData = (ListView)((Activity)context).findViewById(R.id.lvOption);
        if(lvData == null) return;

        try { mDBHelper = new dbHelper(context); } catch (Exception e) { SetLog.write("Error create dbHelper", e.getMessage()); return; }
        try { database = mDBHelper.getReadableDatabase(); } catch (Exception e) { SetLog.write("Error getReadableDatabase", e.getMessage()); return; }

        // Переведем варианты Да/Нет на язык приложения
        try {
            // Renames the stored 'Да' and 'Нет' options of TypeID 1 and 10 questions to the app's
            // yes and no strings. This permanently rewrites the table, so later code comparing
            // option names sees the translated text. If the update throws, the method returns
            // before the list is bound.
            execSQL("update QuestionOptions set Name = "+quote(context.getString(R.string.yes))+" "+
                    "where Name = 'Да' and QuestionID in (select _id from Questions where TypeID in (1, 10))");
            execSQL("update QuestionOptions set Name = "+quote(context.getString(R.string.no))+" "+
                    "where Name = 'Нет' and QuestionID in (select _id from Questions where TypeID in (1, 10))");
        } catch (Exception e) { SetLog.write("Error getReadableDatabase", e.getMessage()); return; }

        // Сбросим отметки и отметим выбранные варианты
        if(isGetOption)
        {
            try {
                // IsChecked is reset for all options of all questions. It is then set to 1 for
                // each option found in today's answered ArtReports rows for this point, company,
                // action, user, art and question. An option recorded twice is simply set to 1
                // twice.
                execSQL("update QuestionOptions set IsChecked = 0");
                strSQL = "select d.OptionID "+
                        "from ArtReports d inner join QuestionOptions d1 "+
                        "   on d.OptionID = d1._id and d1.QuestionID = d.QuestionID "+
                        "where d.PointID = " + Helper.getSession("workplace.PointID") + " "+
                        "   and d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + " " +
                        "   and d.ActionID = " + Helper.getSession("action.ActionID") + " " +
                        "   and d.Borned = '" + Helper.getCurrentDate() + "' " +
                        "   and d.UserID = " + Helper.getSession("Author") + " " +
                        "   and d.ArtID = " + Helper.getSession("artReport.ArtID") + " " +
                        "   and d.Answer <> '' and d1.QuestionID = " + Helper.getSession("question.QuestionID");
                cursor = database.rawQuery(strSQL, null);
                while(cursor.moveToNext()) execSQL("update QuestionOptions set IsChecked = 1 where _id = "+cursor.getString(cursor.getColumnIndexOrThrow("OptionID")));
                cursor.close();
            } catch (Exception e) { SetLog.write("Error update QuestionOptions set IsChecked", e.getMessage()); }
        }
        try {
            // Rows come from QuestionOptions only, ordered by SortOrder. The adapter shows the
            // IsChecked values written by the steps above, or whatever was stored before when
            // isGetOption is false.
            cursor = database.rawQuery("select _id, Name, IsChecked, IsEdit from QuestionOptions " +
                    "where QuestionID = " + Helper.getSession("question.QuestionID") + " order by SortOrder", null);
            // Заберем в адаптер курсор
            DataModel.optionAdapter adapter = new DataModel.optionAdapter(context, cursor);
            // Вывод списка
            lvData.setAdapter(adapter);
        } catch (Exception e) { SetLog.write("Error set photoReportAdapter", e.getMessage()); }
    }

    /**
     * Posts the state of each editable option (IsEdit = 1) of the current question as a separate
     * SetArt request. Borned is placed in the JSON as a quoted string. IsBorned is inserted
     * unquoted, so it must already be valid JSON such as a number.
     */
    static void sendQuestionOptionAnswer(Context context, String Borned, String IsBorned)
    {
        dbHelper mDBHelper;
        SQLiteDatabase database;
        Cursor cursor;

        // Вопрос анкеты, иначе одиночный вопрос мероприятия
        String questionID = Helper.getSession("question.QuestionID");
        // Falls back to the action's single question when no form question is selected. With
        // neither set, nothing is sent.
        if(questionID.equals("")) questionID = Helper.getSession("action.OneQuestionID");
        if(questionID.equals("")) return;

        try { mDBHelper = new dbHelper(context); } catch (Exception e) { SetLog.write("Error create dbHelper", e.getMessage()); return; }
        try { database = mDBHelper.getReadableDatabase(); } catch (Exception e) { SetLog.write("Error getReadableDatabase", e.getMessage()); return; }

        try {
            // Unchecked options are selected with an empty Name, and order by IsChecked sends them
            // before the checked ones. For example, options 5 (checked, "Red") and 6 (unchecked)
            // produce a request for 6 with Answer "" and then one for 5 with Answer "Red".
            cursor = database.rawQuery("select _id, case when IsChecked = 1 then Name else '' end as Name from QuestionOptions " +
                    "where QuestionID = " + questionID + " and IsEdit = 1 order by IsChecked", null);
            while (cursor.moveToNext())
            {
                int OptionID = cursor.getInt(	cursor.getColumnIndexOrThrow("_id"));
                String Answer = cursor.getString(	cursor.getColumnIndexOrThrow("Name"));
                String json =
                        "{\"data\": " +
                            "[{ \"Point\": " + Helper.getSession("workplace.PointID") + ", " +
                            "\"User\": " + Helper.getSession("Author") + ", " +
                            "\"Action\": " + Helper.getSession("action.ActionID") + ", " +
                            "\"Art\": " + Helper.getSession("artReport.ArtID") + ", " +
                            "\"Question\": " + questionID + ", " +
                            "\"Option\": " + OptionID + ", " +
                            "\"Answer\": \""+ Answer.replace("'", "").replace("\"", "") + "\", " +
                            "\"GUID\": \"\", \"Borned\": \""+ Borned + "\", \"IsBorned\": "+ IsBorned + " }] }";
                // A new Send is created for every option row. The cursor loop does not wait on it
                // or read any result from it.
                new Send("", "App.asmx", "SetArt", json, "");
            }
            cursor.close();
        } catch (Exception e) { SetLog.write("Error set question option answer", e.getMessage()); }
    }




    /**
     * Binds today's photo records for the current point, action and user to lvPhotoAction, newest
     * first by _id. The GUID is exposed as Name. A photo whose BrandID matches no row in Brands,
     * or is NULL, gets the localized no_brand label through the left join and ifnull.
     */
    static void getPhotoAction(Context context)
    {
        dbHelper mDBHelper;
        SQLiteDatabase database;
        Cursor cursor;

        String strSQL;

        ListView lvData = (ListView)((Activity)context).findViewById(R.id.lvPhotoAction);
        if(lvData == null) return;

        try { mDBHelper = new dbHelper(context); } catch (Exception e) { SetLog.write("Error create dbHelper", e.getMessage()); return; }
        try { database = mDBHelper.getReadableDatabase(); } catch (Exception e) { SetLog.write("Error getReadableDatabase", e.getMessage()); return; }

        try {
            // The no_brand text is pasted inside single quotes. A translation containing an
            // apostrophe would therefore change the SQL text.
            strSQL =
                    "SELECT d._id as _id, d.GUID as Name, d.Description as Description, d.Lat as Lat, d.Lon as Lon, d.Error as Error, d.IsDelivered as IsDelivered, " +
                        "d.Received as Received, ifnull(d1.Name, '"+context.getString(R.string.no_brand)+"') as BrandName " +
                    "from PhotoActions d " +
                        "left join Brands d1 " +
                        "  on d.BrandID = d1._id " +
                    "where PointID = " + Helper.getSession("workplace.PointID") + " " +
                        "  and d.ActionID = " + Helper.getSession("action.ActionID") + " " +
                        "  and d.UserID = " + Helper.getSession("Author") + " " +
                        "  and d.Borned = '"+Helper.getCurrentDate()+"' order by d._id desc";
            cursor = database.rawQuery(strSQL, null);
            // Заберем в адаптер курсор
            DataModel.photoActionAdapter adapter = new DataModel.photoActionAdapter(context, cursor);
            // Вывод списка
            lvData.setEmptyView(((Activity)context).findViewById(R.id.clEmptyPhoto2));
            lvData.setAdapter(adapter);
        } catch (Exception e) { SetLog.write("Error set photoActionAdapter", e.getMessage()); }
    }



    /**
     * Fills lvBrand with brands for the photo report. When action.BrandID is "-1", every brand of
     * the action's company is listed. Otherwise only the brands mapped to the action in
     * ActionBrandMaps are listed.
     */
    static void getBrand(Context context)
    {
        dbHelper mDBHelper;
        SQLiteDatabase database;
        Cursor cursor;

        ListView lvData = (ListView)((Activity)context).findViewById(R.id.lvBrand);
        if(lvData == null) return;

        try { mDBHelper = new dbHelper(context); } catch (Exception e) { SetLog.write("Error create dbHelper", e.getMessage()); return; }
        try { database = mDBHelper.getReadableDatabase(); } catch (Exception e) { SetLog.write("Error getReadableDatabase", e.getMessage()); return; }

        boolean hideNoBrand = Helper.getSession("settingPhotoReportHideBrand").equals("1");
        try {
            // Unless settingPhotoReportHideBrand is "1", a -1 row labelled no_brand is added with
            // SortOrder 1. Real brands have SortOrder 0, so "order by SortOrder desc, Name" puts
            // this row first, followed by the brands in name order. CCount is always 0 in this
            // query.
            String noBrandRow = hideNoBrand ? "" :
                    " union all " +
                            " select -1 as _id, '"+context.getString(R.string.no_brand)+"' as Name, 1 as SortOrder, 0 as CCount";
            String actionBrandQuery = " select d._id as _id, d.Name as Name, 0 as SortOrder, 0 as CCount " +
                    "from Brands d inner join ActionBrandMaps d1 " +
                    "  on d._id = d1.BrandID and d1.ActionID = "+Helper.getSession("action.ActionID")+
                    noBrandRow + " order by SortOrder desc, Name";
            // The actionBrandQuery branch joins on ActionBrandMaps only by action, with no company
            // filter. The all-brands branch filters Brands by actionCompany.ActionCompanyID.
            String query = Helper.getSession("action.BrandID").equals("-1") ?
                    // Все бренды компании
                     " select d._id as _id, d.Name as Name, 0 as SortOrder, 0 as CCount "+
                "from Brands d where d.CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")+
                        noBrandRow + " order by SortOrder desc, Name"
                    :
                    // иначе возьмем из таблицы сопоставления
                    actionBrandQuery;

            cursor = database.rawQuery(query, null);
            // Заберем в адаптер курсор
            DataModel.photoCategoryAdapter adapter = new DataModel.photoCategoryAdapter(context, cursor);
            // Вывод списка
            lvData.setAdapter(adapter);
        } catch (Exception e) { SetLog.write("Error get brands from action photo report", e.getMessage()); }
    }
}
