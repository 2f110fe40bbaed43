/*
 * Rebuilds the on-screen question and category lists for the current session from the local SQLite
 * tables, then binds each result cursor to a ListView. getQuestionPromoList first wipes the answer
 * columns of Questions, SlaveQuestions and Arts. It then copies in today's reports for the
 * session's point, company and action, and optionally appends earlier answers as history. After
 * that it runs one union query of questions, enabled slave questions and the action's SKUs to set
 * completion flags and feed the adapter. Scope is carried through Helper session keys, which these
 * methods both read and write. The category methods mark categories answered, then bind a category
 * list built from SQL that dbHelper supplies.
 */
package eti.inTouch.data;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.app.Activity;
import android.widget.ListView;

/**
 * Only static routines live here; the constructor exists solely to pass its four arguments
 * unchanged to dbActions.
 */
public abstract class dbPromoQuestions extends dbActions {

    dbPromoQuestions(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Steps run in a fixed order: reset answer columns, copy today's answers, flag answered arts,
     * add history, then query and bind. The final query reads the columns filled by the earlier
     * steps. Each step has its own try, so a failing step is logged and the rest still run. The
     * method returns early only when the helper, the database or the SQL string cannot be
     * obtained.
     */
    public static void getQuestionPromoList(Context context){
        dbHelper dbHelper;
        // If the helper or the readable database cannot be obtained, the failure is logged and
        // nothing is reset or bound.
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }
        SQLiteDatabase db;
        try {db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return;
        }
        // Session scope is read once here and reused by every query below, so all steps work on
        // the same point, company, action and art.
        final String pointID        = Helper.getSession("workplace.PointID");
        final String actionCompanyID        = Helper.getSession("actionCompany.ActionCompanyID");
        final String actionID        = Helper.getSession("action.ActionID");
        final String artID        = Helper.getSession("artReport.ArtID");
        // Matched against Borned, so only report rows whose Borned equals the current date string
        // are copied into the question tables.
        final String dateStr = Helper.getCurrentDate();
        String sql;
        Cursor cursor;
        try
        {
            // The reset covers every Questions row, not just this action's, so answers left from
            // another point or action never show. The copy below refills only rows for the session
            // company and action. It runs through the inherited execSQL rather than db.
            sql = " update Questions set Answer = '', LastAnswer = '', GUID = '', Lat = 0, Lon = 0";
            execSQL(sql);
            // The join keeps only non-art questions of the same company and action, and the filter
            // limits reports to this point, date and the session Author. Empty answers are
            // skipped, so they never overwrite anything.
            sql = " select d.QuestionID, d.Answer, d.GUID, d.Lat, d.Lon " +
                    " from ArtReports d inner join Questions d1 " +
                    "   on d.QuestionID = d1._id " +
                    "  and d1.IsArt = 0" +
                    "  and d1.CompanyID = d.CompanyID " +
                    "  and d1.ActionID = d.ActionID " +
                    " where d.PointID = ?" +
                    "   and d.CompanyID = ?" +
                    "   and d.ActionID = ?" +
                    "   and d.Borned = ? " +
                    "   and d.UserID = ?" +
                    "   and d.Answer <> ''";
            cursor = db.rawQuery(sql, new String[]{pointID, actionCompanyID, actionID, dateStr, Helper.getSession("Author")});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                    String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                    String GUID = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
                    String Lat = cursor.getString(cursor.getColumnIndexOrThrow("Lat"));
                    String Lon = cursor.getString(cursor.getColumnIndexOrThrow("Lon"));
                    // The first report for a question replaces the empty Answer, and later ones
                    // are appended after '<br>'. Example: reports "A" then "B" give "A<br>B".
                    // GUID, Lat and Lon are overwritten per row, so the last row read wins.
                    sql = " update Questions set Answer = case when Answer = '' then ? else Answer || '<br>' || ? end" +
                            ", GUID = ?" +
                            ", Lat = ?" +
                            ", Lon = ?" +
                            " where _id = ?" +
                            " and CompanyID = ?" +
                            " and ActionID = ?";
                    // answer is bound twice because each of the two placeholders in the case
                    // expression needs its own value.
                    db.execSQL(sql, new Object[]{answer, answer, GUID, Lat, Lon, QuestionID, actionCompanyID, actionID});
                }
            }
            cursor.close();
        } catch (Exception e) {
            SetLog.write("Error update Questions set Answer", e.getMessage());
        }

        try
        {
            // Same reset-and-copy as for Questions, but for SlaveQuestions. There is no IsArt
            // condition, and only reports whose ArtID is -1 or the session art are taken.
            sql = " update SlaveQuestions set Answer = '', LastAnswer = '', GUID = '', Lat = 0, Lon = 0";
            execSQL(sql);
            sql = " select d.QuestionID, d.Answer, d.GUID, d.Lat, d.Lon " +
                    " from ArtReports d inner join SlaveQuestions d1 " +
                    "   on d.QuestionID = d1._id " +
                    "  and d1.CompanyID = d.CompanyID " +
                    "  and d1.ActionID = d.ActionID " +
                    " where d.PointID = ?" +
                    "   and d.CompanyID = ?" +
                    "   and d.ActionID = ?" +
                    "   and d.ArtID in (-1, ?) " +
                    "   and d.Borned = ? " +
                    "   and d.UserID = ?" +
                    "   and d.Answer <> ''";
            cursor = db.rawQuery(sql, new String[]{pointID, actionCompanyID, actionID, artID, dateStr, Helper.getSession("Author")});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                    String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                    String GUID = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
                    String Lat = cursor.getString(cursor.getColumnIndexOrThrow("Lat"));
                    String Lon = cursor.getString(cursor.getColumnIndexOrThrow("Lon"));
                    sql = " update SlaveQuestions set Answer = case when Answer = '' then ? else Answer || '<br>' || ? end" + ", GUID = ?" + ", Lat = ?" + ", Lon = ?" + " where _id = ?" + " and CompanyID = ?" + " and ActionID = ?";
                    db.execSQL(sql, new Object[]{answer, answer, GUID, Lat, Lon, QuestionID, actionCompanyID, actionID});
                }
            }
            cursor.close();
        } catch (Exception e) {
            SetLog.write("Error update Questions set Answer", e.getMessage());
        }



        // Arts flags are cleared for every row, then set for any art with a report today at this
        // point, action and company. Unlike the copies above, there is no UserID filter, so
        // reports by any user count.
        try {
            sql = " update Arts set IsAnswered = 0";
            execSQL(sql);
            sql =   " update Arts set IsAnswered = 1 " +
                    " where _id in (select distinct ArtID from ArtReports where Borned = ?" +
                                                               " and PointID = ?" +
                                                               " and ActionID = ?" +
                                                               " and CompanyID = ?)";
            // The date and session values are read again here rather than reused from the locals
            // above, and they are bound in the order Borned, PointID, ActionID, CompanyID to match
            // the placeholders.
            db.execSQL(sql, new Object[]{Helper.getCurrentDate(), Helper.getSession("workplace.PointID"), Helper.getSession("action.ActionID"), Helper.getSession("actionCompany.ActionCompanyID")});
        } catch (Exception e) {
            SetLog.write("Error update Arts set IsAnswered", e.getMessage());
        }


        // History is added only when the settingLastAnswer session value is exactly "1".
        // LastAnswers is filtered by point and action only, with no date, user or company
        // condition.
        if(Helper.getSession("settingLastAnswer").equals("1")){
            try {
                sql = " select d.QuestionID, d.Answer, d.Borned " +
                    " from LastAnswers d inner join Questions d1 " +
                    "   on d.QuestionID = d1._id " +
                    "  and d1.IsArt = 0" +
                    "  and d1.ActionID = d.ActionID " +
                    " where d.PointID = ?" +
                    "   and d.ActionID = ?" +
                    "   and d.Answer <> ''";
                cursor = db.rawQuery(sql, new String[]{pointID, actionID});
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                        String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                        String Borned = cursor.getString(cursor.getColumnIndexOrThrow("Borned"));
                        // The first history row is stored as its Borned value, a colon and the
                        // answer. Each further row is appended after '<br>' as the answer alone,
                        // because the second bound value has no Borned prefix. Example: rows (d1,
                        // "A") and (d2, "B") give "d1: A<br>B".
                        sql = " update Questions set LastAnswer = case when LastAnswer = '' then ? else LastAnswer || '<br>' || ? end where _id = ? and ActionID = ?";
                        db.execSQL(sql, new Object[]{Borned + ": " + answer, answer, QuestionID, actionID});
                    }
                }
                cursor.close();
            } catch (Exception e) {
                SetLog.write("Error update last Questions set Answer", e.getMessage());
            }
        }

        // Slave history uses the same rule, but LastAnswers rows must match the session art
        // exactly; -1 is not accepted here.
        if(Helper.getSession("settingLastAnswer").equals("1")){
            try {
                sql = " select d.QuestionID, d.Answer, d.Borned " +
                    " from LastAnswers d inner join SlaveQuestions d1 " +
                    "   on d.QuestionID = d1._id " +
                    "  and d1.ActionID = d.ActionID " +
                    " where d.PointID = ?" +
                    "   and d.ActionID = ?" +
                    "   and d.ArtID = ?" +
                    "   and d.Answer <> ''";
                cursor = db.rawQuery(sql, new String[]{pointID, actionID, artID});
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                        String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                        String Borned = cursor.getString(cursor.getColumnIndexOrThrow("Borned"));
                        sql = " update SlaveQuestions set LastAnswer = case when LastAnswer = '' then ? else LastAnswer || '<br>' || ? end where _id = ? and ActionID = ?";
                        db.execSQL(sql, new Object[]{Borned + ": " + answer, answer, QuestionID, actionID});
                    }
                }
                cursor.close();
            } catch (Exception e) {
                SetLog.write("Error update last Questions set Answer", e.getMessage());
            }
        }



        // Questions of the action, slave questions enabled by a "yes" master answer, then the action's SKUs
        final String[] questionArgs = new String[]{actionID, actionID, actionCompanyID, actionID, actionID};
        // QuestionExist holds IsArt in the first branch, which the filter makes 0. In the SKU
        // branch it is the IsArt of an IsArt = 1 question of the action, and -1 when the left join
        // finds none. All three branches must keep the same ten columns in the same order for the
        // union to be valid.
        try
        {
            // A question counts as required only while its Answer is empty, so an answered row
            // reports 0. The second branch uses a slave question's IsArt flag as its IsRequired. A
            // slave question appears only when its IsTrue matches whether the TypeID 10 master
            // answer is one of the listed "yes" words. Any other non-empty answer selects the
            // IsTrue = 0 slaves. The SKU branch forces TypeID and SortOrder to 100, so SKU rows
            // sort after questions whose SortOrder is below 100. In that branch, Answer is 1 for
            // an answered art and empty otherwise.
            sql =   " select d1._id as _id, d1.Name as Name, d1.TypeID as TypeID, case when d1.Answer = '' then d1.IsRequired else 0 end as IsRequired, ifnull(d1.Answer,'') as Answer" +
                    " , d1.SortOrder as SortOrder, ifnull(d1.LastAnswer,'') as LastAnswer, d1.IsArt as QuestionExist, d1.GUID as GUID, 0 as IsSlave " +
                    " from Actions d inner join Questions d1 " +
                    "   on d._id = d1.ActionID " +
                    " where d.IsQuestion = 1 " +
                    "   and d1.IsArt = 0 " +
                    "   and d._id = ?" +
                    " union all " +
                    " select d2._id as _id, d2.Name as Name, d2.TypeID as TypeID, case when d2.Answer = '' then d2.IsArt else 0 end as IsRequired, d2.Answer as Answer " +
                    " , d2.SortOrder as SortOrder, d2.LastAnswer as LastAnswer, 0 as QuestionExist, d2.GUID as GUID, 1 as IsSlave " +
                    " from Questions d inner join Actions d1 " +
                    "   on d.ActionID = d1._id and d.CompanyID = d1.CompanyID " +
                    " inner join SlaveQuestions d2 " +
                    "   on d._id = d2.MasterID " +
                    "  and d2.IsTrue = case when d.Answer = 'Да' then 1 when d.Answer = 'Yes' then 1 when d.Answer = 'Так' then 1 else 0 end" +
                    "  and d2.ActionID = ?" +
                    " where d.TypeID = 10 " +
                    "   and d.Answer <> '' " +
                    "   and d.CompanyID = ?" +
                    "   and d.ActionID = ?" +
                    "   and d.IsArt = 0 " +
                    " union all " +
                    " select distinct d1._id as _id, d1.Name as Name, 100 as TypeID, 0 as IsRequired, case when d1.IsAnswered = 1 then 1 else '' end as Answer" +
                    " , 100 as SortOrder, '' as LastAnswer, ifnull(d2.IsArt,-1) as QuestionExist, d2.GUID as GUID, 0 as IsSlave " +
                    " from ActionArtMaps d inner join Arts d1 " +
                    "   on d.ArtID = d1._id " +
                    " left join Questions d2 " +
                    "   on d.ActionID = d2.ActionID and d2.IsArt = 1 " +
                    " where d.ActionID = ?" +
                    " order by SortOrder";
        } catch (Exception e) {
            SetLog.write("Error set sql string on get actions", e.getMessage());
            return;
        }


        // Completion by SKU is evaluated only when settingSKURequired is "1". If
        // action.IsActionRequired matches neither of the two values tested below, SKURequired
        // keeps whatever value was stored before this call.
        if(Helper.getSession("settingSKURequired").equals("1")) {

            // In this mode one answered row is enough. SKURequired starts at "1" and drops to "0"
            // at the first non-empty Answer. An answered SKU row counts too, since that branch
            // yields 1. Example: rows "", "", "1" end as "0". With no rows at all, the action is
            // marked complete directly.
            if (Helper.getSession("action.IsActionRequired").equals("One")) {
                Helper.setSession("SKURequired", "1");
                try {
                    cursor = db.rawQuery(sql, questionArgs);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                            if (!answer.equals("")) {
                                Helper.setSession("SKURequired", "0");
                                break;
                            }
                        }
                    } else db.execSQL(" update _ActionExists set IsComplete = 1 where ActionID = ?", new Object[]{Helper.getSession("action.ActionID")});
                    cursor.close();
                } catch (Exception e) {
                    SetLog.write("Error set pointAdapter", e.getMessage());
                }
            }

            // In this mode every row must be answered. SKURequired starts at "0" and becomes "1"
            // at the first empty Answer. Example: rows "x", "" end as "1". An empty result again
            // marks the action complete.
            if (Helper.getSession("action.IsActionRequired").equals("Да")) {
                Helper.setSession("SKURequired", "0");
                try {
                    cursor = db.rawQuery(sql, questionArgs);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                            if (answer.equals("")) {
                                Helper.setSession("SKURequired", "1");
                                break;
                            }
                        }
                    } else db.execSQL(" update _ActionExists set IsComplete = 1 where ActionID = ?", new Object[]{Helper.getSession("action.ActionID")});
                    cursor.close();
                } catch (Exception e) {
                    SetLog.write("Error set pointAdapter", e.getMessage());
                }
            }
            // This runs after both modes, so an empty result marks IsComplete a second time, which
            // leaves the same value.
            if (Helper.getSession("SKURequired").equals("0")) {
                try {
                    db.execSQL(" update _ActionExists set IsComplete = 1 where ActionID = ?", new Object[]{Helper.getSession("action.ActionID")});
                } catch (Exception e) {
                    SetLog.write("Error update _ActionExists set IsComplete", e.getMessage());
                }
            }
        }

        // The query runs again to produce a fresh cursor for the adapter. The cursor is handed to
        // the adapter and is not closed here.
        try {
            cursor = db.rawQuery(sql, questionArgs);
            // question.IsComplete is cleared and then set to "NO" only if some row reports
            // IsRequired exactly "1". An answered question reports 0, so answering every required
            // question leaves the flag "".
            Helper.setSession("question.IsComplete", "");
            while (cursor.moveToNext()) {
                String required = cursor.getString(cursor.getColumnIndexOrThrow("IsRequired"));
                if (required.equals("1")) {
                    Helper.setSession("question.IsComplete", "NO");
                    break;
                }
            }


            // context must be an Activity. If the cast fails, the exception is logged by the catch
            // below. When this screen has no lvQuestionPromo, only the session flags are updated
            // and no adapter is bound.
            Activity a = (Activity) context;
            ListView listView;
            listView = a.findViewById(R.id.lvQuestionPromo);
            if(listView != null) {
                DataModel.questionPromoAdapter questionPromoAdapter = new DataModel.questionPromoAdapter(context, cursor);
                // The empty view is shown by the ListView when the bound cursor has no rows.
                listView.setEmptyView(((Activity) context).findViewById(R.id.clEmptyQuestions2));
                listView.setAdapter(questionPromoAdapter);
            }
        } catch (Exception e) {
            SetLog.write("Error set actionID to actions", e.getMessage());
        }
    }

    /**
     * Builds one string of "ArtName, BrandName<br>" entries for each art mapped to the action, in
     * query order. The inner join with Brands drops arts whose BrandID has no brand row. Example:
     * two arts give "X, B1<br>Y, B2" after trimming. The caller owns db, and it is not closed
     * here.
     */
    static String getActionArtList(String ActionID, SQLiteDatabase db) {
        Cursor cursor;
        String result = "";
        String sql;
        try
        {
            sql = " select " +
                  "        d1.Name " +
                  "        || ', ' " +
                  "        || d3.Name " +
                  "        || '<br>'     as Name " +
                  " from ActionArtMaps d inner join Arts d1 " +
                  "                        on d.ArtID = d1._id " +
                  "                      inner join Brands d3 " +
                  "                        on d1.BrandID = d3._id " +
                  " where d.ActionID = ?";
            cursor = db.rawQuery(sql, new String[]{ActionID});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result += cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                }
            }
            cursor.close();
        } catch (Exception e) {
            // On failure the text gathered so far is returned without the trailing "<br>" removed.
            SetLog.write("Error set list of sku focus action", e.getMessage());
            return result;
        }
        // drop the trailing "<br>"
        if (result.length() >= 4) result = result.substring(0, result.length() - 4);
        return result;
    }

    /**
     * Prefers lvArtCategory and falls back to lvArtReportCategory. It returns before touching the
     * database when neither list is on screen. allArt is true only when the session value parses
     * as "true", ignoring case. Any other value gives false.
     */
    static void getArtCategoryReport(final Context context){
        Activity a = (Activity) context;
        ListView listView = a.findViewById(R.id.lvArtCategory);

        if( listView == null){
            listView = a.findViewById(R.id.lvArtReportCategory);
            if(listView == null) return;
        }

        final boolean allArt = Boolean.parseBoolean(Helper.getSession("artReport.allArt"));

        dbHelper dbHelper;
        try {dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }
        SQLiteDatabase db;
        try {db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error geReadableDatabase", e.getMessage());
            return;
        }
        // Categories flags are cleared for every row, then set for categories of arts reported
        // today at this point, action and company. The aliases D and D1 are referred to as d and
        // d1, which works because SQLite identifiers are case-insensitive.
        try {
            execSQL(" update Categories set IsAnswered = 0");
            db.execSQL( " update Categories set IsAnswered = 1 " +
                        " where _id in (select distinct d1.CategoryID from ArtReports D inner join Arts D1 on d.ArtID = d1._id where d.Borned = ?" +
                        " and d.PointID = ?" +
                        " and d.ActionID = ?" +
                        " and d.CompanyID = ?)",
                        new Object[]{Helper.getCurrentDate(), Helper.getSession("workplace.PointID"), Helper.getSession("action.ActionID"), Helper.getSession("actionCompany.ActionCompanyID")});
        } catch (Exception e) {
            SetLog.write("Error update Arts set IsAnswered", e.getMessage());
        }

        String sql;
            // The base SQL from dbHelper must end where a where clause can follow and must select
            // six columns matching the appended branch: _id, Name, IsAnswered, CompanyID, Magic
            // and IsComp. union removes duplicate rows, so an answered category already in the
            // base result is not listed twice.
            sql = dbHelper.getArtReportCategorySQL(allArt, context);
            String IsComp  = Helper.getSession("action.IsComp");
            // An empty action.IsComp session value is treated as "0", so the filter always
            // receives a value.
            if (IsComp.equals("")) IsComp = "0";
            sql += " where d.CompanyID = ? and d.IsComp = ?";
            sql += " union" +
                   " select distinct d1._id as _id, d1.Name as Name, d1.IsAnswered as IsAnswered, d.CompanyID as CompanyID, '' as Magic, 0 as IsComp" +
                   " from Arts d inner join Categories d1" +
                   "   on d.CategoryID = d1._id" +
                   " where d1.IsAnswered = 1" +
                   "   and d.CompanyID = ?";

        sql += " order by d1.Name";
        Cursor cursor;
        try {
            String companyID = Helper.getSession("actionCompany.ActionCompanyID");
            // Arguments follow the placeholders: companyID for the base where clause, IsComp for
            // its IsComp test, then companyID again for the appended branch. The cursor stays open
            // for the adapter.
            cursor = db.rawQuery(sql, new String[]{companyID, IsComp, companyID});
            DataModel.artReportCategoryAdapter categoryAdapter = new DataModel.artReportCategoryAdapter(context, cursor);
            listView.setAdapter(categoryAdapter);
        } catch (Exception e) {
            SetLog.write("Error set pointAdapter", e.getMessage());
        }
    }

    /**
     * Same flow as getArtCategoryReport, but only for lvArtReportCategory and without the IsComp
     * filter. Because of that, the query takes just two arguments, both the session company.
     */
    static void getArtReportCategory(final Context context){
        Activity a = (Activity) context;
        ListView listView = a.findViewById(R.id.lvArtReportCategory);

        if( listView == null) return;
        final boolean allArt = Boolean.parseBoolean(Helper.getSession("artReport.allArt"));

        dbHelper dbHelper;
        try {dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }
        SQLiteDatabase db;
        try {db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error geReadableDatabase", e.getMessage());
            return;
        }
        // Every Categories flag is reset before marking, so categories answered under another
        // point or action are not left marked.
        try {
            execSQL(" update Categories set IsAnswered = 0");
            db.execSQL( " update Categories set IsAnswered = 1 " +
                        " where _id in (select distinct ArtID from ArtReports where Borned = ?" +
                        " and PointID = ?" +
                        " and ActionID = ?" +
                        " and CompanyID = ?)",
                        new Object[]{Helper.getCurrentDate(), Helper.getSession("workplace.PointID"), Helper.getSession("action.ActionID"), Helper.getSession("actionCompany.ActionCompanyID")});
        } catch (Exception e) {
            SetLog.write("Error update Arts set IsAnswered", e.getMessage());
        }

        String sql;
            sql = dbHelper.getArtReportCategorySQL(allArt, context);
        sql += " where d.CompanyID = ?";
            sql += " union" +
                   " select distinct d1._id as _id, d1.Name as Name, d1.IsAnswered as IsAnswered, d.CompanyID as CompanyID, '' as Magic, 0 as IsComp" +
                   " from Arts d inner join Categories d1" +
                   "   on d.CategoryID = d1._id" +
                   " where d1.IsAnswered = 1" +
                   "   and d.CompanyID = ?";
        sql += " order by d1.Name";
        Cursor cursor;
        try {
            String companyID = Helper.getSession("actionCompany.ActionCompanyID");
            // Both placeholders take the session company: the first for the base where clause and
            // the second for the appended answered-category branch.
            cursor = db.rawQuery(sql, new String[]{companyID, companyID});
            DataModel.artReportCategoryAdapter categoryAdapter = new DataModel.artReportCategoryAdapter(context, cursor);
            listView.setAdapter(categoryAdapter);
        } catch (Exception e) {
            SetLog.write("Error set pointAdapter", e.getMessage());
        }
    }
}
