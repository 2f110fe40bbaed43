/*
 * Builds the task, message, task-category, acceptor and standard screens by querying the local
 * SQLite database and attaching DataModel adapters to ListViews found on the calling Activity.
 * Each public entry point opens its own dbHelper, reads filters and ids from Helper session keys,
 * and logs failures through SetLog instead of throwing. getTask first rewrites derived columns in
 * Tasks and FocusTasks (completion, new flags, first and last message ids) and then selects from
 * them. setTaskAcceptor fills TaskAcceptorMaps, which getTaskAcceptor and getTaskAcceptorList then
 * read. Across the queries, a point id of -1 matches rows of every point.
 */
package eti.inTouch.data;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.app.Activity;
import android.widget.ListView;

/**
 * Static query helpers layered on dbQuestions; the constructor only forwards to the parent, and
 * every other member is static and takes a Context that is cast to Activity where views are
 * needed.
 */
public abstract class dbTaskStandards extends dbQuestions {

    dbTaskStandards(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Builds the combined list of ordinary and focus tasks for the current point, applying the
     * search text and a one-shot direction filter from the session, and binds it to lvTask.
     */
    static void getTask(Context context) {
        Activity activity = (Activity) context;

        ListView lvTask = (ListView) activity.findViewById(R.id.lvTask);

        // When the current screen has no task list, nothing is queried or updated.
        if (lvTask == null)
            return;

        // Each space-separated word adds one alternative matched against the first message text
        // (d5) or the latest message text (d2), and the words are joined with OR, so any single
        // word is enough. For "milk bread" the clause becomes " and ((m1 or l1) or (m2 or l2)) ".
        String query = Helper.getSession("task.query");
        String where = "";
        try {
            if (!query.equals("")) {
                where = " and (";
                String[] words = query.split(" ");
                for (int i = 0; i < words.length; i++) {
                    where += "(" + Helper.up("d5.MessageText", words[i]) + " or " + Helper.up("d2.MessageText", words[i]) + ")";
                    if ((i + 1) < words.length)
                        where += " or ";
                }
                where += ") ";
            }
        } catch (Exception e) {
            // If building the clause fails, the query runs with whatever part of the clause was
            // built before the failure.
            SetLog.write("Error set clause where on Tasks", e.getMessage());
        }

        dbHelper dbHelper = null;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return;
        }

        Cursor tasks;

        // Every query below tests "PointID = x or -1 = x", so a session point id of -1 turns the
        // point filter off and matches all points.
        String pointID = Helper.getSession("workplace.PointID");

        try {
            // The reset must run before the marking update; a task becomes complete when any of
            // its messages was written by someone other than the task's user or carries IsNot = 1.
            execSQL("update Tasks set IsComplete = 0");
            execSQL("update Tasks set IsComplete = 1 where _id in (select TaskID from Messages where UserID <> TaskUserID or IsNot = 1)");
            // Focus tasks are flagged new when a FocusTail row for this point has IsRead = 0.
            execSQL("update FocusTasks set IsNew = 0");
            execSQL("update FocusTasks set IsNew = 1 where _id in (select ID from FocusTail where IsRead = 0 and PointID = " + pointID + ")");
        } catch (Exception e) {
            SetLog.write("Error update Tasks set IsComplete", e.getMessage());
        }

        try {
            // Clears the message links and new flags only for tasks of the current point (or all
            // tasks when the point is -1), so the loops below can set them again from the current
            // Messages.
            execSQL("update Tasks set MessageID = -1, MainMessageID = -1, IsNew = 0 where PointID = " + pointID + " or -1 = " + pointID);

            // A task is new when at least one of its messages at this point has IRead = 0.
            execSQL("update Tasks set IsNew = 1 where _id in (select TaskID from Messages where IRead = 0 and (PointID = " + pointID + " or -1 = " + pointID + ")) and (PointID = " + pointID + " or -1 = " + pointID + ")");

            // MessageID is set to the highest message _id per task, the latest reply; the next
            // loop sets MainMessageID to the lowest, the opening message. For messages 7, 9 and 12
            // of one task, MessageID becomes 12 and MainMessageID 7.
            Cursor Link = db.rawQuery("select TaskID, MAX(_id) as MessageID from Messages where PointID = " + pointID + " or -1 = " + pointID + " group by TaskID", null);
            while (Link.moveToNext())
                execSQL("update Tasks set MessageID = '" + Link.getString(Link.getColumnIndexOrThrow("MessageID")) + "' where _id = '" + Link.getString(Link.getColumnIndexOrThrow("TaskID")) + "'");
            Link.close();

            Link = db.rawQuery("select TaskID, MIN(_id) as MessageID from Messages where PointID = " + pointID + " or -1 = " + pointID + " group by TaskID", null);
            while (Link.moveToNext())
                execSQL("update Tasks set MainMessageID = '" + Link.getString(Link.getColumnIndexOrThrow("MessageID")) + "' where _id = '" + Link.getString(Link.getColumnIndexOrThrow("TaskID")) + "'");
            Link.close();
        } catch (Exception e) {
            SetLog.write("Error update Tasks set MessageID", e.getMessage());
        }

        // Only one direction filter applies per call: the matching branch resets task.filterTask
        // to "", so the later checks see an empty value and the filter does not stay on for the
        // next refresh.
        if (Helper.getSession("task.filterTask").equals("not_complete")) {
            where += " and d.IsComplete = 0" + " and d.UserID <> " + Helper.getSession("Author");
            Helper.setSession("task.filterTask", "");
        }
        if (Helper.getSession("task.filterTask").equals("in")) {
            where += " and d.UserID <> " + Helper.getSession("Author");
            Helper.setSession("task.filterTask", "");
        }
        if (Helper.getSession("task.filterTask").equals("out")) {
            where += " and d.UserID = " + Helper.getSession("Author");
            Helper.setSession("task.filterTask", "");
        }

        try {

            // The first half lists ordinary tasks; because d2 and d5 are inner joins, a task whose
            // message links stayed -1 has no matching message and drops out. LastText shows the
            // latest message only when it differs from the opening one, otherwise the no_answers
            // text. Texts over 200 characters are cut to 200 plus '...'. The search and filter
            // clause applies only to this half. The second half lists focus tasks with fixed
            // MessageID -1, the Start-Finish range as Borned and IsAnswer in the UserID column.
            // Ordering by IsNew then MessageID puts new rows first and, within each group, focus
            // tasks after ordinary ones.
            tasks = db.rawQuery(" select distinct d._id as _id, d1.Name as CategoryName, "
                    + "case when length(d5.MessageText)> 200 then substr(d5.MessageText, 1, 200) || '...' else d5.MessageText end as MessageText, d.IsNew as IsNew, d.IsComplete as IsComplete, "
                    + "            case when d.MessageID <> d.MainMessageID then case when length(d2.MessageText)> 200 then substr(d2.MessageText, 1, 200) || '...' else d2.MessageText end else '" + context.getString(R.string.no_answers) + "' end as LastText, "
                    + "            d4.Name as NetworkName, d3.Address as Address, d.Borned as Borned, d.UserName as UserName, d.UserID as UserID, d.GUID as GUID, d.MessageID as MessageID from Tasks d"
                    + " inner join TaskCategories d1   on d.CategoryID = d1._id "
                    + "inner join Messages d2   on d.MessageID = d2._id and (d2.PointID = " + pointID + " or -1 = " + pointID + ") "
                    + "left join Points d3   on d.PointID = d3._id "
                    + "left join Networks d4   on d3.NetworkID = d4.ID "
                    + "inner join Messages d5   on d.MainMessageID = d5._id where (d.PointID = " + pointID + " or -1 = " + pointID + ")"
                    + where
                    + " union all"
                    + " select d._id as _id, '" + context.getString(R.string.focus_task) + "' as CategoryName, "
                    + "d.Name as MessageText, d.IsNew as IsNew, d1.IsComplete as IsComplete,        "
                    + "case when length(d.Description)> 200 then substr(d.Description, 1, 200) || '...' else d.Description end as LastText,        "
                    + "d4.Name as NetworkName, d3.Address as Address, d.Start || '-' || d.Finish as Borned, '' as UserName, d.IsAnswer as UserID, '' as GUID, -1 as MessageID"
                    + " from FocusTasks d inner join FocusTail d1   on d._id = d1.ID and (d1.PointID = " + pointID + " or -1 = " + pointID + ")"
                    + " inner join Points d3   on d1.PointID = d3._id inner join Networks d4   on d3.NetworkID = d4.ID order by d.IsNew desc, MessageID desc", null);

            DataModel.taskAdapter taskAdapter = new DataModel.taskAdapter(context, tasks);
            // The clEmptyTasks view is shown by the list whenever the adapter has no rows.
            lvTask.setEmptyView(activity.findViewById(R.id.clEmptyTasks));
            lvTask.setAdapter(taskAdapter);
        } catch (Exception e) {
            SetLog.write("Error set adapter to tasks", e.getMessage());
        }

    }

