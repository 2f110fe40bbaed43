/*
 * Builds and runs the SQL behind the art report screens: the category and brand pickers, and the
 * per-art list with search, an answered filter and totals. Each screen method opens its own
 * readable database through dbHelper and refreshes the IsAnswered flags of Arts or Brands from
 * today's ArtReports rows for the session's point, action and company. It then asks a SQL builder
 * for query text, appends a where clause and hands the cursor to a DataModel adapter. The builders
 * choose which arts are in scope by trying, in order, the action's art map, the point's art map,
 * the network-and-format map and the network map with FormatID -1. If none of these has rows, they
 * use the base query text. Every filter value except the search text comes from Helper session
 * keys, so those keys must be set before these methods run.
 */
package eti.inTouch.data;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Abstract layer in a chain of database helper classes. It holds no fields and adds only static
 * report methods, so its constructor just forwards the open parameters to dbPromoQuestions.
 */
public abstract class dbArtReports extends dbPromoQuestions {

    dbArtReports(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Returns the select-and-join part of the category list query, ending without a where clause
     * so the caller can append one. Every variant has the columns _id, Name, IsAnswered and
     * CompanyID, plus the constants Magic '' and IsComp 0. With IsAllArt true no lookups run;
     * otherwise the first mapping table that has rows for the session decides which join is added.
     * Returns an empty string when the database cannot be opened.
     */
    static String getArtReportCategorySQL(boolean IsAllArt, Context context){
        // The base text lists distinct categories that have at least one art, limited through
        // Categories.CompanyID to the session company.
        String query = " select distinct d1._id as _id" +
                ", d1.Name as Name" +
                ", d1.IsAnswered as IsAnswered" +
                ", d1.CompanyID as CompanyID" +
                ", '' as Magic" +
                ", 0 as IsComp" +
                " from Arts d" +
                " inner join Categories d1" +
                "   on d.CategoryID = d1._id" +
                " and d1.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID");

        // All-art mode skips the mapping lookups and lists every category of the session company
        // that has an art.
        if (IsAllArt) {
            return query;
        }

        dbHelper dbHelper;
        SQLiteDatabase db;

        try {

            // If the helper cannot be built, the method still returns the unrestricted base query.
            // If the database cannot be opened below, it returns an empty string instead.
            dbHelper = new dbHelper(context);

        } catch (Exception ex) {

            SetLog.write("Error create dbHelper", ex.getMessage());

            return query;

        }

        try {

            db = dbHelper.getReadableDatabase();

        } catch (Exception ex) {

            SetLog.write("Error geReadableDatabase on create sql for art report", ex.getMessage());

            return "";

        }

        // ActionID -1 means there is no current action, so the action map is not tried. The
        // session value must parse as an integer, because a non-numeric value throws
        // NumberFormatException here, outside any catch.
        if (Integer.parseInt(Helper.getSession("action.ActionID")) != -1) {

            // Adds a join to ActionArtMaps so that only arts linked to the current action remain.
            // The combined text is run once to see whether that join leaves any rows.
            String actionQuery = query + " inner join ActionArtMaps d4" +
                    "   on d._id = d4.ArtID" +
                    " and d4.ActionID = " + Helper.getSession("action.ActionID");

            try {

                Cursor dcActionArtMaps;

                dcActionArtMaps = db.rawQuery(actionQuery, null);

                // Any row means the action has its own art list, and that list wins over the point
                // and network maps.
                if (dcActionArtMaps.getCount() != 0) {

                    return actionQuery;

                } else {

                    dcActionArtMaps.close();

                }

            } catch (Exception ex) {

                // A failed action probe is only logged, and the lookup continues with the point
                // map.
                SetLog.write("Error geReadableDatabase on create sql for art report", ex.getMessage());

            }
        }

        try {

            Cursor dcArtPointMaps;

            // Probes with limit 1 whether the session point has any art mapped for the company;
            // only existence matters, not the rows themselves.
            dcArtPointMaps = db.rawQuery("select ArtID from ArtPointMaps where PointID = " + Helper.getSession("workplace.PointID") +
                    " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + " limit 1", null);

            if (dcArtPointMaps.getCount() != 0) {

                // In the point-mapped variant, arts are restricted by an inner join to
                // ArtPointMaps for this point and company, and the company check moves from
                // Categories to d3.
                query = "select distinct d1._id as _id" +
                        ", d1.Name as Name" +
                        ", d1.IsAnswered as IsAnswered" +
                        ", d1.CompanyID as CompanyID" +
                        ", '' as Magic" +
                        ", 0 as IsComp" +
                        " from Arts d" +
                        " inner join Categories d1" +
                        "   on d.CategoryID = d1._id" +
                        " inner join ArtPointMaps d3" +
                        "   on d._id = d3.ArtID" +
                        " and d3.PointID = " + Helper.getSession("workplace.PointID") +
                        " and d3.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID");

                return query;

            } else {

                dcArtPointMaps.close();

            }

        } catch (Exception ex) {

            SetLog.write("Error create sql for art report on ArtPointMaps", ex.getMessage());

            // If the point probe throws, the base query built above is returned without trying the
            // network maps.
            return query;

        }

        try {

            Cursor dcArtNetworkMaps;

            // The second probe looks for arts mapped to the session's network and its exact store
            // format.
            dcArtNetworkMaps = db.rawQuery("select ArtID from ArtNetworkMaps where NetworkID = " + Helper.getSession("workplace.NetworkID") +
                    " and FormatID = " + Helper.getSession("workplace.FormatID") +
                    " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + " limit 1", null);

            if (dcArtNetworkMaps.getCount() != 0) {

                // The network-and-format variant joins ArtNetworkMaps on network and format and
                // applies the company check to the art row d.CompanyID.
                query = "select distinct d1._id as _id" +
                        ", d1.Name as Name" +
                        ", d1.IsAnswered as IsAnswered" +
                        ", d1.CompanyID as CompanyID" +
                        ", '' as Magic" +
                        ", 0 as IsComp" +
                        " from Arts d" +
                        " inner join Categories d1" +
                        "   on d.CategoryID = d1._id" +
                        " inner join ArtNetworkMaps d3" +
                        "   on d._id = d3.ArtID" +
                        " and d3.NetworkID = " + Helper.getSession("workplace.NetworkID") +
                        " and FormatID = " + Helper.getSession("workplace.FormatID") +
                        "   and d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID");

                return query;

            } else {

                dcArtNetworkMaps.close();

            }

        } catch (Exception ex) {

            SetLog.write("Error create sql for art report on ArtPointMaps", ex.getMessage());

            return query;

        }

        try {

            Cursor dcArtNetworkMaps;

            // The last probe looks for network-wide mappings stored with FormatID -1.
            dcArtNetworkMaps = db.rawQuery("select ArtID from ArtNetworkMaps where NetworkID = " + Helper.getSession("workplace.NetworkID") +
                    " and FormatID = -1" +
                    " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + " limit 1", null);

            // Unlike the earlier probes, this branch only replaces query and falls through to the
            // shared return. A hit returns the network-wide variant, while a miss or an exception
            // keeps the base query.
            if (dcArtNetworkMaps.getCount() != 0) {

                query = " select distinct d1._id as _id" +
                        ", d1.Name as Name" +
                        ", d1.IsAnswered as IsAnswered" +
                        ", d1.CompanyID as CompanyID" +
                        ", '' as Magic" +
                        ", 0 as IsComp" +
                        " from Arts d" +
                        " inner join Categories d1" +
                        "   on d.CategoryID = d1._id" +
                        " inner join ArtNetworkMaps d3" +
                        "   on d._id = d3.ArtID" +
                        " and d3.NetworkID = " + Helper.getSession("workplace.NetworkID") +
                        " and FormatID = -1" +
                        " and d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID");

            } else {

                dcArtNetworkMaps.close();

            }

        } catch (Exception ex) {

            SetLog.write("Error create sql for art report on ArtPointMaps", ex.getMessage());

        }

        // When nothing matched, the base query is returned. For example, with ActionID -1, no
        // ArtPointMaps row for the point and no ArtNetworkMaps rows, every category of the company
        // that has an art is listed.
        return query;
    }

