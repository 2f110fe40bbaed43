/*
 * Reads actions, companies, promo items and questions from the local SQLite store and binds the
 * resulting cursors to ListViews in the calling activity. Each static method builds its own
 * dbHelper, opens a readable database and takes the point, company, action, art and author from
 * Helper session values. Every failure is written through SetLog and makes the method return early
 * or skip that step. getQuestionActionList first rewrites the working columns of Questions,
 * SlaveQuestions and Arts, then runs one union query against them, so its steps must keep their
 * order.
 */
package eti.inTouch.data;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.app.Activity;
import android.widget.ListView;

/**
 * Holds only static query helpers plus a constructor that hands its arguments to dbPhotoActions.
 */
public abstract class dbActions extends dbPhotoActions {

    /**
     * Passes every argument unchanged to dbPhotoActions.
     */
    dbActions(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Finds the actions whose _id contains "-4" and that are mapped to the session point or to
     * every point (PointID -1). It packs the single match into a "~"-separated string. When isView
     * is true and the activity has lvStockCompany, it also fills that list.
     */
    public static  String getStockCompany (Activity activity, boolean isView) {

        // "-1~ " is the value returned for no match and for every early exit below, so callers
        // cannot tell a failure from an empty result.
        String result = "-1~ ";
        SQLiteDatabase db = null;
        dbHelper dbHelp = null;
        try {
            // A fresh dbHelper is built on each call. The activity doubles as its Context.
            dbHelp = new dbHelper(activity);
        }catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return result;
        }
        try {
            db = dbHelp.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return result;
        }

        Cursor cursor;
        String sql;
        String[] args;
        try {
            sql = " " +
                    "select d._id as _id, " +
                    "d1.Name as Name, " +
                    "d.CompanyID as CompanyID, " +
                    "d.Name as Description, " +
                    "'STOCK' as Magic, " +
                    "0 as SortOrder," +
                    " d.IsActionRequired as IsActionRequired," +
                    " d.BrandID as BrandID," +
                    " d.IsComp as IsComp, 0 as IsAnswered " +
                    " " +
                    "from Actions d " +
                    " " +
                    "inner join Companies d1 " +
                    "   on d.CompanyID = d1._id " +
                    " " +
                    "inner join ActionPointMaps d2 " +
                    "   on d._id = d2.ActionID " +
                    " " +
                    "where d._id like '%-4%' " +
                    "and (d2.PointID = ? " +
                    " or d2.PointID = -1) ";
            // The one placeholder is d2.PointID. The "or d2.PointID = -1" branch needs no
            // argument.
            args = new String[]{Helper.getSession("workplace.PointID")};
        } catch (Exception e) {
            SetLog.write("Error set sql string on get stock companies", e.getMessage());
            return result;
        }
        try {
            cursor = db.rawQuery(sql, args);


        } catch (Exception e) {
            SetLog.write("Error rawQuery to set CompanyID to stockCompany ", e.getMessage());
            return result;
        }

        try {
            // Three outcomes: none gives "-1~ ", exactly one gives the packed row, and two or more
            // give "0~ " without saying which.
            if (cursor.getCount() == 0) {
                result = "-1~ ";
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                // Builds CompanyID~company Name~action _id~action Name. For example, a row (_id
                // "A7", Name "Shop", CompanyID "12", Description "Count") yields
                // "12~Shop~A7~Count".
                result = cursor.getString(2) + "~" + cursor.getString(1) + "~" + cursor.getString(0) + "~" + cursor.getString(3);
            } else {
                result = "0~ ";
            }


        } catch (Exception e) {
            SetLog.write("Error set companyID to stockCompany", e.getMessage());
            return result;
        }

        try {
            // The view is looked up even when isView is false. Only the adapter step depends on
            // the flag. The adapter receives the same cursor whose count was read above.
            ListView lvStockCompany = (ListView) activity.findViewById(R.id.lvStockCompany);
            if (isView) {
                if (lvStockCompany != null) {
                    DataModel.actionAdapter actionAdapter = new DataModel.actionAdapter(activity, cursor);
                    lvStockCompany.setAdapter(actionAdapter);
                }
            }
        } catch (Exception e) {
            SetLog.write("Error set actionID to actions", e.getMessage());
            return result;
        }


        return result;
    }

