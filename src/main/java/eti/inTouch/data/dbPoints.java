/*
 * Rebuilds two list views from the local SQLite data: getPoint fills lvPoint with points and focus
 * tasks, and getMainMenu fills sidemenu with menu rows. Both read session values through Helper
 * and open a readable database through dbHelper. They then rewrite derived columns with execSQL
 * (Points flags, Tasks.IsComplete, MainMenu descriptions) before querying and binding a cursor
 * adapter. Each later step has its own try/catch that logs through SetLog and moves on, so a
 * failed step leaves its columns as they were and the next step still runs. Both methods cast the
 * context to Activity.
 */
package eti.inTouch.data;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import org.json.JSONObject;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

public abstract class dbPoints extends dbStore {

    dbPoints(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

	/**
	 * The steps run in a fixed order: build the where clause, mark visits, compute distances if
	 * needed, recompute task and message state, then query and bind. Each query depends on columns
	 * that the earlier updates rewrite.
	 */
	static void getPoint(Context myContext) {

		Activity activity = (Activity) myContext;

		ListView lvPoint = activity.findViewById(R.id.lvPoint);

		if (lvPoint == null) {
			return;
		}

		String searchText = Helper.getSession("workplace.query");

		dbHelper sqlHelper;

		try {
			sqlHelper = new dbHelper(myContext);

		} catch (Exception e) {
			SetLog.write("Error create dbHelper", e.getMessage());
			return;
		}

		SQLiteDatabase db;

		try {
			db = sqlHelper.getReadableDatabase();

		} catch (Exception e) {
			SetLog.write("Error geReadableDatabase", e.getMessage());
			return;
		}

		// Every word of the search text has to match the address or the network name
		String strWhere = "";

		try {
			if (!searchText.equals("")) {
				// The text is split on single spaces, and each word adds one bracketed pair joined
				// by " and ". For "shop 12" the clause is " where ((A1 or N1) and (A2 or N2)) ",
				// where each item is what Helper.up returns for d.Address or d1.Name and that
				// word.
				String[] words = searchText.split(" ");
				strWhere = " where (";
				int i = 0;
				while (i < words.length) {
					strWhere += "(" + Helper.up("d.Address", words[i]) + " or " + Helper.up("d1.Name", words[i]) + ")";
					i++;
					if (i < words.length) {
						strWhere += " and ";
					}
				}
				strWhere += ") ";
				// When there are search words, the filter is appended with " and ". Otherwise it
				// becomes the whole where clause. onlyMy and onlyTask are mutually exclusive
				// because they compare the same session value.
				if (Helper.getSession("workplace.filterPoint").equals("onlyMy")) {
					strWhere += " and d.IsMy = 1";
				}
				if (Helper.getSession("workplace.filterPoint").equals("onlyTask")) {
					strWhere += " and d.MessageID <> -1";
				}
			} else {
				if (Helper.getSession("workplace.filterPoint").equals("onlyMy")) {
					strWhere = " where d.IsMy = 1";
				}
				if (Helper.getSession("workplace.filterPoint").equals("onlyTask")) {
					strWhere = " where d.MessageID <> -1";
				}
			}

		} catch (Exception e) {
			SetLog.write("Error set clause where on Points", e.getMessage());
		}

		try {
			// Any point visited on the current date gets IsVisit 1. The session's VisitPointID is
			// written afterwards, so its 2 wins, and the default order (IsVisit desc) puts it
			// first.
			execSQL("update Points set IsVisit = 1 where _id in (select distinct PointID from Visits where Borned = '" + Helper.getCurrentDate() + "')");
			if (!Helper.getSession("VisitPointID").equals("")) {
				execSQL("update Points set IsVisit = 2 where _id = " + Helper.getSession("VisitPointID"));
			}

		} catch (Exception e) {
			SetLog.write("Error update Points set IsVisit", e.getMessage());
		}

		// This runs after the clause is built, so onlyRoute replaces the search words and any
		// other filter entirely.
		if (Helper.getSession("workplace.filterPoint").equals("onlyRoute")) {
			strWhere = " where d.IsRoute <> ''";
		}

		String strOrder;

		if (Helper.getSession("workplace.orderPoint").equals("location")) {
			try {
				// Points with Lat 0 get 4000000 so they sort below any point whose computed
				// distance is smaller. Other points get the distance from the session Lat/Lon.
				execSQL("update Points set Distance = 4000000 where Lat = 0");
				Cursor dbPoints = db.rawQuery(
						"SELECT _id, Lat, Lon FROM Points where Lat <> 0", null);
				while (dbPoints.moveToNext()) {
					String pointId = dbPoints.getString(dbPoints.getColumnIndexOrThrow("_id"));
					execSQL("update Points set Distance = " +
							Helper.getDistance(dbPoints.getFloat(dbPoints.getColumnIndexOrThrow("Lat")),
									dbPoints.getFloat(dbPoints.getColumnIndexOrThrow("Lon")),
									Float.parseFloat(Helper.getSession("Lat")), Float.parseFloat(Helper.getSession("Lon"))) +
							" where _id = " + pointId);
				}
				dbPoints.close();

			} catch (Exception e) {
				SetLog.write("Error calculate distance on Point", e.getMessage());
				// Clearing the order setting makes the next call use the default order. This call
				// still sorts by Distance, because strOrder is set after the catch.
				Helper.setSession("workplace.orderPoint", "");
			}
			strOrder = " ORDER BY d.Distance";
		} else {
			strOrder = " ORDER BY d.IsVisit desc, d.IsRoute desc, d.IsNew desc, d.MessageID desc,  d.IsMy desc, d1.Name, d.Address";
		}

		try {
			// Every task is reset first, so IsComplete 1 only marks tasks that have a message from
			// a user other than TaskUserID, or a message with IsNot = 1.
			execSQL("update Tasks set IsComplete = 0");
			execSQL("update Tasks set IsComplete = 1 where _id in (select TaskID from Messages where UserID <> TaskUserID or IsNot = 1)");

		} catch (Exception e) {
			SetLog.write("Error update Tasks set IsComplete", e.getMessage());
		}

		try {
			// Reset before refilling. MessageID -1 means "no message", which the left join below
			// and the onlyTask filter both rely on.
			execSQL("update Points set MessageID = -1, IsNew = 0, LastText = '', CountNotAnswer = 0");
			execSQL("update Points set IsNew = 1 where _id in (select PointID from Messages where IRead = 0)");
			execSQL("update Points set IsNew = 1 where _id in (select PointID from FocusTail where IsRead = 0 and PointID <> -1)");

			// For each point, the message with the highest GUID is chosen, and its _id is stored.
			// For example, if point 7 has messages with GUID 10 and 12, its MessageID becomes the
			// _id of the GUID 12 row.
			Cursor dbMessages = db.rawQuery(
					"SELECT PointID, MAX(GUID) as MessageID FROM Messages group by PointID", null);
			while (dbMessages.moveToNext()) {
				execSQL("update Points set MessageID = (select distinct _id from Messages where GUID = " +
						dbMessages.getString(dbMessages.getColumnIndexOrThrow("MessageID")) + " and PointID = " +
						dbMessages.getString(dbMessages.getColumnIndexOrThrow("PointID")) + ") where _id = " +
						dbMessages.getString(dbMessages.getColumnIndexOrThrow("PointID")));
			}
			dbMessages.close();

			// A point with no message but with an unread, unanswered focus task gets MessageID 1.
			// This keeps it in the onlyTask filter and raises it in the default order.
			execSQL("update Points set MessageID = 1 where MessageID = -1 and _id in (select d.PointID as PointID from FocusTail d inner join FocusTasks d1 on d.ID = d1._id  and d1.IsAnswer = 0 and d.IsRead = 0)");

			// CountNotAnswer counts incomplete tasks per point whose UserID is not the session
			// Author. Points without such tasks keep the 0 set above.
			Cursor dbTasks = db.rawQuery(
					"SELECT PointID, count(_id) as CCount FROM Tasks where IsComplete = 0 and UserID <> " + Helper.getSession("Author") + " group by PointID", null);
			while (dbTasks.moveToNext()) {
				execSQL("update Points set CountNotAnswer = " +
						dbTasks.getString(dbTasks.getColumnIndexOrThrow("CCount")) + " where _id = " +
						dbTasks.getString(dbTasks.getColumnIndexOrThrow("PointID")));
			}
			dbTasks.close();

		} catch (Exception e) {
			SetLog.write("Error update Points set MessageID", e.getMessage());
		}

		// Focus tasks without a point are shown in the same list
		String strFocus = " union all select d._id as _id, '' as NetworkName, d.Name as Address, -1 as NetworkID, d.IsAnswer as FormatID, d.Start || '-' || d.Finish as IsRoute, 0 as Lat, 0 as Lon, 1 as IsMy, 3 as IsVisit, 0 as Distance, 1 as MessageID, case when d1.IsRead = 0 then 1 else 0 end as IsNew, d.IsNew as CountNotAnswer,  0 as IsGeo, '' as Extra1,        case when length(d.Description)> 200 then substr(d.Description, 1, 200) || '...' else d.Description end as LastText, ( SELECT d3.VisitDate FROM Visits d3 WHERE d._id = d3.PointID  LIMIT 1 ) as VisitDate from FocusTasks d inner join FocusTail d1   on d._id = d1.ID and d1.PointID = -1";

		try {
			// strWhere sits before the union, so it filters only point rows. Focus task rows
			// always appear. Both selects must return the same columns in the same order. Focus
			// rows carry IsVisit 3, so they lead the default order.
			Cursor dbPoints = db.rawQuery(
					" select d._id as _id, d1.Name as NetworkName, d.Address as Address, d.NetworkID as NetworkID, d.FormatID as FormatID, d.IsRoute as IsRoute, d.Lat as Lat, d.Lon as Lon, d.IsMy as IsMy, d.IsVisit as IsVisit, d.Distance as Distance, d.MessageID as MessageID, d.IsNew as IsNew, d.CountNotAnswer as CountNotAnswer, d.IsGeo as IsGeo, d.Extra1 as Extra1, case when ifnull(d2._id, -1) = -1 then '' else d2.Borned || ': ' || case when length(d2.MessageText)> 200 then substr(d2.MessageText, 1, 200) || '...' else d2.MessageText end end as LastText, ( SELECT d3.VisitDate FROM Visits d3 WHERE d._id = d3.PointID  LIMIT 1 ) as VisitDate from Points d inner join Networks d1 on d.NetworkID = d1.ID left join Messages d2 on d.MessageID = d2._id and d.MessageID <> -1 and d._id = d2.PointID"
							+ strWhere + strFocus + strOrder, null);

			// The cursor stays open here because the adapter reads rows from it.
			DataModel.pointAdapter lvPointAdapter = new DataModel.pointAdapter(myContext, dbPoints);

			lvPoint.setEmptyView(activity.findViewById(R.id.clEmptyPoints));
			lvPoint.setAdapter(lvPointAdapter);

			((TextView) activity.findViewById(R.id.txtWorkplaceHeader))
					.setText(activity.getString(R.string.title_activity_workplace, lvPoint.getCount()));

		} catch (Exception e) {
			SetLog.write("Error set pointAdapter", e.getMessage());
		}

	}
	
	/**
	 * Loads slider.json into MainMenu, sets localized names and status descriptions per fixed _id
	 * slot, then binds the visible rows.
	 */
	static void getMainMenu(Context myContext) {
		
		Activity activity = (Activity) myContext;

		ListView lvMainMenu = activity.findViewById(R.id.sidemenu);

		if (lvMainMenu == null) {
			return;
		}

		try {
			// If the asset or its "data" array cannot be read, the method returns before the
			// database is touched.
			setCashJSON("MainMenu", new JSONObject(Helper.loadJSONFromAsset("slider.json")).getJSONArray("data"), myContext);

		} catch (Exception e) {
			SetLog.write("Error setCashJSON on MainMenu", e.getMessage());
			return;
		}

		dbHelper sqlHelper;

		try {
			sqlHelper = new dbHelper(myContext);

		} catch (Exception e) {
			SetLog.write("Error create dbHelper", e.getMessage());
			return;
		}

		SQLiteDatabase db;

		try {
			db = sqlHelper.getReadableDatabase();

		} catch (Exception e) {
			SetLog.write("Error getReadableDatabase", e.getMessage());
			return;
		}

		try {
			// Each _id is a fixed menu slot, and the description updates below address the same
			// ids. For example, 3 is tasks and 8 is info.
			execSQL("update MainMenu set Name = '" +myContext.getString(R.string.refresh_all)+ "' where _id = 0");
			execSQL("update MainMenu set Description = '" +myContext.getString(R.string.data_sended)+ "' where _id = 0");
			execSQL("update MainMenu set Name = '" +myContext.getString(R.string.title_activity_workplace)+ "' where _id = 2");
			execSQL("update MainMenu set Name = '" +myContext.getString(R.string.tasks)+ "' where _id = 3");
			execSQL("update MainMenu set Name = '" +myContext.getString(R.string.notes)+ "' where _id = 4");
			execSQL("update MainMenu set Name = '" +myContext.getString(R.string.reports)+ "' where _id = 5");
			execSQL("update MainMenu set Name = '" +myContext.getString(R.string.message_admin)+ "' where _id = 6");
			execSQL("update MainMenu set Name = '" +myContext.getString(R.string.message_support)+ "' where _id = 7");
			execSQL("update MainMenu set Name = '" +myContext.getString(R.string.info)+ "' where _id = 8");
			execSQL("update MainMenu set Name = '" +myContext.getString(R.string.settings)+ "' where _id = 9");
			execSQL("update MainMenu set Name = '" +myContext.getString(R.string.logout)+ "' where _id = 10");

		} catch (Exception e) {
			SetLog.write("Error set strings values on MainMenu", e.getMessage());
		}

		try {
			Cursor dtsTail = db.rawQuery(
					"SELECT _id from Tail", null);

			// Rows in Tail mean data waiting to sync. In that case, row 1 gets that text, plus the
			// autosync-off text appended with || when setting.AUTO_OFF is "1". With an empty Tail,
			// row 1's Description is left unchanged.
			if (dtsTail.getCount() > 0) {
				execSQL("update MainMenu set Description = '" +myContext.getString(R.string.waiting_sync)+ "'" +
						(Helper.getSession("setting.AUTO_OFF").equals("1") ? "|| '" +myContext.getString(R.string.autosync_off)+ "'" : "") + " where _id = 1");
			}

			dtsTail.close();

		} catch (Exception e) {
			SetLog.write("Error get Tail row count", e.getMessage());
		}

		try {
			PackageInfo pInfo = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0);
			String strVersion = myContext.getString(R.string.version_app) + " " + pInfo.versionName;
			// When the VersionName and VERSION_ANDROID session values differ, an update note is
			// added and workplace.NeedUpdate is set to "YES". This code never sets it back.
			if (!Helper.getSession("VersionName").equals(Helper.getSession("VERSION_ANDROID"))) {
				strVersion += myContext.getString(R.string.update_version);
				Helper.setSession("workplace.NeedUpdate", "YES");
			}
			execSQL("update MainMenu set Description = '" + (Helper.getSession("USER_TRACKING").equals("1") ? strVersion + myContext.getString(R.string.tracking_on) : strVersion) + "' where _id = 8");
		} catch (Exception e) {
			SetLog.write("Error set version name", e.getMessage());
		}

		try {
			Cursor dbCount = db.rawQuery(
					"select _id from Tasks", null);
			// Row 3 is built in steps: this statement overwrites the description, and the next
			// three append with ||. With 4 tasks, 2 unread messages, no uncompleted tasks and no
			// focus tasks, it becomes task_count text " 4", then count_messages text " 2", then
			// "</b>" twice.
			execSQL("update MainMenu set Description = '" +
					(dbCount.getCount() > 0 ? myContext.getString(R.string.task_count)+ " " + dbCount.getCount() : myContext.getString(R.string.no_tasks)) + "' where _id = 3");
			dbCount.close();

			dbCount = db.rawQuery(
					"select _id from Messages where IRead = 0", null);
			execSQL("update MainMenu set Description = Description || '" +
					(dbCount.getCount() > 0 ? myContext.getString(R.string.count_messages)+ " " + dbCount.getCount() : "" ) + "' where _id = 3");
			dbCount.close();

			dbCount = db.rawQuery(
					"SELECT _id FROM Tasks where (IsComplete = 0  or IsComplete is null) and UserID <> " + Helper.getSession("Author"), null);
			execSQL("update MainMenu set Description = Description || '" +
					(dbCount.getCount() > 0 ? "<br>"+myContext.getString(R.string.uncompleted_tasks) + " " + dbCount.getCount() : "</b>") + "' where _id = 3");
			dbCount.close();

			dbCount = db.rawQuery(
					"SELECT _id FROM FocusTasks", null);
			execSQL("update MainMenu set Description = Description || '" +
					(dbCount.getCount() > 0 ? "<br>Фокусных заданий: " + dbCount.getCount() : "</b>") + "' where _id = 3");
			dbCount.close();

			dbCount = db.rawQuery(
					"SELECT _id FROM Tickets where Readed = 0", null);
			// Rows 7 and 6 are overwritten with their unread ticket counts, or with an empty
			// string when there are none.
			execSQL("update MainMenu set Description = '" +
					(dbCount.getCount() > 0 ? myContext.getString(R.string.count_messages2)+ " " + dbCount.getCount() : "" ) + "' where _id = 7");
			dbCount.close();

			dbCount = db.rawQuery(
					"SELECT _id FROM AdminTickets where Readed = 0", null);
			execSQL("update MainMenu set Description = '" +
					(dbCount.getCount() > 0 ? myContext.getString(R.string.count_messages2)+ " " + dbCount.getCount() : "" ) + "' where _id = 6");
			dbCount.close();

			dbCount = db.rawQuery(
					"select _id from Notes", null);
			// Row 4 shows the note count, or the no_notes text when the table is empty.
			execSQL("update MainMenu set Description = '" +
					(dbCount.getCount() > 0 ? myContext.getString(R.string.count_notes)+ " " + dbCount.getCount() : myContext.getString(R.string.no_notes)) + "' where _id = 4");
			dbCount.close();

		} catch (Exception e) {
			SetLog.write("Error set count task on PointMenu", e.getMessage());
		}

		try {
			// Only rows with IsHidden = 0 are listed, in _id order. The open cursor goes to the
			// adapter.
			Cursor dbMainMenu = db.rawQuery(
					"SELECT _id, Name, Description, Icon from MainMenu where IsHidden = 0 order by _id", null);

			DataModel.mainMenuAdapter lvMainMenuAdapter = new DataModel.mainMenuAdapter(myContext, dbMainMenu);

			lvMainMenu.setAdapter(lvMainMenuAdapter);

		} catch (Exception e) {
			SetLog.write("Error set mainMenuAdapter", e.getMessage());
		}

	}
}