    /**
     * Fills the lvArtBrand list with brands of in-scope arts plus brands already answered today,
     * with IsAnswered set for each row. Returns early when that list view is not on the current
     * screen.
     */
    static void getArtBrandReport(Context context) {

        // context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        ListView listView = (ListView) ((Activity) context).findViewById(R.id.lvArtBrand);

        if (listView == null) {
            return;
        }

        // Boolean.parseBoolean gives true only for the text true in any letter case, so an empty
        // or unset session value selects the mapped-scope mode.
        boolean IsAllArt = Boolean.parseBoolean(Helper.getSession("artReport.allArt"));
        Cursor dcBrands;
        dbHelper dbHelper;
        SQLiteDatabase db;

        try {

            dbHelper = new dbHelper(context);

        } catch (Exception ex) {

            SetLog.write("Error create dbHelper", ex.getMessage());

            return;

        }

        try {

            db = dbHelper.getReadableDatabase();

        } catch (Exception ex) {

            SetLog.write("Error geReadableDatabase", ex.getMessage());

            return;

        }

        // First clears every brand flag, then sets the flag for brands of arts reported today at
        // this point for this action and company. Both steps are needed, or flags from an earlier
        // day or point would survive. A failure is only logged, and the list is still built with
        // whatever flags remain.
        try {

            //Снимим отметку
            execSQL("update Brands set IsAnswered = 0");
            //Отметим выполненное
            execSQL("update Brands set IsAnswered = 1" +
                    " where _id in (select distinct d1.BrandID from ArtReports D" +
                    " inner join Arts D1" +
                    " on d.ArtID = d1._id" +
                    " where d.Borned = '" + Helper.getCurrentDate() + "'" +
                    " and d.PointID = " + Helper.getSession("workplace.PointID") +
                    " and d.ActionID = " + Helper.getSession("action.ActionID") +
                    " and d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + ")");

        } catch (Exception ex) {

            SetLog.write("Error update Brands set IsAnswered", ex.getMessage());

        }

        // The builder returns join text only, so the where clause must be appended to it before
        // the union part.
        String sqlArt = getArtBrandReportSQL(IsAllArt, context);

        //Добавляем уже отмеченные бренды
        String sqlAnswered = " union " +
                " select distinct d1._id as _id" +
                ", d1.Name as Name" +
                ", d1.IsAnswered as IsAnswered" +
                " from Arts d" +
                " inner join Brands d1" +
                "   on d.BrandID = d1._id" +
                "  where d1.IsAnswered = 1" +
                " and d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID");