    /**
     * Shows the thread of the task whose id is in task.TaskID, or a built-up description when the
     * task is treated as a focus task, and scrolls the list to its last row.
     */
    public static void getMessage(Context context) {
        Activity activity = (Activity) context;
        ListView lvMessage = (ListView) activity.findViewById(R.id.lvMessage);
        if (lvMessage == null)
            return;

        dbHelper dbHelper = null;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return;
        }
        Cursor messages;

        String pointID = Helper.getSession("workplace.PointID");

        // The default query lists the task's messages at the current point in Borned order.
        String sql = " select distinct _id, UserID, TaskUserID, MessageText, Borned, UserName, Photo, PhotoFile, Acceptors, Lat, Lon from Messages"
                + " where TaskID = '" + Helper.getSession("task.TaskID") + "'"
                + " and (PointID = " + pointID + " or -1 = " + pointID + ")"
                + " order by Borned";

        // The task is treated as a focus task when the session network id is "-1" or the task GUID
        // is empty; only a non-default network together with a GUID selects the ordinary message
        // query.
        boolean IsFocusTask = (!Helper.getSession("workplace.NetworkID").equals("-1") && !Helper.getSession("task.TaskGUID").equals("")) ? false : true;

        if (IsFocusTask) {
            String taskID = Helper.getSession("task.TaskID");

            String artList = getFocusArtList(taskID, db);
            // The focus thread is assembled as rows shaped like messages: the task name with the
            // description appended after a line break when one exists, an optional row whose
            // UserName holds the bold SKU heading and the SKU list, one row per attached file,
            // then the point's focus messages. Fixed _id values 0 and 1 sort the header and file
            // rows ahead of the messages in "order by _id".
            sql = " select 0 as _id, 1 as UserID, -1 as TaskUserID, Name || case when ifnull(Description, '') = '' then '' else '<br>' || Description end as MessageText, '' as Borned, '' as UserName, '' as Photo, '' as PhotoFile, '' as Acceptors, 0 as Lat, 0 as Lon"
                    + " from FocusTasks where _id = " + taskID + (artList.equals("") ? "" : " union all select 0 as _id, 1 as UserID, -1 as TaskUserID, '' as MessageText, '' as Borned, '<b>" + context.getString(R.string.task_sku_list) + " </b><br>" + artList + "' as UserName, '' as Photo, '' as PhotoFile, '' as Acceptors, 0 as Lat, 0 as Lon");

            sql += " union all select 1 as _id, 1 as UserID, -1 as TaskUserID, '' as MessageText, '' as Borned, '' as UserName, FilePath as Photo, FileName as PhotoFile, '' as Acceptors, 0 as Lat, 0 as Lon"
                    + " from FocusFiles where TaskID = " + taskID
                    + " union all select _id as _id, 1 as UserID, -1 as TaskUserID, MessageText as MessageText, Borned as Borned, '' as UserName, Photo as Photo, Photo as PhotoFile, '' as Acceptors, Lat as Lat, Lon as Lon"
                    + " from FocusMessages where TaskID = " + taskID + " and PointID = " + pointID + " order by _id";
        }

