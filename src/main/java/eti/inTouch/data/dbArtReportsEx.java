/*
 * Builds the per-art report query with category and brand selection, point PLU codes and photo
 * flags. It also builds an "Ex" form of the list that reads each art's answer to a single question
 * of the action. getQuestionCount picks that question and stores its id in action.OneQuestionID;
 * getArtReportSQLEx joins ArtReports on that id. getArtReportEx then runs the query, applies the
 * action's required-SKU rule to the Answer column and fills lvArtReportEx with totals. Both SQL
 * builders try the action, point, network-format and network-wide art maps in that order, then
 * fall back to the base query text.
 */
package eti.inTouch.data;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Like its parent, this helper class has no state and only forwards the constructor arguments.
 */
public abstract class dbArtReportsEx extends dbArtReports {

    dbArtReportsEx(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

	/**
	 * Returns the select-and-join text for the art list that getArtReport uses, without a where
	 * clause. IsPhotoArt is the ArtPhotos ArtID, or -1 when the art has no photo row.
	 */
	static String getArtReportSQL(boolean allArt, Context context){
		
		String categoryID = Helper.getSession("artCategory.CategoryID");
		String brandID = Helper.getSession("artBrand.BrandID");
		String companyID = Helper.getSession("actionCompany.ActionCompanyID");
		
		// A session value of -1 for category or brand means no selection. With categoryID 5 the
		// condition is ((d1._id = 5 and 5 <> -1) or 5 = -1), which keeps only category 5; with -1
		// it is true for every category. Code prefers the point's PLU code and falls back to the
		// art's own code, with ifnull covering the null from the left join.
		String queryAll =				
				" select distinct d._id as _id, d.Name as Name, d1.Name as CategoryName, d2.Name as BrandName, case when ifnull(d3.PLUCode, '') = '' then ifnull(d.Code, '') else d3.PLUCode end as Code, d.EANCode as EANCode, d.IsAnswered as IsAnswered, ifnull(d4.ArtID, -1) as IsPhotoArt "
				+" from Arts d "
				+" inner join Categories d1 "
				+"   on d.CategoryID = d1._id "
				+"  and ((d1._id = "+categoryID+" and "+categoryID+" <> -1) or "+categoryID+" = -1)"
				+" inner join Brands d2 " 
				+"   on d.BrandID = d2._id "
				+"  and ((d2._id = "+brandID+" and "+brandID+" <> -1) or "+brandID+" = -1)"
				+" left join ArtPointMaps d3 "
				+"   on d._id = d3.ArtID and d3.PointID = "+Helper.getSession("workplace.PointID")+" and d3.CompanyID = "+companyID
				+" left join ArtPhotos d4 "
				+"   on d._id = d4.ArtID"; 
		
		// All-art mode returns the base text, where the point map is only a left join that
		// supplies PLU codes.
		if (allArt){
			return queryAll;
		}
		else{
			dbHelper DBH;
			try {
				DBH = new dbHelper (context);
			}
			catch (Exception e){
				SetLog.write("Error create dbHelper", e.getMessage());
				return queryAll;
			}
			
			SQLiteDatabase db;
			try{
				db = DBH.getReadableDatabase();	
			}
			catch (Exception e){
				SetLog.write("Error geReadableDatabase on create sql for art report", e.getMessage());
				// Returns an empty text when the database cannot be opened; the caller then
				// appends its where clause to that empty text.
				return "";
			}
			
			String queryActionArtMap = queryAll;
			// The action scope is tried only for a real ActionID. It joins the action map as d6,
			// and the combined text is run to see whether it yields any row.
			if (Integer.parseInt(Helper.getSession("action.ActionID")) != -1){
			queryActionArtMap += 
					" inner join ActionArtMaps d6 "+
					"   on d._id = d6.ArtID and d6.ActionID = "+Helper.getSession("action.ActionID");  			
				try {
					Cursor c = db.rawQuery(queryActionArtMap, null);
					if (c.getCount() != 0){
						return queryActionArtMap;
					}
					else{
						c.close();
					}
				}
				catch (Exception e){
					SetLog.write("Error geReadableDatabase on create sql for art report", e.getMessage());
				}
			}
			
			try {
				// On a point-map hit, the returned variant turns ArtPointMaps into an inner join,
				// so only arts mapped to the point remain.
				Cursor c = db.rawQuery("select ArtID from ArtPointMaps where PointID = "+Helper.getSession("workplace.PointID")+" and CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")+" limit 1", null);
				if (c.getCount() != 0){
					return 
						"select d._id as _id, d.Name as Name, d1.Name as CategoryName, d2.Name as BrandName, case when d3.PLUCode = '' then d.Code else d3.PLUCode end as Code, d.EANCode as EANCode, d.IsAnswered as IsAnswered, ifnull(d4.ArtID, -1) as IsPhotoArt "
						+" from Arts d "
						+" inner join Categories d1 "
						+"   on d.CategoryID = d1._id "
						+"  and ((d1._id = "+categoryID+" and "+categoryID+" <> -1) or "+categoryID+" = -1)"
						+" inner join Brands d2 "
						+"   on d.BrandID = d2._id "
						+"  and ((d2._id = "+brandID+" and "+brandID+" <> -1) or "+brandID+" = -1)"
						+" inner join ArtPointMaps d3 "
						+"   on d._id = d3.ArtID and d3.PointID = "+Helper.getSession("workplace.PointID")+" and d3.CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")
						+" left join ArtPhotos d4 "
						+"   on d._id = d4.ArtID";
				}
				c.close();
			}
			catch (Exception e){
				// From the point probe on, a failure returns queryActionArtMap. That text equals
				// the base text when ActionID is -1; otherwise it carries the action join that
				// yielded no rows.
				SetLog.write("Error create sql for art report on ArtPointMaps", e.getMessage());
				return queryActionArtMap;
			}			
			
			try {	
				// In the network-and-format variant, d3 is ArtNetworkMaps, so the Code column and
				// the caller's search on d3.PLUCode read that table.
				Cursor c = db.rawQuery(
						"select ArtID from ArtNetworkMaps where NetworkID = "+Helper.getSession("workplace.NetworkID")+
						" and FormatID = "+Helper.getSession("workplace.FormatID")+
						" and CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")+
						" limit 1", null);
				
				if (c.getCount() != 0){
					return
						"select d._id as _id, d.Name as Name, d1.Name as CategoryName, d2.Name as BrandName, case when d3.PLUCode = '' then d.Code else d3.PLUCode end as Code, d.EANCode as EANCode, d.IsAnswered as IsAnswered, ifnull(d4.ArtID, -1) as IsPhotoArt "
						+" from Arts d "
						+" inner join Categories d1 "
						+"   on d.CategoryID = d1._id "
						+"  and ((d1._id = "+categoryID+" and "+categoryID+" <> -1) or "+categoryID+" = -1)"
						+" inner join Brands d2 "
						+"   on d.BrandID = d2._id "
						+"  and ((d2._id = "+brandID+" and "+brandID+" <> -1) or "+brandID+" = -1)"
						+" inner join ArtNetworkMaps d3 "
						+"   on d._id = d3.ArtID and d3.NetworkID = "+Helper.getSession("workplace.NetworkID")+" and FormatID = "+Helper.getSession("workplace.FormatID")+ "  " +
						 " and d.CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")+
						" left join ArtPhotos d4 "+
						"   on d._id = d4.ArtID";
				}
				c.close();
			}
			catch (Exception e){
				SetLog.write("Error create sql for art report on ArtPointMaps", e.getMessage());
				return queryActionArtMap;
			}
			
			Cursor c;
			try {	
				// The network-wide probe uses FormatID -1. After a miss, its cursor is closed in a
				// separate try, so a close failure is only logged.
				c = db.rawQuery(
						"select ArtID from ArtNetworkMaps where NetworkID = "+Helper.getSession("workplace.NetworkID")+
						" and FormatID = -1"+
						" and CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")+
						" limit 1", null);
				
				if (c.getCount() != 0){
					return
						"select d._id as _id, d.Name as Name, d1.Name as CategoryName, d2.Name as BrandName, case when d3.PLUCode = '' then d.Code else d3.PLUCode end as Code, d.EANCode as EANCode, d.IsAnswered as IsAnswered, ifnull(d4.ArtID, -1) as IsPhotoArt "
						+" from Arts d "
						+" inner join Categories d1 "
						+"   on d.CategoryID = d1._id "
						+"  and ((d1._id = "+categoryID+" and "+categoryID+" <> -1) or "+categoryID+" = -1)"
						+" inner join Brands d2 "
						+"   on d.BrandID = d2._id "
						+"  and ((d2._id = "+brandID+" and "+brandID+" <> -1) or "+brandID+" = -1)"
						+" inner join ArtNetworkMaps d3 "
						+"   on d._id = d3.ArtID and d3.NetworkID = "+Helper.getSession("workplace.NetworkID")+" and FormatID = -1 and d.CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")+
						" left join ArtPhotos d4 "+
						"   on d._id = d4.ArtID";
				}
			}
			catch (Exception e){
				SetLog.write("Error create sql for art report on ArtPointMaps", e.getMessage());
				return queryActionArtMap;
			}
			try {
				c.close();
			}
			catch (Exception e){
				SetLog.write("Error create sql for art report on ArtPointMaps", e.getMessage());
			}
			
			// no mapping found: fall back to the full list
			return queryAll;
		}
	}
	
	/**
	 * Question-answer form of the art list. It works like getArtReport, but its rows come from
	 * getArtReportSQLEx and carry the Answer given today to the action's single question. The
	 * search text is stored under artReport.query before any early return.
	 */
	static void getArtReportEx (Context context, String filterText)
	{
		ListView listView = (ListView)((Activity)context).findViewById(R.id.lvArtReportEx);	
		if (listView == null) return;
		boolean allArt = Boolean.parseBoolean(Helper.getSession("artReport.allArt"));
		
		Helper.setSession("artReport.query", filterText);
		
		dbHelper DBH;
		try {
			DBH = new dbHelper (context);
		}
		catch (Exception e){
			SetLog.write("Error create dbHelper", e.getMessage());
			return;
		}
			
		SQLiteDatabase db;
		try{
			db = DBH.getReadableDatabase();	
		}
		catch (Exception e){
			SetLog.write("Error geReadableDatabase", e.getMessage());
			return;
		}
		
		// Arts.IsAnswered is still refreshed here, because the YES/NO filter and the answered
		// count below read d.IsAnswered, not Answer.
		try {
			dbHelper.execSQL("update Arts set IsAnswered = 0");
			dbHelper.execSQL("update Arts set IsAnswered = 1 where _id in (select distinct ArtID from ArtReports where Borned = '"+Helper.getCurrentDate()
					+"' and PointID = "+Helper.getSession("workplace.PointID")
					+" and ActionID = "+Helper.getSession("action.ActionID")+" and CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")+")");
		}
		catch (Exception e)
		{
			SetLog.write("Error update Arts set IsAnswered", e.getMessage());
		}
		
		// The Ex builder's text includes the ArtReports join as d4 and the photo join as d5.
		String queryAll = getArtReportSQLEx(allArt, context);
		
		String isComp = Helper.getSession("action.IsComp");
		if (isComp.equals(""))
			isComp = "0";
		
		// An empty IsComp defaults to 0, as in getArtReport.
		String clause = " where d.CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")+" and d.IsComp = "+isComp; 
		//опрос обязателен?
		if (Helper.getSession("settingSKURequired").equals("1")){
			// Here the required rule looks at Answer rather than IsAnswered. In 'One' mode, one
			// non-empty answer clears SKURequired, and an empty scope marks the action complete.
			if (Helper.getSession("action.IsActionRequired").equals("One")){				
				Helper.setSession("SKURequired", "1");
				try {
					Cursor c = db.rawQuery(queryAll + clause, null);
					if (c.getCount() > 0){
						while (c.moveToNext()){
							if (!c.getString(c.getColumnIndexOrThrow("Answer")).equals("")){
								Helper.setSession("SKURequired", "0");
								break;
							}
						}
					}
					else{
						dbHelper.execSQL("update _ActionExists set IsComplete = 1 where ActionID = "+Helper.getSession("action.ActionID"));
					}		
				}
				catch (Exception e){
					SetLog.write("Error set pointAdapter", e.getMessage());
				}
			}
			// Second required mode: SKURequired starts at 0 and becomes 1 at the first art whose
			// Answer is empty. For example, answers 'yes', '', 'no' stop on the second row.
			if (Helper.getSession("action.IsActionRequired").equals("\u0414\u0430")){				
				Helper.setSession("SKURequired", "0");
				try {				
					Cursor c = db.rawQuery(queryAll + clause, null);
					if (c.getCount() > 0){
						while (c.moveToNext()){
							if (c.getString(c.getColumnIndexOrThrow("Answer")).equals("")){
								Helper.setSession("SKURequired", "1");
								break;
							}
						}						
					}
					else{
						dbHelper.execSQL("update _ActionExists set IsComplete = 1 where ActionID = "+Helper.getSession("action.ActionID"));
					}		
				}
				catch (Exception e){
					SetLog.write("Error set pointAdapter", e.getMessage());
				}  	 		
			}
			// If SKURequired is 0, whether set above or left from an earlier run, the action is
			// marked complete.
			if (Helper.getSession("SKURequired").equals("0")){
				dbHelper.execSQL("update _ActionExists set IsComplete = 1 where ActionID = "+Helper.getSession("action.ActionID"));
			}				
		}
		
		try {
			// The same word-by-word search as getArtReport: each space-separated word must match
			// at least one of the six columns, and the word conditions are joined with and.
			if (!filterText.equals("")) {					
				String [] key = filterText.split(" ");
				clause = clause + " and (";
				for (int i = 0; i < key.length; i++) {
					 clause = clause + "("
							+Helper.up("d.Name",key[i]) + " or "
							+Helper.up("d1.Name",key[i]) + " or "
							+Helper.up("d2.Name",key[i]) + " or "
							+Helper.up("d3.PLUCode",key[i]) + " or "
							+Helper.up("d.EANCode",key[i]) + " or "
							+Helper.up("d.Code",key[i])
							+")";
					 if ((i+1) < key.length)
						 clause = clause + " and ";					 
				}
				clause = clause+ ") ";					
			}
		}
		catch (Exception e){
			SetLog.write("Error set clause where on ArtReports", e.getMessage());
		}
		
		// Filters on Arts.IsAnswered: 'YES' keeps answered arts, 'NO' keeps unanswered ones, and
		// anything else adds no filter.
		String answered = Helper.getSession("artReport.answered");
		if (!answered.equals("")) {
			if (answered.equals("YES")) {
				clause = clause + " and d.IsAnswered = 1 ";
			}
			if (answered.equals("NO")) {
				clause = clause + " and d.IsAnswered = 0 ";
			} 
		}
		
		// The row count is reset before the query, so a failure leaves it at 0.
		Helper.setSession("artReport.RowCount", "0");
		try {										
			Cursor c = db.rawQuery(queryAll+clause+ " ORDER BY d.Name, d1.Name, d2.Name", null);
			Helper.setSession("artReport.RowCount", String.valueOf(c.getCount()));
			
	    	DataModel.artReportExAdapter adapter = new DataModel.artReportExAdapter (context,c);
	    	listView.setEmptyView(((Activity)context).findViewById(R.id.clEmptyArt2));	    	
	    	listView.setAdapter(adapter);	    		    			    	
	    	
	    	// The answered count uses d.IsAnswered with the same clause; with the 'NO' filter it
	    	// is always 0.
	    	Cursor c2 = db.rawQuery(queryAll+ clause + " and d.IsAnswered = 1 ", null);	    					    	
	    	
	    	
	    	TextView txtSumRes = (TextView)((Activity)context).findViewById(R.id.txtSumRes);
	    	txtSumRes.setText(context.getString(R.string.total, c.getCount(), c2.getCount()));	
	    	
		}
		catch (Exception e){
			SetLog.write("Error set pointAdapter", e.getMessage());
		}  	 		
	}
	
	/**
	 * Builds the Ex list text with the same scope choice as getArtReportSQL. Every variant also
	 * left-joins today's ArtReports row for this point, user, action and single question, which
	 * gives the Answer column, or '' when there is no such row.
	 */
	private static String getArtReportSQLEx(boolean allArt, Context context){
		
		String categoryID = Helper.getSession("artCategory.CategoryID");
		String brandID = Helper.getSession("artBrand.BrandID");
		String companyID = Helper.getSession("actionCompany.ActionCompanyID");
		String pointID = Helper.getSession("workplace.PointID");
		
		// This join text is shared by every variant. d4 matches on PointID, UserID from the Author
		// session key, ActionID, today's Borned date, and action.OneQuestionID, which
		// getQuestionCount sets. Because it is a left join, arts without a report still appear,
		// with Answer ''.
		String clauseArtReports = " left join ArtReports d4 "+ 
				"   on d._id = d4.ArtID and d4.PointID = "+pointID+" and d4.UserID = "+Helper.getSession("Author")+" and d4.ActionID = "+Helper.getSession("action.ActionID")
				+" and d4.Borned = '"+Helper.getCurrentDate()+"' and d4.QuestionID = "+Helper.getSession("action.OneQuestionID");
		
		String queryAll =				
				" select distinct d._id as _id, d.Name as Name, d1.Name as CategoryName, d2.Name as BrandName, case when ifnull(d3.PLUCode, '') = '' then ifnull(d.Code, '') else d3.PLUCode end as Code, d.EANCode as EANCode, ifnull(d4.Answer, '') as Answer, ifnull(d5.ArtID, -1) as IsPhotoArt "
				+" from Arts d "
				+" inner join Categories d1 "
				+"   on d.CategoryID = d1._id "
				+"  and ((d1._id = "+categoryID+" and "+categoryID+" <> -1) or "+categoryID+" = -1)"
				+" inner join Brands d2 " 
				+"   on d.BrandID = d2._id "
				+"  and ((d2._id = "+brandID+" and "+brandID+" <> -1) or "+brandID+" = -1)"
				+" left join ArtPointMaps d3 "
				+"   on d._id = d3.ArtID and d3.PointID = "+pointID+" and d3.CompanyID = "+companyID
				+ clauseArtReports
				+" left join ArtPhotos d5 "
				+"   on d._id = d5.ArtID"; 
		
		// All-art mode returns the base text without probing any map.
		if (allArt){
			return queryAll;
		}
		else{
			dbHelper DBH;
			try {
				DBH = new dbHelper (context);
			}
			catch (Exception e){
				SetLog.write("Error create dbHelper", e.getMessage());
				return queryAll;
			}
			
			SQLiteDatabase db;
			try{
				db = DBH.getReadableDatabase();	
			}
			catch (Exception e){
				SetLog.write("Error geReadableDatabase on create sql for art report", e.getMessage());
				return "";
			}
			
			String queryActionArtMap = queryAll;
			// The action scope probe uses alias d6, as in getArtReportSQL. A non-integer ActionID
			// session value throws here, outside the catch.
			if (Integer.parseInt(Helper.getSession("action.ActionID")) != -1){
			queryActionArtMap += 
					" inner join ActionArtMaps d6 "+
					"   on d._id = d6.ArtID and d6.ActionID = "+Helper.getSession("action.ActionID");  			
				try {
					Cursor c = db.rawQuery(queryActionArtMap, null);
					if (c.getCount() != 0){
						return queryActionArtMap;
					}
				}
				catch (Exception e){
					SetLog.write("Error geReadableDatabase on create sql for art report", e.getMessage());
				}
			}
			
			try {
				// On a point-map hit, the returned variant inner-joins ArtPointMaps, so only arts
				// mapped to this point are listed, each with its Answer.
				Cursor c = db.rawQuery("select ArtID from ArtPointMaps where PointID = "+Helper.getSession("workplace.PointID")+" and CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")+" limit 1", null);
				if (c.getCount() != 0){
					return 
						"select d._id as _id, d.Name as Name, d1.Name as CategoryName, d2.Name as BrandName, case when d3.PLUCode = '' then d.Code else d3.PLUCode end as Code, d.EANCode as EANCode, ifnull(d4.Answer, '') as Answer, ifnull(d5.ArtID, -1) as IsPhotoArt "
						+" from Arts d "
						+" inner join Categories d1 "
						+"   on d.CategoryID = d1._id "
						+"  and ((d1._id = "+categoryID+" and "+categoryID+" <> -1) or "+categoryID+" = -1)"
						+" inner join Brands d2 "
						+"   on d.BrandID = d2._id "
						+"  and ((d2._id = "+brandID+" and "+brandID+" <> -1) or "+brandID+" = -1)"
						+" inner join ArtPointMaps d3 "
						+"   on d._id = d3.ArtID and d3.PointID = "+Helper.getSession("workplace.PointID")+" and d3.CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")
						+ clauseArtReports
						+" left join ArtPhotos d5 "
						+"   on d._id = d5.ArtID";
				}
			}
			catch (Exception e){
				SetLog.write("Error create sql for art report on ArtPointMaps", e.getMessage());
				return queryActionArtMap;
			}			
			
			try {	
				Cursor c = db.rawQuery(
						"select ArtID from ArtNetworkMaps where NetworkID = "+Helper.getSession("workplace.NetworkID")+
						" and FormatID = "+Helper.getSession("workplace.FormatID")+
						" and CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")+
						" limit 1", null);
				
				// On a network-and-format hit, ArtNetworkMaps becomes d3, followed by the shared
				// ArtReports join and the photo join.
				if (c.getCount() != 0){
					return
						"select d._id as _id, d.Name as Name, d1.Name as CategoryName, d2.Name as BrandName, case when d3.PLUCode = '' then d.Code else d3.PLUCode end as Code, d.EANCode as EANCode, ifnull(d4.Answer, '') as Answer, ifnull(d5.ArtID, -1) as IsPhotoArt "
						+" from Arts d "
						+" inner join Categories d1 "
						+"   on d.CategoryID = d1._id "
						+"  and ((d1._id = "+categoryID+" and "+categoryID+" <> -1) or "+categoryID+" = -1)"
						+" inner join Brands d2 "
						+"   on d.BrandID = d2._id "
						+"  and ((d2._id = "+brandID+" and "+brandID+" <> -1) or "+brandID+" = -1)"
						+" inner join ArtNetworkMaps d3 "
						+"   on d._id = d3.ArtID and d3.NetworkID = "+Helper.getSession("workplace.NetworkID")+" and FormatID = "+Helper.getSession("workplace.FormatID")+ " " +
						 "  and d.CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")+
						 clauseArtReports
						+ " left join ArtPhotos d5 "+
						 "   on d._id = d5.ArtID";
				}
			}
			catch (Exception e){
				SetLog.write("Error create sql for art report on ArtPointMaps", e.getMessage());
				return queryActionArtMap;
			}
			
			try {	
				Cursor c = db.rawQuery(
						"select ArtID from ArtNetworkMaps where NetworkID = "+Helper.getSession("workplace.NetworkID")+
						" and FormatID = -1"+
						" and CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")+
						" limit 1", null);
				
				// On a network-wide hit, FormatID -1 is used. After this, a miss in every probe
				// falls through to the base text below.
				if (c.getCount() != 0){
					return
						"select d._id as _id, d.Name as Name, d1.Name as CategoryName, d2.Name as BrandName, case when d3.PLUCode = '' then d.Code else d3.PLUCode end as Code, d.EANCode as EANCode, ifnull(d4.Answer, '') as Answer, ifnull(d5.ArtID, -1) as IsPhotoArt "
						+" from Arts d "
						+" inner join Categories d1 "
						+"   on d.CategoryID = d1._id "
						+"  and ((d1._id = "+categoryID+" and "+categoryID+" <> -1) or "+categoryID+" = -1)"
						+" inner join Brands d2 "
						+"   on d.BrandID = d2._id "
						+"  and ((d2._id = "+brandID+" and "+brandID+" <> -1) or "+brandID+" = -1)"
						+" inner join ArtNetworkMaps d3 "
						+"   on d._id = d3.ArtID and d3.NetworkID = "+Helper.getSession("workplace.NetworkID")+" and FormatID = -1 and d.CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")+
						  clauseArtReports
						+" left join ArtPhotos d5 "+
						  "   on d._id = d5.ArtID";
				}
			}
			catch (Exception e){
				SetLog.write("Error create sql for art report on ArtPointMapEx", e.getMessage());
				return queryActionArtMap;
			}
			
			// no mapping found: fall back to the full list
			return queryAll;
		}
	}
	
	/**
	 * Decides whether the action has a single answerable question. Both session keys are reset
	 * first, so they stay at '-2' and empty when settingOneQuestionInterface is '0' or the lookup
	 * does not find exactly one question.
	 */
	static void getQuestionCount(Context context){		
		Helper.setSession("action.OneQuestionID", "-2");
		Helper.setSession("question.QuestionTypeID", "");
		if (Helper.getSession("settingOneQuestionInterface").equals("0"))
			return;
		
		dbHelper DBH;
		try {
			DBH = new dbHelper (context);
		}
		catch (Exception e){
			SetLog.write("Error create dbHelper", e.getMessage());
			return;
		}
			
		SQLiteDatabase db;
		try{
			db = DBH.getReadableDatabase();	
		}
		catch (Exception e){
			SetLog.write("Error getReadableDatabase", e.getMessage());
			return;
		}
				
		// Lists the action's questions for the session company, leaving out TypeID 10.
		String query =
				" select _id, TypeID from Questions where ActionID = "+Helper.getSession("action.ActionID")+" and CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID") +
				" and TypeID <> 10 ";	
		try {										
			Cursor c = db.rawQuery(query, null);
			// Only exactly one question counts; for example, two matching rows leave OneQuestionID
			// at '-2' and QuestionTypeID empty.
			if (c.getCount() == 1){
				c.moveToFirst();
				Helper.setSession("action.OneQuestionID", c.getString(c.getColumnIndexOrThrow("_id")));
				Helper.setSession("question.QuestionTypeID", c.getString(c.getColumnIndexOrThrow("TypeID")));
				// For question types 6 and 7, the id is reset to '-2' while QuestionTypeID keeps
				// the type, so getArtReportSQLEx then joins ArtReports with QuestionID -2.
				if (c.getString(c.getColumnIndexOrThrow("TypeID")).equals("6") || c.getString(c.getColumnIndexOrThrow("TypeID")).equals("7"))
					Helper.setSession("action.OneQuestionID", "-2");
			}
			c.close();
		}
		catch (Exception e){
			SetLog.write("Error set photoReportAdapter", e.getMessage());
		}  	 		
	}
}
