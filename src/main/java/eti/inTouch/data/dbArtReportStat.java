/*
 * Static helpers that read the local SQLite database for the art report screens. Each method
 * builds its own dbHelper, opens a readable database, takes its filters from Helper session values
 * (point, action, company, question, art, current date) and runs SQL built by string
 * concatenation. It then either binds a cursor to a ListView found in the calling Activity or
 * returns a plain value. getArtReportMagnit rewrites Arts.IsAnswered, and getArtReportStat joins
 * on that flag, so the statistics depend on the flags left by the last list refresh. Failures are
 * logged through SetLog and end in an early return or a default value.
 */
package eti.inTouch.data;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.app.Activity;
import android.widget.ListView;

public abstract class dbArtReportStat extends dbSlavesCatalogs {

    dbArtReportStat(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Fills lvStat with answer counts for today's reports. The context must be an Activity,
     * because the cast is not guarded. If the current layout has no lvStat, the method does
     * nothing.
     */
    static void getArtReportStat(Context context) {
        Activity act = (Activity) context;
        ListView lvStat = (ListView) act.findViewById(R.id.lvStat);
        if (lvStat == null) return;

        dbHelper dbHelper;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return;
        }

        // _Answers is a scratch table that is rebuilt on every call; without this delete, a second
        // call would add its rows on top of the old ones and double every count.
        execSQL("delete from _Answers");

        // Copies today's answers for the session point, action and company, keeping only arts
        // whose IsAnswered is 1 and adding the question name and type for grouping.
        String query = " insert into _Answers(QuestionID, Name, TypeID, Answer)" +
                       " select d.QuestionID, d2.Name, d2.TypeID, d.Answer" +
                       " from ArtReports d" +
                       " inner join Arts d1" +
                       "   on d.ArtID = d1._id and d1.IsAnswered = 1" +
                       " inner join Questions d2" +
                       "   on d.QuestionID = d2._id" +
                       " where d.Borned = '" + Helper.getCurrentDate() + "'" +
                       " and d.PointID = " + Helper.getSession("workplace.PointID") +
                       "   and d.ActionID = " + Helper.getSession("action.ActionID") +
                       " and d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID");

        execSQL(query);