        try {
            messages = db.rawQuery(sql, null);
            DataModel.messageAdapter messageAdapter = new DataModel.messageAdapter(context, messages);
            lvMessage.setAdapter(messageAdapter);
            // Selecting the last position opens the thread at its newest row; an empty list gives
            // position -1.
            lvMessage.setSelection(lvMessage.getAdapter().getCount() - 1);
        } catch (Exception e) {
            SetLog.write("Error set list of messages", e.getMessage());
        }
    }

    /**
     * Returns the task's products as one "Art, Brand" entry per row separated by "<br>", or ""
     * when there are none.
     */
    private static String getFocusArtList(String TaskID, SQLiteDatabase db) {
        Cursor artList;
        String list = "";

        try {
            artList = db.rawQuery(" select d1.Name || ', ' ||  d3.Name || '<br>' as Name from FocusArtMaps d inner join Arts d1   on d.ArtID = d1._id inner join Brands d3   on d1.BrandID = d3._id where d.TaskID = " + TaskID, null);
            // Returning early on no rows keeps the substring at the end from running on an empty
            // string.
            if (artList.getCount() <= 0)
                return "";

            while (artList.moveToNext())
                list += artList.getString(artList.getColumnIndexOrThrow("Name"));

            artList.close();
        } catch (Exception e) {
            SetLog.write("Error set list of sku focus task", e.getMessage());
            // On a query or read error, the text collected so far is returned without trimming.
            return list;
        }
        // Each row ends with "<br>", so dropping the last four characters removes only the final
        // separator: "A, X<br>B, Y<br>" becomes "A, X<br>B, Y".
        return list.substring(0, list.length() - 4);
    }

    /**
     * Rewrites the category names with the app's localized strings, then binds the categories of
     * the session company to lvTaskCategory.
     */
    static void getTaskCategory(Context context) {
        Activity activity = (Activity) context;
        ListView lvTaskCategory = (ListView) activity.findViewById(R.id.lvTaskCategory);
        if (lvTaskCategory == null)
            return;

        dbHelper dbHelper = null;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return;
        }

        try {
            // Ids -1 and 1 to 7 receive fixed string resources on every call, so names held in the
            // table are replaced by the current locale's text.
            execSQL("update TaskCategories set Name = '" + context.getString(R.string.focus_task) + "' where _id = -1");
            execSQL("update TaskCategories set Name = '" + context.getString(R.string.stock) + "' where _id = 1");
            execSQL("update TaskCategories set Name = '" + context.getString(R.string.price) + "' where _id = 2");
            execSQL("update TaskCategories set Name = '" + context.getString(R.string.facing) + "' where _id = 3");
            execSQL("update TaskCategories set Name = '" + context.getString(R.string.sales) + "' where _id = 4");
            execSQL("update TaskCategories set Name = '" + context.getString(R.string.promo) + "' where _id = 5");
            execSQL("update TaskCategories set Name = '" + context.getString(R.string.general) + "' where _id = 6");
            execSQL("update TaskCategories set Name = '" + context.getString(R.string.competitors) + "' where _id = 7");
        } catch (Exception e) {
            SetLog.write("Error set strings values on TaskCategories", e.getMessage());
        }

        try {
            // CCount is always 0 here; the adapter only receives the column.
            Cursor cur = db.rawQuery("SELECT _id, Name, 0 as CCount from TaskCategories where CompanyID = " + Helper.getSession("CompanyID") + " order by SortOrder", null);
            // When the company has no categories of its own, the shared CompanyID -1 set is used,
            // and "_id > 0" leaves out the focus task category -1.
            if (cur.getCount() == 0)
                cur = db.rawQuery("SELECT _id, Name, 0 as CCount from TaskCategories where CompanyID = -1 and _id > 0 order by SortOrder", null);

            DataModel.photoCategoryAdapter photoCategoryAdapter = new DataModel.photoCategoryAdapter(context, cur);

            lvTaskCategory.setAdapter(photoCategoryAdapter);

        } catch (Exception e) {
            SetLog.write("Error set categoryID to task", e.getMessage());
        }

    }

    /**
     * Rebuilds TaskAcceptorMaps from scratch for the current point and author; getTaskAcceptor and
     * getTaskAcceptorList read only this table, so it has to be filled before them.
     */
    static void setTaskAcceptor(Context context) {

        dbHelper dbHelper = null;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return;
        }

        try {
            db.execSQL("delete from TaskAcceptorMaps;");
            // Companies are linked to the current point, excluding the session company, with
            // IsCompany = 1 and not checked. Users include everyone except the author, labelled
            // "UserName, RoleName" with their master's name. IsChecked is 1 when the user is
            // mapped to the current point, and IsMy is 1 when the author is their master.
            db.execSQL(" insert into TaskAcceptorMaps(_id, Name, MasterName, IsChecked, IsCompany, IsMy ) select distinct d._id as _id, d.Name as Name, '' as MasterName, 0 as IsChecked, 1 as IsCompany, 0 as IsMy "
                    + "from Companies d inner join CompanyPointMaps d1   on d._id = d1.ID and d1.PointID = " + Helper.getSession("workplace.PointID")
                    + " where d._id <> " + Helper.getSession("CompanyID")
                    + " union all select d._id as _id, d.UserName || ', ' || d1.Name as Name, ifnull(d3.UserName, '') as MasterName, case when ifnull(d2.PointID, -1) = -1 then 0 else 1 end as IsChecked, 0 as IsCompany, "
                    + "       case when d.MasterID = " + Helper.getSession("Author") + " then 1 else 0 end as IsMy from Users d inner join Roles d1   on d.RoleID = d1._id "
                    + "left join UserPointMaps d2   on d._id = d2.UserID and d2.PointID = " + Helper.getSession("workplace.PointID")
                    + " left join Users d3   on d.MasterID = d3._id where d._id <> " + Helper.getSession("Author")
                    + " order by IsCompany desc, IsChecked desc, MasterName, Name");
        } catch (Exception e) {
            SetLog.write("Error set list of task acceptor", e.getMessage());
        }
    }

    /**
     * Binds the filtered acceptor list to lvAcceptor and returns, as text, how many rows are
     * checked, or "0" when the list or database cannot be reached.
     */
    static String getTaskAcceptor(Context context) {
        Activity activity = (Activity) context;
        ListView lvAcceptor = (ListView) activity.findViewById(R.id.lvAcceptor);
        if (lvAcceptor == null)
            return "0";

        dbHelper dbHelper = null;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return "0";
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return "0";
        }

        Cursor acceptors;

        // Unlike the task search, the words here are joined with AND, so each word must appear in
        // Name or MasterName: "anna north" needs both.
        String query = Helper.getSession("taskAcceptor.query");
        String where = "";
        try {
            if (!query.equals("")) {
                where = " where (";

                String[] words = query.split(" ");
                for (int i = 0; i < words.length; i++) {
                    where += "(" + Helper.up("Name", words[i]) + " or " + Helper.up("MasterName", words[i]) + ")";
                    if ((i + 1) < words.length)
                        where += " and ";
                }
                where += ") ";
            }
        } catch (Exception e) {
            SetLog.write("Error set clause where on task acceptor", e.getMessage());
        }


        // The "my" filter keeps the author's subordinates, companies and already checked users; it
        // extends or starts the WHERE clause depending on whether a search clause exists, and like
        // the task filter it is cleared after one use.
        if (Helper.getSession("taskAcceptor.filterTaskAcceptor").equals("my")) {
            if (where.equals(""))
                where += " where (IsMy = 1 or IsCompany = 1 or IsChecked = 1)";
            else
                where += " and (IsMy = 1 or IsCompany = 1 or IsChecked = 1)";
            Helper.setSession("taskAcceptor.filterTaskAcceptor", "");
        }

        String count = "0";
        try {
            acceptors = db.rawQuery("select _id, Name, MasterName, IsChecked, IsCompany from TaskAcceptorMaps " + where, null);
            DataModel.taskAcceptorAdapter acceptorAdapter = new DataModel.taskAcceptorAdapter(context, acceptors);

            lvAcceptor.setAdapter(acceptorAdapter);

            // The count comes from a separate query over all checked rows, so it ignores the
            // search and the "my" filter shown in the list.
            acceptors = db.rawQuery("select _id, Name, MasterName, IsChecked, IsCompany from TaskAcceptorMaps where IsChecked = 1", null);
            count = String.valueOf(acceptors.getCount());
            acceptors.close();
        } catch (Exception e) {
            SetLog.write("Error set list of task acceptor", e.getMessage());
        }

        return count;
    }

    /**
     * Encodes the checked acceptors as "company,user|" pairs, with -1 in the unused slot; company
     * 5 and user 12 give "5,-1|-1,12|". An empty string means none were checked or the database
     * failed.
     */
    static String getTaskAcceptorList(Context context) {
        String acceptor = "";

        dbHelper dbHelper = null;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return "";
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return "";
        }

        try {
            Cursor acceptors = db.rawQuery("select _id, IsCompany from TaskAcceptorMaps where IsChecked = 1", null);

            String id;
            while (acceptors.moveToNext()) {
                id = acceptors.getString(acceptors.getColumnIndexOrThrow("_id"));

                if (acceptors.getString(acceptors.getColumnIndexOrThrow("IsCompany")).equals("1"))
                    acceptor += id + ",-1" + "|";
                else
                    acceptor += "-1," + id + "|";
            }
            acceptors.close();
        } catch (Exception e) {
            SetLog.write("Error set list of task acceptor", e.getMessage());
        }

        return acceptor;
    }


    /**
     * Works out which company's standards apply at the current point and returns it as "id~name".
     * "-1~ " means no company or an error, and "0~ " means several companies, so the choice is
     * left to the list.
     */
    static String getStandartCompany(Context context, boolean getList) {

        dbHelper dbHelper = null;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return "-1~ ";
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return "-1~ ";
        }


        Cursor standartCompany;
        String sql;

        try {
            sql = " select distinct d._id as _id, d.Name as Name from Companies d inner join StandartPointMaps d1    on d._id = d1.CompanyID and d1.PointID = " + Helper.getSession("workplace.PointID") + " inner join Standarts d2   on d1.StandartID = d2._id";
            // With Magic CLIENT or TEAM, only the session company is returned. With
            // CLIENT_EXECUTOR, the session company is added to the companies that have standards
            // at the point, and the union removes a duplicate.
            String Magic = Helper.getSession("Magic");
            if (Magic.equals("CLIENT") || Magic.equals("TEAM"))
                sql = "select _id, Name from Companies where _id = " + Helper.getSession("CompanyID");

            if (Magic.equals("CLIENT_EXECUTOR"))
                sql += " union select _id, Name from Companies where _id = " + Helper.getSession("CompanyID") + " order by Name";

        } catch (Exception e) {
            SetLog.write("Error set sql string on get standarts", e.getMessage());
            return "-1~ ";
        }

        try {
            standartCompany = db.rawQuery(sql, null);
        } catch (Exception e) {
            SetLog.write("Error rawQuery to set CompanyID to actions ", e.getMessage());
            return "-1~ ";
        }

        String StandartCompanyID = "";
        try {
            // The number of rows picks the result: zero gives "-1~ ", exactly one gives that row's
            // id and name, and two or more give "0~ ".
            switch (standartCompany.getCount()) {
                case 0:
                    StandartCompanyID = "-1~ ";
                    break;

                case 1:
                    //две колонки, сначала id, потом название. разделитель - ~
                    standartCompany.moveToFirst();
                    StandartCompanyID = standartCompany.getString(0) + "~" + standartCompany.getString(1);
                    break;

                default:
                    StandartCompanyID = "0~ ";
                    break;
            }
        } catch (Exception e) {
            SetLog.write("Error set companyID to standarts", e.getMessage());
            return "-1~ ";
        }

        ListView lvStandartCompany = (ListView) ((Activity) context).findViewById(R.id.lvStandartCompany);
        // The list is filled only when getList is set and the view exists; the same cursor that
        // was counted is handed to the adapter.
        if (getList && lvStandartCompany != null) {
            try {
                DataModel.standartCompanyAdapter standartCompanyAdapter = new DataModel.standartCompanyAdapter(context, standartCompany);
                lvStandartCompany.setAdapter(standartCompanyAdapter);
            } catch (Exception e) {
                SetLog.write("Error set standartCompanyMenuAdapter", e.getMessage());
            }
        }

        return StandartCompanyID;
    }

    /**
     * Lists the standards mapped to the current point for the company stored in
     * standartCompany.StandartCompanyID, sorted by name, in lvStandart.
     */
    static void getStandart(Context context) {
        Activity activity = (Activity) context;
        ListView lvStandart = (ListView) activity.findViewById(R.id.lvStandart);
        if (lvStandart == null)
            return;

        dbHelper dbHelper = null;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return;
        }

        Cursor standarts;

        try {
            // A session company id of 0 or -1 is used as a literal CompanyID value here; unlike
            // PointID, -1 is not treated as matching every company.
            standarts = db.rawQuery(" select d._id as _id, d.Name as Name, d.Description as Description, d.TypeID as TypeID from Standarts d "
                    + "inner join StandartPointMaps d1    on d._id = d1.StandartID and d1.PointID = " + Helper.getSession("workplace.PointID")
                    + " and d1.CompanyID = " + Helper.getSession("standartCompany.StandartCompanyID") + " order by Name", null);
            DataModel.standartAdapter standartAdapter = new DataModel.standartAdapter(context, standarts);

            lvStandart.setAdapter(standartAdapter);
        } catch (Exception e) {
            SetLog.write("Error rawQuery to set standarts ", e.getMessage());
        }
    }
}
