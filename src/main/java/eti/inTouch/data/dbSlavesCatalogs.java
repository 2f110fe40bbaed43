/*
 * Fills the calling Activity's slave, slave-point, slave-photo, visit and catalog list views from
 * the local SQLite database, and also returns a company format, a coded company choice and an
 * art-detail cursor. Each list method first looks up its ListView and returns quietly when the
 * current layout lacks it. It then opens a readable database through a new dbHelper, builds SQL
 * from session values plus an optional space-separated filter, and hands the cursor to a DataModel
 * adapter. Session keys such as workplace.PointID, catalog.CompanyID and slave.UserID are pasted
 * into the SQL as text, so they need to be set before these methods run. Database and query errors
 * are caught and written to SetLog, and the method returns without rethrowing.
 */
package eti.inTouch.data;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.app.Activity;
import android.widget.ListView;

/**
 * Holds only static helpers. The constructor just forwards to dbCategoryQuestions, so callers use
 * the class without creating an instance.
 */
public abstract class dbSlavesCatalogs extends dbCategoryQuestions {

    dbSlavesCatalogs(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Shows every Slave row ordered by UserName, or only the rows where some filter word matches
     * the user name or the role name.
     */
    static void getSlave(Context context, String filter)
    {
        String where = "";
        // The cast sits outside any try block, so a context that is not an Activity throws here
        // instead of being logged.
        Activity activity = (Activity) context;
        ListView listView = activity.findViewById(R.id.lvSlave);

        // Returning before dbHelper is built means a screen without this list opens no database at
        // all.
        if (listView == null)
            return;

        dbHelper helper = null;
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
            SetLog.write("Error geReadableDatabase", ex.getMessage());
            return;
        }

        try {
            // A null filter throws inside this try. The catch logs it and leaves where empty, so
            // the whole table is listed.
            if (!filter.equals("")) {
                // Words are joined with "or" here. For filter "ann lead", where becomes " where
                // ((U1 or R1) or (U2 or R2)) ", where U and R are the Helper.up terms for UserName
                // and RoleName of each word.
                String[] words = filter.split(" ");
                int i;
                where = " where (";
                for (i = 0; i < words.length; i++) {
                    where += "(" + Helper.up("UserName", words[i]) + " or " + Helper.up("RoleName", words[i]) + ")";
                    // The separator is added only between words, so nothing dangles after the last
                    // one.
                    if (i + 1 < words.length)
                        where += " or ";
                }
                where += ") ";
            }
        } catch (Exception ex) {
            SetLog.write("Error set clause where on Tasks", ex.getMessage());
        }

        try {

            // where is either empty or begins with a space, so joining it with the table name and
            // " order by" gives valid SQL in both cases.
            Cursor cursor =
                    db
                            .rawQuery("select _id, UserName, RoleName, RouteCount, VisitCount from Slave"
                                            + where + " order by UserName",
                                    null);
            DataModel.slaveAdapter adapter = new DataModel.slaveAdapter(context, cursor);
            // The empty view takes the list's place while the adapter has no rows.
            listView.setEmptyView(activity.findViewById(R.id.clEmptyUsers));
            listView.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error set pointAdapter", ex.getMessage());
            return;
        }

    }

    /**
     * Lists the points of the slave stored in session slave.UserID. Each filter word can match the
     * network name, the point name or the address.
     */
    static void getSlavePoint(Context context, String filter)
    {
        String where = "";
        Activity activity = (Activity) context;
        ListView listView = activity.findViewById(R.id.lvSlavePoint);

        if (listView == null)
            return;

        dbHelper helper = null;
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
            SetLog.write("Error geReadableDatabase", ex.getMessage());
            return;
        }

        // The base query already has a where clause on UserID, so the filter below starts with "
        // and (" instead of " where (".
        String sql = "select _id, CityName, NetworkName, Name, Address, Start, Finish from SlavePoints where UserID = "
                + Helper.getSession("slave.UserID");

