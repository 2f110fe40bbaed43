/*
 * Static queries over the local SQLite store that drive the photo-report and action screens for
 * the current workplace. Every filter (point, company, brand, category, user, promo flag, role) is
 * read from Helper session values, together with the current date. Each method opens its own
 * dbHelper and readable database and concatenates those values into raw SQL. It then either
 * returns a small "~"-separated status string or binds the cursor to a ListView found in the
 * calling Activity, so the context passed in must be an Activity. The selector methods share one
 * convention: no rows gives "-1~ ", exactly one row gives its id and name so the caller can skip
 * the choice, and several rows give "0~ ".
 */
package eti.inTouch.data;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.app.Activity;
import android.widget.ListView;
import android.database.DatabaseUtils;

/**
 * Abstract, and apart from the pass-through constructor it holds only static methods, so it works
 * as a link in the dbPointMenu helper chain and callers use its methods without an instance.
 */
public abstract class dbPhotoActions extends dbPointMenu {

    /**
     * Passes every argument unchanged to dbPointMenu; being package-private, it can only be
     * chained to from subclasses in this package.
     */
    dbPhotoActions(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Counts today's photo reports per category of the session company at the current point and
     * returns the selector code. For example, a single category with _id 7 named Shelf gives
     * "7~Shelf", two or more categories give "0~ ", and none or any failure give "-1~ ". The same
     * cursor is then bound to lvPhotoCategory when that list is in the layout, so each list row
     * carries its CCount.
     */
    static String getPhotoCategory(Context context) {
        String sql;
        // Returned unchanged when the helper or the database cannot be opened.
        String result = "-1~ ";
        dbHelper dbHelper = null;
        try {
            dbHelper = new dbHelper(context);
        }
        catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return result;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        }
        catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return result;
        }

        String date = Helper.getCurrentDate();
        String brandID = Helper.getSession("photoBrand.PhotoBrandID");
        String workPlaceID = Helper.getSession("workplace.PointID");
        String companyID = Helper.getSession("photoCompany.PhotoCompanyID");

        // The left join keeps categories without reports, which get CCount 0, and counts only
        // reports of this point, today's date and the session brand; _id > 0 drops non-positive
        // category ids.
        sql = " select d._id as _id, d.Name as Name, count(d1._id) as CCount from PhotoCategories d " +
                "left join PhotoReports d1 " +
                "  on d._id = d1.CategoryID and d.CompanyID = d1.CompanyID and d1.PointID = " + workPlaceID + " and d1.Borned = '" + date + "' and d1.BrandID = " + brandID  +
                " where d._id > 0 and d.CompanyID = " + companyID + " group by d._id, d.Name order by d.Name";

        // With settingPhotoCategory set to "1" the brand condition is left out, so reports of
        // every brand count toward a category.
        if(Helper.getSession("settingPhotoCategory").equals("1")) {
            sql = " select d._id as _id, d.Name as Name, count(d1._id) as CCount from PhotoCategories d " +
                    "left join PhotoReports d1 " +
                    "  on d._id = d1.CategoryID and d.CompanyID = d1.CompanyID and d1.PointID = " + workPlaceID + " and d1.Borned = '" + date + "' " +
                    "where d._id > 0 and d.CompanyID = " + companyID + " group by d._id, d.Name order by d.Name";
        }

        Cursor cursor;
        try {
            cursor = db.rawQuery(sql, null);

            switch (cursor.getCount()) {
                case 0:
                    result = "-1~ ";
                    break;
                case 1:
                    // moveToFirst must come before reading columns; index 0 is _id and index 1 is
                    // Name, following the select order.
                    cursor.moveToFirst();
                    result = cursor.getString(0)+ "~" + cursor.getString(1);
                    break;
                default:
                    result = "0~ ";
            }

            // The cursor is bound whatever its count. A context that is not an Activity throws on
            // this cast, lands in the catch and yields "-1~ ".
            ListView list = (ListView)((Activity) context).findViewById(R.id.lvPhotoCategory);
            if(list != null) {
                DataModel.photoCategoryAdapter2 lvAdapter = new DataModel.photoCategoryAdapter2(context, cursor);
                list.setAdapter(lvAdapter);
            }
        }
        catch (Exception ex) {
            SetLog.write("Error set categoryID to photo reports", ex.getMessage());
            return "-1~ ";
        }

