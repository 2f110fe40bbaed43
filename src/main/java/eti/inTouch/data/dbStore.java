/*
 * Static helpers over the app's SQLite database. Each one builds a dbHelper from
 * Sams.getAppContext() (setCashJSON uses its caller's context), opens the database, logs any
 * failure through SetLog and returns a default instead of throwing. The methods answer whether
 * Tail has rows, list the focus-task messages valid today, run one statement, replace a table's
 * rows from JSON, and run a daily cleanup of photo files, stale rows and the open-visit session.
 * Session values read through Helper.getSession pick the workplace point and the visit to reset.
 */
package eti.inTouch.data;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract SQLiteOpenHelper whose constructor only passes its arguments through; the static
 * methods below do not use an instance and construct a dbHelper each time.
 */
public abstract class dbStore extends SQLiteOpenHelper {

    dbStore(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * True only when Tail holds at least one row. A missing context, a failed open or a failed
     * query all give false, and each case is logged first.
     */
    static boolean tailExist(){
        Context c = Sams.getAppContext();
        if(c == null){
            SetLog.write("Error create dbHelper context", "");
            return false;
        }

        dbHelper dbHlp;

        try {
            dbHlp = new dbHelper(c);
        }catch (Exception e){
            SetLog.write("Error create dbHelper", e.getMessage());
            return false;
        }

        SQLiteDatabase db;
        try {
            db = dbHlp.getReadableDatabase();
        }catch (Exception e){
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return false;
        }
        // Stays false if the query throws, so a missing Tail table reads the same as an empty one.
        boolean result = false;
        try {
            String sql = "select _id from Tail";
            Cursor cursor = db.rawQuery(sql, null);
            if(cursor.getCount() > 0){
                result = true;
            }
            cursor.close();
        }catch (Exception e){
            SetLog.write("Error reading count row from Tail", e.getMessage());
        }

        return result;
    }

    /**
     * Returns one slot per FocusTail row joined to an answered FocusTasks row at the session's
     * workplace point. Slot j gets column 6 when today falls within columns 7 to 8, and otherwise
     * stays null. For example, with three rows where the second ended before today, the result is
     * {text0, null, text2}. With no rows or a failed open it returns an empty array.
     */
    static String[] focustaskMessage(){

        String[] result = new String[0];

        Context c = Sams.getAppContext();
        if(c == null){
            SetLog.write("Error create dbHelper context", "");
            return result;
        }

        dbHelper dbHlp;

        try {
            dbHlp = new dbHelper(c);
        }catch (Exception e){
            SetLog.write("Error create dbHelper", e.getMessage());
            return result;
        }

        SQLiteDatabase db;
        try {
            db = dbHlp.getReadableDatabase();
        }catch (Exception e){
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return result;
        }

        // The point id is spliced into the join text rather than bound, so the session value must
        // form valid SQL. An empty value makes rawQuery throw, and the catch then leaves the empty
        // array.
        try {String sql = "select * from FocusTail d " +
                "inner join FocusTasks d1 on d.PointID = " + Helper.getSession("workplace.PointID") + " and d1._id = d.ID  " +
                "where d1.IsAnswer = 1";
            Cursor cursor = db.rawQuery(sql, null);
            if(cursor.getCount() > 0){
                result = new String[cursor.getCount()];
                int j = 0;
                while (cursor.moveToNext()){
                    // Columns 7 and 8 and Helper.getDate() must all be in dd.MM.yyyy. A parse
                    // failure jumps to the catch and returns the array filled up to that row.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                    long start = format.parse(cursor.getString(7)).getTime();
                    long finish = format.parse(cursor.getString(8)).getTime();
                    long today = format.parse(Helper.getDate()).getTime();
                    // Both ends are inclusive, so a task starting or ending today counts. j
                    // advances on every row, so slots keep row order even when left null.
                    if(start <= today && finish >= today) {
                        result[j] = cursor.getString(6);
                    }
                    j++;
                }
            }
            cursor.close();
        }catch (Exception e){
            SetLog.write("Error reading count row from FocusTail", e.getMessage());
        }

        return result;
    }

    /**
     * Runs one statement on the writable database and reports whether it succeeded. On failure the
     * statement and the error text, with single and double quotes removed, go to
     * dbHelper.setError.
     */
    public static boolean execSQL(String sql){
        Context c = Sams.getAppContext();
        if(c == null){
            SetLog.write("Error create dbHelper context", "");
            return false;
        }

        dbHelper dbHlp;

        try {
            dbHlp = new dbHelper(c);
        }catch (Exception e){
            SetLog.write("Error create dbHelper", e.getMessage());
            return false;
        }

        SQLiteDatabase db;
        try {
            db = dbHlp.getWritableDatabase();
        }catch (Exception e){
            SetLog.write("Error getWritableDatabase", e.getMessage());
            return false;
        }

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.execSQL("PRAGMA encoding = \"UTF-8\"");
            db.execSQL("PRAGMA jorunal_mode = OFF");
        }catch (Exception e){
            SetLog.write("Error set PRAGMA parameter", e.getMessage());
        }

        try {
            db.execSQL(sql);
        }catch (Exception e){
            SetLog.write("Error exec sql", e.getMessage());
            dbHelper.setError("Error execSQL, sql = " + sql.replace("'", "").replace("\"","") + ", Error: " + e.getMessage().replace("'", "").replace("\"",""));
            return false;
        }
        return true;
    }