        try {

            if (!filter.equals("")) {
                String[] words = filter.split(" ");
                int i;
                where = " and (";
                // Words are or-joined, as in getSlave. For filter "mall north", the row passes if
                // either word matches any of the three columns.
                for (i = 0; i < words.length; i++) {
                    where += "(" + Helper.up("NetworkName", words[i]) + " or " + Helper.up("Name", words[i]) + " or " + Helper.up("Address", words[i]) + ")";
                    if (i + 1 < words.length)
                        where += " or ";
                }
                where += ") ";
            }
        } catch (Exception ex) {
            SetLog.write("Error set clause where on SlavePoints", ex.getMessage());
        }

        try {
            // Descending Start and Finish put the latest periods first. Network, name and address
            // then give a fixed order within the same dates.
            sql += where + " order by Start desc, Finish desc, NetworkName, Name, Address";
            Cursor cursor = db.rawQuery(sql, null);
            DataModel.slavePointAdapter adapter = new DataModel.slavePointAdapter(context, cursor);
            // No empty view is set here, unlike getSlave, so an empty result shows as a blank
            // list.
            listView.setAdapter(adapter);
        } catch (Exception ex) {
            SetLog.write("Error set pointAdapter", ex.getMessage());
            return;
        }

    }

    /**
     * Shows the stored slave data in one list: Type 0 rows come from SlavePhotos and Type 1 rows
     * from SlaveArtsAnswers. Both branches of the union all produce the same 13 columns in the
     * same order.
     */
    static void getSlavePhoto(Context context)
    {
        Activity activity = (Activity) context;
        ListView listView = activity.findViewById(R.id.lvSlavePhoto);

        if (listView == null)
            return;

        dbHelper helper = null;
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
            SetLog.write("Error geReadableDatabase", ex.getMessage());
            return;
        }

        // Photo rows need a matching company. Answer rows need both a company and a question,
        // because those are inner joins.
        String sql =
                " select d._id as _id, 0 as Type, d1.Name as CompanyName, d.CategoryName as CategoryName, d.BrandName as BrandName,"
                        + " d.ActionName as ActionName, d.ArtName as ArtName, d.QuestionName as QuestionName,"
                        + " d.Description as Description, d.PhotoFile as PhotoFile, d.Lat as Lat, d.Lon as Lon, d.GUID as GUID"
                        + " from SlavePhotos D inner join Companies D1"
                        + "   on d.CompanyID = d1._id"
                        + " union all"
                        + " select distinct d._id, 1 as Type, d1.Name as CompanyName, ifnull(d3.Name,'') as CategoryName, ifnull(d2.Name,'') as BrandName,"
                        + " d.ActionName as ActionName, ifnull(d4.Name,'') as ArtName, d5.Name as QuestionName,"
                        + " d.Answer as Description, '' as PhotoFile, '' as Lat, '' as Lon, '' as GUID"
                        + " from SlaveArtsAnswers d inner join Companies d1"
                        + "   on d.CompanyID = d1._id"
                        + " left join Brands d2"
                        + "   on d.ArtID = d2._id and d.ActionName = '" + context.getString(R.string.brand_form) + "'"
                        + " left join Categories d3"
                        + "   on d.ArtID = d3._id and d.ActionName = '" + context.getString(R.string.category_form) + "'"
                        + " left join Arts d4"
                        + "   on d.ArtID = d4._id"
                        + " inner join Questions d5"
                        + "   on d.QuestionID = d5._id order by Type, d1.Name, d.BrandName, d.ActionName, d.ArtName";

        // Ordering by Type first lists every photo row before any answer row. Within each type,
        // rows are grouped by company name.
        try {

            Cursor cursor = db.rawQuery(sql, null);
            DataModel.slavePhotoAdapter adapter = new DataModel.slavePhotoAdapter(context, cursor);
            listView.setEmptyView(activity.findViewById(R.id.clEmptyDataVisit));
            listView.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error set pointAdapter", ex.getMessage());
            return;
        }

    }

    /**
     * Turns a full photo URL into a path relative to the session host and hands it to
     * DownloadFileLT with the "SLAVE" tag. Nothing is read from the database.
     */
    static void downloadSlavePhoto(Context context, String photoURL, String photoFileName)
    {
        String host = Helper.getSession("host");
        String prefix = "https://" + host + "/";
        DownloadFileLT downloadPhoto = new DownloadFileLT(context,
                "SLAVE", photoURL.replace(prefix, ""), photoFileName, prefix);
        downloadPhoto.execute();
    }

    /**
     * Lists the visits recorded for the session's workplace.PointID. There is no filter and no
     * order by, so rows appear in whatever order SQLite returns them.
     */
    static void getSlaveVisitsOnDate(Context context)
    {
        Activity activity = (Activity) context;
        ListView listView = activity.findViewById(R.id.lvVisitisList);

        if (listView == null)
            return;

        dbHelper helper = null;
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

            Cursor cursor = db.rawQuery("select _id, PointID, UserName, RoleName, Borned, VisitDate "
                            + "from SlaveVisitsOnDate where PointID = "
                            + Helper.getSession("workplace.PointID")
                    , null);

            DataModel.slaveVisitsOnDateAdapter adapter = new DataModel.slaveVisitsOnDateAdapter(context, cursor);
            listView.setEmptyView(activity.findViewById(R.id.clEmptyVisits));
            listView.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error get routes on getSlaveVisitsOnDate", ex.getMessage());
        }
    }

    /**
     * Empties the Log table and removes only the SetError rows from Tail, leaving other queued
     * Tail rows in place. The two statements run separately, so the first can take effect even if
     * the second fails.
     */
    static void emptyErrorLog()
    {
        execSQL("delete from Log");
        execSQL("delete from Tail where MethodName = 'SetError'");
    }

    // The company's format at the current point, as getArtInfo matches it; "-1" for none
    static String getCompanyFormat(Context context, String companyID) {
        // The values are bound as ? arguments. Only the first matching row is read, and
        // try-with-resources closes the cursor on both the return and the exception path.
        try (Cursor cursor = new dbHelper(context).getReadableDatabase().rawQuery(
                "select CompanyFormatID from CompanyPointMaps where PointID = ? and ID = ?",
                new String[]{Helper.getSession("workplace.PointID"), companyID})) {
            return cursor.moveToFirst() ? cursor.getString(0) : "-1";
        } catch (Exception e) {
            SetLog.write("Error get company format", e.getMessage());
            return "-1";
        }
    }

    /**
     * Returns a coded "id~name" string. "-1~ " means no company or a failure, "0~ " means several
     * companies, and "id~name" names the only one. When getAdapter is true, it also puts the
     * company cursor into lvCatalogCompanies.
     */
    static String getCatalogCompanyList(Context context, boolean getAdapter)
    {
        String result = "-1~ ";
        Cursor cursor;

        dbHelper helper = null;
        try {
            helper = new dbHelper(context);
        } catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return result;
        }

        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return result;
        }

        String sql;

        try {
            // A missing Magic value throws inside this try, so the method logs it and returns "-1~
            // ".
            String Magic = Helper.getSession("Magic");
            sql = " select d._id as _id, d.Name as Name, '' as  IsRoute "
                    + " from Companies d inner join CompanyPointMaps d1"
                    + "    on d._id = d1.ID and d1.PointID = "
                    + Helper.getSession("workplace.PointID")
                    + " order by Name";
            // CLIENT and TEAM see only their own company. CLIENT_EXECUTOR sees the companies
            // mapped to the point plus their own, and union removes the duplicate when both match.
            // Any other value uses the point mapping alone.
            if (Magic.equals("CLIENT") || Magic.equals("TEAM"))
                sql = "select _id, Name, '' as  IsRoute from Companies where _id = " + Helper.getSession("CompanyID");
            else if (Magic.equals("CLIENT_EXECUTOR"))
                sql =
                        " select d._id as _id, d.Name as Name, '' as  IsRoute "
                                + " from Companies d inner join CompanyPointMaps d1"
                                + "   on d._id = d1.ID and d1.PointID = "
                                + Helper.getSession("workplace.PointID")
                                + " union "
                                + " select _id, Name, '' as  IsRoute from Companies where _id = "
                                + Helper.getSession("CompanyID")
                                + " order by Name";
        } catch (Exception ex) {
            SetLog.write("Error set sql string on get art list", ex.getMessage());
            return result;
        }

        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception ex) {
            SetLog.write("Error rawQuery to set CompanyID to art list ", ex.getMessage());
            return result;
        }

        try {
            // The coded result depends only on the row count: 0 rows give "-1~ ", 1 row gives its
            // _id and Name, and 3 rows give "0~ ".
            int len = cursor.getCount();

            if (len == 0)
                result = "-1~ ";
            else if (len == 1) {
                // getString(0) and getString(1) are _id and Name, in the order the query selects
                // them.
                cursor.moveToFirst();
                result = cursor.getString(0) + "~" + cursor.getString(1);
            } else
                result = "0~ ";
        } catch (Exception ex) {
            SetLog.write("Error set companyID to art list", ex.getMessage());
            return "-1~ ";
        }

        Activity activity = (Activity) context;
        ListView companyListView = activity.findViewById(R.id.lvCatalogCompanies);

        // The coded result is computed even when the adapter is skipped. The same cursor goes to
        // the adapter, which starts reading it after the moveToFirst above.
        if (getAdapter && companyListView != null) {
            try {
                DataModel.actionCompanyAdapter listMenuAdapter = new DataModel.actionCompanyAdapter(context, cursor);
                companyListView.setAdapter(listMenuAdapter);
            } catch (Exception ex) {
                SetLog.write("Error set artListMenuAdapter", ex.getMessage());
            }
        }
        return result;
    }

    /**
     * Lists a company's arts with brand names as the description. The company and the limits on
     * which arts appear come from catalog.* and workplace.* session keys.
     */
    static void getCatalogArtList(Context context, String filter)
    {
        String where = "";
        Activity activity = (Activity) context;
        ListView artListView = activity.findViewById(R.id.lvCatalogArts);

        if (artListView == null)
            return;

        dbHelper helper = null;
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

        String pointID = Helper.getSession("workplace.PointID");
        String companyID = Helper.getSession("catalog.CompanyID");
        String networkID = Helper.getSession("workplace.NetworkID");
        String formatID = Helper.getSession("workplace.FormatID");
        String allArts = Helper.getSession("catalog.allArts");
        String brandID = Helper.getSession("catalog.brandID");

        try {

            String sql;
            // With catalog.allArts set to "1", every art of the company is shown. Otherwise the
            // point's assortment is used, falling back to the network assortment for NetworkID and
            // FormatID when the point has none.
            if (allArts.equals("1"))
                sql =
                        "select distinct d1._id, d1.Name, d2.Name as Description "
                                + "from Arts d1 inner join Brands d2"
                                + "   on d1.BrandID = d2._id "
                                + "where d1.CompanyID = " + companyID;
            else {
                // This point query is run once just to count its rows, which decides whether the
                // network query replaces it.
                sql = "select distinct d1._id, d1.Name, d2.Name as Description "
                        + "from ArtPointMaps d inner join Arts d1"
                        + "   on d.ArtID = d1._id and d1.CompanyID = " + companyID
                        + " inner join Brands d2"
                        + "   on d1.BrandID = d2._id " +
                        "where d.PointID = " + pointID +
                        " and d.CompanyID = " + companyID;
                // no arts mapped to the point: use the network assortment
                if (db.rawQuery(sql, null).getCount() == 0)
                    sql =
                            "select distinct d1._id, d1.Name, d2.Name as Description "
                                    + "from ArtNetworkMaps d inner join Arts d1"
                                    + "   on d.ArtID = d1._id and d1.CompanyID = " + companyID
                                    + " inner join Brands d2"
                                    + "   on d1.BrandID = d2._id "
                                    + "where d.NetworkID = " + networkID
                                    + " and d.FormatID = " + formatID
                                    + " and d.CompanyID = " + companyID;
            }

            // Every branch ends inside a where clause, so the brand limit can be appended with "
            // and". An empty brandID shows all brands.
            if (!brandID.equals(""))
                sql += " and d2._id = " + brandID;

            // Words are and-joined here, unlike the slave lists. For filter "cola zero", an art is
            // kept only if "cola" matches its name or brand and "zero" also matches its name or
            // brand.
            if (!filter.equals("")) {
                String[] words = filter.split(" ");
                int i;
                where = " and ";
                for (i = 0; i < words.length; i++) {
                    where += "(" + Helper.up("d1.Name", words[i]) + " or " + Helper.up("d2.Name", words[i]) + ")";
                    if (i + 1 < words.length)
                        where += " and ";
                }
            }

            // where comes after any brand condition, so both limits apply together.
            Cursor cursor = db.rawQuery(sql + where, null);
            DataModel.catalogAdapter adapter = new DataModel.catalogAdapter(context, cursor);
            artListView.setEmptyView(activity.findViewById(R.id.clEmptyArt3));
            artListView.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error get art list by brand on catalogArts", ex.getMessage());
            return;
        }

    }

    /**
     * Lists the brands in the company's assortment, with the category name as the description,
     * optionally narrowed to catalog.categoryID.
     */
    static void getCatalogBrandList(Context context, String filter)
    {
        String where = "";
        Activity activity = (Activity) context;
        ListView brandListView = activity.findViewById(R.id.lvCatalogBrands);

        if (brandListView == null)
            return;

        dbHelper helper = null;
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

        String pointID = Helper.getSession("workplace.PointID");
        String companyID = Helper.getSession("catalog.CompanyID");
        String networkID = Helper.getSession("workplace.NetworkID");
        String formatID = Helper.getSession("workplace.FormatID");
        String allArts = Helper.getSession("catalog.allArts");
        String categoryID = Helper.getSession("catalog.categoryID");

        try {

            String sql;
            // In the allArts branch Arts is aliased d instead of d1. The category limit and the
            // filter use only d2 and d3, which every branch defines, so they can follow any of the
            // three queries.
            if (allArts.equals("1"))
                sql =
                        "select distinct d2._id, d2.Name, d3.Name as Description "
                                + "from Arts d inner join Brands d2"
                                + "   on d.BrandID = d2._id "
                                + "inner join Categories d3"
                                + "   on d.CategoryID = d3._id "
                                + " where d.CompanyID = " + companyID;
            else {
                sql = "select distinct d2._id, d2.Name, d3.Name as Description "
                        + "from ArtPointMaps d inner join Arts d1"
                        + "   on d.ArtID = d1._id and d1.CompanyID = " + companyID
                        + " inner join Brands d2"
                        + "   on d1.BrandID = d2._id "
                        + "inner join Categories d3"
                        + "   on d1.CategoryID = d3._id "
                        + " where d.PointID = " + pointID +
                        " and d.CompanyID = " + companyID;
                // Same fallback as in getCatalogArtList: if the point has no mapped arts for the
                // company, the network and format assortment is used.
                if (db.rawQuery(sql, null).getCount() == 0)
                    sql =
                            "select distinct d2._id, d2.Name, d3.Name as Description "
                                    + "from ArtNetworkMaps d inner join Arts d1"
                                    + "   on d.ArtID = d1._id and d1.CompanyID = " + companyID
                                    + " inner join Brands d2"
                                    + "   on d1.BrandID = d2._id "
                                    + "inner join Categories d3"
                                    + "   on d1.CategoryID = d3._id "
                                    + " where d.NetworkID = " + networkID
                                    + " and d.FormatID = " + formatID
                                    + " and d.CompanyID = " + companyID;
            }

            if (!categoryID.equals(""))
                sql += " and d3._id = " + categoryID;

            // Each word has to match either the brand name or the category name, and all the words
            // have to match.
            if (!filter.equals("")) {
                String[] words = filter.split(" ");
                int i;
                where = " and ";
                for (i = 0; i < words.length; i++) {
                    where += "(" + Helper.up("d2.Name", words[i]) + " or " + Helper.up("d3.Name", words[i]) + ")";
                    if (i + 1 < words.length)
                        where += " and ";
                }
            }

            Cursor cursor = db.rawQuery(sql + where, null);
            DataModel.catalogAdapter adapter = new DataModel.catalogAdapter(context, cursor);
            brandListView.setEmptyView(activity.findViewById(R.id.clEmptyArt4));
            brandListView.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error get art list by brand on catalogArts", ex.getMessage());
            return;
        }

    }

    /**
     * Lists the categories in the company's assortment. There is no brand or category limit here,
     * only the filter.
     */
    static void getCatalogCategoriesList(Context context, String filter)
    {
        String where = "";
        Activity activity = (Activity) context;
        ListView listView = activity.findViewById(R.id.lvCatalogCategories);

        if (listView == null)
            return;

        dbHelper helper = null;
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

        String pointID = Helper.getSession("workplace.PointID");
        String companyID = Helper.getSession("catalog.CompanyID");
        String networkID = Helper.getSession("workplace.NetworkID");
        String formatID = Helper.getSession("workplace.FormatID");
        String allArts = Helper.getSession("catalog.allArts");

        try {

            String sql;
            // Brands stays joined even though no brand column is shown, so a filter word that
            // matches a brand name keeps every category holding that brand's arts.
            if (allArts.equals("1"))
                sql =
                        "select distinct d3._id, d3.Name, '' as  Description "
                                + "from Arts d inner join Brands d2"
                                + "   on d.BrandID = d2._id "
                                + "inner join Categories d3"
                                + "   on d.CategoryID = d3._id "
                                + " where d.CompanyID = " + companyID;
            else {
                sql = "select distinct d3._id, d3.Name, '' as  Description "
                        + "from ArtPointMaps d inner join Arts d1"
                        + "   on d.ArtID = d1._id and d1.CompanyID = " + companyID
                        + " inner join Brands d2"
                        + "   on d1.BrandID = d2._id "
                        + "inner join Categories d3"
                        + "   on d1.CategoryID = d3._id "
                        + " where d.PointID = " + pointID +
                        " and d.CompanyID = " + companyID;
                if (db.rawQuery(sql, null).getCount() == 0)
                    sql =
                            "select distinct d3._id, d3.Name, '' as  Description "
                                    + "from ArtNetworkMaps d inner join Arts d1"
                                    + "   on d.ArtID = d1._id and d1.CompanyID = " + companyID
                                    + " inner join Brands d2"
                                    + "   on d1.BrandID = d2._id "
                                    + "inner join Categories d3"
                                    + "   on d1.CategoryID = d3._id "
                                    + " where d.NetworkID = " + networkID
                                    + " and d.FormatID = " + formatID
                                    + " and d.CompanyID = " + companyID;
            }

            // The words are and-joined over the category and brand names. This filter and the art
            // and brand filters each order their two columns differently.
            if (!filter.equals("")) {
                String[] words = filter.split(" ");
                int i;
                where = " and ";
                for (i = 0; i < words.length; i++) {
                    where += "(" + Helper.up("d3.Name", words[i]) + " or " + Helper.up("d2.Name", words[i]) + ")";
                    if (i + 1 < words.length)
                        where += " and ";
                }
            }

            Cursor cursor = db.rawQuery(sql + where, null);
            DataModel.catalogAdapter adapter = new DataModel.catalogAdapter(context, cursor);
            listView.setEmptyView(activity.findViewById(R.id.clEmptyArt5));
            listView.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error get art list by brand on catalogArts", ex.getMessage());
            return;
        }

    }

    /**
     * Returns a cursor over the detail row of session catalog.artID, or null if the database
     * cannot be opened or the query fails. The caller has to check for null and close the cursor.
     */
    static Cursor getArtInfo(Context context)
    {
        Cursor cursor = null;

        dbHelper helper = null;
        try {
            helper = new dbHelper(context);
        } catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return cursor;
        }

        SQLiteDatabase db;
        try {
            db = helper.getReadableDatabase();
        } catch (Exception ex) {
            SetLog.write("Error getReadableDatabase", ex.getMessage());
            return cursor;
        }

        String pointID = Helper.getSession("workplace.PointID");
        String networkID = Helper.getSession("workplace.NetworkID");
        String companyFormatID = Helper.getSession("catalog.CompanyFormatID");
        String artID = Helper.getSession("catalog.artID");
        // The probe reads the actionCompany.* session keys, while the detail query below uses the
        // catalog.* and workplace.* values read above.
        String sql = "select ArtID from ArtPointMaps "
                + "where PointID = " + Helper.getSession("workplace.PointID")
                + " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID")
                + " limit 1";
        try {
            // If the point probe finds a row, sql is left unchanged. The next check then re-runs
            // the point query, finds the row again, and keeps companyFormatID.
            if (db.rawQuery(sql, null).getCount() == 0)
                sql = "select ArtID from ArtNetworkMaps "
                        + "where NetworkID = " + Helper.getSession("workplace.NetworkID")
                        + " and CompanyFormatID = " + Helper.getSession("actionCompany.CompanyFormatID")
                        + " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID")
                        + " limit 1";
            // nothing mapped to the point or the network: match no network format
            if (db.rawQuery(sql, null).getCount() == 0)
                companyFormatID = "-1";
        } catch (Exception ex) {
            SetLog.write("Error get art list by brand on catalogArtInfo", ex.getMessage());
        }

        try {
            // PLUCode and State take the point mapping's value first and the network mapping's
            // value second. For example, d7.PLUCode '' and d4.PLUCode '123' give '123', and no
            // value in either gives ''.
            sql =
                    " select d._id as _id, d2.Name as CategoryName, d1.Name as BrandName, d.Name as ArtName, d.EANCode as EANCode, d.Code as Code, "
                            + " case when ifnull(d7.PLUCode, '') = '' then ifnull(d4.PLUCode,'') else d7.PLUCode end as PLUCode, "
                            + " case when ifnull(d7.State, '') = '' then ifnull(d4.State,'') else d7.State end as State, "
                            + " ifnull(d5.FileName, '') as Photo, d6.ArtLink as ArtLink "
                    + " from Arts d "
                    + " inner join Brands d1"
                    + "   on d.BrandID = d1._id "
                    + " inner join Categories d2"
                    + "   on d.CategoryID = d2._id "
                    + " left join ArtNetworkMaps d4"
                    + "   on d._id = d4.ArtID and d4.NetworkID = " + networkID
                    + " and d4.CompanyFormatID = " + companyFormatID
                    + " left join ArtPhotos d5"
                    + "   on d._id = d5.ArtID "
                    + " inner join ArtLinks d6"
                    + "   on d._id = d6._id"
                    + " left join ArtPointMaps d7"
                    + "   on d._id = d7.ArtID and d7.PointID = " + pointID
                    + " where d._id = " + artID;

            // If this line throws, cursor stays null, and null is what the method returns.
            cursor = db.rawQuery(sql, null);
        } catch (Exception ex) {
            SetLog.write("Error get art list by brand on catalogArtInfo", ex.getMessage());
        }

        return cursor;
    }
}
