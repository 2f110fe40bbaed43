/*
 * Builds the point menu and the photo-report company and brand pickers from the local SQLite
 * database. The queries are keyed by session values such as the current point ID and today's date.
 * getMenuVisit counts rows tied to the current point, writes summary text into fixed PointMenu
 * rows by _id, applies the hide/show settings, and binds the visible rows to a ListView.
 * getPhotoCompany and getPhotoBrand each run one query, encode a single match as "id~name" and
 * several as "0~ ", and bind the cursor to a list when that list is on screen. getMatrixByPoint
 * rebuilds the _ArtPointMaps and _BrandPointMaps work tables, and getPhotoBrand calls it before
 * reading _BrandPointMaps to limit the brands shown.
 */
package eti.inTouch.data;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.app.Activity;
import android.widget.ListView;

/**
 * Static helpers that rewrite the PointMenu table and fill lists on the current screen; they write
 * through the inherited execSQL and read through a fresh dbHelper database opened in each method.
 */
public abstract class dbPointMenu extends dbPoints {

    dbPointMenu(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The context must be an Activity, since it is cast outside any try. When the screen has no
     * lvPointMenu list the method returns before touching PointMenu, so rows are only rewritten
     * while that menu is displayed. Each section has its own try, so one failing query is logged
     * and the remaining rows are still updated.
     */
    static void getMenuVisit(Context context)
    {
        ListView listView = ((Activity) context).findViewById(R.id.lvPointMenu);
        if (listView == null) {return;}

        dbHelper DbHelper;
        SQLiteDatabase DB;
        try {
            DbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }
        try {
            DB = DbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return;
        }

        // The point ID is placed unquoted into every query below, so the SQL treats it as a
        // numeric literal; the date is compared as quoted text against Borned.
        String workplace_pointID = Helper.getSession("workplace.PointID");
        String currentDate = Helper.getCurrentDate();
        try {
            String sql = "SELECT _id from PhotoReports where PointID = " + workplace_pointID + " and Borned = '" + currentDate + "'";
            Cursor cr = DB.rawQuery(sql, null);
            // The count is saved to the session before the menu text is set. Row 40 then reads,
            // for example, the photo_count string followed by " 3", or an empty text when no
            // photos were taken today.
            Helper.setSession("PhotoReportCount", String.valueOf(cr.getCount()));
            if (cr.getCount() > 0){
                execSQL("update PointMenu set Description = '" + context.getString(R.string.photo_count) + " " + cr.getCount() + "' where _id = 40");
            } else {
                execSQL("update PointMenu set Description = '' where _id = 40");
            }
            cr.close();
        } catch (Exception e) {
            SetLog.write("Error set photo count on PointMenu",e.getMessage());
        }

        // The open-visit text is only built when the visit is not marked finished and the active
        // visit belongs to the point now shown.
        if (!Helper.getSession("pointMenu.Finish").equals("YES") && Helper.getSession("VisitPointID").equals(workplace_pointID)) {
            try {
                String description = "";

                // Finish = '' picks today's visit at this point that has no finish time; only the
                // first such row is read.
                String sql = "SELECT Start, Lat, Lon, Error from Visits where PointID = " + workplace_pointID + " and Borned = '" + currentDate + "' and Finish = ''";
                Cursor cr = DB.rawQuery(sql, null);
                if (cr.getCount() > 0) {
                    cr.moveToFirst();
                    String distanceText;
                    float distance = 0;
                    // A distance is only computed when either the visit fix or the workplace has a
                    // positive latitude or longitude. A non-numeric workplace coordinate in the
                    // session makes parseFloat throw, which the catch below logs, so row 20 keeps
                    // its old text.
                    if (cr.getDouble(cr.getColumnIndexOrThrow("Lat")) > 0 || cr.getDouble(cr.getColumnIndexOrThrow("Lon")) > 0 || Float.parseFloat(Helper.getSession("workplace.Lat")) > 0 || Float.parseFloat(Helper.getSession("workplace.Lon")) > 0) {
                        distance = Helper.getDistance((float)cr.getDouble(cr.getColumnIndexOrThrow("Lat")), (float)cr.getDouble(cr.getColumnIndexOrThrow("Lon")), Float.parseFloat(Helper.getSession("workplace.Lat")), Float.parseFloat(Helper.getSession("workplace.Lon")));
                        // Above 3000 the distance is shown in whole kilometres by integer
                        // truncation, so 4800 becomes "4 км". Otherwise it is rounded to metres,
                        // so 2999.6 becomes "3000 м".
                        if (distance > 3000) {
                            distanceText = (int)(distance / 1000) + " км";
                        } else {
                            distanceText = Math.round(distance) + " м";
                        }
                    } else {
                        distanceText = "";
                    }
                    description = context.getString(R.string.coordinates_are_determined_with_accuracy) + Math.round(cr.getDouble(cr.getColumnIndexOrThrow("Error"))) + context.getString(R.string.meters);
                    // a known distance replaces the accuracy text
                    if (distance > 0) {description = "<br> Расстояние до ТТ: ~" + distanceText;}
                    // A zero visit latitude overrides both the accuracy text and the distance
                    // text, because it is checked last.
                    if (cr.getDouble(cr.getColumnIndexOrThrow("Lat")) == 0) {description = context.getString(R.string.coordinates_not_defined);}
                    // The start time is prefixed to whichever text survived, and row 20 gets a red
                    // geo icon when the visit latitude is zero.
                    description = context.getString(R.string.visit_was_started) + " " + cr.getString(cr.getColumnIndexOrThrow("Start")) + description;
                    execSQL("update PointMenu set Description = '" + description + "', LeftIcon = '" + (cr.getDouble(cr.getColumnIndexOrThrow("Lat")) != 0 ? "ic_geo" : "ic_geo_red") + "' where _id = 20");
                }
                cr.close();
            } catch (Exception e) {
                SetLog.write("Error set actually visit on PointMenu", e.getMessage());
            }
        }

        // Row 100 shows the warning only when the stored workplace latitude is exactly the text
        // "0"; any other value clears the description.
        execSQL("update PointMenu set Description = '" + (Helper.getSession("workplace.Lat").equals("0") ? context.getString(R.string.coordinates_arent_determined) : "") + "' where _id = 100");

        try {
            // Only the presence of rows matters here. The first branch takes non-promo actions
            // mapped to this point or to -1, for a company mapped the same way. The union adds the
            // actions with ids -1, -2 or -3 that have questions.
            String sql = "select d._id as id from Actions d inner join ActionPointMaps d1   on d._id = d1.ActionID and d1.PointID in (" +
                    workplace_pointID + ", -1) inner join CompanyPointMaps d2   on d.CompanyID = d2.ID and d2.PointID in (" + workplace_pointID + ", -1) where d.IsPromo = 0 and d._id > 0  union select d._id as id  from Actions d  inner join Questions d1    on d._id = d1.ActionID  inner join CompanyPointMaps d2   on d.CompanyID = d2.ID and d2.PointID in (" + workplace_pointID + ", -1) where d.IsPromo = 0 and d._id in (-1, -2, -3) ";
            Cursor cr = DB.rawQuery(sql, null);
            execSQL("update PointMenu set Description = '" + (cr.getCount() > 0 ? context.getString(R.string.you_have_filing_forms) : context.getString(R.string.no_forms)) + "' where _id = 50");
            cr.close();
        } catch (Exception e) {
            SetLog.write("Error set count promo on PointMenu",e.getMessage());
        }

        try {
            // Promo actions use the same point and company mapping; the count goes into row 60,
            // which also gets an alert icon when the count is above zero.
            String sql = "select d._id as id from Actions d inner join ActionPointMaps d1   on d._id = d1.ActionID and d1.PointID in (" + workplace_pointID + ", -1) inner join CompanyPointMaps d2   on d.CompanyID = d2.ID and d2.PointID in (" + workplace_pointID + ", -1) where d.IsPromo = 1";
            Cursor cr = DB.rawQuery(sql, null);
            execSQL("update PointMenu set Description = '" + (cr.getCount() > 0 ? context.getString(R.string.promos_count) + " " + cr.getCount() : context.getString(R.string.no_promos)) + "', LeftIcon = '"+ (cr.getCount() > 0 ? "ic_promo_alert" : "") + "' where _id = 60");
            cr.close();
        } catch (Exception e) {
            SetLog.write("Error set count promo on PointMenu",e.getMessage());
        }

        try {
            // Distinct keeps a standard mapped twice to this point from being counted twice.
            String sql = "select distinct StandartID from StandartPointMaps where PointID = " + workplace_pointID;
            Cursor cr = DB.rawQuery(sql, null);
            execSQL("update PointMenu set Description = '" + (cr.getCount() > 0 ? context.getString(R.string.standarts_count) + " " + cr.getCount() : context.getString(R.string.no_standarts)) + "' where _id = 80");
            cr.close();
        } catch (Exception e) {
            SetLog.write("Error set count standart on PointMenu",e.getMessage());
        }

        try {
            // Row 30 is built in three steps: this update overwrites the description, and the next
            // two append with ||. This one must run first, or text from an earlier call would keep
            // growing. Union all keeps rows from both tables, so 2 tasks plus 1 FocusTail row
            // gives 3.
            String sql = "select _id from Tasks where PointID = " + workplace_pointID + " union all select ID from FocusTail where PointID = " + workplace_pointID;
            Cursor cr = DB.rawQuery(sql, null);
            execSQL("update PointMenu set Description = '" + (cr.getCount() > 0 ? context.getString(R.string.task_count) + " " + cr.getCount() : context.getString(R.string.no_tasks)) + "' where _id = 30");
            cr.close();
            
            sql = "select _id from Messages where IRead = 0 and PointID = " + workplace_pointID + " union all select ID from FocusTail where IsRead = 0 and PointID = " + workplace_pointID;
            cr = DB.rawQuery(sql, null);
            // Unread messages and unread FocusTail rows are appended directly after the task text;
            // nothing is appended when there are none.
            execSQL("update PointMenu set Description = Description || '" + (cr.getCount() > 0 ? context.getString(R.string.count_messages) + " " + cr.getCount() : "") + "' where _id = 30");
            cr.close();

            // Incomplete tasks created by the current author are left out, while incomplete
            // FocusTail rows are all counted. The total is saved as TaskNoComplete for use
            // elsewhere.
            sql = "SELECT _id FROM Tasks where IsComplete = 0 and UserID <> " + Helper.getSession("Author") + " and PointID = " + workplace_pointID + " union all select ID from FocusTail where IsComplete = 0 and PointID = " + workplace_pointID;
            cr = DB.rawQuery(sql, null);
            Helper.setSession("TaskNoComplete", String.valueOf(cr.getCount()));
            execSQL("update PointMenu set Description = Description || '" + (cr.getCount() > 0 ? "<br>" + context.getString(R.string.uncompleted_tasks) + " " + cr.getCount() : "") + "' where _id = 30");
            cr.close();

            // Notes share this try with the task rows, so a failure in any task query also leaves
            // row 70 unchanged.
            sql = "select _id from Notes where PointID = " + workplace_pointID;
            cr = DB.rawQuery(sql, null);
            execSQL("update PointMenu set Description = '" + (cr.getCount() > 0 ? context.getString(R.string.count_notes) + " " + cr.getCount() : context.getString(R.string.no_notes)) + "' where _id = 70");
            cr.close();
        } catch (Exception e) {
            SetLog.write("Error set count task on PointMenu",e.getMessage());
        }

        // Each of these settings moves IsHidden in one direction only: the first seven can only
        // hide a row and the next two can only show one, so a row keeps its earlier state when the
        // setting does not match.
        if (Helper.getSession("settingSetDateVisit").equals("0"))  {execSQL("update PointMenu set IsHidden = 1 where _id = 90");}
        if (Helper.getSession("settingHidePhotoReport").equals("1"))  {execSQL("update PointMenu set IsHidden = 1 where _id = 40");}
        if (Helper.getSession("settingHidePromoActions").equals("1")) {execSQL("update PointMenu set IsHidden = 1 where _id = 60");}
        if (Helper.getSession("settingHideNotes").equals("1"))        {execSQL("update PointMenu set IsHidden = 1 where _id = 70");}
        if (Helper.getSession("settingHideStandarts").equals("1"))    {execSQL("update PointMenu set IsHidden = 1 where _id = 80");}
        if (Helper.getSession("settingHideTasks").equals("1"))        {execSQL("update PointMenu set IsHidden = 1 where _id = 30");}
        if (Helper.getSession("settingHideActions").equals("1"))      {execSQL("update PointMenu set IsHidden = 1 where _id = 50");}
        if (!Helper.getSession("settingShowVisitMenu").equals("0"))   {execSQL("update PointMenu set IsHidden = 0 where _id = 110");}
        if (!Helper.getSession("settingShowPhotoPlace").equals("0"))  {execSQL("update PointMenu set IsHidden = 0 where _id = 44");}

        // Rows 51 and 52 are set both ways, so they always follow their setting.
        if (!Helper.getSession("settingReportStock").equals("0")) {execSQL("update PointMenu set IsHidden = 0 where _id = 51");}
        else {execSQL("update PointMenu set IsHidden = 1 where _id = 51");}

        if (!Helper.getSession("settingMagnit").equals("0")) {execSQL("update PointMenu set IsHidden = 0 where _id = 52");}
        else {execSQL("update PointMenu set IsHidden = 1 where _id = 52");}

        // With the setting on, row 52 is finally decided by whether this point appears in the
        // Magnit table, which overrides the show set just above.
        if (!Helper.getSession("settingMagnit").equals("0")) {
            try {
                String sql = "select PointID from Magnit where PointID = " + workplace_pointID;
                Cursor cr = DB.rawQuery(sql, null);
                if (cr.getCount() > 0) {execSQL("update PointMenu set IsHidden = 0 where _id = 52");}
                else {execSQL("update PointMenu set IsHidden = 1 where _id = 52");}
                cr.close();
            } catch (Exception e) {
                SetLog.write("Error set count standart on PointMenu",e.getMessage());
            }
        }

        if (!Helper.getSession("settingCatalog").equals("0")) {execSQL("update PointMenu set IsHidden = 0 where _id = 81");}

        try {
            // Ordering by _id makes the fixed row ids decide the menu order. The cursor is not
            // closed here because the adapter reads from it.
            String sql = "SELECT _id, Name, Description, Icon, LeftIcon from PointMenu where IsHidden = 0 order by _id";
            Cursor cr = DB.rawQuery(sql, null);
            listView.setAdapter(new DataModel.pointMenuAdapter(context, cr));
        } catch (Exception e) {
            SetLog.write("Error set pointMenuAdapter", e.getMessage());
        }
    }

    // Returns "id~name" for a single company, "0~ " for several, "-1~ " for none or on error
    static String getPhotoCompany(Context context)
    {
        // This default is returned on any failure before the switch below assigns a value.
        String value = "-1~ ";

        dbHelper DbHelper;
        SQLiteDatabase DB;
        try {
            DbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return value;
        }
        try {
            DB = DbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return value;
        }

        String currentDate = Helper.getCurrentDate();
        String sql;
        try {
            // Lists companies mapped to this point, each with its count of today's photo reports
            // at this point, sorted by name.
            String sqlHead = " select d._id as _id, d.Name as Name, d1.IsRoute as IsRoute, count(d2._id) as CCount from Companies d inner join CompanyPointMaps d1    on d._id = d1.ID and d1.PointID = " + Helper.getSession("workplace.PointID") + " left join PhotoReports d2   on d._id = d2.CompanyID and d2.PointID = " + Helper.getSession("workplace.PointID") + " and d2.Borned = '" + currentDate + "' group by d._id, d.Name, d1.IsRoute order by Name";
            String magic = Helper.getSession("Magic");
            // For CLIENT or TEAM the list is only the session company, with an empty IsRoute and a
            // zero count.
            sql = magic.equals("CLIENT") || magic.equals("TEAM") ? "select _id, Name, '' as IsRoute, 0 as CCount from Companies where _id = " + Helper.getSession("CompanyID") : sqlHead;
            // CLIENT_EXECUTOR replaces the previous choice with the mapped companies united with
            // the session company, each counted the same way; any other Magic value keeps sqlHead.
            sql = magic.equals("CLIENT_EXECUTOR") ? " select d._id as _id, d.Name as Name, d1.IsRoute as IsRoute, count(d2._id) as CCount from Companies d inner join CompanyPointMaps d1   on d._id = d1.ID and d1.PointID = " + Helper.getSession("workplace.PointID") + " left join PhotoReports d2   on d._id = d2.CompanyID and d2.PointID = " + Helper.getSession("workplace.PointID") + " and d2.Borned = '" + currentDate + "' group by d._id, d.Name, d1.IsRoute union select d._id as _id, d.Name as Name, '' as IsRoute, count(d2._id) as CCount from Companies d left join PhotoReports d2   on d._id = d2.CompanyID and d2.PointID = " + Helper.getSession("workplace.PointID") + " and d2.Borned = '" + currentDate + "' where d._id = " + Helper.getSession("CompanyID") + " group by d._id, d.Name order by Name" : sql;
        } catch (Exception e) {
            SetLog.write("Error set sql string on get photo reports",e.getMessage());
            return value;
        }

        Cursor cr;
        try {
            cr = DB.rawQuery(sql, null);
        } catch (Exception e) {
            SetLog.write("Error rawQuery to set CompanyID to photo reports ",e.getMessage());
            return value;
        }

        try {
            // One row yields its id and name joined by "~", for example "12~Name"; zero rows yield
            // "-1~ " and two or more yield "0~ ".
            switch (cr.getCount()){
                case 0: value = "-1~ "; break;
                case 1: cr.moveToFirst(); value = cr.getString(0) + "~" + cr.getString(1); break;
                default: value = "0~ "; break;
            }
        } catch (Exception e) {
            SetLog.write("Error set companyID to photo reports",e.getMessage());
            return value;
        }
        
        // The returned value does not depend on the list: when lvPhotoCompany is not on screen the
        // cursor is simply not bound.
        ListView lv = ((Activity) context).findViewById(R.id.lvPhotoCompany);
        if (lv != null)
        try {
            DataModel.photoCompanyAdapter photoCompanyAdapter = new DataModel.photoCompanyAdapter(context, cr);
            lv.setAdapter(photoCompanyAdapter);
        }
        catch (Exception e) {SetLog.write("Error set photoCompanyMenuAdapter",e.getMessage());
        }

        return value;
    }

    /**
     * Rebuilds the work tables for the current point and photo company in this order: clear arts,
     * load the point's arts, count them, fall back to the network matrix when the count is zero,
     * then rebuild the brand table. The first delete and insert run before the database is opened,
     * so a failure opening it leaves _ArtPointMaps refilled and _BrandPointMaps unchanged.
     */
    static void getMatrixByPoint(Context context)
    {
        execSQL("delete from _ArtPointMaps");

        String workplace_pointID = Helper.getSession("workplace.PointID");
        String photoCompany_photoCompanyID = Helper.getSession("photoCompany.PhotoCompanyID");

        // Only arts with IsComp = 0 are taken from the point matrix.
        execSQL(" insert into _ArtPointMaps(ArtID) select ArtID from ArtPointMaps d inner join Arts d1   on d.ArtID = d1._id and d1.IsComp = 0 where d.PointID = " + workplace_pointID + " and d.CompanyID = " + photoCompany_photoCompanyID);

        dbHelper DbHelper;
        SQLiteDatabase DB;
        try {
            DbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }
        try {
            DB = DbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return;
        }

        // The count stays 0 when the query fails, which also triggers the network fallback.
        int count = 0;
        try {
            String sql = "select ArtID from _ArtPointMaps";
            Cursor cr = DB.rawQuery(sql, null);
            count = cr.getCount();
            cr.close();
        } catch (Exception e) {
            SetLog.write("Error set count standart on PointMenu",e.getMessage());
        }

        // no point matrix: fall back to the network matrix
        if (count == 0) {execSQL(" insert into _ArtPointMaps(ArtID) select ArtID from ArtNetworkMaps where NetworkID = " + Helper.getSession("workplace.NetworkID") + " and CompanyID = " + photoCompany_photoCompanyID + " and FormatID = " + Helper.getSession("workplace.FormatID"));}

        execSQL("delete from _BrandPointMaps");
        // The brand table is cleared and refilled from whichever art set was loaded, one row per
        // brand.
        execSQL(" insert into _BrandPointMaps(BrandID) select distinct d.BrandID from Arts d inner join _ArtPointMaps d1   on d._id = d1.ArtID");
    }

    /**
     * Returns "id~name" when exactly one row matches, "0~ " for zero or several, and "-1~ " on
     * error. As a side effect it rebuilds the work tables and fills lvPhotoBrand when that list is
     * on screen.
     */
    static String getPhotoBrand(Context context)
    {
        // Search text from the session; an empty value adds no name filter.
        String brand = Helper.getSession("photoBrand.query");
        dbHelper DbHelper;
        SQLiteDatabase DB;
        try {
            DbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return "-1~ ";
        }
        try {
            DB = DbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return "-1~ ";
        }

        // Any session value other than "true" (ignoring case) counts as false, so the brand list
        // is limited to the matrix.
        boolean allBrands = Boolean.parseBoolean(Helper.getSession("photoBrand.allBrand"));
        String currentDate = Helper.getCurrentDate();
        String actionCategoryID = Helper.getSession("actionCategory.ActionCategoryID");
        String pointID = Helper.getSession("workplace.PointID");
        String companyID = Helper.getSession("photoCompany.PhotoCompanyID");
        String nameFilter = brand.equals("") ? "" : " and (" + Helper.up("d.Name", brand) + ")";
        // This must run before _BrandPointMaps is read below, since it rebuilds that table for the
        // current point and company.
        getMatrixByPoint(context);
        if (!allBrands) {
            try {
                String sql = "select * from _BrandPointMaps";
                Cursor cr = DB.rawQuery(sql, null);
                // An empty brand matrix turns on all brands, so the list falls back to every
                // company brand instead of showing nothing.
                allBrands = (cr.getCount() == 0);
            } catch (Exception e) {
                SetLog.write("Error show All brands in getPhotoBrand",e.getMessage());
            }
        }
        boolean hide = Helper.getSession("settingPhotoReportHideBrand").equals("1");
        try {
            String sqlHead;
            // With no action category (-1), the matrix join is added unless all brands are shown.
            // A synthetic "no brand" row with _id -1 and SortOrder 0 is appended and sorts first,
            // unless the hide setting is on. It counts today's photo reports at this point with
            // BrandID -1.
            if (actionCategoryID.equals("-1")) {
                sqlHead = " select d._id as _id, d.Name as Name, count(d1._id) as CCount, 1 as SortOrder from Brands d left join PhotoReports d1   on d._id = d1.BrandID and d.CompanyID = d1.CompanyID and d1.PointID = " + pointID + " and d1.Borned = '" + currentDate + "'" + (allBrands ? " " : " inner join _BrandPointMaps d2 on d._id = d2.BrandID") + " where d.IsComp <> 1 and d.CompanyID = " + companyID + nameFilter + " group by d._id, d.Name" + (hide ? "" : " union all " + " select -1 as _id, '" + context.getString(R.string.no_brand) + "' as Name, count(_id) as CCount, 0 as SortOrder from PhotoReports where CompanyID = " + companyID +  " and BrandID = -1 and PointID = " + pointID + " and Borned = '"+ currentDate + "'") + " order by SortOrder, Name";
            } else {
                // With a category, brands are limited to those having arts in that category; the
                // matrix join and the synthetic row are not used.
                sqlHead = " select d._id as _id, d.Name as Name, count(d1._id) as CCount, 1 as SortOrder from Brands d left join PhotoReports d1   on d._id = d1.BrandID and d.CompanyID = d1.CompanyID and d1.PointID = " + pointID + " and d1.Borned = '" + currentDate + "' where d.IsComp <> 1 and d.CompanyID = " + companyID + " " + "      and d._id in (select BrandID from Arts where CategoryID = " + actionCategoryID + ") " + nameFilter + " group by d._id, d.Name order by SortOrder, Name";
            }
            Cursor cr = DB.rawQuery(sqlHead,null);
            String value;
            // The synthetic row counts too, so one real brand plus the "no brand" row gives 2 rows
            // and "0~ ". There is no case for zero, so an empty result also gives "0~ ".
            switch (cr.getCount()){
                case 1:
                    cr.moveToFirst();
                    value = cr.getString(0) + "~" + cr.getString(1);
                    break;
                default:
                    value = "0~ ";
                    break;
            }

            Activity activity = (Activity) context;
            ListView lv = activity.findViewById(R.id.lvPhotoBrand);
            if (lv != null) {
                lv.setAdapter(new DataModel.photoBrandAdapter(context, cr));
                // The empty view is shown in place of the list when the cursor has no rows.
                lv.setEmptyView(activity.findViewById(R.id.clEmptyBrands));
            }
            return value;
        } catch (Exception e) {
            SetLog.write("Error set brandID to photo reports",e.getMessage());
            return "-1~ ";
        }
    }
}
