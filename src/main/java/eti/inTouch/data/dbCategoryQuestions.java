/*
 * Builds the lists for three screens from the local SQLite database: category questions, the
 * photos of an art report and point attributes. Each query is filtered by values read from
 * Helper's session, such as point, company, category, network, format and author.
 * getActionCategoryQuestion first rewrites stored state: it clears Questions, copies in today's
 * ArtReports answers, recomputes Arts.IsAnswered and optionally copies LastAnswers. It then runs
 * one union query made of its own category rows, a brand branch, an art branch and a fixed photo
 * row. The brand and art builders probe mapping tables in a fixed order to choose which SQL text
 * to return. Every list method gives up quietly when its ListView is absent and hands the open
 * cursor to an adapter.
 */
package eti.inTouch.data;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.app.Activity;
import android.widget.ListView;

/**
 * Holds only static methods apart from the constructor, so the list loaders are called on the
 * class itself and need no instance.
 */
public abstract class dbCategoryQuestions extends dbSettings {

    /**
     * Package-private constructor that passes every argument unchanged to dbSettings and adds
     * nothing of its own.
     */
    dbCategoryQuestions(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Fills the category question list for the current point, company and category. Before that,
     * it copies today's answers and the previous answers into Questions. It returns quietly when
     * the current layout has no such list.
     */
    static void getActionCategoryQuestion(Context context) {
        // The context must be an Activity. Any other Context makes the cast throw before the null
        // check below can run.
        ListView lvActionCategoryQuestion = ((Activity)context).findViewById(R.id.lvActionCategoryQuestion);

        // Returning here also skips every table update below, so Questions and Arts are rewritten
        // only when this screen is actually showing the list.
        if (lvActionCategoryQuestion == null)
            return;

        //Создание помощника БД
        dbHelper helper;
        try {
            // A new helper is created on every call. When creating it fails, the error is logged
            // and nothing has been written yet.
            helper = new dbHelper(context);
        }
        catch (Exception err) {
            SetLog.write("Error create dbHelper", err.getMessage());
            return;
        }

        //Соединение с БД
        SQLiteDatabase db;
        try {
            // Reads go through this handle, while every write in this method goes through execSQL
            // instead.
            db = helper.getReadableDatabase();
        }
        catch (Exception err) {
            SetLog.write("Error getReadableDatabase", err.getMessage());
            return;
        }

        // These session values go straight into the SQL as numeric literals, so they must hold
        // number text.
        String PointID = Helper.getSession("workplace.PointID");
        // Like PointID, the company id is put into several queries below, so all of them filter on
        // the same company.
        String ActionCompanyID = Helper.getSession("actionCompany.ActionCompanyID");
        // The date is compared as text with Borned, so both must use the same format.
        String CurrentDate = Helper.getCurrentDate();
        String ActionCategoryID = Helper.getSession("actionCategory.ActionCategoryID");

        // Every question row is cleared, not only those with ActionID -2, so answers left from
        // another category, point or day cannot show through. Today's answers are then copied back
        // in below, so this reset must come first.
        execSQL("update Questions " +
                "set " +
                    "Answer = ''" +
                    ", LastAnswer = ''" +
                    ", GUID = ''" +
                    ", Lat = 0" +
                    ", Lon = 0");

        try {
            // Joining on question id, company and action keeps only reports whose question row
            // exists for this company. The remaining filters limit them to today, this point, this
            // author and non-empty answers. ArtID is matched against the current category id, the
            // same value the art branch later uses as CategoryID.
            Cursor cursor = db.rawQuery(
                    " select d.QuestionID, d.Answer, d.GUID, d.Lat, d.Lon " +
                    " from ArtReports d inner join Questions d1 " +
                    "    on d.QuestionID = d1._id" +
                    "    and d1.CompanyID = d.CompanyID" +
                    "    and d1.ActionID = d.ActionID" +
                    " where d.PointID = " + PointID +
                    "   and d.CompanyID = " + ActionCompanyID +
                    "   and d.ActionID = -2" +
                    "   and d.Borned = '" + CurrentDate + "'" +
                    "   and d.UserID = " + Helper.getSession("Author") +
                    "   and d.Answer <> ''" +
                    "   and d.ArtID = " + ActionCategoryID,
                    null
            );

            // These variables are reused for each row and only carry values into the UPDATE text
            // built in the loop.
            String QuestionID, Answer, GUID, Lat, Lon;
            // Reading only runs when the query returned rows.
            if (cursor.getCount() > 0) {
                // Each row updates one Questions row, or none when no row matches the id, company
                // and ActionID -2.
                while (cursor.moveToNext()) {
                    // This text value is only a placeholder and is replaced by the numeric read
                    // further down before it is used.
                    QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                    // Answer is never null here (filtered by "d.Answer <> ''"); quotes are doubled for the SQL literal
                    Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer")).replace("'", "''");
                    // String.valueOf turns a null GUID into the four-letter text "null", which is
                    // what gets stored. Quotes are doubled so the value fits inside the SQL
                    // literal.
                    GUID = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("GUID"))).replace("'", "''");
                    // A null coordinate becomes the SQL keyword null, so NULL is written instead
                    // of 0 or the text 'null'.
                    Lat = numericLiteral(cursor, cursor.getColumnIndexOrThrow("Lat"));
                    Lon = numericLiteral(cursor, cursor.getColumnIndexOrThrow("Lon"));
                    // QuestionID is read again as a long, so the WHERE clause gets a plain number.
                    // This replaces the text value read earlier.
                    QuestionID = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("QuestionID")));

                    // Several ArtReports rows can match one question, so later answers are
                    // appended after a '<br>'. For example, rows "a" and then "b" leave Answer as
                    // "a<br>b".
                    execSQL("update Questions " +
                                "set " +
                                    "Answer = case when Answer = '' then '" + Answer + "' else Answer || '<br>' || '" + Answer + "' end" +
                                    ", GUID = '" + GUID + "'" +
                                    ", Lat = " + Lat +
                                    ", Lon = " + Lon +
                                " where _id = " + QuestionID +
                                    " and CompanyID = " + ActionCompanyID +
                                    " and ActionID = -2"
                    );
                }
            }
            // The cursor is closed once all rows are copied. Unlike the final list cursor, it is
            // not handed to an adapter.
            cursor.close();
        }
        catch (Exception err) {
            // A failure while copying is logged and the method goes on to the Arts update and the
            // list query anyway.
            SetLog.write("Error update Questions set Answer", err.getMessage());
        }

        // Both Arts statements share one try, so a failure in the reset also skips the recount.
        // This update must come before the list query, because the art branch reads IsAnswered.
        try {
            // IsAnswered is reset for every art before the next update sets it again. Swapping the
            // two statements would leave every art at 0.
            execSQL(
                    "update Arts " +
                            "set IsAnswered = 0"
            );

            // An art counts as answered when it has any report today at this point for this
            // company, whatever the user or the question.
            execSQL(
                    "update Arts " +
                            "set IsAnswered = 1 " +
                            "where _id in (select distinct " +
                            "ArtID from ArtReports where Borned = '" + Helper.getCurrentDate() + "'" +
                            " and PointID = " + Helper.getSession("workplace.PointID") +
                            " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + ")"
            );
        }
        catch (Exception err) {
            // The log message tells this failure apart from the Questions copy above. The method
            // continues to the LastAnswers step.
            SetLog.write("Error update Arts set IsAnswered", err.getMessage());
        }

        // Previous answers are copied only when the setting is "1".
        if (Helper.getSession("settingLastAnswer").equals("1")) {
            // Any setting value other than "1" leaves LastAnswer as the empty text set by the
            // reset at the start.
            try {
                // LastAnswers is filtered by point and category, with no date or user filter.
                Cursor cursor = db.rawQuery(
                        " select d.QuestionID, d.Answer, d.Borned from LastAnswers d " +
                        " inner join Questions d1" +
                        "    on d.QuestionID = d1._id" +
                        "    and d1.ActionID = d.ActionID" +
                        " where d.PointID = " + PointID +
                        "   and d.ActionID = -2" +
                        "   and d.Answer <> ''" +
                        "    and d.ArtID = " + ActionCategoryID,
                        null
                );

                // BornedDate is used only as a prefix for the first previous answer of each
                // question.
                String QuestionID, Answer, BornedDate;
                if (cursor.getCount() > 0) {
                    // Rows arrive in no stated order, so which Borned ends up as the prefix
                    // depends on the order SQLite returns them in.
                    while (cursor.moveToNext()) {
                        // This string read is replaced by the numeric read below before the UPDATE
                        // uses it.
                        QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                        // Answer is never null here (filtered by "d.Answer <> ''"); quotes are doubled for the SQL literal
                        Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer")).replace("'", "''");
                        // A null Borned also becomes the text "null" and shows up in the date
                        // prefix.
                        BornedDate = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("Borned"))).replace("'", "''");
                        // The numeric read gives a plain integer for the WHERE clause, which does
                        // not quote the id.
                        QuestionID = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("QuestionID")));

                        // Only the first row for a question writes the date prefix, and later rows
                        // are appended without one. For example, Borned "B1" with answers "x" and
                        // then "y" gives "B1: x<br>y". Unlike the copy of today's answers, this
                        // WHERE clause has no CompanyID condition.
                        execSQL(
                                "update Questions " +
                                        "set " +
                                            "LastAnswer = case when LastAnswer = '' then '" + BornedDate + ": " + Answer + "' else LastAnswer || '<br>' || '" + Answer + "' end" +
                                        " where _id = " + QuestionID +
                                        " and ActionID = -2"
                        );
                    }
                }
                // This cursor is also closed once its rows are copied, since only the final list
                // query stays open.
                cursor.close();
            }
            catch (Exception err) {
                // Failures are logged under their own message, and the list is still built from
                // whatever Questions now holds.
                SetLog.write("Error update last Questions set Answer", err.getMessage());
            }
        }

        // Both builders run while this string is assembled, after the table rewrites above, and
        // each opens its own dbHelper. The reset at the start cleared ActionID -3 questions as
        // well, and the copy restored only ActionID -2. So brand rows get their answers only from
        // the ArtReports join inside the brand branch.
        try {
            // Every branch of this union all must give the same twelve columns in the same order.
            // The order is _id, Name, TypeID, Answer, LastAnswer, IsRequired, GUID, Lat, Lon,
            // SortOrder, Magic, IsSlave. SortOrder puts category questions by their own value,
            // brand rows at 6, art rows at 7 and the photo row at 999.
            Cursor cursor = db.rawQuery(
                    " select " +
                            "d._id as _id" +
                            ", d.Name as Name" +
                            ", d.TypeID as TypeID" +
                            ", d.Answer as Answer" +
                            ", d.LastAnswer as LastAnswer" +
                            ", case when d.Answer = '' then case when ifnull(d1.IsActionRequired, '') = 'Да' then 1 else d.IsRequired end else 0 end as IsRequired" +
                            ", d.GUID as GUID" +
                            ", d.Lat as Lat" +
                            ", d.Lon as Lon" +
                            ", d.SortOrder as SortOrder" +
                            ", 'CATEGORY' as Magic" +
                            ", 0 as IsSlave" +

                            " from Questions d inner join Actions d1" +
                            "   on d.ActionID = d1._id" +
                            " and d.CompanyID = d1.CompanyID" +
                            " where d.CompanyID = " + ActionCompanyID +
                            " and d.ActionID = -2 union all" +
                            getActionQuestionBrandSQL(context) + " union all" +
                            getActionQuestionArtReportSQL(context) +
                            " union all" +
                            " select -1 as _id" +
                            ", '" + context.getString(R.string.photoreports2) + "' as Name" +
                            ", -3 as TypeID" +
                            ", '' as Answer" +
                            ", '' as LastAnswer" +
                            ", 0 as IsRequired" +
                            ", '' as GUID" +
                            ", 0 as Lat" +
                            ", 0 as Lon" +
                            ", 999 as SortOrder" +
                            ", 'PHOTO' as Magic" +
                            ", 0 as IsSlave" +

                            " order by SortOrder, Name",
                    null
            );

            // IsComplete starts out empty and becomes "NO" as soon as one row has IsRequired 1.
            // The scan stops at the first such row.
            Helper.setSession("question.IsComplete", "");
            // The photo row and every art row select IsRequired as 0, so only category and brand
            // rows can set "NO". For example, rows with IsRequired 0, 1, 0 stop at the second row.
            // When no row is required, IsComplete stays empty.
            while (cursor.moveToNext()) {
                // IsRequired is compared as text, so an integer column value of 1 reads as "1" and
                // matches.
                if (cursor.getString(cursor.getColumnIndexOrThrow("IsRequired")).equals("1")) {
                    Helper.setSession("question.IsComplete", "NO");
                    break;
                }
            }

            // The cursor is handed to the adapter and stays open because the list reads from it.
            lvActionCategoryQuestion.setAdapter(
                    new DataModel.questionAdapterCategories(context, cursor)
            );
        }
        catch (Exception err) {
            // When the query or the adapter fails, the list keeps whatever adapter it had before,
            // and IsComplete keeps the value set above.
            SetLog.write("Error set actionCompany question Adapter", err.getMessage());
        }
    }

    /**
     * Turns a numeric column into an SQL literal. For example, 55.75 gives "55.75" and a null
     * column gives "null".
     */
    private static String numericLiteral(Cursor cursor, int columnIndex) {
        // Checking isNull first keeps a null column from being read as a number and written as
        // one.
        if (cursor.isNull(columnIndex))
            return "null";
        // String.valueOf on a double always adds a decimal part. For example, a stored 55 becomes
        // "55.0", which SQLite takes as a real literal.
        return String.valueOf(cursor.getDouble(columnIndex));
    }

    /**
     * Builds the art branch of the question union. The first mapping found wins: the point map
     * comes first, then the network with this format, then the network with FormatID -1. If none
     * of them has a row, every art in the category is listed through a left join.
     */
    private static String getActionQuestionArtReportSQL(Context context) {
        // The category id is read once here. The point and company values are read from the
        // session again each time a query needs them.
        String ActionCategoryID = Helper.getSession("actionCategory.ActionCategoryID");

        // This is the fallback used when no mapping matches. The left join keeps arts that have no
        // point mapping.
        String sSQL =
                " select " +
                        "d._id as _id" +
                        ", UPPER(d.Name) as Name" +
                        ", -2 as TypeID" +
                        ", case when d.IsAnswered = 1 then '" + context.getString(R.string.form_has_answers) +  "' else '' end as Answer" +
                        ", '' as LastAnswer" +
                        ", 0 as IsRequired" +
                        ", '' as GUID" +
                        ", 0 as Lat" +
                        ", 0 as Lon" +
                        ", 7 as SortOrder" +
                        ", 'ART' as Magic" +
                        ", 0 as IsSlave" +

                        " from Arts d" +
                        " left join ArtPointMaps d3" +
                        "   on d._id = d3.ArtID" +
                        "   and d3.PointID = " + Helper.getSession("workplace.PointID") +
                        "   and d3.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                        " where d.CategoryID = " + ActionCategoryID;

        //Создание помощника БД
        dbHelper helper;
        try {
            // If the helper cannot be created, the left-join fallback is returned without probing
            // any mapping table.
            helper = new dbHelper(context);
        }
        catch (Exception err) {
            SetLog.write("Error create dbHelper", err.getMessage());
            return sSQL;
        }

        //Соединение с БД
        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        }
        catch (Exception err) {
            SetLog.write("Error geReadableDatabase on create sql for art report", err.getMessage());
            return "";
        }

        //Проверяем по точкам
        try {
            // limit 1 makes this a plain existence probe; only whether a row comes back matters.
            Cursor cursor = db.rawQuery(
                    "select ArtID from ArtPointMaps" +
                            " where PointID = " + Helper.getSession("workplace.PointID") +
                            " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                            " limit 1",
                    null
            );
            // Any ArtPointMaps row for this point and company switches to an inner join, so only
            // arts mapped to this point are listed. This check wins even when network mappings
            // also exist.
            if (cursor.getCount() != 0) {
                sSQL =
                        " select " +
                                "d._id as _id" +
                                ", UPPER(d.Name) as Name" +
                                ", -2 as TypeID" +
                                ", case when d.IsAnswered = 1 then '" + context.getString(R.string.form_has_answers) +  "' else '' end as Answer" +
                                ", '' as LastAnswer" +
                                ", 0 as IsRequired" +
                                ", '' as GUID" +
                                ", 0 as Lat" +
                                ", 0 as Lon" +
                                ", 7 as SortOrder" +
                                ", 'ART' as Magic" +
                                ", 0 as IsSlave" +

                                " from Arts d" +
                                " inner join ArtPointMaps d3" +
                                "   on d._id = d3.ArtID" +
                                "   and d3.PointID = " + Helper.getSession("workplace.PointID") +
                                "   and d3.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                                " where d.CategoryID = " + ActionCategoryID;
                // Returning here skips both network probes.
                return sSQL;
            }
            cursor.close();
        }
        catch (Exception err) {
            SetLog.write("Error create sql for art report on ArtPointMaps", err.getMessage());
            // A failed point probe returns the unfiltered fallback and does not try the network
            // mappings.
            return sSQL;
        }

        //Проверяем по сетям
        try {
            // This probe runs only when the point has no mapping rows. It looks for network
            // mappings stored for this network and the workplace's own format.
            Cursor cursor = db.rawQuery(
                    "select ArtID from ArtNetworkMaps" +
                            " where NetworkID = " + Helper.getSession("workplace.NetworkID") +
                            " and FormatID = " + Helper.getSession("workplace.FormatID") +
                            " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                            " limit 1",
                    null
            );
            // In this variant the company condition is on the art's own CompanyID, and FormatID
            // appears without a table prefix. For example, a point without ArtPointMaps rows whose
            // network has rows for its format lands here.
            if (cursor.getCount() != 0) {
                sSQL =
                        " select " +
                                "d._id as _id" +
                                ", UPPER(d.Name) as Name" +
                                ", -2 as TypeID" +
                                ", case when d.IsAnswered = 1 then '" + context.getString(R.string.form_has_answers) +  "' else '' end as Answer" +
                                ", '' as LastAnswer" +
                                ", 0 as IsRequired" +
                                ", '' as GUID" +
                                ", 0 as Lat" +
                                ", 0 as Lon" +
                                ", 7 as SortOrder" +
                                ", 'ART' as Magic" +
                                ", 0 as IsSlave" +

                                " from Arts d" +
                                " inner join ArtNetworkMaps d3" +
                                "   on d._id = d3.ArtID" +
                                "   and d3.NetworkID = " + Helper.getSession("workplace.NetworkID") +
                                "   and FormatID = " + Helper.getSession("workplace.FormatID") +
                                "   and d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                                " where d.CategoryID = " + ActionCategoryID;
                return sSQL;
            }
            cursor.close();
        }
        catch (Exception err) {
            SetLog.write("Error create sql for art report on ArtPointMaps", err.getMessage());
            // As with the point probe, a failure returns the fallback and skips the FormatID -1
            // probe.
            return sSQL;
        }

        //Проверяем по сетям с FormatID = -1
        try {
            // This is the last probe. It runs only when neither the point nor the network with the
            // current format has mapping rows, and it accepts rows stored with FormatID -1.
            Cursor cursor = db.rawQuery(
                    "select ArtID from ArtNetworkMaps" +
                            " where NetworkID = " + Helper.getSession("workplace.NetworkID") +
                            " and FormatID = -1" +
                            " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                            " limit 1",
                    null
            );
            if (cursor.getCount() != 0) {
                // In this variant the "has answers" text goes into LastAnswer, and Answer stays
                // empty.
                sSQL =
                        " select " +
                                "d._id as _id" +
                                ", UPPER(d.Name) as Name" +
                                ", -2 as TypeID" +
                                ", '' as Answer" +
                                ", case when d.IsAnswered = 1 then '" + context.getString(R.string.form_has_answers) +  "' else '' end as LastAnswer" +
                                ", 0 as IsRequired" +
                                ", '' as GUID" +
                                ", 0 as Lat" +
                                ", 0 as Lon" +
                                ", 7 as SortOrder" +
                                ", 'ART' as Magic" +
                                ", 0 as IsSlave" +

                                " from Arts d" +
                                " inner join ArtNetworkMaps d3" +
                                "   on d._id = d3.ArtID" +
                                "   and d3.NetworkID = " + Helper.getSession("workplace.NetworkID") +
                                "   and FormatID = -1" +
                                "   and d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                                " where d.CategoryID = " + ActionCategoryID;
                return sSQL;
            }
            cursor.close();
        }
        catch (Exception err) {
            // No return here, so a failure in this last probe falls through to the fallback below.
            SetLog.write("Error create sql for art report on ArtPointMaps", err.getMessage());
        }


        // This is reached when no probe found a row or the last probe failed, and sSQL still holds
        // the left-join fallback.
        return sSQL;
    }



    /**
     * Builds the brand branch of the question union. Each ActionID -3 question is paired with each
     * brand of the category's arts. The same mapping order as the art branch applies: point, then
     * network with format, then network with FormatID -1, else unfiltered.
     */
    private static String getActionQuestionBrandSQL(Context context) {
        // These four values are read once. Other conditions below call getSession again for the
        // same keys, so both reads meet in the same query.
        String ActionCategoryID = Helper.getSession("actionCategory.ActionCategoryID");
        String PointID = Helper.getSession("workplace.PointID");
        String CompanyID = Helper.getSession("actionCompany.ActionCompanyID");
        String CurrentDate = Helper.getCurrentDate();

        // The Arts join has no condition tied to the question, so each ActionID -3 question is
        // paired with every art of the category and then with that art's brand. Distinct merges
        // the identical rows that several arts of one brand produce. For example, question "Q" and
        // brand "B" give the name "Q - B". Lat carries the brand id rather than a coordinate.
        // Today's ArtReports row is matched through its ArtID against the brand id. A non-empty
        // report answer clears IsRequired, and the answer is appended after any Questions answer.
        String sSQL =
                " select distinct " +
                        "d._id as _id" +
                        ", d.Name || ' - ' || d3.Name as Name" +
                        ", d.TypeID as TypeID" +
                        ", case when d.Answer = '' " +
                        "then ifnull(d4.Answer, '') " +
                        "else d.Answer || '<br>' || ifnull(d4.Answer, '') end as Answer" +
                        ", d.LastAnswer as LastAnswer" +
                        ", case when d4.Answer <> '' then 0 else d.IsRequired end as IsRequired" +
                        ", d.GUID as GUID" +
                        ", d3._id as Lat" +
                        ", 0 as Lon" +
                        ", 6 as SortOrder" +
                        ", 'BRAND' as Magic" +
                        ", 0 as IsSlave" +

                        " from Questions d inner join Arts d2" +
                        "   on d2.CategoryID = " + ActionCategoryID +
                        " inner join Brands d3" +
                        "   on d2.BrandID = d3._id" +
                        " left join ArtReports d4" +
                        "   on d4.PointID = " + PointID +
                        " and d4.CompanyID = " + CompanyID +
                        " and d4.Borned = '" + CurrentDate + "'" +
                        " and d4.UserID = " + Helper.getSession("Author") +
                        "   and d4.Answer <> ''" +
                        " and d3._id = d4.ArtID" +
                        " where d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                        " and d.ActionID = -3";

        //Создание помощника БД
        dbHelper helper;
        try {
            helper = new dbHelper(context);
        }
        catch (Exception err) {
            SetLog.write("Error create dbHelper", err.getMessage());
            // If the helper cannot be created, the unfiltered brand query is returned and no
            // mapping probe runs.
            return sSQL;
        }

        //Соединение с БД
        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        }
        catch (Exception err) {
            SetLog.write("Error geReadableDatabase on create sql for art report", err.getMessage());
            return "";
        }

        //Проверяем по точкам
        try {
            // This uses the same existence probe as the art branch, so both branches follow the
            // same mapping choice for the same session values.
            Cursor cursor = db.rawQuery(
                    "select ArtID from ArtPointMaps" +
                            " where PointID = " + Helper.getSession("workplace.PointID") +
                            " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                            " limit 1",
                    null
            );
            // The extra inner join on ArtPointMaps keeps only brands that have at least one art
            // mapped to this point. The report join is renamed d5 because d4 is now the mapping
            // table.
            if (cursor.getCount() != 0) {
                sSQL =
                        " select distinct " +
                                "d._id as _id" +
                                ", d.Name || ' - ' || d3.Name as Name" +
                                ", d.TypeID as TypeID" +
                                ", case when d.Answer = '' then ifnull(d5.Answer, '') else d.Answer || '<br>' || ifnull(d5.Answer, '') end as Answer" +
                                ", d.LastAnswer as LastAnswer" +
                                ", case when d5.Answer <> '' then 0 else d.IsRequired end as IsRequired" +
                                ", d.GUID as GUID" +
                                ", d3._id as Lat" +
                                ", 0 as Lon" +
                                ", 6 as SortOrder" +
                                ", 'BRAND' as Magic" +
                                ", 0 as IsSlave" +

                                " from Questions d inner join Arts d2" +
                                "   on d2.CategoryID = " + ActionCategoryID +
                                " inner join Brands d3" +
                                "   on d2.BrandID = d3._id" +
                                " inner join ArtPointMaps d4" +
                                "   on d2._id = d4.ArtID" +
                                "   and d4.PointID = " + Helper.getSession("workplace.PointID") +
                                "   and d4.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                                " left join ArtReports d5" +
                                "   on d5.PointID = " + PointID +
                                " and d5.CompanyID = " + CompanyID +
                                " and d5.Borned = '" + CurrentDate + "'" +
                                " and d5.UserID = " + Helper.getSession("Author") +
                                "   and d5.Answer <> ''" +
                                " and d3._id = d5.ArtID" +
                                " where d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                                " and d.ActionID = -3";
                // The early return skips the network probes, as the art branch does.
                return sSQL;
            }
            cursor.close();
        }
        catch (Exception err) {
            SetLog.write("Error create sql for art report on ArtPointMaps", err.getMessage());
            // A failed point probe returns the unfiltered brand query without trying the network
            // mappings.
            return sSQL;
        }

        //Проверяем по сетям
        try {
            // This runs only when the point has no mapping rows, and it checks mappings for this
            // network and the workplace format.
            Cursor cursor = db.rawQuery(
                    "select ArtID from ArtNetworkMaps" +
                            " where NetworkID = " + Helper.getSession("workplace.NetworkID") +
                            " and FormatID = " + Helper.getSession("workplace.FormatID") +
                            " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                            " limit 1",
                    null
            );
            // Brands are limited to arts mapped for this network and format. As in the art branch,
            // the company condition is on the question's CompanyID and FormatID has no table
            // prefix.
            if (cursor.getCount() != 0) {
                sSQL =
                        " select distinct " +
                                "d._id as _id" +
                                ", d.Name || ' - ' || d3.Name as Name" +
                                ", d.TypeID as TypeID" +
                                ", case when d.Answer = '' then ifnull(d5.Answer, '') else d.Answer || '<br>' || ifnull(d5.Answer, '') end as Answer" +
                                ", d.LastAnswer as LastAnswer" +
                                ", case when d5.Answer <> '' then 0 else d.IsRequired end as IsRequired" +
                                ", d.GUID as GUID" +
                                ", d3._id as Lat" +
                                ", 0 as Lon" +
                                ", 6 as SortOrder" +
                                ", 'BRAND' as Magic" +
                                ", 0 as IsSlave" +

                                " from Questions d inner join Arts d2" +
                                "   on d2.CategoryID = " + ActionCategoryID +
                                " inner join Brands d3" +
                                "   on d2.BrandID = d3._id" +
                                " inner join ArtNetworkMaps d4" +
                                "   on d2._id = d4.ArtID" +
                                "   and d4.NetworkID = " + Helper.getSession("workplace.NetworkID") +
                                "   and FormatID = " + Helper.getSession("workplace.FormatID") +
                                "   and d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                                " left join ArtReports d5" +
                                "   on d5.PointID = " + PointID +
                                " and d5.CompanyID = " + CompanyID +
                                " and d5.Borned = '" + CurrentDate + "'" +
                                " and d5.UserID = " + Helper.getSession("Author") +
                                "   and d5.Answer <> ''" +
                                " and d3._id = d5.ArtID" +
                                " where d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                                " and d.ActionID = -3";
                return sSQL;
            }
            cursor.close();
        }
        catch (Exception err) {
            SetLog.write("Error create sql for art report on ArtPointMaps", err.getMessage());
            // A failure here returns the unfiltered query and skips the FormatID -1 probe.
            return sSQL;
        }

        //Проверяем по сетям с FormatID = -1
        try {
            // This is the final probe and accepts network mappings stored with FormatID -1.
            Cursor cursor = db.rawQuery(
                    "select ArtID from ArtNetworkMaps" +
                            " where NetworkID = " + Helper.getSession("workplace.NetworkID") +
                            " and FormatID = -1" +
                            " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                            " limit 1",
                    null
            );
            // This variant selects TypeID without an alias. The union takes its column names from
            // the first branch, so the name used by the list still comes from the category select.
            if (cursor.getCount() != 0) {
                sSQL =
                        " select distinct " +
                                "d._id as _id" +
                                ", d.Name || ' - ' || d3.Name as Name" +
                                ", d.TypeID" +
                                ", case when d.Answer = '' then ifnull(d5.Answer, '') else d.Answer || '<br>' || ifnull(d5.Answer, '') end as Answer" +
                                ", d.LastAnswer as LastAnswer" +
                                ", case when d5.Answer <> '' then 0 else d.IsRequired end as IsRequired" +
                                ", d.GUID as GUID" +
                                ", d3._id as Lat" +
                                ", 0 as Lon" +
                                ", 6 as SortOrder" +
                                ", 'BRAND' as Magic" +
                                ", 0 as IsSlave" +

                                " from Questions d inner join Arts d2" +
                                "   on d2.CategoryID = " + ActionCategoryID +
                                " inner join Brands d3" +
                                "   on d2.BrandID = d3._id" +
                                " inner join ArtNetworkMaps d4" +
                                "   on d2._id = d4.ArtID" +
                                "   and d4.NetworkID = " + Helper.getSession("workplace.NetworkID") +
                                "   and FormatID = -1" +
                                "   and d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                                " left join ArtReports d5" +
                                "   on d5.PointID = " + PointID +
                                " and d5.CompanyID = " + CompanyID +
                                " and d5.Borned = '" + CurrentDate + "'" +
                                " and d5.UserID = " + Helper.getSession("Author") +
                                "   and d5.Answer <> ''" +
                                " and d3._id = d5.ArtID" +
                                " where d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                                " and d.ActionID = -3";
                return sSQL;
            }
            cursor.close();
        }
        catch (Exception err) {
            // The failure is only logged, and control falls through to return the unfiltered
            // query.
            SetLog.write("Error create sql for art report on ArtPointMaps", err.getMessage());
        }


        // This is reached when no probe found rows or the last probe failed, and it returns the
        // initial query without any mapping filter.
        return sSQL;
    }


    /**
     * Fills the photo list of the current art report, ordered by _id so photos keep the order they
     * were inserted in.
     */
    public static void getArtPhoto(Context context) {
        // As in the other loaders, the context has to be an Activity for this cast to succeed.
        ListView lvArtPhoto = ((Activity)context).findViewById(R.id.lvArtPhoto);

        // With no photo list in the current layout, the method returns before touching the
        // database.
        if (lvArtPhoto == null)
            return;

        //Создание помощника БД
        dbHelper helper;
        try {
            // A fresh helper is created for this list too, and a failure only logs and leaves the
            // list untouched.
            helper = new dbHelper(context);
        }
        catch (Exception err) {
            SetLog.write("Error create dbHelper", err.getMessage());
            return;
        }

        //Соединение с БД
        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        }
        catch (Exception err) {
            SetLog.write("Error getReadableDatabase", err.getMessage());
            return;
        }

        try {
            // Photos are limited to the art stored in the session under artReport.ArtID. The three
            // selected columns are the ones the adapter is given.
            Cursor cursor = db.rawQuery(
                    " select _id, FileName, FilePath " +
                            "from ArtPhotos " +
                            "where ArtID = " + Helper.getSession("artReport.ArtID") +
                            " order by _id",
                    null
            );

            // The cursor stays open after this call because the adapter reads its rows.
            lvArtPhoto.setAdapter(
                    new DataModel.standartReportAdapter(context, cursor)
            );
        }
        catch (Exception err) {
            // A failure is logged and the ListView keeps any adapter it already had.
            SetLog.write("Error set list of standart reports", err.getMessage());
        }
    }

    /**
     * Fills the point attribute list and adds one fixed "show on map" row.
     */
    public static void getPointAttribute(Context context) {
        // This loader follows the same steps as the others: find the view, open a readable
        // database, run one query and set an adapter.
        ListView lvPointAttribute = ((Activity)context).findViewById(R.id.lvPointAttribute);

        // No point attribute list in the current layout means no query is run.
        if (lvPointAttribute == null)
            return;

        //Создание помощника БД
        dbHelper helper;
        try {
            helper = new dbHelper(context);
        }
        catch (Exception err) {
            SetLog.write("Error create dbHelper", err.getMessage());
            return;
        }

        //Соединение с БД
        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        }
        catch (Exception err) {
            SetLog.write("Error getReadableDatabase", err.getMessage());
            return;
        }

        try {
            // The inner join drops any attribute that has no value stored for the current point.
            // The second branch's name column has no alias, but the union takes its column names
            // from the first branch, so it still appears as Name.
            Cursor cursor = db.rawQuery(
                    " select " +
                            "d._id as _id" +
                            ", d.Name as Name" +
                            ", d1.Value as Description" +
                            ", d.SortOrder as SortOrder" +
                            " from PointAttributes d inner join PointAttributeValues d1" +
                            "   on d._id = d1.AttributeID" +
                            " and d1.PointID = " + Helper.getSession("workplace.PointID") +

                            " union all" +

                            " select 0 as _id" +
                            ", '" + context.getString(R.string.show_on_map) + "'" +
                            ", '' as Description" +
                            ", 0 as SortOrder" +

                            " order by SortOrder",
                    null
            );

            // The fixed row has _id 0 and SortOrder 0, so it sorts ahead of attributes with a
            // positive SortOrder. Rows with equal SortOrder have no fixed order among themselves.
            lvPointAttribute.setAdapter(
                    new DataModel.pointAttributeAdapter(context, cursor)
            );
        }
        catch (Exception err) {
            // Errors are logged under a message for this list, and the method then returns with
            // nothing else changed.
            SetLog.write("Error set list of point attributes", err.getMessage());
        }
    }
}