        return result;
    }

    //Функция проверки наличия * не заполненных категорий для ТТ
    static String testPhotoCategory(Context context) {
        // Walks every company offered at the current point and, for each one, today's report
        // counts per category. The first category whose name contains "*" with a count of 0
        // returns "-1~ " at once. Example: "Shelf*" with 2 and "Display*" with 0 gives "-1~ " when
        // Display* is reached; a category without "*" is ignored even at 0. If every starred
        // category has reports, or no company row comes back, or any step fails, the value "0~ "
        // is returned.
        String result = "0~ "; //result = ok
        dbHelper dbHelper = null;
        try {
            dbHelper = new dbHelper(context);
        }
        catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return result;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        }
        catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return result;
        }

        String date = Helper.getCurrentDate();
        String workPlaceID = Helper.getSession("workplace.PointID");

        String sql;
        Cursor cursor;
        try {
            // Default company list: companies mapped to the point through CompanyPointMaps, with
            // today's report count at the point. Only column 0 (_id) of this cursor is read
            // further down.
            sql = " select d._id as _id, d.Name as Name, d1.IsRoute as IsRoute, count(d2._id) as CCount from Companies d " +
                    "inner join CompanyPointMaps d1 " +
                    "   on d._id = d1.ID and d1.PointID = " + Helper.getSession("workplace.PointID") + " left join PhotoReports d2 " +
                    "  on d._id = d2.CompanyID and d2.PointID = " + Helper.getSession("workplace.PointID") + " and d2.Borned = '" + date + "' " +
                    "group by d._id, d.Name, d1.IsRoute order by Name";

            String magic = Helper.getSession("Magic");
            // For the CLIENT and TEAM session roles only the session's own company is checked; the
            // constant IsRoute and CCount columns keep the same column layout as the other
            // variants.
            if(magic.equals("CLIENT") || magic.equals("TEAM")) {
                sql = "select _id, Name, '' as IsRoute, 0 as CCount from Companies where _id = " + Helper.getSession("CompanyID");
            }

            // CLIENT_EXECUTOR joins the mapped companies with the session company; union drops a
            // row only when it matches another in every column.
            if (magic.equals("CLIENT_EXECUTOR")) {
                sql = " select d._id as _id, d.Name as Name, d1.IsRoute as IsRoute, count(d2._id) as CCount from Companies d " +
                        "inner join CompanyPointMaps d1 " +
                        "  on d._id = d1.ID and d1.PointID = " + Helper.getSession("workplace.PointID") + " left join PhotoReports d2 " +
                        "  on d._id = d2.CompanyID and d2.PointID = " + Helper.getSession("workplace.PointID") + " and d2.Borned = '" + date + "' " +
                        "group by d._id, d.Name, d1.IsRoute " +
                        "union " +
                        "select d._id as _id, d.Name as Name, '' as IsRoute, count(d2._id) as CCount from Companies d " +
                        "left join PhotoReports d2 " +
                        "  on d._id = d2.CompanyID and d2.PointID = " + Helper.getSession("workplace.PointID") + " and d2.Borned = '" + date + "' " +
                        "where d._id = " + Helper.getSession("CompanyID") + " " +
                        "group by d._id, d.Name order by Name";
            }
        }
        catch (Exception ex) {
            SetLog.write("Error set sql string on get photo reports", ex.getMessage());
            return result;
        }
        try {
            cursor = db.rawQuery(sql, null);
        }
        catch (Exception ex){
            SetLog.write("Error rawQuery to set CompanyID to photo reports ", ex.getMessage());
            return result;
        }

        // With no company there is nothing to require, so the check passes.
        if (cursor.getCount() == 0) { return result; }

        if (cursor.moveToFirst()) {
            do {
                int reportCount = 0;

                // Same per-category count as the brand-free form in getPhotoCategory, run once for
                // each company id taken from column 0.
                sql = " select d._id as _id, d.Name as Name, count(d1._id) as CCount from PhotoCategories d " +
                        "left join PhotoReports d1 " +
                        "  on d._id = d1.CategoryID and d.CompanyID = d1.CompanyID and d1.PointID = " + workPlaceID + " and d1.Borned = '" + date + "' " +
                        "where d._id > 0 and d.CompanyID = " + cursor.getString(0) + " " +
                        "group by d._id, d.Name order by d.Name";

                try {
                    Cursor cursorCategory = db.rawQuery(sql, null);

                    if (cursorCategory.moveToFirst()) {
                        do {
                            //Если категория обязательна
                            if(cursorCategory.getString(1).contains("*")) { //Если название категории содержит *
                                //Если есть отчет в категории
                                reportCount = Integer.parseInt(cursorCategory.getString(2));
                                // CCount arrives as text and is parsed. One empty starred category
                                // ends the whole check, leaving later companies unvisited.
                                if(reportCount == 0) { return "-1~ "; }
                            }
                        } while (cursorCategory.moveToNext());
                    }
                }
                catch (Exception ex2) {
                    // A failure on any company's category query returns the passing value, not the
                    // missing code.
                    SetLog.write("Error set categoryID to photo reports", ex2.getMessage());
                    return result;
                }
            } while (cursor.moveToNext());
        }

        return result;
    }

    /**
     * Fills lvPhotoReport with today's photo reports of the session user ("Author") for the
     * selected point, company, brand and category, highest _id first, and shows clEmptyPhoto when
     * there are none. It logs and returns early if the list is not in the Activity layout or the
     * database cannot be opened.
     */
    static void getPhotoReport(Context context) {
        Activity a = (Activity) context;
        ListView list = (ListView)a.findViewById(R.id.lvPhotoReport);
        if(list == null) {
            SetLog.write("Error getPhotoReport: ", "lvPhotoReport not found");
            return;
        }

        dbHelper dbHelper = null;
        try {
            dbHelper = new dbHelper(context);
        }
        catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        }
        catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return;
        }

        Cursor cursor;
        DataModel.photoReportAdapter lvAdapter;

        // Starts empty, so rawQuery still receives a string if building the query throws.
        String sql = "";
        try {
            // When settingPhotoCategory is not "1", categories are left-joined and match only the
            // session category, and distinct collapses repeated rows from the joins. CategoryName
            // falls back to the brand name, then to the no_brand string.
            if(!Helper.getSession("settingPhotoCategory").equals("1")) {
                sql = "SELECT distinct d._id as _id, d.GUID as Name, d.Description as Description, d.Lat as Lat, d.Lon as Lon, d.Error as Error, " +
                        " case when ifnull(d1.Name, '') = '' " +
                        "then ifnull(d2.Name, '"+ context.getString(R.string.no_brand) +"') else d1.Name end as CategoryName, " +
                        " d.IsDelivered as IsDelivered, d.Received as Received, d.CategoryID as CategoryID " +
                        "from PhotoReports d " +
                        "left join PhotoCategories d1 " +
                        "  on d.CategoryID = d1._id and d1._id = " + Helper.getSession("photoCategory.PhotoCategoryID") +" and d.CompanyID = d1.CompanyID and d1._id > 0 " +
                        "left join Brands d2 " +
                        "   on d.BrandID = d2._id and d2.CompanyID = d.CompanyID " +
                        " where d.PointID = " + Helper.getSession("workplace.PointID") + " " +
                        "  and d.CompanyID = " + Helper.getSession("photoCompany.PhotoCompanyID") + " " +
                        "  and d.BrandID = " + Helper.getSession("photoBrand.PhotoBrandID") + " " +
                        "  and d.UserID = " + Helper.getSession("Author") + " " +
                        "  and d.Borned = '" + Helper.getCurrentDate() + "' " +
                        "  and d.CategoryID = " + Helper.getSession("photoCategory.PhotoCategoryID") + " order by d._id desc";
            } else {
                // With the setting at "1", categories are inner-joined, so a report whose
                // CategoryID has no PhotoCategories row is not listed.
                sql = "SELECT d._id as _id, d.GUID as Name, d.Description as Description, d.Lat as Lat, d.Lon as Lon, d.Error as Error, " +
                        " case when ifnull(d1.Name, '') = '' " +
                        "then ifnull(d2.Name, '"+ context.getString(R.string.no_brand) +"') else d1.Name end as CategoryName, " +
                        " d.IsDelivered as IsDelivered, d.Received as Received, d.CategoryID as CategoryID  " +
                        "from PhotoReports d " +
                        "inner join PhotoCategories d1 " +
                        "  on d.CategoryID = d1._id " +
                        "left join Brands d2 " +
                        "   on d.BrandID = d2._id and d2.CompanyID = d.CompanyID " +
                        " where d.PointID = " + Helper.getSession("workplace.PointID") + " " +
                        "  and d.CompanyID = " + Helper.getSession("photoCompany.PhotoCompanyID") + " " +
                        "  and d.BrandID = " + Helper.getSession("photoBrand.PhotoBrandID") + " " +
                        "  and d.CategoryID = " + Helper.getSession("photoCategory.PhotoCategoryID") + " " +
                        "  and d.UserID = " + Helper.getSession("Author") + " " +
                        "  and d.Borned = '" + Helper.getCurrentDate() + "' order by d._id desc";
            }

        }
        catch (Exception ex) {
            SetLog.write("Error create sql getPhotoReport ", ex.getMessage());
        }


        try {
            cursor = db.rawQuery(sql, null);
            lvAdapter = new DataModel.photoReportAdapter(context, cursor);
            // setEmptyView lets the ListView switch to clEmptyPhoto whenever the adapter has no
            // rows.
            list.setEmptyView(a.findViewById(R.id.clEmptyPhoto));
            list.setAdapter(lvAdapter);
        } catch (Exception ex) {
            SetLog.write("Error set photoReportAdapter", ex.getMessage());
        }
    }

    /**
     * Lists companies at the current point that have at least one action with the session promo
     * flag assigned to this point, and returns the selector code with a third part. One row gives
     * _id~Name~CompanyFormatID, for example "12~Name~3"; no rows give "-1~ " and several give "0~
     * ". The cursor is bound to lvActionCompany only when needAdapter is true.
     */
    static String getActionCompany(Context context, boolean needAdapter) {
        String result = "-1~ ";

        String sql;
        dbHelper dbHelper = null;
        try {
            dbHelper = new dbHelper(context);
        }
        catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return result;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        }
        catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return result;
        }

        String workPlaceID = Helper.getSession("workplace.PointID");
        String isPromo = Helper.getSession("pointMenu.isPromo");

        try {
            // -1 works as a wildcard on both sides of ActionPointMaps: a map row with ActionID -1
            // matches every action, and one with PointID -1 matches every point. distinct
            // collapses the repeats these joins produce. Companies sort with IsRoute descending
            // first, then by name.
            sql = " select distinct d._id as _id, d.Name as Name, d1.CompanyFormatID as CompanyFormatID, d1.IsRoute as IsRoute from Companies d " +
                    "inner join CompanyPointMaps d1 " +
                    "   on d._id = d1.ID and d1.PointID = " + Helper.getSession("workplace.PointID") + " " +
                    "inner join Actions d2 " +
                    "   on d._id = d2.CompanyID and IsPromo = " + isPromo + " " +
                    "inner join ActionPointMaps d3 " +
                    "  on d2._id in (d3.ActionID, -1) and d3.PointID in (" + workPlaceID + ", -1) order by IsRoute desc, Name";

            String magic = Helper.getSession("Magic");
            if(magic.equals("CLIENT") || magic.equals("TEAM")) {
                // CLIENT and TEAM see only their own company, with the format taken from the
                // workplace session instead of CompanyPointMaps; the promo and action filters do
                // not apply.
                sql = "select _id, Name," + Helper.getSession("workplace.FormatID") + " as CompanyFormatID, '' as IsRoute " +
                        "from Companies where _id = " + Helper.getSession("CompanyID");
            }

            if (magic.equals("CLIENT_EXECUTOR")) {
                // CLIENT_EXECUTOR lists every mapped company plus its own company without the
                // Actions joins, so companies without actions appear as well.
                sql = " select d._id as _id, d.Name as Name, d1.CompanyFormatID as CompanyFormatID, d1.IsRoute as IsRoute from Companies d " +
                        "inner join CompanyPointMaps d1 " +
                        "  on d._id = d1.ID and d1.PointID = " + Helper.getSession("workplace.PointID") + " " +
                        "union " +
                        "select _id, Name, " + Helper.getSession("workplace.FormatID") + " as CompanyFormatID, '' as IsRoute " +
                        "from Companies where _id = " + Helper.getSession("CompanyID") + " order by IsRoute desc, Name";
            }
        }
        catch (Exception ex) {
            SetLog.write("Error set sql string on get actions", ex.getMessage());
            return result;
        }
        Cursor cursor;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception ex){
            SetLog.write("Error rawQuery to set CompanyID to actions ", ex.getMessage());
            return result;
        }

        try {
            switch (cursor.getCount()) {
                case 0:
                    result = "-1~ ";
                    break;
                case 1:
                    cursor.moveToFirst();
                    // Column 2 is CompanyFormatID in every query variant, so a single-row result
                    // carries the format along with the id and name.
                    result = cursor.getString(0) + "~" + cursor.getString(1) + "~" + cursor.getString(2);
                    break;
                default:
                    result = "0~ ";
            }
        }
        catch (Exception ex2) {
            SetLog.write("Error set companyID to actions", ex2.getMessage());
            return "-1~ ";
        }

        ListView list = (ListView) ((Activity) context).findViewById(R.id.lvActionCompany);
        if(needAdapter) {
            if (list != null) {
                try {
                    DataModel.actionCompanyAdapter lvAdapter = new DataModel.actionCompanyAdapter(context, cursor);
                    list.setAdapter(lvAdapter);
                } catch (Exception ex2) {
                    SetLog.write("Error set photoCompanyMenuAdapter", ex2.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Works in two phases. First, in promo mode only, it rebuilds DescriptionFull for each plain
     * promo action of the company at this point: the Description, then a bold SKU-list heading,
     * then the action's article list. Second, it queries the actions to display and binds them to
     * lvAction when needAdapter is true. Every path returns "0~ ~ ".
     */
    public static String getAction(Context context, boolean needAdapter) {
        String result = "0~ ~ ";
        String sql;
        Cursor cursor;
        dbHelper dbHelper = null;
        try {
            dbHelper = new dbHelper(context);
        }
        catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return result;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        }
        catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return result;
        }

        String isPromo = Helper.getSession("pointMenu.isPromo");
        String workPlaceID = Helper.getSession("workplace.PointID");
        String companyID = Helper.getSession("actionCompany.ActionCompanyID");
        String date = Helper.getCurrentDate();
        String userID = Helper.getSession("Author");

        try {
            // The trailing 1 = isPromo empties the result unless the promo flag is "1". With
            // isPromo "0" the condition reads 1 = 0 and no description is rewritten. The inner
            // join to ActionArtMaps keeps only actions that have articles mapped.
            sql = " select distinct d._id as _id from Actions d " +
                    "inner join ActionArtMaps d1 " +
                    "  on d._id = d1.ActionID " +
                    "inner join ActionPointMaps d2 " +
                    "  on d._id = d2.ActionID and d2.PointID in (" + workPlaceID + ", -1) " +
                    "where d.IsQuestion = 0 and d.IsArtQuestion = 0 and d.CompanyID = " + companyID + " and d.IsPromo = " + isPromo + " and 1 = " + isPromo;

            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                String actionID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                String sArtList = dbHelper.getActionArtList(actionID, db);
                // A non-empty article list is put on its own line; an empty one leaves just the
                // heading.
                if(!sArtList.equals("")) {
                    sArtList = "<br>" + sArtList ;
                }
                // sqlEscapeString turns the HTML fragment into one quoted SQL literal, so quotes
                // in the heading or article names do not end the string. DescriptionFull is
                // rebuilt from Description on each call, so repeated calls give the same text
                // rather than appending again.
                sql = "update Actions set DescriptionFull = Description || "
                        + DatabaseUtils.sqlEscapeString("<br><b>"
                        + context.getString(R.string.sku_list)
                        + "</b>" + sArtList) + " where _id = " + actionID;

                // Each action is updated by its own statement inside the loop, while the select
                // cursor is still open.
                execSQL(sql);
            }
            cursor.close();
        } catch (Exception ex) {
            SetLog.write("Error update action description", ex.getMessage());
        }

        try {
            // Union of six branches, each tagged in the Magic column. Fixed entries with _id -1,
            // -2 and -3 are tagged ART, CATEGORY and BRAND with SortOrder 0, and each appears only
            // if the company has an Actions row with that id mapped to this point. Real non-promo
            // actions with _id > 0 are split by flags: IsQuestion 1 with IsArtQuestion 0 is
            // QUESTION, 0 with 1 is ART, and 1 with 1 is COMBO.
            sql = " select distinct d._id as _id, d.Name as Name, d.Description as Description, 'ART' as Magic, 0 as SortOrder, " +
                    "d.IsActionRequired as IsActionRequired, d.BrandID as BrandID, d.IsComp as IsComp, " +
                    " case when ifnull(d2.OptionID, '') <> '' then 1 else 0 end as IsAnswered " +
                    " from Actions d " +
                    "inner join ActionPointMaps d1 " +
                    "  on d._id = d1.ActionID and d1.PointID in (" + workPlaceID + ", -1) " +
                    "left join ArtReports d2 " +
                    "  on d2.ActionID = -1 and d2.PointID = " + workPlaceID + " and d2.Borned = '" + date + "'" +
                    " and d2.UserID = " + userID + " and d2.CompanyID = " + companyID + " " +
                    "where d.CompanyID = " + companyID + " and d._id = -1 " +
                    " union " +
                    "select distinct d._id as _id, d.Name as Name, d.Description as Description, 'CATEGORY' as Magic, 0 as SortOrder, " +
                    "d.IsActionRequired as IsActionRequired, d.BrandID as BrandID, d.IsComp as IsComp, " +
                    " case when ifnull(d2.OptionID, '') <> '' then 1 else 0 end as IsAnswered " +
                    " from Actions d " +
                    "inner join ActionPointMaps d1 " +
                    "  on d._id = d1.ActionID and d1.PointID in (" + workPlaceID + ", -1) " +
                    "left join ArtReports d2 " +
                    "  on d2.ActionID = -2 and d2.PointID = " + workPlaceID + " and d2.Borned = '" + date + "'" +
                    " and d2.UserID = " + userID + " and d2.CompanyID = " + companyID + " " +
                    "where d.CompanyID = " + companyID + " and d._id = -2 " +
                    " union " +
                    "select distinct d._id as _id, d.Name as Name, d.Description as Description, 'BRAND' as Magic, 0 as SortOrder, " +
                    "d.IsActionRequired as IsActionRequired, d.BrandID as BrandID, d.IsComp as IsComp, " +
                    " case when ifnull(d2.OptionID, '') <> '' then 1 else 0 end as IsAnswered " +
                    " from Actions d " +
                    " inner join ActionPointMaps d1 " +
                    "   on d._id = d1.ActionID and d1.PointID in (" + workPlaceID + ", -1) " +
                    " left join ArtReports d2 " +
                    "   on d2.ActionID = -3 and d2.PointID = " + workPlaceID + " and d2.Borned = '" + date + "'" +
                    " and d2.UserID = " + userID + " and d2.CompanyID = " + companyID + " " +
                    "where d.CompanyID = " + companyID + " and d._id = -3 " +
                    " union " +
                    " select distinct d._id as _id, d.Name as Name, d.Description as Description, 'QUESTION' as Magic, d.SortOrder as SortOrder, " +
                    "d.IsActionRequired as IsActionRequired, d.BrandID as BrandID, d.IsComp as IsComp, " +
                    " case when ifnull(d2.OptionID, '') <> '' then 1 else 0 end as IsAnswered " +
                    " from Actions d " +
                    "inner join ActionPointMaps d1 " +
                    "  on d._id = d1.ActionID and d1.PointID in (" + workPlaceID + ", -1) " +
                    "left join ArtReports d2 " +
                    "   on d._id = d2.ActionID and d2.PointID = " + workPlaceID + " and d2.Borned = '" + date + "'" +
                    " and d2.UserID = " + userID + " and d2.CompanyID = " + companyID + " " +
                    "where d.CompanyID = " + companyID + " and d._id > 0 " +
                    " and d.IsQuestion = 1 and d.IsArtQuestion = 0 and d.IsPromo = 0 " +
                    " union " +
                    " select distinct d._id as _id, d.Name as Name, d.Description as Description, 'ART' as Magic, d.SortOrder as SortOrder, " +
                    "d.IsActionRequired as IsActionRequired, d.BrandID as BrandID, d.IsComp as IsComp, " +
                    " case when ifnull(d2.OptionID, '') <> '' then 1 else 0 end as IsAnswered " +
                    " from Actions d " +
                    "inner join ActionPointMaps d1 " +
                    "  on d._id = d1.ActionID and d1.PointID in (" + workPlaceID + ", -1) " +
                    "left join ArtReports d2 " +
                    "   on d._id = d2.ActionID and d2.PointID = " + workPlaceID + " and d2.Borned = '" + date + "'" +
                    " and d2.UserID = " + userID + " and d2.CompanyID = " + companyID + " " +
                    "where d.CompanyID = " + companyID + " and d._id > 0 " +
                    " and d.IsQuestion = 0 and d.IsArtQuestion = 1 and d.IsPromo = 0 " +
                    " union " +
                    " select distinct d._id as _id, d.Name as Name, d.Description as Description, 'COMBO' as Magic, d.SortOrder as SortOrder," +
                    " d.IsActionRequired as IsActionRequired, d.BrandID as BrandID, d.IsComp as IsComp," +
                    "  case when ifnull(d2.OptionID, '') <> '' then 1 else 0 end as IsAnswered " +
                    " from Actions d " +
                    "inner join ActionPointMaps d1 " +
                    "  on d._id = d1.ActionID and d1.PointID in (" + workPlaceID + ", -1) " +
                    "left join ArtReports d2 " +
                    "   on d._id = d2.ActionID and d2.PointID = " + workPlaceID + " and d2.Borned = '" + date + "'" +
                    " and d2.UserID = " + userID + " and d2.CompanyID = " + companyID + " " +
                    "where d.CompanyID = " + companyID + " and d._id > 0 " +
                    " and d.IsQuestion = 1 and d.IsArtQuestion = 1 and d.IsPromo = 0 " +
                    " order by SortOrder, Name ";
        } catch (Exception ex) {
            SetLog.write("Error set sql string on get actions", ex.getMessage());
            return result;
        }

        try {
            // IsAnswered is 1 when today's ArtReports row of this user, point and company for the
            // action id has a non-empty OptionID; the fixed entries look under their negative ids.
            // For example, QUESTION action 5 with a report holding OptionID 2 gives 1, and with no
            // report it gives 0. Rows are ordered by SortOrder, then Name.
            cursor = db.rawQuery(sql, null);

            ListView list = (ListView)((Activity) context).findViewById(R.id.lvAction);
            if (needAdapter) {
                if(list != null) {
                    DataModel.actionAdapter lvAdapter = new DataModel.actionAdapter(context, cursor);
                    list.setAdapter(lvAdapter);
                }
            }
        }
        catch (Exception ex) {
            SetLog.write("Error set actionID to actions", ex.getMessage());
        }

        return result;
    }
}