    /**
     * Works like getStockCompany, but matches action ids containing "-5", has no point filter and
     * targets lvMagnitCompany.
     */
    public static  String getMagnitCompany (Activity activity, boolean isView) {

        // Same return convention as getStockCompany: "-1~ " for no row or any failure, "0~ " for
        // more than one row.
        String result = "-1~ ";
        SQLiteDatabase db = null;
        dbHelper dbHelp = null;
        try {
            dbHelp = new dbHelper(activity);
        }catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return result;
        }
        try {
            db = dbHelp.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return result;
        }

        Cursor cursor;
        // There is no ActionPointMaps join, so every action matching the pattern counts, whatever
        // the current point.
        String sql = " " +
                "select d._id as _id, " +
                "d1.Name as Name, " +
                "d.CompanyID as CompanyID, " +
                "d.Name as Description, " +
                "'MAGNIT' as Magic, " +
                "0 as SortOrder," +
                " d.IsActionRequired as IsActionRequired," +
                " d.BrandID as BrandID," +
                " d.IsComp as IsComp, 0 as IsAnswered " +
                " " +
                "from Actions d " +
                " " +
                "inner join Companies d1 " +
                "   on d.CompanyID = d1._id " +
                " " +
                "where d._id like '%-5%'";

        try {
            // A null argument array fits because this SQL has no placeholders.
            cursor = db.rawQuery(sql, null);


        } catch (Exception e) {
            SetLog.write("Error rawQuery to set CompanyID to magnitCompany ", e.getMessage());
            return result;
        }

        try {
            if (cursor.getCount() == 0) {
                result = "-1~ ";
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                // Same packing as the stock variant, CompanyID~company Name~_id~action Name.
                result = cursor.getString(2) + "~" + cursor.getString(1) + "~" + cursor.getString(0) + "~" + cursor.getString(3);
            } else {
                result = "0~ ";
            }


        } catch (Exception e) {
            SetLog.write("Error set companyID to magnitCompany", e.getMessage());
            return result;
        }

        try {
            // Shown only when isView is true and the activity has lvMagnitCompany. Otherwise the
            // count-based string is the whole result.
            ListView lvMagnitCompany = (ListView) activity.findViewById(R.id.lvMagnitCompany);
            if (isView) {
                if (lvMagnitCompany != null) {
                    DataModel.actionAdapter actionAdapter = new DataModel.actionAdapter(activity, cursor);
                    lvMagnitCompany.setAdapter(actionAdapter);
                }
            }
        } catch (Exception e) {
            SetLog.write("Error set actionID to actions", e.getMessage());
            return result;
        }