        try {
            Cursor cursor;
            // Types 1, 3, 5, 6 and 8 get one row per distinct Name and Answer pair, so three arts
            // answering the same question with the same value give one row with CCount 3. Types 4,
            // 7 and 9 get one row per question under a fixed Answer label, counting all its
            // answers. The _id alias is there because Android's CursorAdapter requires a column
            // named _id.
            query = " select QuestionID as _id, Name, Answer, count(TypeID) as CCount from _Answers where TypeID in (1, 3, 5, 6, 8) group by Name, Answer" +
                    " union all" +
                    " select QuestionID as _id, Name, 'Ответов' as Answer, count(TypeID) as CCount from _Answers where TypeID in (4, 7, 9) group by QuestionID, Name" +
                    " order by Name, Answer";
            // The cursor is left open because the adapter reads from it while the list is shown.
            cursor = db.rawQuery(query, null);
            DataModel.artReportStatAdapter statAdapter = new DataModel.artReportStatAdapter(context, cursor);
            lvStat.setAdapter(statAdapter);
        } catch (Exception e) {
            SetLog.write("Error get art list by brand on catalogArts", e.getMessage());
        }
    }

    /**
     * Fills lvArtReportMagnit with arts joined to their Magnit rows, filtered by search text and
     * answered state. The search text is saved in session "artReport.query" before anything can
     * fail.
     */
    static void getArtReportMagnit(Context context, String query) {
        Activity act = (Activity) context;
        ListView lvArtReportMagnit = (ListView) act.findViewById(R.id.lvArtReportMagnit);
        if (lvArtReportMagnit == null) return;

        Helper.setSession("artReport.query", query);

        dbHelper dbHelper;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error geReadableDatabase", e.getMessage());
            return;
        }

        String pointID = Helper.getSession("workplace.PointID");
        String actionID = Helper.getSession("action.ActionID");
        String companyID = Helper.getSession("actionCompany.ActionCompanyID");
        String currentDate = Helper.getCurrentDate();

        // Mark the arts that already have a report for today at this point
        try {
            // The reset comes first so that arts whose reports no longer match today's point,
            // action or company lose the flag. If this fails, the error is logged and the list is
            // built with whatever flags are already stored.
            execSQL("update Arts set IsAnswered = 0");
            execSQL("update Arts set IsAnswered = 1 where _id in (select distinct ArtID from ArtReports" +
                    " where Borned = '" + currentDate + "' and PointID = " + pointID +
                    " and ActionID = " + actionID + " and CompanyID = " + companyID + ")");
        } catch (Exception e) {
            SetLog.write("Error update Arts set IsAnswered", e.getMessage());
        }

        //     0   1        2             3           4    5       6            7      8          9       10
        String sql = "select d._id, d.Name, d1.Name as CategoryName, d2.Name as BrandName, '' Code, d.EANCode, d.IsAnswered, d3.Stock, d3.ActionName, d3.IsOSA, d3.IsStock from Arts d" +
                " inner join Categories d1" +
                "   on d.CategoryID = d1._id" +
                " inner join Brands d2" +
                "   on d.BrandID = d2._id" +
                " inner join Magnit d3" +
                "   on d._id = d3.ArtID and d3.PointID = " + pointID + " and d3.CompanyID = " + companyID;
        // With no search text, rows are limited to the session company. The Magnit join also
        // limits them to the session point and company.
        String where = " where d.CompanyID = " + companyID;

        try {
            // Non-empty search text replaces the default clause. The text is split on single
            // spaces, and each word must match at least one of five columns: the columns are ORed
            // together and the words are ANDed. For example, "milk 500" requires some column to
            // match "milk" and some column to match "500". Helper.up builds each column test.
            if (!query.equals("")) {
                String[] words = query.split(" ");
                where = " where (";
                for (int i = 0; i < words.length; i++) {
                    where += "(" + Helper.up("d.Name", words[i]) + " or " + Helper.up("d1.Name", words[i]) + " or " + Helper.up("d2.Name", words[i]) + " or " + Helper.up("d.EANCode", words[i]) + " or " + Helper.up("d.Code", words[i]) + ")";
                    if (i + 1 < words.length) where += " and ";
                }
                where += ") ";
            }
        } catch (Exception e) {
            SetLog.write("Error set clause where on ArtReports", e.getMessage());
        }

        // The filter is appended with " and ", which relies on where already holding a condition,
        // either the company clause or the search clause. Values other than YES and NO add no
        // filter.
        String answered = Helper.getSession("artReportMagnit.answered");
        if (!answered.equals("")) {
            if (answered.equals("YES")) where += " and d.IsAnswered = 1 ";
            if (answered.equals("NO")) where += " and d.IsAnswered = 0 ";
        }

        // RowCount is set to "0" first, so a failed query leaves 0 in the session rather than the
        // previous list's count.
        Helper.setSession("artReport.RowCount", "0");
        try {
            Cursor cursor = db.rawQuery(sql + where + " ORDER BY d.Name, d1.Name, d2.Name", null);

            int rowCount = cursor.getCount();
            Helper.setSession("artReport.RowCount", String.valueOf(rowCount));

            DataModel.artReportMagnitAdapter magnitAdapter = new DataModel.artReportMagnitAdapter(context, cursor);
            // The clEmptyArtMagnit view is shown in place of the list when the cursor has no rows.
            lvArtReportMagnit.setEmptyView(act.findViewById(R.id.clEmptyArtMagnit));
            lvArtReportMagnit.setAdapter(magnitAdapter);
        } catch (Exception e) {
            SetLog.write("Error set magnitAdapter", e.getMessage());
        }
    }

    // Returns "Start~Finish" of the range for the current question and art, "-1~-1" if none
    static String getQuestionArtRange(Context context) {
        dbHelper dbHelper;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return "-1~-1";
        }

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return "-1~-1";
        }

        // Uses the session question and art. A range is returned only when exactly one row
        // matches; zero or several rows fall through to "-1~-1". For example, Start 5 and Finish
        // 20 give "5~20".
        String questionID = Helper.getSession("question.QuestionID");
        String artID = Helper.getSession("artReport.ArtID");
        Cursor cursor;
        String query = "select Start, Finish from ArtQuestionRanges" +
                " where QuestionID = " + questionID + " and ArtID = " + artID;
        String minMax = "-1~-1";
        try {
            cursor = db.rawQuery(query, null);
        } catch (Exception e) {
            SetLog.write("Error rawQuery to set CompanyID to photo reports ", e.getMessage());
            return "-1~-1";
        }

        try {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                String minVal = cursor.getString(0);
                String maxVal = cursor.getString(1);
                minMax = minVal + "~" + maxVal;
            }
        } catch (Exception e) {
            SetLog.write("Error set companyID to photo reports", e.getMessage());
            return "-1~-1";
        } finally {
            // The cursor is closed on every path after a successful query, including the error
            // return in the catch block.
            cursor.close();
        }

        return minMax;
    }

    /**
     * Returns the name of one action from _ActionExists that has IsComplete = 0. With no ORDER BY,
     * which row is returned when there are several depends on SQLite. Returns "" when there is
     * none or on any error.
     */
    static String getActionExists(Context context) {
        dbHelper dbHelper;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return "";
        }

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return "";
        }

        String query = " select d1.Name as Name from _ActionExists d" +
                " inner join Actions d1" +
                "   on d.ActionID = d1._id where d.IsComplete = 0";
        String actionName = "";
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                actionName = cursor.getString(0);
            }
            cursor.close();
            return actionName;
        } catch (Exception e) {
            SetLog.write("Error rawQuery to set CompanyID to photo reports ", e.getMessage());
            return actionName;
        }
    }

    /**
     * Returns true when the session question has at least one LinkedQuestions row for the session
     * action. It returns false on any error.
     */
    static boolean IsLinkedQuestion(Context context) {
        dbHelper dbHelper;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return false;
        }

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return false;
        }

        String questionID = Helper.getSession("question.QuestionID");
        String actionID = Helper.getSession("action.ActionID");
        String query = "select LinkID from LinkedQuestions where QuestionID = " + questionID + " and ActionID = " + actionID;
        boolean IsLinked = false;
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) IsLinked = true;
            cursor.close();
            return IsLinked;
        } catch (Exception e) {
            SetLog.write("Error rawQuery to set CompanyID to photo reports ", e.getMessage());
            return IsLinked;
        }
    }

    /**
     * Checks a typed numeric answer against the stored answer of the question linked to the
     * session question. It returns a message when the value is out of bounds, or "" when the value
     * is acceptable or cannot be checked.
     */
    static String getAnswerLinkedQuestion(Context context, String TypedAnswer) {
        String result = "";
        dbHelper dbHelper;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return "";
        }

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return "";
        }

        String questionID = Helper.getSession("question.QuestionID");
        String actionID = Helper.getSession("action.ActionID");
        String query = "select LinkID, IsMore from LinkedQuestions where QuestionID = " + questionID + " and ActionID = " + actionID;
        double typedValue;
        String linkID = "";
        String isMore = "0";
        try {
            // Parsing happens inside the try block, so a non-numeric TypedAnswer returns "" and is
            // treated as acceptable.
            typedValue = Double.parseDouble(TypedAnswer);
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                linkID = cursor.getString(0);
                isMore = cursor.getString(1);
            }
            cursor.close();
        } catch (Exception e) {
            SetLog.write("Error rawQuery to set LinkID  ", e.getMessage());
            return "";
        }

        // Looks up the other question in the same LinkID group. When IsMore is "1", the typed
        // value may not be below the linked answer; when IsMore is "0", it may not be above it.
        // For example, IsMore "1", a linked answer of 10 and a typed 7 produce the "not less than
        // 10" message. An empty linked answer or any other IsMore value produces no message.
        if (!linkID.equals("")) {
            try {
                query = "select Answer from LinkedQuestions where LinkID = " + linkID +
                        " and QuestionID <> " + questionID + " and ActionID = " + actionID;
                Cursor cursor = db.rawQuery(query, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String linkAnswer = cursor.getString(0);
                    if (!linkAnswer.equals("")) {
                        double LinkValue = Double.parseDouble(linkAnswer);
                        if (isMore.equals("1") && typedValue < LinkValue) {
                            result = "Значение не может быть меньше " + linkAnswer + "!";
                        } else if (isMore.equals("0") && typedValue > LinkValue) {
                            result = "Значение не может быть больше " + linkAnswer + "!";
                        }
                    }
                }
                cursor.close();
            } catch (Exception e) {
                SetLog.write("Error rawQuery to set answer to linked question ", e.getMessage());
            }
        }

        // An empty result means no violation was found, including the cases where the check could
        // not run.
        return result;
    }

    /**
     * Returns true when PhotoActions has any row for the session point, action, user (session
     * "Author") and today's date. It returns false on any error.
     */
    static boolean IsPromoPhotoExists(Context context) {
        dbHelper dbHelper;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return false;
        }
        SQLiteDatabase db;

        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return false;
        }
        String query = " select _id from PhotoActions where PointID = " + Helper.getSession("workplace.PointID") +
                "   and ActionID = " + Helper.getSession("action.ActionID") +
                "   and UserID = " + Helper.getSession("Author") +
                "   and Borned = '" + Helper.getCurrentDate() + "'";
        boolean isExists = false;
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                isExists = true;
            }

            cursor.close();
            return isExists;
        } catch (Exception e) {
            SetLog.write("Error rawQuery to set CompanyID to photo reports ", e.getMessage());
            return isExists;
        }
    }
}
