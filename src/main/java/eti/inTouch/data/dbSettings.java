/*
 * Reads the local SQLite database through dbHelper and either binds the result cursors to list
 * views on an Activity or copies rows into the session store reached through Helper.setSession and
 * Helper.getSession. Each method creates its own helper and readable database and returns early
 * after logging if either step throws. It then runs a query built by string concatenation from
 * session values. Several screens first rewrite fixed rows (_id -1 in the ticket tables, _id 1 and
 * 2 in Settings) with localized resource strings through execSQL, so the list shows text in the
 * current locale. The two cache loaders set session defaults and then overwrite them from
 * SystemSettings and CompanySettings, while setError queues messages in Log and sendError forwards
 * and clears them.
 */
package eti.inTouch.data;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import org.json.JSONObject;
import android.app.Activity;
import android.widget.ListView;

/**
 * An abstract link above dbTaskStandards whose behaviour here is made of static methods, so
 * callers use them without an instance.
 */
public abstract class dbSettings extends dbTaskStandards {

    /**
     * Passes every argument unchanged to the superclass constructor.
     */
    dbSettings(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The context must be an Activity, because the cast happens outside any try and would throw
     * otherwise. When the current layout has no lvStandartReport the method does nothing and never
     * touches the database.
     */
    static void getStandartReport(Context context) {
        ListView lvStandartReport = (ListView) ((Activity) context).findViewById(R.id.lvStandartReport);
        if (lvStandartReport == null) return;

        dbHelper helper;
        try {
            helper = new dbHelper(context);
        } catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return;
        }

        try {
            // The session value for "standart.StandartID" is pasted in as raw SQL text, so it must
            // be a numeric literal. An empty value gives a malformed where clause, and the
            // exception is caught and logged below.
            String sql =
                    " select _id, " +
                            " FileName, " +
                            " FilePath " +
                            " from StandartFiles " +
                            " where StandartID = " + Helper.getSession("standart.StandartID") +
                            " order by _id";
            Cursor c = db.rawQuery(sql, null);
            // The cursor is handed to the adapter and is not closed here, because the adapter
            // reads rows from it while the list is shown.
            DataModel.standartReportAdapter adapter = new DataModel.standartReportAdapter(context, c);
            lvStandartReport.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error set list of standart reports", ex.getMessage());
        }
    }

    /**
     * Uses the application context from Sams rather than an Activity, so it can run without a
     * screen, and it stops with a log entry when no context is available yet.
     */
    static void getCashSystemSetting() {
        Context context = Sams.getAppContext();
        if (context == null) {
            SetLog.write("Error create getCashSystemSetting context", "");
            return;
        }

        dbHelper helper;
        try {
            helper = new dbHelper(context);
        } catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return;
        }

        String sql =
                "SELECT " +
                        "Magic, " +
                        "Value " +
                        "from SystemSettings";
        // This query runs outside any try, so a failure here reaches the caller instead of being
        // logged.
        Cursor c = db.rawQuery(sql, null);

        // Defaults are written before the loop so that a SystemSettings row with the same Magic
        // replaces them, while keys absent from the table keep these values. For example, a row
        // with Magic "TIMEOUT" and Value "30000" leaves the session TIMEOUT at "30000" instead of
        // "60000".
        Helper.setSession("defWidth", "1440");
        Helper.setSession("defThumbWidth", "300");
        Helper.setSession("defCompressRate", "70");
        Helper.setSession("UPDATE_INTERVAL", "10000");
        Helper.setSession("FASTEST_UPDATE_INTERVAL", "5000");
        Helper.setSession("TIMEOUT", "60000");
        Helper.setSession("DURATION", "20000");
        Helper.setSession("ACCURACY", "100");
        Helper.setSession("GEO_TIMEOUT", "10000");
        Helper.setSession("TIMER_TAIL", "30000");
        Helper.setSession("TIMER_TRACKING", "1800000");
        Helper.setSession("UPDATE_METERS", "10");