        return result;
    }

    /**
     * Lists the promo actions (IsPromo = 1) of the session company that are mapped to the session
     * point or to every point. It binds them to lvPromo with an answered count for today's date
     * and the session author.
     */
    public static  void getPromo(Context context) {

        SQLiteDatabase db = null;
        dbHelper dbHelp = null;
        try {
            dbHelp = new dbHelper(context);
        }catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return;
        }

        try {
            db = dbHelp.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return;
        }

        String sql;

        // All filter values come from the session, so the calling screen must have set the point,
        // company and Author beforehand.
        String _pointID = Helper.getSession("workplace.PointID");
        String _companyID = Helper.getSession("actionCompany.ActionCompanyID");
        String currentDate = Helper.getCurrentDate();
        String _authorID = Helper.getSession("Author");

        try {
            // IsAnswered adds two flags. It gains 1 when today's ArtReports row has a non-empty
            // OptionID and 1 when a PhotoActions row has a non-empty GUID, so the value is 0, 1 or
            // 2. "distinct" folds rows that the left joins repeat with identical values.
            sql = " " +
                    "select distinct d._id as _id, " +
                            "d.Name, " +
                            "d.Description, " +
                            "'' as Magic, " +
                            "d.SortOrder as SortOrder," +
                            " d.IsActionRequired as IsActionRequired," +
                            " d.BrandID as BrandID," +
                            " d.IsComp as IsComp, " +
                            " case when ifnull(d2.OptionID, '') <> '' then 1 else 0 end " +
                            " + case when ifnull(d3.GUID, '') = '' then 0 else 1 end as IsAnswered " +
                            " " +
                            "from Actions d " +
                            " " +
                            "inner join ActionPointMaps d1 " +
                            "   on d._id = d1.ActionID " +
                            "   and d1.PointID in (?, -1) " +
                            " " +
                            "left join ArtReports d2 " +
                            "   on d._id = d2.ActionID " +
                            "   and d2.PointID = ? " +
                            "   and d2.Borned = ? " +
                            "   and d2.UserID = ? " +
                            "   and d2.CompanyID = ? " +
                            " " +
                            "left join PhotoActions d3 " +
                            "   on d._id = d3.ActionID " +
                            "   and d3.PointID = ? " +
                            "   and d3.Borned = ? " +
                            "   and d3.UserID = ? " +
                            " " +
                            "where d.CompanyID = ? " +
                            "and d.IsPromo = 1" +
                            " order by SortOrder, Name";
        } catch (Exception e) {
            SetLog.write("Error set sql string on get actions", e.getMessage());
            return;
        }
        try {
            // The array holds nine values, one for each placeholder, the last being
            // CompanyID. The values run in text order: point, point, date, author, company, point,
            // date, author, company.
            Cursor cursor = db.rawQuery(sql, new String[]{_pointID, _pointID, currentDate, _authorID, _companyID,
                    _pointID, currentDate, _authorID, _companyID});
            // The Context is cast to Activity to find the list. A non-Activity context throws
            // here, and the catch below logs it.
            ListView lvPromo = (ListView)((Activity)context).findViewById(R.id.lvPromo);
            if (lvPromo != null) {
                DataModel.promoAdapter promoAdapter = new DataModel.promoAdapter(context, cursor);
                lvPromo.setAdapter(promoAdapter);
            }
        } catch (Exception e) {
            SetLog.write("Error set actionID to actions", e.getMessage());
            return;
        }
    }

    /**
     * Rebuilds the question list for the session action. It copies today's saved answers into
     * Questions and SlaveQuestions and optionally past answers into LastAnswer. It flags answered
     * arts, applies the answered filter, updates the SKURequired and _ActionExists completion
     * state, sets question.IsComplete and binds lvQuestionAction.
     */
    public static  void getQuestionActionList(Context context) {

        SQLiteDatabase db = null;
        dbHelper dbHelp = null;
        try {
            dbHelp = new dbHelper(context);
        }catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return;
        }

        try {
            db = dbHelp.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return;
        }

        String sql;

        String _pointID = Helper.getSession("workplace.PointID");
        String _companyID = Helper.getSession("actionCompany.ActionCompanyID");
        String _actionID = Helper.getSession("action.ActionID");
        String _artID = Helper.getSession("artReport.ArtID");
        String currentDate = Helper.getCurrentDate();
        String sqlAnswer = "";
        String answeredPar = Helper.getSession("questionAction.answered");
        String sqlIsAnswered = "";
        String sqlSlaveAnswer = "";

        // These hold the current cursor row's values between reading and the update statement.
        // Each row overwrites them.
        String cursorQAnswerID = "", cursorQAnswerAnswer = "", cursorQAnswerGUID = "", cursorQAnswerLat = "", cursorQAnswerLon = "";
        String cursorSlaveQAnswerID = "", cursorSlaveQAnswerAnswer = "", cursorSlaveQAnswerGUID = "", cursorSlaveQAnswerLat = "", cursorSlaveQAnswerLon = "";

        // GUID
        try {

            final String nullValue = "";
            // The update has no where clause, so every question row of every action is reset.
            // Answers from a previous action or day then cannot leak into this screen. Lat and Lon
            // go back to 0.
            dbHelper.execSQL("update Questions " +
                    " set Answer = '" + nullValue + "', " +
                    " LastAnswer = '" + nullValue + "', " +
                    " GUID = '" + nullValue + "', " +
                    " Lat = 0, " +
                    " Lon = 0");

            // Only answers saved today by the session author for this point, company and action
            // count. Rows with an empty Answer and rows for art questions (IsArt = 1) are left
            // out.
            sql = "" +
                    "select d.QuestionID, d.Answer, d.GUID, d.Lat, d.Lon " +
                    " from ArtReports d " +
                    " inner join Questions d1 " +
                    "   on d.QuestionID = d1._id " +
                    "   and d1.IsArt = 0 " +
                    "   and d1.CompanyID = d.CompanyID" +
                    "   and d1.ActionID = d.ActionID " +
                    "where d.PointID = ? " +
                    "  and d.CompanyID = ? " +
                    "  and d.ActionID = ? " +
                    "  and d.Borned = ? " +
                    "  and d.UserID = ? " +
                    "  and d.Answer <> ''";

            Cursor dt = db.rawQuery(sql, new String[]{_pointID, _companyID, _actionID, currentDate, Helper.getSession("Author")});
            if (dt.getCount() > 0) {
                int icur = 0;
                // Each ArtReports row updates its own question. Several rows for one question
                // therefore accumulate in its Answer, and the last row read wins for GUID, Lat and
                // Lon.
                while (dt.moveToNext()) {
                    icur = dt.getColumnIndexOrThrow("QuestionID");
                    cursorQAnswerID = dt.getString(icur);
                    icur = dt.getColumnIndexOrThrow("Answer");
                    cursorQAnswerAnswer = String.valueOf(dt.getString(icur));
                    icur = dt.getColumnIndexOrThrow("GUID");
                    cursorQAnswerGUID = dt.getString(icur);
                    icur = dt.getColumnIndexOrThrow("Lat");
                    cursorQAnswerLat = dt.getString(icur);
                    icur = dt.getColumnIndexOrThrow("Lon");
                    cursorQAnswerLon = dt.getString(icur);
                    // The first answer is stored as is, and later ones are appended after "<br>".
                    // Answers "A" then "B" give "A<br>B".
                    db.execSQL("update Questions " +
                            " set " +
                            " Answer = case when Answer = '' then ? else Answer || '<br>' || ? end, " +
                            " GUID = ?, " +
                            " Lat = ?, " +
                            " Lon = ? " +
                            " where " +
                            " _id = ? " +
                            " and CompanyID = ? " +
                            " and ActionID = ?",
                            new Object[]{cursorQAnswerAnswer, cursorQAnswerAnswer, cursorQAnswerGUID,
                                    cursorQAnswerLat, cursorQAnswerLon, cursorQAnswerID, _companyID, _actionID});
                }
            }
            // The cursor is closed only when no exception came first. A failure skips to the log
            // and leaves it open.
            dt.close();
        }catch (Exception e) {
            SetLog.write("Error update Questions set Answer", e.getMessage());
        }

        try {
            final String nullValue = "";
            // Resets the slave questions across all actions, just as Questions was reset above.
            dbHelper.execSQL("update SlaveQuestions " +
                    " set Answer = '" + nullValue + "', " +
                    " LastAnswer = '" + nullValue + "', " +
                    " GUID = '" + nullValue + "', " +
                    " Lat = 0, " +
                    " Lon = 0");
            // ArtID in (-1, ?) accepts slave answers saved with no art (-1) as well as those for
            // the session art.
            sql = "" +
                    "select d.QuestionID, d.Answer, d.GUID, d.Lat, d.Lon " +
                    " from ArtReports d " +
                    " inner join SlaveQuestions d1 " +
                    "   on d.QuestionID = d1._id " +
                    "   and d1.CompanyID = d.CompanyID" +
                    "   and d1.ActionID = d.ActionID " +
                    "where d.PointID = ? " +
                    "  and d.CompanyID = ? " +
                    "  and d.ActionID = ? " +
                    "  and d.ArtID in (-1, ?) " +
                    "  and d.Borned = ? " +
                    "  and d.UserID = ? " +
                    "  and d.Answer <> ''";

            Cursor dt = db.rawQuery(sql, new String[]{_pointID, _companyID, _actionID, _artID, currentDate, Helper.getSession("Author")});
            if (dt.getCount() > 0) {
                while (dt.moveToNext()) {
                    int icur = dt.getColumnIndexOrThrow("QuestionID");
                    cursorSlaveQAnswerID = dt.getString(icur);
                    icur = dt.getColumnIndexOrThrow("Answer");
                    cursorSlaveQAnswerAnswer = String.valueOf(dt.getString(icur));
                    icur = dt.getColumnIndexOrThrow("GUID");
                    cursorSlaveQAnswerGUID = dt.getString(icur);
                    icur = dt.getColumnIndexOrThrow("Lat");
                    cursorSlaveQAnswerLat = dt.getString(icur);
                    icur = dt.getColumnIndexOrThrow("Lon");
                    cursorSlaveQAnswerLon = dt.getString(icur);
                    db.execSQL("update SlaveQuestions " +
                            " set " +
                            " Answer = case when Answer = '' then ? else Answer || '<br>' || ? end, " +
                            " GUID = ?, " +
                            " Lat = ?, " +
                            " Lon = ? " +
                            " where " +
                            " _id = ? " +
                            " and CompanyID = ? " +
                            " and ActionID = ?",
                            new Object[]{cursorSlaveQAnswerAnswer, cursorSlaveQAnswerAnswer, cursorSlaveQAnswerGUID,
                                    cursorSlaveQAnswerLat, cursorSlaveQAnswerLon, cursorSlaveQAnswerID, _companyID, _actionID});
                }
            }
            dt.close();

        }catch (Exception e) {
            SetLog.write("Error update Questions set Answer", e.getMessage());
        }

        // IsAnswered
        try {
            // All arts are cleared first, so only arts with a report today can end up with
            // IsAnswered = 1.
            dbHelper.execSQL("update Arts set IsAnswered = 0");
            // Unlike the answer copy above, this test does not filter on UserID. A report by any
            // user today at this point, action and company marks the art.
            db.execSQL("update Arts set IsAnswered = 1 where _id in (select distinct ArtID from ArtReports " +
                    "where Borned = ? and PointID = ?" +
                    " and ActionID = ?" +
                    " and CompanyID = ?)",
                    new Object[]{Helper.getCurrentDate(), Helper.getSession("workplace.PointID"),
                            Helper.getSession("action.ActionID"), Helper.getSession("actionCompany.ActionCompanyID")});
        } catch (Exception e) {
            SetLog.write("Error update Arts set IsAnswered", e.getMessage());
        }

        // Last Questions
        if (Helper.getSession("settingLastAnswer").equals("1")) {
            // Runs only when settingLastAnswer is "1". It fills LastAnswer from the LastAnswers
            // table for this point and action, with no date or user filter.
            String cursorLAQAnswerID = "", cursorLAQAnswerAnswer = "", cursorLAQAnswerBorned = "";
            try {
                // Only non-art questions (IsArt = 0) of the action receive past answers.
                sql = "" +
                        "select d.QuestionID, d.Answer, d.Borned " +
                        " from LastAnswers d " +
                        " inner join Questions d1 " +
                        "   on d.QuestionID = d1._id " +
                        "   and d1.IsArt = 0" +
                        "   and d1.ActionID = d.ActionID " +
                        " where d.PointID = ? " +
                        "   and d.ActionID = ? " +
                        "   and d.Answer <> ''" ;
                Cursor dt = db.rawQuery(sql, new String[]{_pointID, _actionID});
                if (dt.getCount() > 0) {
                    while (dt.moveToNext()) {
                        int icur = dt.getColumnIndexOrThrow("QuestionID");
                        cursorLAQAnswerID = dt.getString(icur);
                        icur = dt.getColumnIndexOrThrow("Answer");
                        cursorLAQAnswerAnswer = String.valueOf(dt.getString(icur));
                        icur = dt.getColumnIndexOrThrow("Borned");
                        cursorLAQAnswerBorned = dt.getString(icur);
                        // The first past answer is stored as "Borned: Answer", and later ones are
                        // appended after "<br>" without their Borned value. With rows (X, "A") and
                        // (Y, "B") the result is "X: A<br>B".
                        db.execSQL("update Questions " +
                                " set " +
                                " LastAnswer = case when LastAnswer = '' then ? else LastAnswer || '<br>' || ? end " +
                                " where " +
                                " _id = ? " +
                                " and ActionID = ?",
                                new Object[]{cursorLAQAnswerBorned + ": " + cursorLAQAnswerAnswer, cursorLAQAnswerAnswer,
                                        cursorLAQAnswerID, _actionID});
                    }
                }
                dt.close();
            }catch (Exception e) {
                SetLog.write("Error update last Questions set Answer", e.getMessage());
            }
        }

        String cursorLASQAnswerID = "", cursorLASQAnswerAnswer = "", cursorLASQAnswerBorned = "";
        // Same guard as at 449, now for slave questions.
        if (Helper.getSession("settingLastAnswer").equals("1")) {
            try {
                sql = "" +
                        "select d.QuestionID, d.Answer, d.Borned " +
                        " from LastAnswers d " +
                        " inner join SlaveQuestions d1 " +
                        "   on d.QuestionID = d1._id " +
                        "   and d1.ActionID = d.ActionID " +
                        " where d.PointID = ? " +
                        "   and d.ActionID = ? " +
                        "   and d.ArtID = ? " +
                        "   and d.Answer <> ''" ;
                Cursor dt = db.rawQuery(sql, new String[]{_pointID, _actionID, _artID});
                if (dt.getCount() > 0) {
                    while (dt.moveToNext()) {
                        int icur = dt.getColumnIndexOrThrow("QuestionID");
                        cursorLASQAnswerID = dt.getString(icur);
                        icur = dt.getColumnIndexOrThrow("Answer");
                        cursorLASQAnswerAnswer = String.valueOf(dt.getString(icur));
                        icur = dt.getColumnIndexOrThrow("Borned");
                        cursorLASQAnswerBorned = dt.getString(icur);
                        db.execSQL("" +
                                "update SlaveQuestions " +
                                " set " +
                                " LastAnswer = case when LastAnswer = '' then ? else LastAnswer || '<br>' || ? end " +
                                " where " +
                                " _id = ? " +
                                " and ActionID = ?",
                                new Object[]{cursorLASQAnswerBorned + ": " + cursorLASQAnswerAnswer, cursorLASQAnswerAnswer,
                                        cursorLASQAnswerID, _actionID});
                    }
                }
                dt.close();
            } catch (Exception e) {
                SetLog.write("Error update last Questions set Answer", e.getMessage());
            }
        }
        // The second check runs later and overrides the first. A value containing both "1" and
        // "0", such as "01", ends up with the unanswered filter. A value with neither leaves the
        // fragment empty and applies no filter.
        if (answeredPar.indexOf("1") > -1) {
            sqlAnswer = " and d1.Answer <> '' ";
        }
        if (answeredPar.indexOf("0") > -1) {
            sqlAnswer = " and d1.Answer = '' ";
        }

        // Same precedence for slave questions: "0" wins over "1".
        if (answeredPar.indexOf("1") > -1) { sqlSlaveAnswer = " and d2.Answer <> '' "; }
        if (answeredPar.indexOf("0") > -1) { sqlSlaveAnswer = " and d2.Answer = '' "; }

        if (answeredPar.indexOf("1") > -1) { sqlIsAnswered = " and d1.IsAnswered = 1 "; }
        if (answeredPar.indexOf("0") > -1) { sqlIsAnswered = " and d1.IsAnswered = 0 "; }

        // The fragments depend on the aliases they are spliced into. d1 is Questions in the first
        // block, d2 is SlaveQuestions in the second and d1 is Arts in the third. Renaming an alias
        // breaks the filter.
        try {
            // Three blocks are joined into one list. The first holds plain questions of the
            // action. The second holds slave questions shown only when the master's yes/no answer
            // matches IsTrue ("Да", "Yes" and "Так" count as yes). The third holds the arts of the
            // action, with TypeID 100 and Answer 1 when answered, else empty. All three must
            // keep the same column count and order for the union to work.
            sql = "" +
                    "select d1._id as _id, " +
                    "d1.Name as Name, " +
                    "d1.TypeID as TypeID, " +
                    "case when d1.Answer = '' then d1.IsRequired else 0 end as IsRequired, " +
                    "ifnull(d1.Answer,'') as Answer, " +
                    "d1.SortOrder as SortOrder, " +
                    "ifnull(d1.LastAnswer,'') as LastAnswer, " +
                    "d1.IsArt as QuestionExist, " +
                    "d1.GUID as GUID, " +
                    "0 as IsSlave, d1.Lat, d1.lon " +
                    " from Actions d " +
                    " inner join Questions d1 " +
                    "   on d._id = d1.ActionID " +
                    " where d.IsQuestion = 1 " +
                    " and d1.IsArt = 0 " +
                    " and d._id = ? " +
                    sqlAnswer +
                    " " +
                    "union all " +
                    " " +
                    "select d2._id as _id, " +
                    " d2.Name as Name, " +
                    " d2.TypeID as TypeID, " +
                    " case when d2.Answer = '' then d2.IsArt else 0 end as IsRequired, " +
                    " d2.Answer as Answer, " +
                    " d2.SortOrder as SortOrder, " +
                    " d2.LastAnswer as LastAnswer, " +
                    " 0 as QuestionExist, " +
                    " d2.GUID as GUID, " +
                    " 1 as IsSlave, d2.Lat, d2.lon " +
                    " " +
                    "from Questions d " +
                    " " +
                    "inner join Actions d1 " +
                    "   on d.ActionID = d1._id " +
                    "   and d.CompanyID = d1.CompanyID " +
                    " " +
                    "inner join SlaveQuestions d2 " +
                    "   on d._id = d2.MasterID " +
                    "   and d2.IsTrue = case when d.Answer = 'Да' then 1 when d.Answer = 'Yes' then 1 when d.Answer = 'Так' then 1 else 0 end " +
                    "   and d2.ActionID = ?" +
                    " where d.TypeID = 10 " +
                    " and d.Answer <> '' " +
                    " and d.CompanyID = ? " +
                    " and d.ActionID = ? " +
                    " and d.IsArt = 0" +
                    sqlSlaveAnswer +
                    " " +
                    "union all " +
                    " " +
                    "select distinct d1._id as _id, " +
                    "d1.Name as Name, 100 as TypeID, " +
                    "0 as IsRequired, " +
                    "case when d1.IsAnswered = 1 then 1 else '' end as Answer, " +
                    "100 as SortOrder, " +
                    "'' as LastAnswer, " +
                    "ifnull(d2.IsArt,-1) as QuestionExist, " +
                    "'', " +
                    "0 as IsSlave, '0', '0' " +
                    " " +
                    "from ActionArtMaps d " +
                    " " +
                    "inner join Arts d1 " +
                    "   on d.ArtID = d1._id " +
                    " " +
                    "left join Questions d2 " +
                    "   on d.ActionID = d2.ActionID " +
                    "   and d2.IsArt = 1 " +
                    " " +
                    "where d.ActionID = ? " +
                    sqlIsAnswered +
                    " " +
                    "order by SortOrder";
        } catch (Exception e) {
            // Building the string cannot realistically fail, but an exception would end the method
            // before any list is bound.
            SetLog.write("Error set sql string on get actions", e.getMessage());
            return;
        }

        // Five values in placeholder order: action for the first block; action, company and action
        // for the second block; action for the third.
        String[] questionArgs = new String[]{_actionID, _actionID, _companyID, _actionID, _actionID};



        // The completion bookkeeping runs only when settingSKURequired is "1". It queries the same
        // SQL and arguments as the final list, so the answered filter affects it too.
        if (Helper.getSession("settingSKURequired").equals("1")) {
            Cursor cursor;
            // In "One" mode a single non-empty answer is enough. SKURequired starts at "1" and
            // drops to "0" at the first answered row.
            if (Helper.getSession("action.IsActionRequired").equals("One")) {

                // Written before the query, so a failing query leaves "1".
                Helper.setSession("SKURequired", "1");

                try {

                    cursor = db.rawQuery(sql, questionArgs);

                    if (cursor.getCount() > 0) {
                        // one answered question is enough
                        while (cursor.moveToNext()) {
                            // Art rows report Answer as 1 or an empty string, so an art answered
                            // today also satisfies the rule.
                            if (!cursor.getString(cursor.getColumnIndexOrThrow("Answer")).equals("")) {
                                Helper.setSession("SKURequired", "0");
                                break;
                            }
                        }
                    }else{
                        // An empty result counts as nothing left to do, and the action is marked
                        // complete at once.
                        db.execSQL("update _ActionExists set IsComplete = 1 where ActionID = ?", new Object[]{Helper.getSession("action.ActionID")});
                    }
                    cursor.close();

                } catch (Exception e) {
                    SetLog.write("Error set pointAdapter", e.getMessage());
                }
            }
            // Here every row must be answered. SKURequired starts at "0" and turns "1" at the
            // first row with an empty Answer.
            if (Helper.getSession("action.IsActionRequired").equals("Да")) {


                Helper.setSession("SKURequired", "0");

                try {

                    cursor = db.rawQuery(sql, questionArgs);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()){
                            if (cursor.getString(cursor.getColumnIndexOrThrow("Answer")).equals("")) {
                                Helper.setSession("SKURequired", "1");
                                break;
                            }
                        }
                    }else{
                        // As in "One" mode, zero rows mark the action complete.
                        db.execSQL("update _ActionExists set IsComplete = 1 where ActionID = ?", new Object[]{Helper.getSession("action.ActionID")});
                    }
                    cursor.close();


                } catch (Exception e) {
                    SetLog.write("Error set pointAdapter", e.getMessage());
                }
            }

            // This reads the session value. When IsActionRequired is neither "One" nor "Да",
            // neither branch above wrote it, and whatever was stored earlier decides.
            if (Helper.getSession("SKURequired").equals("0")) {
                try {
                    db.execSQL("update _ActionExists set IsComplete = 1 where ActionID = ?", new Object[]{Helper.getSession("action.ActionID")});
                } catch (Exception e) {
                    SetLog.write("Error update _ActionExists set IsComplete", e.getMessage());
                }
            }
        }

        try {
            // The query runs again for the list itself. It reflects the completion updates above,
            // although those touch only _ActionExists.
            Cursor cursor = db.rawQuery(sql, questionArgs);
            // Cleared first, so "NO" remains only if this run finds an unanswered required row.
            Helper.setSession("question.IsComplete", "");
            while (cursor.moveToNext()) {
                // IsRequired is 1 only for an unanswered row. The first block uses the question's
                // IsRequired, the second the slave's IsArt, and art rows always give 0.
                if (cursor.getString(cursor.getColumnIndexOrThrow("IsRequired")).equals("1")) {
                    Helper.setSession("question.IsComplete", "NO");
                    break;
                }
            }

            // Another Activity cast. A plain Context ends in the catch below and no list is shown.
            ListView lvQuestionAction = (ListView) ((Activity) context).findViewById(R.id.lvQuestionAction);
            if (lvQuestionAction != null) {
                DataModel.questionActionAdapter questionActionAdapter = new DataModel.questionActionAdapter(context, cursor);
                // The empty view is set before the adapter. clEmptyQuestions3 shows when the
                // filtered query returns no rows.
                lvQuestionAction.setEmptyView(((Activity) context).findViewById(R.id.clEmptyQuestions3));
                lvQuestionAction.setAdapter(questionActionAdapter);
            }

        } catch (Exception e) {
            SetLog.write("Error set actionID to actions", e.getMessage());
            return;
        }
    }
}