        // An empty IsComp session value defaults to 0, so the clause never ends in a bare equals
        // sign.
        String IsComp = Helper.getSession("action.IsComp");

        if (IsComp.equals("")) {
            IsComp = "0";
        }

        String CompanyCondition = " where d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + " and d.IsComp = " + IsComp;

        // Final shape: scoped brands of the company with the action's IsComp value, then union
        // already answered brands of the company regardless of scope, ordered by brand name. The
        // union also drops duplicate rows, so a brand that is in scope and answered appears once.
        String sqlString = sqlArt + CompanyCondition + sqlAnswered + " order by d1.Name";

        try {

            // The cursor is passed to the category adapter and is not closed here.
            dcBrands = db.rawQuery(sqlString, null);
            listView.setAdapter(new DataModel.artReportCategoryAdapter(context, dcBrands));

        } catch (Exception e) {

            SetLog.write("Error set pointAdapter", e.getMessage());

        }

    }

    /**
     * Variant of getArtBrandReport for the lvArtReportBrand list. Its where clause has no IsComp
     * condition, and its answered part keeps only brands whose own IsComp is 0.
     */
    static void getArtReportBrand(Context context) {

        ListView listView = (ListView) ((Activity) context).findViewById(R.id.lvArtReportBrand);

        if (listView == null) {
            return;
        }

        boolean IsAllArt = Boolean.parseBoolean(Helper.getSession("artReport.allArt"));
        Cursor dcBrands;
        dbHelper dbHelper;
        SQLiteDatabase db;

        try {

            dbHelper = new dbHelper(context);

        } catch (Exception ex) {

            SetLog.write("Error create dbHelper", ex.getMessage());

            return;

        }

        try {

            db = dbHelper.getReadableDatabase();

        } catch (Exception ex) {

            SetLog.write("Error geReadableDatabase", ex.getMessage());

            return;

        }

        // Resets and re-marks the brand flags before the query, as getArtBrandReport does,
        // matching Brands._id against the ArtID values of today's reports for this point, action
        // and company.
        try {

            //Снимим отметку
            execSQL("update Brands set IsAnswered = 0");
            //Отметим выполненное
            execSQL("update Brands set IsAnswered = 1" +
                    " where _id in (select distinct ArtID from ArtReports" +
                    " where Borned = '" + Helper.getCurrentDate() + "'" +
                    " and PointID = " + Helper.getSession("workplace.PointID") +
                    " and ActionID = " + Helper.getSession("action.ActionID") +
                    " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + ")");

        } catch (Exception ex) {

            SetLog.write("Error update Brands set IsAnswered", ex.getMessage());

        }

        String sqlArt = getArtBrandReportSQL(IsAllArt, context);

        //Добавляем уже отмеченные бренды
        String sqlAnswered = " union " +
                " select distinct d1._id as _id" +
                ", d1.Name as Name" +
                ", d1.IsAnswered as IsAnswered" +
                " from Arts d" +
                " inner join Brands d1" +
                "   on d.BrandID = d1._id and d1.IsComp = 0" +
                " where d1.IsAnswered = 1" +
                " and d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID");

        // Only the company is filtered in the scoped part; IsComp is not applied to it.
        String CompanyCondition = " where d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID");

        String sqlString = sqlArt + CompanyCondition + sqlAnswered + " order by d1.Name";

        try {

            dcBrands = db.rawQuery(sqlString, null);
            listView.setAdapter(new DataModel.artReportCategoryAdapter(context, dcBrands));

        } catch (Exception e) {

            SetLog.write("Error set pointAdapter", e.getMessage());

        }

    }

    /**
     * Brand counterpart of getArtReportCategorySQL, with the same order of mapping probes and the
     * same fallbacks. Every variant returns the columns _id, Name and IsAnswered taken from Brands
     * d2.
     */
    private static String getArtBrandReportSQL(boolean IsAllArt, Context context) {

        String query = " select distinct d2._id as _id" +
                ", d2.Name as Name" +
                ", d2.IsAnswered as IsAnswered" +
                " from Arts d" +
                " inner join Brands d2" +
                "   on d.BrandID = d2._id" +
                " and d2.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID");

        if (IsAllArt) {
            return query;
        }

        dbHelper dbHelper;
        SQLiteDatabase db;

        try {

            dbHelper = new dbHelper(context);

        } catch (Exception ex) {

            SetLog.write("Error create dbHelper", ex.getMessage());

            return query;

        }

        try {

            db = dbHelper.getReadableDatabase();

        } catch (Exception ex) {

            SetLog.write("Error geReadableDatabase on create sql for art report", ex.getMessage());

            // With an empty string, the caller's final text starts with its where clause, so the
            // caller's rawQuery fails and logs the error.
            return "";

        }

        // The same integer precondition on the ActionID session value applies here as in the
        // category builder.
        if (Integer.parseInt(Helper.getSession("action.ActionID")) != -1) {

            String actionQuery = query + " inner join ActionArtMaps d4" +
                    "   on d._id = d4.ArtID" +
                    " and d4.ActionID = " + Helper.getSession("action.ActionID");

            try {

                Cursor dcActionArtMaps;

                dcActionArtMaps = db.rawQuery(actionQuery, null);

                if (dcActionArtMaps.getCount() != 0) {

                    return actionQuery;

                } else {

                    dcActionArtMaps.close();

                }

            } catch (Exception ex) {

                SetLog.write("Error geReadableDatabase on create sql for art report", ex.getMessage());

            }
        }

        try {

            Cursor dcArtPointMaps;

            dcArtPointMaps = db.rawQuery("select ArtID from ArtPointMaps where PointID = " + Helper.getSession("workplace.PointID") +
                    " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + " limit 1", null);

            // A single mapped art at this point is enough to switch the whole brand list to
            // point-mapped arts.
            if (dcArtPointMaps.getCount() != 0) {

                query = " select distinct d2._id as _id" +
                        ", d2.Name as Name" +
                        ", d2.IsAnswered as IsAnswered" +
                        " from Arts d" +
                        " inner join Brands d2" +
                        "   on d.BrandID = d2._id " +
                        " inner join ArtPointMaps d3" +
                        "   on d._id = d3.ArtID" +
                        " and d3.PointID = " + Helper.getSession("workplace.PointID") +
                        " and d3.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID");

                return query;

            } else {

                dcArtPointMaps.close();

            }

        } catch (Exception ex) {

            SetLog.write("Error create sql for art report on ArtPointMaps", ex.getMessage());

            return query;

        }

        try {

            Cursor dcArtNetworkMaps;

            dcArtNetworkMaps = db.rawQuery("select ArtID from ArtNetworkMaps where NetworkID = " + Helper.getSession("workplace.NetworkID") +
                    " and FormatID = " + Helper.getSession("workplace.FormatID") +
                    " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + " limit 1", null);

            if (dcArtNetworkMaps.getCount() != 0) {

                query = " select distinct d2._id as _id" +
                        ", d2.Name as Name" +
                        ", d2.IsAnswered as IsAnswered" +
                        " from Arts d" +
                        " inner join Brands d2" +
                        "   on d.BrandID = d2._id " +
                        " inner join ArtNetworkMaps d3" +
                        "   on d._id = d3.ArtID" +
                        " and d3.NetworkID = " + Helper.getSession("workplace.NetworkID") +
                        " and FormatID = " + Helper.getSession("workplace.FormatID") +
                        "   and d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID");

                return query;

            } else {

                dcArtNetworkMaps.close();

            }

        } catch (Exception ex) {

            SetLog.write("Error create sql for art report on ArtPointMaps", ex.getMessage());

            return query;

        }

        try {

            Cursor dcArtNetworkMaps;

            dcArtNetworkMaps = db.rawQuery("select ArtID from ArtNetworkMaps where NetworkID = " + Helper.getSession("workplace.NetworkID") +
                    " and FormatID = -1" +
                    " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + " limit 1", null);

            if (dcArtNetworkMaps.getCount() != 0) {

                // As in the category builder, this last variant is only stored in query and
                // returned below, so an exception at this step still returns the base brand query.
                query = "select distinct d2._id as _id" +
                        ", d2.Name as Name" +
                        ", d2.IsAnswered as IsAnswered" +
                        " from Arts d inner join Brands d2" +
                        "   on d.BrandID = d2._id " +
                        " inner join ArtNetworkMaps d3" +
                        "   on d._id = d3.ArtID" +
                        " and d3.NetworkID = " + Helper.getSession("workplace.NetworkID") +
                        " and FormatID = -1" +
                        " and d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID");

            } else {

                dcArtNetworkMaps.close();

            }

        } catch (Exception ex) {

            SetLog.write("Error create sql for art report on ArtPointMaps", ex.getMessage());

        }

        return query;
    }

    /**
     * Fills the art list, updates the action's required-SKU completion state, and shows the total
     * and answered counts. query is the user's search text; it is stored under artReport.query
     * before any early return.
     */
    static void getArtReport(Context context, String query) {

        Activity currentActivity = (Activity) context;
        ListView listView = (ListView) currentActivity.findViewById(R.id.lvArtReport);

        if (listView == null) {
            return;
        }

        boolean IsAllArt = Boolean.parseBoolean(Helper.getSession("artReport.allArt"));
        Cursor dcArt;
        dbHelper dbHelper;
        SQLiteDatabase db;
        Helper.setSession("artReport.query", query);

        try {

            dbHelper = new dbHelper(context);

        } catch (Exception ex) {

            SetLog.write("Error create dbHelper", ex.getMessage());

            return;

        }

        try {

            db = dbHelper.getReadableDatabase();

        } catch (Exception ex) {

            SetLog.write("Error geReadableDatabase", ex.getMessage());

            return;

        }

        // Refreshes Arts.IsAnswered from today's reports for this point, action and company. This
        // must run first, because the required check, the YES/NO filter and the answered count
        // below all read this flag.
        try {

            //Снимим отметку
            execSQL("update Arts set IsAnswered = 0");
            //Отметим выполненное
            execSQL("update Arts" +
                    " set IsAnswered = 1" +
                    " where _id in (select distinct ArtID from ArtReports" +
                    " where Borned = '" + Helper.getCurrentDate() + "'" +
                    " and PointID = " + Helper.getSession("workplace.PointID") +
                    " and ActionID = " + Helper.getSession("action.ActionID") +
                    " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + ")");

        } catch (Exception ex) {

            SetLog.write("Error update Arts set IsAnswered", ex.getMessage());

        }

        // The art query comes from getArtReportSQL, called through the dbHelper instance. Like the
        // other builders, it ends before the where clause.
        String sqlArt = dbHelper.getArtReportSQL(IsAllArt, context);
        String IsComp = Helper.getSession("action.IsComp");

        if (IsComp.equals("")) {
            IsComp = "0";
        }

        String CompanyCondition = " where d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + " and d.IsComp = " + IsComp;

        // The required-SKU check runs only when settingSKURequired is '1'. It writes SKURequired
        // to the session and can mark the action complete in _ActionExists.
        if (Helper.getSession("settingSKURequired").equals("1")) {
            //One - достаточно отметить один артикул
            if (Helper.getSession("action.IsActionRequired").equals("One")) {

                // In 'One' mode, SKURequired starts at 1 and is cleared at the first art whose
                // IsAnswered is '1'. For example, flags 0,0,1 set it to 0 on the third row.
                Helper.setSession("SKURequired", "1");

                try {

                    dcArt = db.rawQuery(sqlArt + CompanyCondition, null);

                    if (dcArt.getCount() > 0) {

                        while (dcArt.moveToNext()) {

                            if (dcArt.getString(dcArt.getColumnIndexOrThrow("IsAnswered")).equals("1")) {

                                Helper.setSession("SKURequired", "0");

                                break;

                            }

                        }

                    } else {

                        // An empty scope leaves nothing to check, so the action is marked complete
                        // straight away.
                        execSQL("update _ActionExists set IsComplete = 1 where ActionID = " + Helper.getSession("action.ActionID"));

                    }

                    dcArt.close();

                } catch (Exception ex) {

                    SetLog.write("Error set pointAdapter", ex.getMessage());

                }

            }

            //Да - должны быть отмечены все артикулы
            if (Helper.getSession("action.IsActionRequired").equals("Да")) {

                // In this mode SKURequired starts at 0 and becomes 1 at the first art still at
                // '0'. For example, flags 1,0,1 stop on the second row with SKURequired set to 1.
                Helper.setSession("SKURequired", "0");

                try {

                    dcArt = db.rawQuery(sqlArt + CompanyCondition, null);

                    if (dcArt.getCount() > 0) {

                        while (dcArt.moveToNext()) {

                            // IsAnswered is read as a string, so the comparisons are with the
                            // texts '0' and '1'.
                            if (dcArt.getString(dcArt.getColumnIndexOrThrow("IsAnswered")).equals("0")) {

                                Helper.setSession("SKURequired", "1");

                                break;

                            }

                        }

                    } else {

                        execSQL("update _ActionExists set IsComplete = 1 where ActionID = " + Helper.getSession("action.ActionID"));

                    }

                    dcArt.close();

                } catch (Exception ex) {

                    SetLog.write("Error set pointAdapter", ex.getMessage());

                }

            }

            //Если SKUrequired = 0 то помечаем что активность выполнена
            if (Helper.getSession("SKURequired").equals("0")){

                // SKURequired is read back from the session. When IsActionRequired matches neither
                // mode, the value left by an earlier run decides here.
                execSQL("update _ActionExists set IsComplete = 1 where ActionID = " + Helper.getSession("action.ActionID"));

            }

        }

        try {

            // The search text is split on single spaces, and each word must match at least one of
            // art name, category, brand, PLU code, EAN or code. For example, 'milk 1l' appends '
            // and ((…milk…) and (…1l…)) '.
            if (!query.equals("")) {
                String[] words = query.split(" ");
                //Условие поиска добавляется к условию по компании
                CompanyCondition += " and (";

                // i is incremented before the check, so ' and ' goes between words but not after
                // the last one.
                int i = 0;
                while (i < words.length) {
                    CompanyCondition += "(" + Helper.up("d.Name", words[i]) + " or " + Helper.up("d1.Name", words[i]) +
                            " or " + Helper.up("d2.Name", words[i]) +
                            " or " + Helper.up("d3.PLUCode", words[i]) +
                            " or " + Helper.up("d.EANCode", words[i]) +
                            " or " + Helper.up("d.Code", words[i]) + ")";

                    i++;

                    if (i < words.length) {
                        CompanyCondition += " and ";
                    }
                }

                CompanyCondition += ") ";
            }
        } catch (Exception ex) {

            SetLog.write("Error set clause where on ArtReports", ex.getMessage());

        }

        //Фильтруем отмеченные и не отмеченные
        String strAnswered = Helper.getSession("artReport.answered");

        // artReport.answered 'YES' keeps answered arts and 'NO' keeps unanswered ones; any other
        // value adds no condition.
        if (!strAnswered.equals("")) {

            if (strAnswered.equals("YES")) {
                CompanyCondition += " and d.IsAnswered = 1 ";
            }

            if (strAnswered.equals("NO")) {
                CompanyCondition += " and d.IsAnswered = 0 ";
            }

        }

        // The count is reset first, so a failed query leaves artReport.RowCount at 0 rather than a
        // stale value.
        Helper.setSession("artReport.RowCount", "0");

        try {
            String sqlString = sqlArt + CompanyCondition + " ORDER BY d.Name, d1.Name, d2.Name";
            // The cursor stays with the adapter, and the empty view clEmptyArt is shown when it
            // has no rows.
            dcArt = db.rawQuery(sqlString, null);
            Helper.setSession("artReport.RowCount", String.valueOf(dcArt.getCount()));
            DataModel.artReportAdapter artReportAdapter = new DataModel.artReportAdapter(context, dcArt);
            listView.setEmptyView(currentActivity.findViewById(R.id.clEmptyArt));
            listView.setAdapter(artReportAdapter);

            // The second query repeats the same filter plus IsAnswered = 1 to count answered rows.
            // With the 'NO' filter active, this count is always 0.
            Cursor dcOK = db.rawQuery(sqlArt + CompanyCondition + " and d.IsAnswered = 1 ", null);

            TextView txtSumRes = ((TextView) currentActivity.findViewById(R.id.txtSumRes));

            // R.string.total is formatted with the listed row count and the answered count, for
            // example 25 and 7.
            txtSumRes.setText(context.getString(R.string.total, dcArt.getCount(), dcOK.getCount())
            );

        } catch (Exception e) {

            SetLog.write("Error set pointAdapter", e.getMessage());

        }

    }
}