        try {
            // Each row is copied verbatim, using Magic as the session key. The query has no order
            // by, so if two rows share a Magic, which one wins depends on the order SQLite returns
            // them.
            while (c.moveToNext()) {
                String Magic = c.getString(c.getColumnIndexOrThrow("Magic"));
                String Value = c.getString(c.getColumnIndexOrThrow("Value"));
                Helper.setSession(Magic, Value);
            }
            c.close();
        } catch (Exception ex) {
            SetLog.write("Error set system settings", ex.getMessage());
        }
    }

    /**
     * Maps each numeric CompanySettings ID to a named session key and stores its Status string
     * there, then applies one side effect that depends on the loaded values.
     */
    static void getCashCompanySetting() {
        Context context = Sams.getAppContext();
        if (context == null) {
            SetLog.write("Error create getCashCompanySetting context", "");
            return;
        }

        dbHelper helper;
        try {
            helper = new dbHelper(context);
        } catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return;
        }

        String sql =
                "SELECT " +
                        "ID, " +
                        "Status " +
                        "from CompanySettings";

        Cursor c = db.rawQuery(sql, null);
        // Only these two keys get defaults, which rows 100 and 101 can override. Every other key
        // set in the switch keeps whatever the session held before when its row is missing.
        Helper.setSession("USER_TRACKING", "0");
        Helper.setSession("USER_TASKPOINT", "1");

        try {

            while (c.moveToNext()) {
                int ID = c.getInt(c.getColumnIndexOrThrow("ID"));
                String Status = c.getString(c.getColumnIndexOrThrow("Status"));

                // IDs without a case, such as 5, 21, 30 or 31, are skipped silently. Status is
                // stored as the raw string, so a row with ID 17 and Status "1" sets
                // settingOnlineSendOff to "1".
                switch (ID) {
                    case 1:
                        Helper.setSession("settingStartVisit", Status);
                        break;
                    case 2:
                        Helper.setSession("settingFinishVisit", Status);
                        break;
                    case 3:
                        Helper.setSession("settingRequiredVisit", Status);
                        break;
                    case 4:
                        Helper.setSession("settingSetDateVisit", Status);
                        break;
                    case 6:
                        Helper.setSession("settingStartVisitPhoto", Status);
                        break;
                    case 7:
                        Helper.setSession("settingFinishVisitPhoto", Status);
                        break;
                    case 8:
                        Helper.setSession("settingNoFly", Status);
                        break;
                    case 9:
                        Helper.setSession("settingGeoExists", Status);
                        break;
                    case 10:
                        Helper.setSession("settingVisit500", Status);
                        break;
                    case 11:
                        Helper.setSession("settingVisit1000", Status);
                        break;
                    case 12:
                        Helper.setSession("settingMobileDataExists", Status);
                        break;
                    case 13:
                        Helper.setSession("settingNewVersionExists", Status);
                        break;
                    case 14:
                        Helper.setSession("settingQuestionRequired", Status);
                        break;
                    case 15:
                        Helper.setSession("settingVisitTaskComplete", Status);
                        break;
                    case 16:
                        Helper.setSession("settingVisitPhotoExists", Status);
                        break;
                    case 17:
                        Helper.setSession("settingOnlineSendOff", Status);
                        break;
                    case 18:
                        Helper.setSession("settingTimeNetwork", Status);
                        break;
                    case 19:
                        Helper.setSession("settingLastAnswer", Status);
                        break;
                    case 20:
                        Helper.setSession("settingCategoryInterface", Status);
                        break;
                    case 22:
                        Helper.setSession("settingOneQuestionInterface", Status);
                        break;
                    case 23:
                        Helper.setSession("settingArtCategoryInterface", Status);
                        break;
                    case 24:
                        Helper.setSession("settingArtBrandInterface", Status);
                        break;
                    case 25:
                        Helper.setSession("settingArtPLUInterface", Status);
                        break;
                    case 26:
                        Helper.setSession("settingArtEANInterface", Status);
                        break;
                    case 27:
                        Helper.setSession("settingPhotoReportHideBrand", Status);
                        break;
                    case 28:
                        Helper.setSession("settingHidePhotoPromo", Status);
                        break;
                    case 29:
                        Helper.setSession("settingHidePhotoReport", Status);
                        break;
                    case 32:
                        Helper.setSession("settingShowSlaveMenu", Status);
                        break;
                    case 33:
                        Helper.setSession("settingShowVisitMenu", Status);
                        break;
                    case 34:
                        Helper.setSession("settingNoPhotoComment", Status);
                        break;
                    case 35:
                        Helper.setSession("settingReportStock", Status);
                        break;
                    case 36:
                        Helper.setSession("settingCatalog", Status);
                        break;
                    case 37:
                        Helper.setSession("settingHidePromoActions", Status);
                        break;
                    case 38:
                        Helper.setSession("settingHideNotes", Status);
                        break;
                    case 39:
                        Helper.setSession("settingHideStandarts", Status);
                        break;
                    case 40:
                        Helper.setSession("settingHideTasks", Status);
                        break;
                    case 41:
                        Helper.setSession("settingHideActions", Status);
                        break;
                    case 42:
                        Helper.setSession("settingPhotoCategory", Status);
                        break;
                    case 43:
                        Helper.setSession("settingMagnit", Status);
                        break;
                    case 44:
                        Helper.setSession("settingSKURequired", Status);
                        break;
                    case 45:
                        Helper.setSession("settingSKUFullMatrix", Status);
                        break;
                    case 46:
                        Helper.setSession("settingPromoPhotoRequired", Status);
                        break;
                    case 49:
                        Helper.setSession("settingShowPhotoPlace", Status);
                        break;

                    case 100:
                        Helper.setSession("USER_TRACKING", Status);
                        break;
                    case 101:
                        Helper.setSession("USER_TASKPOINT", Status);
                        break;

                }

            }
            c.close();
        } catch (Exception ex) {
            SetLog.write("Error set company settings", ex.getMessage());
        }

        // Runs after the loop so it sees the value just loaded. When online sending is off, row 1
        // of Settings is unchecked. This happens inside its own try, so a failure is logged apart
        // from the load errors.
        if (Helper.getSession("settingOnlineSendOff").equals("1")) {
            try {
                execSQL("update Settings set IsChecked = 0 where _id = 1");
            } catch (Exception ex) {
                SetLog.write("Error set IsChecked for locales", ex.getMessage());
            }
        }
    }

    /**
     * The context must be an Activity holding lvTicket. Otherwise the cast throws, or the method
     * returns when the view is missing.
     */
    static void getTicket(Context context) {
        ListView lvTicket = (ListView) ((Activity) context).findViewById(R.id.lvTicket);
        if (lvTicket == null) return;

        dbHelper helper;
        try {
            helper = new dbHelper(context);
        } catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return;
        }

        try {
            // Row _id -1 holds the greeting from support. Its text and signature are overwritten
            // from string resources on every call, so a language change shows up the next time the
            // list is built.
            execSQL("update Tickets set MessageText = '" + context.getString(R.string.welcome_message_techsupport) + "' where _id = -1");
            execSQL("update Tickets set UserName = '" + context.getString(R.string.regards_techsupport) + "' where _id = -1");

        } catch (Exception ex) {
            SetLog.write("Error set locale message of tickets", ex.getMessage());
        }

        try {
            // Sorting by _id first puts the -1 greeting row before every row with a larger _id,
            // and IsMe desc orders rows that share an _id.
            Cursor c = db.rawQuery("select _id, MessageText, UserName, IsMe, Borned from Tickets order by _id, IsMe desc", null);

            DataModel.ticketAdapter adapter = new DataModel.ticketAdapter(context, c);
            lvTicket.setAdapter(adapter);
            // Selects position count - 1, the last row, so the list opens on the newest message.
            lvTicket.setSelection(lvTicket.getAdapter().getCount() - 1);
        } catch (Exception ex) {
            SetLog.write("Error set list of tickets", ex.getMessage());
        }
    }

    /**
     * Works the same way as getTicket, but uses AdminTickets, the lvTicketAdmin view and the
     * administrator greeting strings.
     */
    static void getTicketAdmin(Context context) {
        ListView lvTicket = (ListView) ((Activity) context).findViewById(R.id.lvTicketAdmin);
        if (lvTicket == null) return;

        dbHelper helper;
        try {
            helper = new dbHelper(context);
        } catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return;
        }

        try {
            execSQL("update AdminTickets set MessageText = '" + context.getString(R.string.welcome_message) + "' where _id = -1");
            execSQL("update AdminTickets set UserName = '" + context.getString(R.string.regards_administrator) + "' where _id = -1");

        } catch (Exception ex) {
            SetLog.write("Error set locale message of tickets", ex.getMessage());
        }

        try {
            Cursor c = db.rawQuery("select _id, MessageText, UserName, IsMe, Borned from AdminTickets order by _id, IsMe desc", null);

            DataModel.ticketAdapter adapter = new DataModel.ticketAdapter(context, c);
            lvTicket.setAdapter(adapter);
            lvTicket.setSelection(lvTicket.getAdapter().getCount() - 1);
        } catch (Exception ex) {
            SetLog.write("Error set list of tickets", ex.getMessage());
        }
    }

    /**
     * Lists notes for the current point, optionally narrowed by the search text stored in the
     * session under "note.query".
     */
    static void getNote(Context context) {
        Activity activity = (Activity) context;

        ListView lvNote = (ListView) activity.findViewById(R.id.lvNote);
        if (lvNote == null) return;

        // The query is split on single spaces, and each word becomes a group that matches the note
        // text or the point address through Helper.up. The groups are joined with or, so a note
        // matching any one word is kept. For "a b" the result has the form " and ((A or A') or (B
        // or B')) ". An empty query adds no filter at all.
        String query = Helper.getSession("note.query");
        String where = "";
        try {
            if (!query.equals("")) {
                String[] arr = query.split(" ");
                where = " and (";
                for (int i = 0; i < arr.length; i++) {
                    where += "(" +
                            Helper.up("d.MessageText", arr[i]) +
                            " or " +
                            Helper.up("d1.Address", arr[i]) + ")";
                    if (i + 1 < arr.length) where += " or ";
                }
                where += ") ";
            }
        } catch (Exception ex) {
            SetLog.write("Error set clause where on Notes", ex.getMessage());
        }

        dbHelper helper;
        try {
            helper = new dbHelper(context);
        } catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return;
        }

        // A PointID of -1 turns off the point filter, because the clause "-1 = -1" is then true
        // for every note. Any other value keeps only notes whose PointID equals it.
        String PointID = Helper.getSession("workplace.PointID");

        try {
            // The left joins keep notes that have no point or whose point has no network. A
            // missing address becomes the localized note_without_store text, and a missing network
            // name becomes an empty string.
            String sql =
                    " select d._id as _id, " +
                            " d.MessageText as MessageText, " +
                            " d.Borned as Borned, " +
                            " ifnull(d2.Name, '') as NetworkName, " +
                            " ifnull(d1.Address, '" + context.getString(R.string.note_without_store) + "') as Address, " +
                            " d.GUID as GUID " +
                            " from Notes d " +
                            " left join Points d1 " +
                            "   on d.PointID = d1._id " +
                            " left join Networks d2 " +
                            "   on d1.NetworkID = d2.ID " +
                            " where (d.PointID = " + PointID + " or -1 = " + PointID + ")" + where +
                            " order by d._id";
            Cursor c = db.rawQuery(sql, null);

            DataModel.noteAdapter adapter = new DataModel.noteAdapter(context, c);
            // The empty view is attached before the adapter, so clEmptyNotes is shown whenever the
            // cursor has no rows.
            lvNote.setEmptyView(activity.findViewById(R.id.clEmptyNotes));
            lvNote.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error set adapter to notes", ex.getMessage());
        }
    }

    /**
     * Shows the user-facing Settings rows. Rows 1 and 2 are first relabelled from string resources
     * so their names and descriptions follow the current locale.
     */
    static void getSetting(Context context) {

        ListView lvSetting = (ListView) ((Activity) context).findViewById(R.id.lvSetting);
        if (lvSetting == null) return;

        dbHelper helper;
        try {
            helper = new dbHelper(context);
        } catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return;
        }

        try {
            // Only Name and Description are rewritten here. IsChecked is left as it is, so a
            // user's choice survives the relabelling.
            execSQL("update Settings set Name = '" + context.getString(R.string.turnoff_autosync) + "' where _id = 1");
            execSQL("update Settings set Description = '" + context.getString(R.string.turnoff_autosync_warning) + "' where _id = 1");

            execSQL("update Settings set Name = '" + context.getString(R.string.new_camera_interface) + "' where _id = 2");
            execSQL("update Settings set Description = '" + context.getString(R.string.new_camera_description) + "' where _id = 2");

        } catch (Exception ex) {
            SetLog.write("Error set SettingsNames for locales", ex.getMessage());
        }

        try {
            // Rows are ordered by SortOrder rather than _id, so the display order is controlled by
            // data in the table.
            Cursor c = db.rawQuery("select _id, Name, Description, IsChecked from Settings order by SortOrder", null);
            DataModel.settingAdapter adapter = new DataModel.settingAdapter(context, c);
            lvSetting.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error set settingAdapter", ex.getMessage());
        }
    }

    /**
     * Binds only reports with IsHidden = 0, in _id order, to lvReports, and returns without work
     * when that view is absent.
     */
    static void getReport(Context context) {
        ListView lvReport = (ListView) ((Activity) context).findViewById(R.id.lvReports);
        if (lvReport == null) return;

        dbHelper helper;
        try {
            helper = new dbHelper(context);
        } catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return;
        }

        try {
            Cursor c = db.rawQuery("SELECT _id, Name, Description, Icon, Link from Reports where IsHidden = 0 order by _id", null);
            DataModel.reportAdapter adapter = new DataModel.reportAdapter(context, c);
            lvReport.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error set reportAdapter", ex.getMessage());
        }
    }

    /**
     * Truncation to 1000 characters happens before quote doubling, so the stored Description is at
     * most 1000 characters even though the literal itself can be longer. The Author session value
     * goes in unquoted as UserID, and a null error throws at length() before anything is written.
     */
    static void setError(String error) {
        if (error.length() > 1000) {
            error = error.substring(0, 1000);
        }
        // quotes are doubled so the message stays inside the SQL literal
        execSQL("insert into Log(UserID, Borned, Description) values(" + Helper.getSession("Author") + ", '" + Helper.getCurrentDateTime() + "', '" + error.replace("'", "''") + "')");
    }

    /**
     * Sends each queued Log row as its own SetError request to App.asmx, then empties the table.
     */
    static void sendError() {
        Context context = Sams.getAppContext();
        if (context == null) {
            SetLog.write("Error create sendError context", "");
            return;
        }

        dbHelper helper;
        try {
            helper = new dbHelper(context);
        } catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return;
        }

        try {
            String sql = "select UserID, Borned, Description from Log";
            Cursor c = db.rawQuery(sql, null);

            while (c.moveToNext()) {
                int UserID = c.getInt(c.getColumnIndexOrThrow("UserID"));
                String Borned = c.getString(c.getColumnIndexOrThrow("Borned"));
                String Description = c.getString(c.getColumnIndexOrThrow("Description"));

                // The JSON is built by hand. Description is escaped by JSONObject.quote, which
                // also adds its surrounding quotes, Borned is placed between quotes as is, and
                // UserID is written as a bare number. For UserID 5, Borned "B" and Description
                // it's, the body is {"data": [{ "User": 5, "Borned": "B", "Description": "it's" }]
                // }.
                String json = "{\"data\": [{ \"User\": " +
                        UserID + ", \"Borned\": \"" +
                        Borned + "\", \"Description\": " +
                        JSONObject.quote(Description) + " }] }";
                // No result of Send is read here. Whatever each Send does, the loop moves on to
                // the next row.
                new Send("", "App.asmx", "SetError", json, "");
            }

            // Deletes every Log row once all cursor rows have been handed to Send. Rows written
            // after the query ran are removed as well, because the delete has no where clause.
            execSQL("delete from Log");
            c.close();
        } catch (Exception ex) {
            SetLog.write("Error set log error", ex.getMessage());
        }
    }

    /**
     * Builds the category list for the current point, made of report categories followed by
     * actions that carry product questions.
     */
    static void getActionCategory(Context context) {
        ListView lvCategory = (ListView) ((Activity) context).findViewById(R.id.lvActionCategory);
        if (lvCategory == null) return;

        dbHelper helper;
        try {
            helper = new dbHelper(context);
        } catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return;
        }

        // IsAnswered is reset for all categories, then set to 1 only for categories that have an
        // ArtReport dated today at the current point. For example, a category whose only report at
        // point 12 is from yesterday ends up at 0, while one reported there today ends up at 1.
        try {
            String sql = "update Categories set IsAnswered = 0";
            execSQL(sql);

            sql = "update Categories " +
                    "set IsAnswered = 1 " +
                    "where _id in (select distinct ArtID from ArtReports " +
                    "where Borned = '" + Helper.getCurrentDate() + "' " +
                    "and PointID = " + Helper.getSession("workplace.PointID") + ")";
            execSQL(sql);

        } catch (Exception ex) {
            SetLog.write("Error update Arts set IsAnswered", ex.getMessage());
        }

        String PointID = Helper.getSession("workplace.PointID");
        String ActionCompanyID = Helper.getSession("actionCompany.ActionCompanyID");

        // The union all requires the query from getArtReportCategorySQL to return the same six
        // columns in this order: _id, Name, IsAnswered, CompanyID, Magic and IsComp. Action rows
        // are marked with Magic 'ACTION' and IsAnswered 0. They are limited to actions mapped to
        // the current point, belonging to the session's action company, not promotional, and
        // flagged IsArtQuestion.
        String sql = getArtReportCategorySQL(false, context) +
                " union all select d._id as _id, " +
                " d.Name as Name, " +
                " 0 as IsAnswered, " +
                " d.CompanyID as CompanyID, " +
                " 'ACTION' as Magic, " +
                " d.IsComp as IsComp " +
                " from Actions d " +
                " inner join ActionPointMaps d1 " +
                "   on d._id = d1.ActionID and d1.PointID = " + PointID +
                " where d.CompanyID = " + ActionCompanyID +
                " and d.IsPromo = 0 and d.IsArtQuestion = 1";

        try {
            // The cursor stays open for the adapter. If the combined query fails, the list keeps
            // its previous adapter and the error is only logged.
            Cursor c = db.rawQuery(sql, null);

            DataModel.artReportCategoryAdapter adapter = new DataModel.artReportCategoryAdapter(context, c);
            lvCategory.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error set categoryAdapter", ex.getMessage());
        }

    }
}