    /**
     * Daily maintenance, run in order. It moves Tail SortOrder 10 to 10000, deletes photo files no
     * table references, drops earlier days' rows, resets a visit not opened today, and removes
     * orphaned FocusMessages. Each step has its own try, so a failure does not skip the later
     * steps.
     */
    static void clearBase() {
        Context c = Sams.getAppContext();
        if (c == null) {
            SetLog.write("Error create clearBase context", "");
            return;
        }
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dt = new SimpleDateFormat("dd.MM.yyyy");
        Date d = new Date();
        // Compared as text with the Borned columns, so those columns must hold the same dd.MM.yyyy
        // form.
        String today = dt.format(d);

        // The folder getPhotoFile lists, with a trailing separator, used to build the thumb path
        // of each deleted file.
        String APP_PHOTO_PATH = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara").getPath() + File.separator;

        dbHelper dbHlp;
        try {
            dbHlp = new dbHelper(c);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = dbHlp.getWritableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getWritableDatabase", e.getMessage());
            return;
        }

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.execSQL("PRAGMA encoding = \"UTF-8\"");
            db.execSQL("PRAGMA jorunal_mode = OFF");
        } catch (Exception e) {
            SetLog.write("Error set PRAGMA parameter", e.getMessage());
        }

        String name = "";
        try {
            // This runs inside the file-cleanup try, so if it throws, the photo-file deletion is
            // skipped as well.
            db.execSQL("update Tail set SortOrder = 10000 where SortOrder = 10");
            // Collects every GUID or file name that any table still refers to into one column. A
            // FocusMessages row is included when its Photo is set, but its GUID is what gets
            // compared.
            String sql = "select GUID, 'PhotoReports' as TableName from PhotoReports where GUID <> '' union all " +
                    "select GUID, 'PhotoActions' as TableName from PhotoActions where GUID <>'' union all " +
                    "select GUID, 'ArtReports' as TableName from ArtReports where GUID <> '' union all " +
                    "select PhotoFile as GUID, 'Messages' as TableName from Messages where PhotoFile <> '' union all " +
                    "select FileName as GUID, 'StandartFiles' as TableName from StandartFiles where FileName <> '' union all " +
                    "select GUID, 'Tail' as TableName from Tail where GUID <> '' union all select GUID, 'Note' as TableName from Notes where GUID <> '' " +
                    "union all " +
                    "select FileName as GUID, 'FocusFiles' as TableName from FocusFiles where FileName <> '' union all " +
                    "select GUID as GUID, 'FocusMessages' as TableName from FocusMessages where Photo <> '' union all " +
                    "select FileName as GUID, 'ArtPhotos' as TableName from ArtPhotos where FileName <> '' union all " +
                    "select GUID, 'SlavePhotos' as TableName from SlavePhotos where GUID <> ''";
            Cursor cursor = db.rawQuery(sql, null);
            // A file whose name contains today's yyyyMMdd stamp is never deleted, so a photo taken
            // today survives before any row refers to it.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String date = dateFormat.format(new Date());
            ArrayList<File> fileList = getPhotoFile();
            if (fileList.size() != 0) {
                for (File file : fileList) {
                    if (file.getName().contains(date)) {
                        name = "";
                        continue;
                    }
                    // The extension is dropped from both sides of the comparison, so the file
                    // X.jpg matches a stored X or X.jpg.
                    name = file.getName().replace(".jpg", "").replace(".png", "").replace(".pdf", "").replace("jpeg", "");
                    // Each file rescans the whole cursor from the first row. found turns false
                    // only when moveToNext runs past the last row. With no references at all,
                    // every file not from today is deleted.
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        // files still referenced in the database are kept
                        boolean found = true;
                        if (cursor.getString(0) != null) {
                            if (!name.equals(cursor.getString(0).replace(".jpg", "").replace(".png", "").replace(".pdf", "").replace("jpeg", ""))) {
                                do {
                                    if (!cursor.moveToNext()) {
                                        found = false;
                                        break;
                                    }
                                } while (!name.equals(cursor.getString(0).replace(".jpg", "").replace(".png", "").replace(".pdf", "").replace("jpeg", "")));
                            }
                        }
                        if (found) {
                            name = "";
                        }
                    }
                    if (!name.equals("")) {
                        if (file.exists()) file.delete();
                        // The thumb is always looked up under thumb/ with a .jpg name, whatever
                        // the extension of the main file.
                        File file_thumb = new File(APP_PHOTO_PATH + "thumb" + File.separator + name + ".jpg");
                        if (file_thumb.exists()) file_thumb.delete();
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            // name holds the file being examined when the exception occurred, or an empty string.
            SetLog.write("Error delete photo file, GUID = " + name, e.getMessage());
        }

        // The open visit's point, read before the first block below resets it.
        String visitPointID = Helper.getSession("VisitPointID");
        try {
            // Earlier photo rows survive only while Tail still lists their GUID. Rows with an
            // empty GUID go regardless of date.
            db.execSQL("DELETE from PhotoReports where GUID = ''"); //ОЧИСТКА ПУСТЫХ ПОТОВЫХ ОТЧЕТОВ В ПРОГРАММЕ!!
            db.execSQL("DELETE from PhotoReports where Borned <> '" + today + "' and GUID not in (select GUID from Tail where GUID <> '')");
            db.execSQL("DELETE from PhotoActions where GUID = ''"); //ОЧИСТКА ПУСТЫХ ПОТОВЫХ ОТЧЕТОВ ПРОДАКОВ В ПРОГРАММЕ!!
            db.execSQL("DELETE from PhotoActions where Borned <> '" + today + "' and GUID not in (select GUID from Tail where GUID <> '')");
            db.execSQL("DELETE from ArtReports where Borned <> '" + today + "' and GUID not in (select GUID from Tail where GUID <> '')");
            db.execSQL("DELETE from ArtReports where Borned <> '" + today + "' and GUID = ''");
            // Visits from earlier days are dropped outright, with no check against Tail.
            db.execSQL("DELETE from Visits where Borned <> '" + today + "'");
            // Clearing VisitBorned here makes the check in the next block true as well, so the
            // Points reset there runs with the point id read above.
            if (!today.equals(Helper.getSession("VisitBorned"))) {
                Helper.setSession("VisitPointID", "-1");
                Helper.setSession("VisitPointAddress", "");
                Helper.setSession("VisitBorned", "");
            }
        } catch (Exception e) {
            SetLog.write("Error clear table", e.getMessage());
        }

        try {
            if (!today.equals(Helper.getSession("VisitBorned"))) {
                // The id is bound as a parameter. After an earlier reset to -1, this updates only
                // a Points row whose _id is -1, if there is one.
                db.execSQL("update Points set IsVisit = 0 where _id = ?", new Object[]{visitPointID});
                Helper.setSession("VisitPointID", "-1");
                Helper.setSession("VisitPointAddress", "");
                Helper.setSession("VisitBorned", "");
            }
        } catch (Exception e) {
            SetLog.write("Error clear opened visit", e.getMessage());
        }

        try {
            // Removes messages whose task is no longer in FocusTasks, for example after setCash
            // has replaced that table.
            db.execSQL("DELETE from FocusMessages where TaskID not in (select _id from FocusTasks)");
        } catch (Exception e) {
            SetLog.write("Error clear focus messages", e.getMessage());
        }
    }

    /**
     * Only files directly in eti.shara, so the thumb subfolder and its contents are never deletion
     * candidates. A missing folder makes listFiles return null and gives an empty list.
     */
    private static ArrayList<File> getPhotoFile() {//получаем файлы в папке
        File folder = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = folder.listFiles();
        if (files != null)
            for (File file : files) {
                if (!file.isDirectory()) {
                    inFiles.add(file);
                }
            }
        return inFiles;
    }

    /**
     * Replaces every row of the table with the objects in the "data" array of jString. A null or
     * empty string, or JSON without "data", leaves the table untouched. Every value is stored as a
     * string, and each key must name a column of the table.
     */
    static void setCash(String table, String jString){
        if(jString == null) return;
        if(jString.equals("")) return;
        Context c = Sams.getAppContext();
        if(c == null){
            SetLog.write("Error create setCash context", "");
            return;
        }

        JSONArray jParray;
        try {
            JSONObject jO = new JSONObject(jString);
            jParray = jO.getJSONArray("data");
        }catch (Exception e){
            SetLog.write("Error parse JSONArray", e.getMessage());
            return;
        }

        dbHelper dbHlp;
        try {
            dbHlp = new dbHelper(c);
        }catch (Exception e){
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = dbHlp.getWritableDatabase();
        }catch (Exception e){
            SetLog.write("Error getWritableDatabase", e.getMessage());
            return;
        }

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.execSQL("PRAGMA encoding = \"UTF-8\"");
            db.execSQL("PRAGMA jorunal_mode = OFF");
        }catch (Exception e){
            SetLog.write("Error set PRAGMA parameter", e.getMessage());
        }

        db.beginTransaction();
        try {
            // The DELETE runs inside the transaction, so a failed insert restores the old rows.
            db.execSQL("DELETE from " + table);
        }catch (Exception e){
            SetLog.write("Error clear table", e.getMessage());
            db.endTransaction();
            return;
        }


        // Reused for each row and cleared after every insert, so keys from one object never carry
        // into the next. Columns an object lacks get their defaults.
        ContentValues cv = new ContentValues();
        try {
            for (int i = 0; i < jParray.length(); i++) {
                JSONObject jO = jParray.getJSONObject(i);
                Iterator<String> it = jO.keys();
                while (it.hasNext()){
                    String key = it.next();
                    cv.put(key, jO.getString(key));
                }
                // insertOrThrow makes one bad row abort the loop, so setTransactionSuccessful is
                // skipped and endTransaction rolls back the DELETE and all inserts.
                db.insertOrThrow(table, null, cv);
                cv.clear();
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            SetLog.write("Error insert rows to table " + table, e.getMessage());
        }finally {
            db.endTransaction();
        }
    }

    static void setCashJSON(String table, JSONArray jParray, Context c){
        dbHelper dbHlp;
        try{
            dbHlp = new dbHelper(c);
        }catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }
        SQLiteDatabase db;
        try{
            db = dbHlp.getWritableDatabase();
        }catch (Exception e) {
            SetLog.write("Error getWritableDatabase to table " + table, e.getMessage());
            return;
        }
        try{
            db.execSQL("PRAGMA synchronous=OFF");
            db.execSQL("PRAGMA encoding = \"UTF-8\"");
            db.execSQL("PRAGMA jorunal_mode = OFF");
        }catch (Exception e) {
            return;
        }

        try {
            // This DELETE runs before beginTransaction, so it commits on its own, and the table
            // stays empty if the inserts are later rolled back.
            db.execSQL("DELETE from " + table);
        }catch (Exception e){
            SetLog.write("Error delete all to table " + table, e.getMessage());
            return;
        }
        db.beginTransaction();

        ContentValues cv = new ContentValues();
        try {
            for (int i = 0; i < jParray.length(); i++) {
                JSONObject jO = jParray.getJSONObject(i);
                Iterator<String> it = jO.keys();
                while (it.hasNext()){
                    String key = it.next();
                    cv.put(key, jO.getString(key));
                }
                // insert returns -1 instead of throwing when a row is rejected, so that row is
                // skipped and the remaining rows still commit.
                db.insert(table, null, cv);
                cv.clear();
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            SetLog.write("Error insert rows to table " + table, e.getMessage());
        }finally {
            db.endTransaction();
        }
    }
}
