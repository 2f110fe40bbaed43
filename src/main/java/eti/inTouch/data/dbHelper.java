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
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.database.DatabaseUtils;

//SQLite

public class dbHelper extends SQLiteOpenHelper {

    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
     * eti.db instead of onCreate, so a schema change here has to be matched by upgrade handling
     * for existing installs.
     */
    private static final int DATABASE_VERSION = 47;
    private static final String DATABASE_NAME = "eti.db";

    /**
     * The constructor is package-private, so only code in eti.inTouch.data can open the database.
     * The null factory means the default cursor type is used.
     */
    dbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Most tables declare _id or ID as a plain INTEGER with no PRIMARY KEY or UNIQUE
        // constraint. SQLite accepts duplicate and NULL ids in them, so callers that need one row
        // per id must delete or replace rows themselves.
        db.execSQL("CREATE TABLE IF NOT EXISTS Networks("
                + "ID INTEGER"
                + ", Name TEXT"
                + ");");

        // FLOAT is not a native SQLite type name, but it gets REAL affinity, the same as the REAL
        // columns used in later tables. IsRoute and IsGeo are TEXT while the other Is* flags are
        // INTEGER, so comparisons against these two must use text values.
        db.execSQL("CREATE TABLE IF NOT EXISTS Points("
                + "_id INTEGER"
                + ", Address TEXT"
                + ", NetworkID INTEGER"
                + ", FormatID INTEGER"
                + ", IsRoute TEXT"
                + ", Lat FLOAT"
                + ", Lon FLOAT"
                + ", IsMy INTEGER"
                + ", IsVisit INTEGER"
                + ", Distance INTEGER"
                + ", MessageID INTEGER"
                + ", IsNew INTEGER"
                + ", LastText TEXT"
                + ", CountNotAnswer INTEGER"
                + ", IsGeo TEXT"
                + ", Extra1 TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS PointAttributes("
                + "_id INTEGER"
                + ", Name TEXT"
                + ", SortOrder INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS PointAttributeValues("
                + "PointID INTEGER"
                + ", AttributeID INTEGER"
                + ", Value TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Categories("
                + "_id INTEGER"
                + ", CompanyID INTEGER"
                + ", Name TEXT"
                + ", IsAnswered INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Brands("
                + "_id INTEGER"
                + ", CompanyID INTEGER"
                + ", Name TEXT"
                + ", IsAnswered INTEGER"
                + ", IsComp INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Arts("
                + "_id INTEGER"
                + ", Name TEXT"
                + ", CompanyID INTEGER"
                + ", CategoryID INTEGER"
                + ", BrandID INTEGER"
                + ", Code TEXT"
                + ", EANCode TEXT"
                + ", IsAnswered INTEGER"
                + ", IsComp INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS ArtPhotos("
                + "_id INTEGER"
                + ", ArtID INTEGER"
                + ", FilePath TEXT"
                + ", FileName TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS ActionFiles("
                + "_id INTEGER"
                + ", TypeID INTEGER"
                + ", ActionID INTEGER"
                + ", FilePath TEXT"
                + ", FileName TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS ArtNetworkMaps("
                + "NetworkID INTEGER"
                + ", FormatID INTEGER"
                + ", CompanyNetworkID INTEGER"
                + ", CompanyFormatID INTEGER"
                + ", ArtID INTEGER"
                + ", CompanyID INTEGER"
                + ", PLUCode TEXT"
                + ", State TEXT"
                + ");");

        // The doubled space before PLUCode is ignored by SQLite, and the column name is still
        // PLUCode.
        db.execSQL("CREATE TABLE IF NOT EXISTS ArtPointMaps("
                + "PointID INTEGER"
                + ", CompanyID INTEGER"
                + ", ArtID INTEGER"
                + ",  PLUCode TEXT"
                + ", State TEXT"
                + ");");

        // This table and the other underscore-prefixed tables hold only id columns with no key, so
        // a repeated id produces repeated rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS _ArtPointMaps("
                + "ArtID INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS _BrandPointMaps("
                + "BrandID INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Actions("
                + "_id INTEGER"
                + ", Name TEXT"
                + ", Description TEXT"
                + ", CompanyID INTEGER"
                + ", IsQuestion INTEGER"
                + ", IsArtQuestion INTEGER"
                + ", SortOrder INTEGER"
                + ", IsPromo INTEGER"
                + ", IsActionRequired TEXT"
                + ", DescriptionFull TEXT"
                + ", BrandID INTEGER"
                + ", IsComp INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS ActionPointMaps("
                + "ActionID INTEGER"
                + ", PointID INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS ActionArtMaps("
                + "ActionID INTEGER"
                + ", ArtID INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS ActionBrandMaps("
                + "ActionID INTEGER"
                + ", BrandID INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS _ActionExists("
                + "ActionID INTEGER"
                + ", IsComplete INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Questions("
                + "_id INTEGER"
                + ", CompanyID INTEGER"
                + ", ActionID INTEGER"
                + ", Name TEXT"
                + ", TypeID INTEGER"
                + ", IsArt INTEGER"
                + ", SortOrder INTEGER"
                + ", IsRequired INTEGER"
                + ", Answer TEXT"
                + ", GUID TEXT"
                + ", Lat REAL"
                + ", Lon REAL"
                + ", LastAnswer TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS QuestionOptions("
                + "_id INTEGER"
                + ", QuestionID INTEGER"
                + ", Name TEXT"
                + ", SortOrder INTEGER"
                + ", IsChecked INTEGER"
                + ", IsEdit INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS SlaveQuestions("
                + "_id INTEGER"
                + ", CompanyID INTEGER"
                + ", ActionID INTEGER"
                + ", MasterID INTEGER"
                + ", Name TEXT"
                + ", TypeID INTEGER"
                + ", IsArt INTEGER"
                + ", IsTrue INTEGER"
                + ", SortOrder INTEGER"
                + ", Answer TEXT"
                + ", GUID TEXT"
                + ", Lat REAL"
                + ", Lon REAL"
                + ", LastAnswer TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS LinkedQuestions("
                + "ActionID INTEGER"
                + ", LinkID INTEGER"
                + ", QuestionID INTEGER"
                + ", IsMore INTEGER"
                + ", Answer TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS ArtQuestionRanges("
                + "ArtID INTEGER"
                + ", QuestionID INTEGER"
                + ", Start INTEGER"
                + ", Finish INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Companies("
                + "_id INTEGER"
                + ", Name TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS CompanyPointMaps("
                + "PointID INTEGER"
                + ", ID INTEGER"
                + ", IsRoute TEXT"
                + ", CompanyPointID INTEGER"
                + ", CompanyNetworkID INTEGER"
                + ", CompanyFormatID INTEGER"
                + ", CompanyExtraData1 TEXT"
                + ", CompanyExtraData2 TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS PhotoCategories("
                + "_id INTEGER"
                + ", CompanyID INTEGER"
                + ", Name TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS TaskCategories("
                + "_id INTEGER"
                + ", CompanyID INTEGER"
                + ", Name TEXT"
                + ", SortOrder INTEGER"
                + ");");

        // In Tasks and Messages, _id, MessageID and MainMessageID are TEXT rather than INTEGER, so
        // joins against INTEGER id columns rely on SQLite type conversion.
        db.execSQL("CREATE TABLE IF NOT EXISTS Tasks("
                + "_id TEXT"
                + ", GUID TEXT"
                + ", PointID INTEGER"
                + ", CategoryID INTEGER"
                + ", UserID INTEGER"
                + ", UserName TEXT"
                + ", Borned TEXT"
                + ", IsNew INTEGER"
                + ", IsDelivered INTEGER"
                + ", IsComplete INTEGER"
                + ", MessageID TEXT"
                + ", MainMessageID TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Messages("
                + "_id TEXT"
                + ", GUID TEXT"
                + ", TaskID TEXT"
                + ", UserID INTEGER"
                + ", TaskUserID INTEGER"
                + ", MessageText TEXT"
                + ", Borned TEXT"
                + ", UserName TEXT"
                + ", Photo TEXT"
                + ", Acceptors TEXT"
                + ", IRead INTEGER"
                + ", IsNot INTEGER"
                + ", PointID INTEGER"
                + ", Lat REAL"
                + ", Lon REAL"
                + ", Error REAL"
                + ", IsDelivered INTEGER"
                + ", PhotoFile TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Roles("
                + "_id INTEGER"
                + ", Name TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Users("
                + "_id INTEGER"
                + ", UserName TEXT"
                + ", RoleID INTEGER"
                + ", Photo TEXT"
                + ", MasterID INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS UserPointMaps("
                + "PointID INTEGER"
                + ", UserID INTEGER"
                + ");");

        // SystemSettings has no key on Magic. Writing a setting by insert alone can leave several
        // rows for the same Magic, and a lookup then returns whichever row the query meets first.
        db.execSQL("CREATE TABLE IF NOT EXISTS SystemSettings("
                + "Magic TEXT"
                + ", Value TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS CompanySettings("
                + "ID INTEGER"
                + ", Status INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Standarts("
                + "_id INTEGER"
                + ", Name TEXT"
                + ", Description TEXT"
                + ", TypeID INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS StandartPointMaps("
                + "PointID INTEGER"
                + ", CompanyID INTEGER"
                + ", StandartID INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS StandartFiles("
                + "_id INTEGER"
                + ", StandartID INTEGER"
                + ", FileName TEXT"
                + ", FilePath TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS MainMenu("
                + "_id INTEGER"
                + ", Name TEXT"
                + ", Description TEXT"
                + ", Icon TEXT"
                + ", IsHidden INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS PointMenu("
                + "_id INTEGER"
                + ", Name TEXT"
                + ", Description TEXT"
                + ", Icon TEXT"
                + ", LeftIcon TEXT"
                + ", IsHidden INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Tickets("
                + "_id INTEGER"
                + ", MessageText TEXT"
                + ", UserName TEXT"
                + ", IsMe INTEGER"
                + ", Borned TEXT"
                + ", Readed INTEGER"
                + ", GUID TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS AdminTickets("
                + "_id INTEGER"
                + ", MessageText TEXT"
                + ", UserName TEXT"
                + ", IsMe INTEGER"
                + ", Borned TEXT"
                + ", Readed INTEGER"
                + ", GUID TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Visits("
                + "PointID INTEGER"
                + ", UserID INTEGER"
                + ", Borned TEXT"
                + ", Start TEXT"
                + ", Finish TEXT"
                + ", Lat FLOAT"
                + ", Lon FLOAT"
                + ", Error FLOAT"
                + ", VisitDate TEXT"
                + ", GUID TEXT"
                + ");");

        // The report tables with INTEGER PRIMARY KEY AUTOINCREMENT get ids that SQLite never
        // reuses, even after rows are deleted. A new row's id is always greater than every id the
        // table has ever issued. For example, after ids 1 to 5 are issued and row 5 is deleted,
        // the next insert gets 6, not 5.
        db.execSQL("CREATE TABLE IF NOT EXISTS ArtReports("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                + ", PointID INTEGER"
                + ", UserID INTEGER"
                + ", Borned TEXT"
                + ", CompanyID INTEGER"
                + ", ActionID INTEGER"
                + ", ArtID INTEGER"
                + ", QuestionID INTEGER"
                + ", OptionID INTEGER"
                + ", Answer TEXT"
                + ", GUID TEXT"
                + ", Lat REAL"
                + ", Lon REAL"
                + ", Error REAL"
                + ", IsDelivered INTEGER"
                + ", Received TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS PhotoReports("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                + ", GUID TEXT"
                + ", PointID INTEGER"
                + ", Borned TEXT"
                + ", UserID INTEGER"
                + ", CompanyID INTEGER"
                + ", CategoryID INTEGER"
                + ", BrandID INTEGER"
                + ", Description TEXT"
                + ", Lat REAL"
                + ", Lon REAL"
                + ", Error REAL"
                + ", IsDelivered INTEGER"
                + ", Received TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS PhotoActions("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                + ", GUID TEXT"
                + ", PointID INTEGER"
                + ", Borned TEXT"
                + ", UserID INTEGER"
                + ", ActionID INTEGER"
                + ", Description TEXT"
                + ", Lat REAL"
                + ", Lon REAL"
                + ", Error REAL"
                + ", IsDelivered INTEGER"
                + ", Received TEXT"
                + ", BrandID INTEGER"
                + ");");

        // Tail uses AUTOINCREMENT as well, so _id gives a strictly increasing insertion order
        // alongside the explicit SortOrder column.
        db.execSQL("CREATE TABLE IF NOT EXISTS Tail("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                + ", ServiceName TEXT"
                + ", MethodName TEXT"
                + ", RequestArray TEXT"
                + ", SortOrder INTEGER"
                + ", GUID TEXT"
                + ", FileSize TEXT"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS TaskAcceptorMaps("
                + "_id INTEGER"
                + ", Name TEXT"
                + ", MasterName TEXT"
                + ", IsChecked INTEGER"
                + ", IsCompany INTEGER"
                + ", IsMy INTEGER"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS TaskPointMaps("
                + "_id INTEGER"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS Notes("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                + ", PointID INTEGER"
                + ", MessageText TEXT"
                + ", Borned TEXT"
                + ", GUID TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Log("
                + "UserID INTEGER"
                + ", Borned TEXT"
                + ", Description TEXT"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS Reports("
                + "_id INTEGER"
                + ", Name TEXT"
                + ", Description TEXT"
                + ", Icon TEXT"
                + ", IsHidden INTEGER"
                + ", Link TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Settings("
                + "_id INTEGER"
                + ", Name TEXT"
                + ", Description TEXT"
                + ", SortOrder INTEGER"
                + ", IsChecked INTEGER"
                + ");");

        // This insert has no WHERE NOT EXISTS guard and Settings has no key on _id. Each time this
        // statement runs it adds another row with _id 1, so it depends on onCreate running only
        // once per database file. Both settings start with IsChecked 0 and take SortOrder equal to
        // their _id. The Description text contains <br> markup, so it has to be rendered as HTML
        // to show line breaks.
        db.execSQL("insert into Settings(_id, Name, Description, SortOrder, IsChecked) " +
                "select 1, 'Отключить автоматическую отправку данных'," +
                    " 'При включении данной опции автоматическая " +
                    "отправка введенных данных не осуществляется.<br>Для отправки данных следует выбирать пункт главного меню Обновить все." +
                    "<br>Данная опция применяется для экономии трафика'" +
                ", 1, 0 ");
        // The same rule applies as for the row above. Running this again adds a second row with
        // _id 2 rather than updating the existing one.
        db.execSQL("insert into Settings(_id, Name, Description, SortOrder, IsChecked) " +
                "select 2, 'Использовать новый интерфейс фотоаппарата'," +
                    " 'При включении данной опции создание фотоотчетов осуществляются в новом интерфейсе'" +
                ", 2, 0 ");

        db.execSQL("CREATE TABLE IF NOT EXISTS FocusTasks("
                + "_id INTEGER"
                + ", Name TEXT"
                + ", Description TEXT"
                + ", Start TEXT"
                + ", Finish TEXT"
                + ", IsAnswer INTEGER"
                + ", CompanyID INTEGER"
                + ", IsNew INTEGER"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS FocusTail("
                + "ID INTEGER"
                + ", PointID INTEGER"
                + ", IsRead INTEGER"
                + ", IsComplete INTEGER"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS FocusFiles("
                + "_id INTEGER"
                + ", TaskID INTEGER"
                + ", FileName TEXT"
                + ", FilePath TEXT"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS FocusArtMaps("
                + "TaskID INTEGER"
                + ", ArtID INTEGER"
                + ", Description TEXT"
                + ")");

        // FocusMessages gets AUTOINCREMENT ids, unlike the other Focus tables, whose _id and
        // TaskID columns are plain INTEGER with no key.
        db.execSQL("CREATE TABLE IF NOT EXISTS FocusMessages("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                + ", GUID TEXT"
                + ", TaskID INTEGER"
                + ", MessageText TEXT"
                + ", Borned TEXT"
                + ", Photo TEXT"
                + ", PointID INTEGER"
                + ", Lat REAL"
                + ", Lon REAL"
                + ", Error REAL"
                + ", IsDelivered INTEGER"
                + ")");

        // LastAnswers has no id column. A row is identified only by its combination of PointID,
        // ActionID, ArtID, QuestionID and OptionID, and nothing stops two rows having the same
        // combination.
        db.execSQL("CREATE TABLE IF NOT EXISTS LastAnswers("
                + "Borned TEXT"
                + ", PointID INTEGER"
                + ", ActionID INTEGER"
                + ", ArtID INTEGER"
                + ", QuestionID INTEGER"
                + ", OptionID INTEGER"
                + ", Answer TEXT"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS Slave("
                + "_id INTEGER"
                + ", UserName TEXT"
                + ", RoleName TEXT"
                + ", RouteCount INTEGER"
                + ", VisitCount INTEGER"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS SlavePoints("
                + "_id INTEGER"
                + ", UserID INTEGER"
                + ", CityName TEXT"
                + ", NetworkName TEXT"
                + ", Name TEXT"
                + ", Address TEXT"
                + ", Start TEXT"
                + ", Finish TEXT"
                + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS SlavePhotos("
                + "_id INTEGER"
                + ", CompanyID INTEGER"
                + ", CategoryName TEXT"
                + ", BrandName TEXT"
                + ", ActionName TEXT"
                + ", ArtName TEXT"
                + ", QuestionName TEXT"
                + ", Description TEXT"
                + ", PhotoFile TEXT"
                + ", GUID TEXT"
                + ", Lat REAL"
                + ", Lon REAL"
                + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS SlaveArtsAnswers("
                + "_id INTEGER"
                + ", CompanyID INTEGER"
                + ", ActionName TEXT"
                + ", ArtID INTEGER"
                + ", QuestionID INTEGER"
                + ", Answer TEXT"
                + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS SlaveVisitsOnDate("
                + "_id INTEGER"
                + ", PointID INTEGER"
                + ", UserName TEXT"
                + ", RoleName TEXT"
                + ", Borned TEXT"
                + ", VisitDate TEXT"
                + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS ArtLinks("
                + "_id INTEGER"
                + ", ArtLink TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS _Answers("
                + "QuestionID INTEGER"
                + ", Name TEXT"
                + ", TypeID INTEGER"
                + ", Answer TEXT"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Magnit("
                + "CompanyID INTEGER"
                + ", PointID INTEGER"
                + ", ArtID INTEGER"
                + ", Stock INTEGER"
                + ", ActionName TEXT"
                + ", IsOSA INTEGER"
                + ", IsStock INTEGER"
                + ");");

        // PhotoPlaces repeats the PhotoReports columns exactly, so code that writes one of these
        // tables can bind the same column list to the other.
        db.execSQL("CREATE TABLE IF NOT EXISTS PhotoPlaces("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                + ", GUID TEXT"
                + ", PointID INTEGER"
                + ", Borned TEXT"
                + ", UserID INTEGER"
                + ", CompanyID INTEGER"
                + ", CategoryID INTEGER"
                + ", BrandID INTEGER"
                + ", Description TEXT"
                + ", Lat REAL"
                + ", Lon REAL"
                + ", Error REAL"
                + ", IsDelivered INTEGER"
                + ", Received TEXT"
                + ");");
    }


    // Brings the schema up to date step by step, starting from the version the database was created with.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Without a DROP first, CREATE TABLE IF NOT EXISTS leaves any existing table with this
        // name, and its columns, exactly as they are.
        if (oldVersion < 2)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS TaskPointMaps(_id INTEGER)");
        }

        if (oldVersion < 3)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS Reports(_id INTEGER, Name TEXT, Description TEXT, Icon TEXT, IsHidden INTEGER, Link TEXT);");
        }

        // Each DROP then CREATE pair removes every row of the table. Only the new empty structure
        // is carried forward.
        if (oldVersion < 13)
        {
            db.execSQL("DROP TABLE IF EXISTS FocusTasks;");
            db.execSQL("CREATE TABLE IF NOT EXISTS FocusTasks(_id INTEGER, Name TEXT, Description TEXT, Start TEXT, Finish TEXT, IsAnswer INTEGER, CompanyID INTEGER, IsNew INTEGER)");

            db.execSQL("DROP TABLE IF EXISTS FocusTail;");
            db.execSQL("CREATE TABLE IF NOT EXISTS FocusTail(ID INTEGER, PointID INTEGER, IsRead INTEGER, IsComplete INTEGER)");

            db.execSQL("DROP TABLE IF EXISTS FocusFiles;");
            db.execSQL("CREATE TABLE IF NOT EXISTS FocusFiles(_id INTEGER, TaskID INTEGER, FileName TEXT, FilePath TEXT)");

            db.execSQL("DROP TABLE IF EXISTS FocusArtMaps;");
            db.execSQL("CREATE TABLE IF NOT EXISTS FocusArtMaps(TaskID INTEGER, ArtID INTEGER, Description TEXT)");

            db.execSQL("DROP TABLE IF EXISTS FocusMessages;");
            db.execSQL("CREATE TABLE IF NOT EXISTS FocusMessages(_id INTEGER, GUID TEXT, TaskID INTEGER, MessageText TEXT, Borned TEXT, Photo TEXT, PointID INTEGER, Lat REAL, Lon REAL, Error REAL, PhotoFile TEXT, IsDelivered INTEGER)");
        }

        if (oldVersion < 17)
        {
            db.execSQL("DROP TABLE IF EXISTS Actions;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Actions(_id INTEGER, Name TEXT, Description TEXT, CompanyID INTEGER, IsQuestion INTEGER, IsArtQuestion INTEGER, SortOrder INTEGER, IsPromo INTEGER, IsActionRequired TEXT, DescriptionFull TEXT, BrandID INTEGER);");

            db.execSQL("DROP TABLE IF EXISTS PhotoActions;");
            db.execSQL("CREATE TABLE IF NOT EXISTS PhotoActions(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, GUID TEXT, PointID INTEGER, Borned TEXT, UserID INTEGER, ActionID INTEGER, Description TEXT, Lat REAL, Lon REAL, Error REAL, IsDelivered INTEGER, Received TEXT, BrandID INTEGER);");

            db.execSQL("DROP TABLE IF EXISTS ActionBrandMaps;");
            db.execSQL("CREATE TABLE IF NOT EXISTS ActionBrandMaps(ActionID INTEGER, BrandID INTEGER);");
        }

        // A database below version 13 passes through the block above and then this one.
        // FocusMessages is therefore rebuilt twice and ends with this layout: an AUTOINCREMENT key
        // and no PhotoFile column.
        if (oldVersion < 24) {
            db.execSQL("DROP TABLE IF EXISTS FocusMessages;");
            db.execSQL("CREATE TABLE IF NOT EXISTS FocusMessages(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, GUID TEXT, TaskID INTEGER, MessageText TEXT, Borned TEXT, Photo TEXT, PointID INTEGER, Lat REAL, Lon REAL, Error REAL, IsDelivered INTEGER)");

            db.execSQL("DROP TABLE IF EXISTS Categories;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Categories(_id INTEGER, CompanyID INTEGER, Name TEXT, IsAnswered INTEGER);");

            db.execSQL("DROP TABLE IF EXISTS Brands;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Brands(_id INTEGER, CompanyID INTEGER, Name TEXT, IsAnswered INTEGER);");

            db.execSQL("DROP TABLE IF EXISTS Tail;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Tail(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ServiceName TEXT, MethodName TEXT, RequestArray TEXT, SortOrder INTEGER, GUID TEXT, FileSize TEXT)");

            db.execSQL("DROP TABLE IF EXISTS Questions;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Questions(_id INTEGER, CompanyID INTEGER, ActionID INTEGER, Name TEXT, TypeID INTEGER, IsArt INTEGER, SortOrder INTEGER, IsRequired INTEGER, Answer TEXT, GUID TEXT, Lat REAL, Lon REAL, LastAnswer TEXT);");

            db.execSQL("DROP TABLE IF EXISTS LastAnswers;");
            db.execSQL("CREATE TABLE IF NOT EXISTS LastAnswers(Borned TEXT, PointID INTEGER, ActionID INTEGER, ArtID INTEGER, QuestionID INTEGER, OptionID INTEGER, Answer TEXT)");
        }

        if (oldVersion < 26)
        {
            db.execSQL("DROP TABLE IF EXISTS TaskCategories;");
            db.execSQL("CREATE TABLE IF NOT EXISTS TaskCategories(_id INTEGER, CompanyID INTEGER, Name TEXT, SortOrder INTEGER);");
        }

        // Brands and Actions were already rebuilt in earlier blocks. For databases older than 24,
        // or older than 17 for Actions, this later definition is the one that remains. The IsComp
        // column exists only from here on.
        if (oldVersion < 27)
        {
            db.execSQL("DROP TABLE IF EXISTS Arts;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Arts(_id INTEGER, Name TEXT, CompanyID INTEGER, CategoryID INTEGER, BrandID INTEGER, Code TEXT, EANCode TEXT, IsAnswered INTEGER, IsComp INTEGER);");

            db.execSQL("DROP TABLE IF EXISTS Brands;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Brands(_id INTEGER, CompanyID INTEGER, Name TEXT, IsAnswered INTEGER, IsComp INTEGER);");

            db.execSQL("DROP TABLE IF EXISTS Actions;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Actions(_id INTEGER, Name TEXT, Description TEXT, CompanyID INTEGER, IsQuestion INTEGER, IsArtQuestion INTEGER, SortOrder INTEGER, IsPromo INTEGER, IsActionRequired TEXT, DescriptionFull TEXT, BrandID INTEGER, IsComp INTEGER);");
        }

        if (oldVersion < 28)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS _ArtPointMaps(ArtID);");
            db.execSQL("CREATE TABLE IF NOT EXISTS _BrandPointMaps(BrandID INTEGER);");
        }

        if (oldVersion < 29) {
            db.execSQL("CREATE TABLE IF NOT EXISTS ArtPhotos(_id INTEGER, ArtID INTEGER, FilePath TEXT, FileName TEXT);");
        }

        if (oldVersion < 30) {
            db.execSQL("DROP TABLE IF EXISTS PointAttributes;");
            db.execSQL("CREATE TABLE IF NOT EXISTS PointAttributes(_id INTEGER, Name TEXT, SortOrder INTEGER);");

            db.execSQL("DROP TABLE IF EXISTS PointAttributeValues;");
            db.execSQL("CREATE TABLE IF NOT EXISTS PointAttributeValues(PointID INTEGER, AttributeID INTEGER, Value TEXT);");
        }

        if (oldVersion < 31) {
            db.execSQL("DROP TABLE IF EXISTS Slave;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Slave(_id INTEGER, UserName TEXT, RoleName TEXT, RouteCount INTEGER, VisitCount INTEGER)");
            db.execSQL("DROP TABLE IF EXISTS SlavePoints;");
            db.execSQL("CREATE TABLE IF NOT EXISTS SlavePoints(_id INTEGER, UserID INTEGER, CityName TEXT, NetworkName TEXT, Name TEXT, Address TEXT, Start TEXT, Finish TEXT)");
        }

        if (oldVersion < 32) {
            db.execSQL("DROP TABLE IF EXISTS SlavePhotos;");
            db.execSQL("CREATE TABLE IF NOT EXISTS SlavePhotos(_id INTEGER, CompanyID INTEGER, CategoryName TEXT, BrandName TEXT, ActionName TEXT, ArtName TEXT, QuestionName TEXT, Description TEXT, PhotoFile TEXT, GUID TEXT, Lat REAL, Lon REAL)");
        }

        if (oldVersion < 33) {
            db.execSQL("DROP TABLE IF EXISTS SlaveArtsAnswers;");
            db.execSQL("CREATE TABLE IF NOT EXISTS SlaveArtsAnswers(_id INTEGER, CompanyID INTEGER, ActionName TEXT, ArtID INTEGER, QuestionID INTEGER, Answer TEXT)");
        }

        if (oldVersion < 34) {
            db.execSQL("DROP TABLE IF EXISTS SlaveVisitsOnDate;");
            db.execSQL("CREATE TABLE IF NOT EXISTS SlaveVisitsOnDate(_id INTEGER, PointID INTEGER, UserName TEXT, RoleName TEXT, Borned TEXT, VisitDate TEXT)");
        }

        if (oldVersion < 35) {
            db.execSQL("DROP TABLE IF EXISTS ArtLinks;");
            db.execSQL("CREATE TABLE IF NOT EXISTS ArtLinks(_id INTEGER, ArtLink TEXT);");
        }

        if (oldVersion < 36) {
            db.execSQL("DROP TABLE IF EXISTS _Answers;");
            db.execSQL("CREATE TABLE IF NOT EXISTS _Answers(QuestionID INTEGER, Name TEXT, TypeID INTEGER, Answer TEXT);");
        }

        if (oldVersion < 37){
            db.execSQL("DROP TABLE IF EXISTS Magnit;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Magnit(CompanyID INTEGER, PointID INTEGER, ArtID INTEGER, Stock INTEGER, ActionName TEXT, IsOSA INTEGER, IsStock INTEGER);");
        }

        if (oldVersion < 38){
            db.execSQL("DROP TABLE IF EXISTS SlaveQuestions;");
            db.execSQL("CREATE TABLE IF NOT EXISTS SlaveQuestions(_id INTEGER, CompanyID INTEGER, ActionID INTEGER, MasterID INTEGER, Name TEXT, TypeID INTEGER, IsArt INTEGER, IsTrue INTEGER, SortOrder INTEGER, Answer TEXT, GUID TEXT, Lat REAL, Lon REAL, LastAnswer TEXT);");
        }

        if (oldVersion < 40) {
            db.execSQL("DROP TABLE IF EXISTS ArtQuestionRanges;");
            db.execSQL("CREATE TABLE IF NOT EXISTS ArtQuestionRanges(ArtID INTEGER, QuestionID INTEGER, Start INTEGER, Finish INTEGER);");
        }

        if (oldVersion < 41) {
            db.execSQL("DROP TABLE IF EXISTS _ActionExists;");
            db.execSQL("CREATE TABLE IF NOT EXISTS _ActionExists(ActionID INTEGER, IsComplete INTEGER);");
        }

        if (oldVersion < 42) {
            db.execSQL("DROP TABLE IF EXISTS LinkedQuestions;");
            db.execSQL("CREATE TABLE IF NOT EXISTS LinkedQuestions(ActionID INTEGER, LinkID INTEGER, QuestionID INTEGER, IsMore INTEGER, Answer TEXT);");
        }

        // The settings rows are seeded right after the table is created, so the table never exists
        // without them. INSERT ... SELECT with constant values adds exactly one row per statement.
        if (oldVersion < 43) {
            db.execSQL("DROP TABLE IF EXISTS Settings;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Settings(_id INTEGER, Name TEXT, Description TEXT, SortOrder INTEGER, IsChecked INTEGER);");
            db.execSQL("insert into Settings(_id, Name, Description, SortOrder, IsChecked) " +
                    "select 1, 'Отключить автоматическую отправку данных', 'При включении данной опции автоматическая отправка введенных данных не осуществляется.<br>Для отправки данных следует выбирать пункт главного меню Обновить все.<br>Данная опция применяется для экономии трафика', 1, 0 ");
            db.execSQL("insert into Settings(_id, Name, Description, SortOrder, IsChecked) " +
                    "select 2, 'Использовать новый интерфейс фотоаппарата', 'При включении данной опции создание фотоотчетов осуществляются в новом интерфейсе', 2, 1 ");
        }

        // This block runs for any database below 44, including one that has just passed through
        // the block for 43. Settings is dropped and seeded again. Any IsChecked choice a user has
        // stored is lost, and row 2 ends with IsChecked 0 instead of the 1 seeded above.
        if (oldVersion < 44) {
            db.execSQL("DROP TABLE IF EXISTS Settings;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Settings(_id INTEGER, Name TEXT, Description TEXT, SortOrder INTEGER, IsChecked INTEGER);");
            db.execSQL("insert into Settings(_id, Name, Description, SortOrder, IsChecked) " +
                    "select 1, 'Отключить автоматическую отправку данных', 'При включении данной опции автоматическая отправка введенных данных не осуществляется.<br>Для отправки данных следует выбирать пункт главного меню Обновить все.<br>Данная опция применяется для экономии трафика', 1, 0 ");
            db.execSQL("insert into Settings(_id, Name, Description, SortOrder, IsChecked) " +
                    "select 2, 'Использовать новый интерфейс фотоаппарата', 'При включении данной опции создание фотоотчетов осуществляются в новом интерфейсе', 2, 0 ");
        }

        // All five tables are dropped before any of them is recreated. Their contents are
        // discarded and must be filled again from outside the database.
        if (oldVersion < 45) {
            db.execSQL("DROP TABLE IF EXISTS ArtNetworkMaps;");
            db.execSQL("DROP TABLE IF EXISTS ArtPointMaps;");
            db.execSQL("DROP TABLE IF EXISTS CompanyPointMaps;");
            db.execSQL("DROP TABLE IF EXISTS Tasks;");
            db.execSQL("DROP TABLE IF EXISTS Messages;");

            db.execSQL("CREATE TABLE IF NOT EXISTS ArtNetworkMaps(NetworkID INTEGER, FormatID INTEGER, CompanyNetworkID INTEGER, CompanyFormatID INTEGER, ArtID INTEGER, CompanyID INTEGER, PLUCode TEXT, State TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS ArtPointMaps(PointID INTEGER, CompanyID INTEGER, ArtID INTEGER,  PLUCode TEXT, State TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS CompanyPointMaps(PointID INTEGER, ID INTEGER, IsRoute TEXT, CompanyPointID INTEGER, CompanyNetworkID INTEGER, CompanyFormatID INTEGER, CompanyExtraData1 TEXT, CompanyExtraData2 TEXT);");
            // In this step, _id in Tasks and Messages is TEXT, and so is Messages.TaskID. Queries
            // against these tables compare text values rather than numbers.
            db.execSQL("CREATE TABLE IF NOT EXISTS Tasks(_id TEXT, GUID TEXT, PointID INTEGER, CategoryID INTEGER, UserID INTEGER, UserName TEXT, Borned TEXT, IsNew INTEGER, IsDelivered INTEGER, IsComplete INTEGER, MessageID TEXT, MainMessageID TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS Messages(_id TEXT, GUID TEXT, TaskID TEXT, UserID INTEGER, TaskUserID INTEGER, MessageText TEXT, Borned TEXT, UserName TEXT, Photo TEXT, Acceptors TEXT, IRead INTEGER, IsNot INTEGER, PointID INTEGER, Lat REAL, Lon REAL, Error REAL, IsDelivered INTEGER, PhotoFile TEXT);");
        }

        // No DROP is issued here. A database that already has an ActionFiles table keeps its
        // current columns unchanged.
        if (oldVersion < 46){
            db.execSQL("CREATE TABLE IF NOT EXISTS ActionFiles(_id INTEGER, TypeID INTEGER, ActionID INTEGER, FilePath TEXT, FileName TEXT);");
        }

        // Points is only created when it is missing. An existing Points table is neither altered
        // nor emptied, so its columns may differ from the ones listed here.
        if (oldVersion < 47) {
            db.execSQL("CREATE TABLE IF NOT EXISTS Points(_id INTEGER, Address TEXT, NetworkID INTEGER, FormatID INTEGER, IsRoute TEXT, Lat FLOAT, Lon FLOAT, IsMy INTEGER, IsVisit INTEGER, Distance INTEGER, MessageID INTEGER, IsNew INTEGER, LastText TEXT, CountNotAnswer INTEGER, IsGeo TEXT, Extra1 TEXT);");
        }
    }

    /**
     * Static helpers that each open this SQLite database through a new dbHelper built on
     * Sams.getAppContext(). Failures are written to SetLog and turned into a false, empty or early
     * return instead of being thrown.
     */

    /**
     * True only when Tail has at least one row. A null context, a failed open or a failed query
     * all give false.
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
     * Returns one slot per joined FocusTail/FocusTasks row with IsAnswer = 1 for the session's
     * workplace.PointID. It returns an empty array on any setup failure.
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

        // The point id is pasted into the join condition as text, so the session value must be a
        // bare number or the query fails and the empty array is returned.
        try {String sql = "select * from FocusTail d " +
                "inner join FocusTasks d1 on d.PointID = " + Helper.getSession("workplace.PointID") + " and d1._id = d.ID  " +
                "where d1.IsAnswer = 1";
            Cursor cursor = db.rawQuery(sql, null);
            if(cursor.getCount() > 0){
                // The array is sized to the full row count before the date filter runs. Rows the
                // filter skips stay null, so callers must handle null entries.
                result = new String[cursor.getCount()];
                int j = 0;
                while (cursor.moveToNext()){
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                    // Columns 7 and 8 are read by position as dd.MM.yyyy dates, so the select *
                    // column order of both tables matters. A row that fails to parse aborts the
                    // loop and leaves the rest null.
                    long start = format.parse(cursor.getString(7)).getTime();
                    long finish = format.parse(cursor.getString(8)).getTime();
                    long today = format.parse(Helper.getDate()).getTime();
                    if(start <= today && finish >= today) {
                        result[j] = cursor.getString(6);
                    }
                    // j advances for every row, kept or not, so result[j] stays aligned with the
                    // cursor position.
                    j++;
                }
            }
            cursor.close();
        }catch (Exception e){
            SetLog.write("Error reading count row from FocusTail", e.getMessage());
        }

        return result;
    }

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
            // Quotes are stripped from the SQL and the message, presumably so setError can embed
            // them in a quoted string. getMessage() returning null would throw here.
            setError("Error execSQL, sql = " + sql.replace("'", "").replace("\"","") + ", Error: " + e.getMessage().replace("'", "").replace("\"",""));
            return false;
        }
        return true;
    }

    /**
     * Daily cleanup in independent try blocks, so a failure in one stage still lets the later
     * stages run.
     */
    static void clearBase() {
        Context c = Sams.getAppContext();
        if (c == null) {
            SetLog.write("Error create clearBase context", "");
            return;
        }
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dt = new SimpleDateFormat("dd.MM.yyyy");
        Date d = new Date();
        // today uses the same dd.MM.yyyy text that the Borned columns are compared with below.
        String today = dt.format(d);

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
            // Tail rows with SortOrder 10 are moved to 10000 on every cleanup run.
            db.execSQL("update Tail set SortOrder = 10000 where SortOrder = 10");
            // Collects every file name or GUID still referenced by any table. A photo whose
            // stripped name matches one of these is kept.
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
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            // Files whose name contains today's yyyyMMdd stamp are never deleted, even if
            // unreferenced.
            String date = dateFormat.format(new Date());
            ArrayList<File> fileList = getPhotoFile();
            if (fileList.size() != 0) {
                for (File file : fileList) {
                    if (file.getName().contains(date)) {
                        name = "";
                        continue;
                    }
                    // Extensions are removed by plain text replace on both sides. "jpeg" is
                    // replaced without its dot, so "a.jpeg" becomes "a.", which only matches a
                    // reference stripped the same way.
                    name = file.getName().replace(".jpg", "").replace(".png", "").replace(".pdf", "").replace("jpeg", "");
                    // The cursor is rescanned from the first row for each file, so the cost is
                    // files times references.
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        // files still referenced in the database are kept
                        boolean found = true;
                        // A null reference in the first row leaves found true, so the file is kept
                        // without scanning further rows.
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
                    // An empty cursor leaves name set, so when nothing is referenced every file
                    // not dated today is deleted along with its thumb/<name>.jpg.
                    if (!name.equals("")) {
                        if (file.exists()) file.delete();
                        File file_thumb = new File(APP_PHOTO_PATH + "thumb" + File.separator + name + ".jpg");
                        if (file_thumb.exists()) file_thumb.delete();
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            // name holds the file being processed when the exception was thrown, which makes the
            // log point at it.
            SetLog.write("Error delete photo file, GUID = " + name, e.getMessage());
        }

        // The open visit's point, read before the first block below resets it.
        String visitPointID = Helper.getSession("VisitPointID");
        try {
            db.execSQL("DELETE from PhotoReports where GUID = ''"); //ОЧИСТКА ПУСТЫХ ПОТОВЫХ ОТЧЕТОВ В ПРОГРАММЕ!!
            // Rows from earlier days are removed unless their GUID is still queued in Tail.
            db.execSQL("DELETE from PhotoReports where Borned <> '" + today + "' and GUID not in (select GUID from Tail where GUID <> '')");
            db.execSQL("DELETE from PhotoActions where GUID = ''"); //ОЧИСТКА ПУСТЫХ ПОТОВЫХ ОТЧЕТОВ ПРОДАКОВ В ПРОГРАММЕ!!
            db.execSQL("DELETE from PhotoActions where Borned <> '" + today + "' and GUID not in (select GUID from Tail where GUID <> '')");
            db.execSQL("DELETE from ArtReports where Borned <> '" + today + "' and GUID not in (select GUID from Tail where GUID <> '')");
            db.execSQL("DELETE from ArtReports where Borned <> '" + today + "' and GUID = ''");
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
                db.execSQL("update Points set IsVisit = 0 where _id = ?", new Object[]{visitPointID});
                Helper.setSession("VisitPointID", "-1");
                Helper.setSession("VisitPointAddress", "");
                Helper.setSession("VisitBorned", "");
            }
        } catch (Exception e) {
            SetLog.write("Error clear opened visit", e.getMessage());
        }

        try {
            // Removes messages whose task no longer exists in FocusTasks.
            db.execSQL("DELETE from FocusMessages where TaskID not in (select _id from FocusTasks)");
        } catch (Exception e) {
            SetLog.write("Error clear focus messages", e.getMessage());
        }
    }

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
     * Replaces the whole table with the "data" array of jString, using each object's keys as
     * column names and every value stored as a string.
     */
    static void setCash(String table, String jString){
        if(jString == null) return;
        // A null or empty payload returns before anything is touched, so the table keeps its old
        // rows.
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


        ContentValues cv = new ContentValues();
        try {
            for (int i = 0; i < jParray.length(); i++) {
                JSONObject jO = jParray.getJSONObject(i);
                Iterator<String> it = jO.keys();
                while (it.hasNext()){
                    String key = it.next();
                    cv.put(key, jO.getString(key));
                }
                // insertOrThrow makes one bad row abort the rest, and the transaction is rolled
                // back because setTransactionSuccessful is never reached.
                db.insertOrThrow(table, null, cv);
                // cv is reused across rows. Clearing it keeps keys from one object from leaking
                // into the next row.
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
                // insert returns -1 on a bad row instead of throwing, so failed rows are skipped
                // and the rest are still committed.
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
			execSQL("update Points set IsVisit = 1 where _id in (select distinct PointID from Visits where Borned = '" + Helper.getCurrentDate() + "')");
			if (!Helper.getSession("VisitPointID").equals("")) {
				execSQL("update Points set IsVisit = 2 where _id = " + Helper.getSession("VisitPointID"));
			}

		} catch (Exception e) {
			SetLog.write("Error update Points set IsVisit", e.getMessage());
		}

		if (Helper.getSession("workplace.filterPoint").equals("onlyRoute")) {
			strWhere = " where d.IsRoute <> ''";
		}

		String strOrder;

		if (Helper.getSession("workplace.orderPoint").equals("location")) {
			try {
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
				Helper.setSession("workplace.orderPoint", "");
			}
			strOrder = " ORDER BY d.Distance";
		} else {
			strOrder = " ORDER BY d.IsVisit desc, d.IsRoute desc, d.IsNew desc, d.MessageID desc,  d.IsMy desc, d1.Name, d.Address";
		}

		try {
			execSQL("update Tasks set IsComplete = 0");
			execSQL("update Tasks set IsComplete = 1 where _id in (select TaskID from Messages where UserID <> TaskUserID or IsNot = 1)");

		} catch (Exception e) {
			SetLog.write("Error update Tasks set IsComplete", e.getMessage());
		}

		try {
			execSQL("update Points set MessageID = -1, IsNew = 0, LastText = '', CountNotAnswer = 0");
			execSQL("update Points set IsNew = 1 where _id in (select PointID from Messages where IRead = 0)");
			execSQL("update Points set IsNew = 1 where _id in (select PointID from FocusTail where IsRead = 0 and PointID <> -1)");

			Cursor dbMessages = db.rawQuery(
					"SELECT PointID, MAX(GUID) as MessageID FROM Messages group by PointID", null);
			while (dbMessages.moveToNext()) {
				execSQL("update Points set MessageID = (select distinct _id from Messages where GUID = " +
						dbMessages.getString(dbMessages.getColumnIndexOrThrow("MessageID")) + " and PointID = " +
						dbMessages.getString(dbMessages.getColumnIndexOrThrow("PointID")) + ") where _id = " +
						dbMessages.getString(dbMessages.getColumnIndexOrThrow("PointID")));
			}
			dbMessages.close();

			execSQL("update Points set MessageID = 1 where MessageID = -1 and _id in (select d.PointID as PointID from FocusTail d inner join FocusTasks d1 on d.ID = d1._id  and d1.IsAnswer = 0 and d.IsRead = 0)");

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
			Cursor dbPoints = db.rawQuery(
					" select d._id as _id, d1.Name as NetworkName, d.Address as Address, d.NetworkID as NetworkID, d.FormatID as FormatID, d.IsRoute as IsRoute, d.Lat as Lat, d.Lon as Lon, d.IsMy as IsMy, d.IsVisit as IsVisit, d.Distance as Distance, d.MessageID as MessageID, d.IsNew as IsNew, d.CountNotAnswer as CountNotAnswer, d.IsGeo as IsGeo, d.Extra1 as Extra1, case when ifnull(d2._id, -1) = -1 then '' else d2.Borned || ': ' || case when length(d2.MessageText)> 200 then substr(d2.MessageText, 1, 200) || '...' else d2.MessageText end end as LastText, ( SELECT d3.VisitDate FROM Visits d3 WHERE d._id = d3.PointID  LIMIT 1 ) as VisitDate from Points d inner join Networks d1 on d.NetworkID = d1.ID left join Messages d2 on d.MessageID = d2._id and d.MessageID <> -1 and d._id = d2.PointID"
							+ strWhere + strFocus + strOrder, null);

			DataModel.pointAdapter lvPointAdapter = new DataModel.pointAdapter(myContext, dbPoints);

			lvPoint.setEmptyView(activity.findViewById(R.id.clEmptyPoints));
			lvPoint.setAdapter(lvPointAdapter);

			((TextView) activity.findViewById(R.id.txtWorkplaceHeader))
					.setText(activity.getString(R.string.title_activity_workplace, lvPoint.getCount()));

		} catch (Exception e) {
			SetLog.write("Error set pointAdapter", e.getMessage());
		}

	}
	
	static void getMainMenu(Context myContext) {
		
		Activity activity = (Activity) myContext;

		ListView lvMainMenu = activity.findViewById(R.id.sidemenu);

		if (lvMainMenu == null) {
			return;
		}

		try {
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
			execSQL("update MainMenu set Description = '" +
					(dbCount.getCount() > 0 ? myContext.getString(R.string.count_notes)+ " " + dbCount.getCount() : myContext.getString(R.string.no_notes)) + "' where _id = 4");
			dbCount.close();

		} catch (Exception e) {
			SetLog.write("Error set count task on PointMenu", e.getMessage());
		}

		try {
			Cursor dbMainMenu = db.rawQuery(
					"SELECT _id, Name, Description, Icon from MainMenu where IsHidden = 0 order by _id", null);

			DataModel.mainMenuAdapter lvMainMenuAdapter = new DataModel.mainMenuAdapter(myContext, dbMainMenu);

			lvMainMenu.setAdapter(lvMainMenuAdapter);

		} catch (Exception e) {
			SetLog.write("Error set mainMenuAdapter", e.getMessage());
		}

	}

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

        String workplace_pointID = Helper.getSession("workplace.PointID");
        String currentDate = Helper.getCurrentDate();
        try {
            String sql = "SELECT _id from PhotoReports where PointID = " + workplace_pointID + " and Borned = '" + currentDate + "'";
            Cursor cr = DB.rawQuery(sql, null);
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

        if (!Helper.getSession("pointMenu.Finish").equals("YES") && Helper.getSession("VisitPointID").equals(workplace_pointID)) {
            try {
                String description = "";

                String sql = "SELECT Start, Lat, Lon, Error from Visits where PointID = " + workplace_pointID + " and Borned = '" + currentDate + "' and Finish = ''";
                Cursor cr = DB.rawQuery(sql, null);
                if (cr.getCount() > 0) {
                    cr.moveToFirst();
                    String distanceText;
                    float distance = 0;
                    if (cr.getDouble(cr.getColumnIndexOrThrow("Lat")) > 0 || cr.getDouble(cr.getColumnIndexOrThrow("Lon")) > 0 || Float.parseFloat(Helper.getSession("workplace.Lat")) > 0 || Float.parseFloat(Helper.getSession("workplace.Lon")) > 0) {
                        distance = Helper.getDistance((float)cr.getDouble(cr.getColumnIndexOrThrow("Lat")), (float)cr.getDouble(cr.getColumnIndexOrThrow("Lon")), Float.parseFloat(Helper.getSession("workplace.Lat")), Float.parseFloat(Helper.getSession("workplace.Lon")));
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
                    if (cr.getDouble(cr.getColumnIndexOrThrow("Lat")) == 0) {description = context.getString(R.string.coordinates_not_defined);}
                    description = context.getString(R.string.visit_was_started) + " " + cr.getString(cr.getColumnIndexOrThrow("Start")) + description;
                    execSQL("update PointMenu set Description = '" + description + "', LeftIcon = '" + (cr.getDouble(cr.getColumnIndexOrThrow("Lat")) != 0 ? "ic_geo" : "ic_geo_red") + "' where _id = 20");
                }
                cr.close();
            } catch (Exception e) {
                SetLog.write("Error set actually visit on PointMenu", e.getMessage());
            }
        }

        execSQL("update PointMenu set Description = '" + (Helper.getSession("workplace.Lat").equals("0") ? context.getString(R.string.coordinates_arent_determined) : "") + "' where _id = 100");

        try {
            String sql = "select d._id as id from Actions d inner join ActionPointMaps d1   on d._id = d1.ActionID and d1.PointID in (" +
                    workplace_pointID + ", -1) inner join CompanyPointMaps d2   on d.CompanyID = d2.ID and d2.PointID in (" + workplace_pointID + ", -1) where d.IsPromo = 0 and d._id > 0  union select d._id as id  from Actions d  inner join Questions d1    on d._id = d1.ActionID  inner join CompanyPointMaps d2   on d.CompanyID = d2.ID and d2.PointID in (" + workplace_pointID + ", -1) where d.IsPromo = 0 and d._id in (-1, -2, -3) ";
            Cursor cr = DB.rawQuery(sql, null);
            execSQL("update PointMenu set Description = '" + (cr.getCount() > 0 ? context.getString(R.string.you_have_filing_forms) : context.getString(R.string.no_forms)) + "' where _id = 50");
            cr.close();
        } catch (Exception e) {
            SetLog.write("Error set count promo on PointMenu",e.getMessage());
        }

        try {
            String sql = "select d._id as id from Actions d inner join ActionPointMaps d1   on d._id = d1.ActionID and d1.PointID in (" + workplace_pointID + ", -1) inner join CompanyPointMaps d2   on d.CompanyID = d2.ID and d2.PointID in (" + workplace_pointID + ", -1) where d.IsPromo = 1";
            Cursor cr = DB.rawQuery(sql, null);
            execSQL("update PointMenu set Description = '" + (cr.getCount() > 0 ? context.getString(R.string.promos_count) + " " + cr.getCount() : context.getString(R.string.no_promos)) + "', LeftIcon = '"+ (cr.getCount() > 0 ? "ic_promo_alert" : "") + "' where _id = 60");
            cr.close();
        } catch (Exception e) {
            SetLog.write("Error set count promo on PointMenu",e.getMessage());
        }

        try {
            String sql = "select distinct StandartID from StandartPointMaps where PointID = " + workplace_pointID;
            Cursor cr = DB.rawQuery(sql, null);
            execSQL("update PointMenu set Description = '" + (cr.getCount() > 0 ? context.getString(R.string.standarts_count) + " " + cr.getCount() : context.getString(R.string.no_standarts)) + "' where _id = 80");
            cr.close();
        } catch (Exception e) {
            SetLog.write("Error set count standart on PointMenu",e.getMessage());
        }

        try {
            String sql = "select _id from Tasks where PointID = " + workplace_pointID + " union all select ID from FocusTail where PointID = " + workplace_pointID;
            Cursor cr = DB.rawQuery(sql, null);
            execSQL("update PointMenu set Description = '" + (cr.getCount() > 0 ? context.getString(R.string.task_count) + " " + cr.getCount() : context.getString(R.string.no_tasks)) + "' where _id = 30");
            cr.close();
            
            sql = "select _id from Messages where IRead = 0 and PointID = " + workplace_pointID + " union all select ID from FocusTail where IsRead = 0 and PointID = " + workplace_pointID;
            cr = DB.rawQuery(sql, null);
            execSQL("update PointMenu set Description = Description || '" + (cr.getCount() > 0 ? context.getString(R.string.count_messages) + " " + cr.getCount() : "") + "' where _id = 30");
            cr.close();

            sql = "SELECT _id FROM Tasks where IsComplete = 0 and UserID <> " + Helper.getSession("Author") + " and PointID = " + workplace_pointID + " union all select ID from FocusTail where IsComplete = 0 and PointID = " + workplace_pointID;
            cr = DB.rawQuery(sql, null);
            Helper.setSession("TaskNoComplete", String.valueOf(cr.getCount()));
            execSQL("update PointMenu set Description = Description || '" + (cr.getCount() > 0 ? "<br>" + context.getString(R.string.uncompleted_tasks) + " " + cr.getCount() : "") + "' where _id = 30");
            cr.close();

            sql = "select _id from Notes where PointID = " + workplace_pointID;
            cr = DB.rawQuery(sql, null);
            execSQL("update PointMenu set Description = '" + (cr.getCount() > 0 ? context.getString(R.string.count_notes) + " " + cr.getCount() : context.getString(R.string.no_notes)) + "' where _id = 70");
            cr.close();
        } catch (Exception e) {
            SetLog.write("Error set count task on PointMenu",e.getMessage());
        }

        if (Helper.getSession("settingSetDateVisit").equals("0"))  {execSQL("update PointMenu set IsHidden = 1 where _id = 90");}
        if (Helper.getSession("settingHidePhotoReport").equals("1"))  {execSQL("update PointMenu set IsHidden = 1 where _id = 40");}
        if (Helper.getSession("settingHidePromoActions").equals("1")) {execSQL("update PointMenu set IsHidden = 1 where _id = 60");}
        if (Helper.getSession("settingHideNotes").equals("1"))        {execSQL("update PointMenu set IsHidden = 1 where _id = 70");}
        if (Helper.getSession("settingHideStandarts").equals("1"))    {execSQL("update PointMenu set IsHidden = 1 where _id = 80");}
        if (Helper.getSession("settingHideTasks").equals("1"))        {execSQL("update PointMenu set IsHidden = 1 where _id = 30");}
        if (Helper.getSession("settingHideActions").equals("1"))      {execSQL("update PointMenu set IsHidden = 1 where _id = 50");}
        if (!Helper.getSession("settingShowVisitMenu").equals("0"))   {execSQL("update PointMenu set IsHidden = 0 where _id = 110");}
        if (!Helper.getSession("settingShowPhotoPlace").equals("0"))  {execSQL("update PointMenu set IsHidden = 0 where _id = 44");}

        if (!Helper.getSession("settingReportStock").equals("0")) {execSQL("update PointMenu set IsHidden = 0 where _id = 51");}
        else {execSQL("update PointMenu set IsHidden = 1 where _id = 51");}

        if (!Helper.getSession("settingMagnit").equals("0")) {execSQL("update PointMenu set IsHidden = 0 where _id = 52");}
        else {execSQL("update PointMenu set IsHidden = 1 where _id = 52");}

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
            String sqlHead = " select d._id as _id, d.Name as Name, d1.IsRoute as IsRoute, count(d2._id) as CCount from Companies d inner join CompanyPointMaps d1    on d._id = d1.ID and d1.PointID = " + Helper.getSession("workplace.PointID") + " left join PhotoReports d2   on d._id = d2.CompanyID and d2.PointID = " + Helper.getSession("workplace.PointID") + " and d2.Borned = '" + currentDate + "' group by d._id, d.Name, d1.IsRoute order by Name";
            String magic = Helper.getSession("Magic");
            sql = magic.equals("CLIENT") || magic.equals("TEAM") ? "select _id, Name, '' as IsRoute, 0 as CCount from Companies where _id = " + Helper.getSession("CompanyID") : sqlHead;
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
            switch (cr.getCount()){
                case 0: value = "-1~ "; break;
                case 1: cr.moveToFirst(); value = cr.getString(0) + "~" + cr.getString(1); break;
                default: value = "0~ "; break;
            }
        } catch (Exception e) {
            SetLog.write("Error set companyID to photo reports",e.getMessage());
            return value;
        }
        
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

    static void getMatrixByPoint(Context context)
    {
        execSQL("delete from _ArtPointMaps");

        String workplace_pointID = Helper.getSession("workplace.PointID");
        String photoCompany_photoCompanyID = Helper.getSession("photoCompany.PhotoCompanyID");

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
        execSQL(" insert into _BrandPointMaps(BrandID) select distinct d.BrandID from Arts d inner join _ArtPointMaps d1   on d._id = d1.ArtID");
    }

    static String getPhotoBrand(Context context)
    {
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

        boolean allBrands = Boolean.parseBoolean(Helper.getSession("photoBrand.allBrand"));
        String currentDate = Helper.getCurrentDate();
        String actionCategoryID = Helper.getSession("actionCategory.ActionCategoryID");
        String pointID = Helper.getSession("workplace.PointID");
        String companyID = Helper.getSession("photoCompany.PhotoCompanyID");
        String nameFilter = brand.equals("") ? "" : " and (" + Helper.up("d.Name", brand) + ")";
        getMatrixByPoint(context);
        if (!allBrands) {
            try {
                String sql = "select * from _BrandPointMaps";
                Cursor cr = DB.rawQuery(sql, null);
                allBrands = (cr.getCount() == 0);
            } catch (Exception e) {
                SetLog.write("Error show All brands in getPhotoBrand",e.getMessage());
            }
        }
        boolean hide = Helper.getSession("settingPhotoReportHideBrand").equals("1");
        try {
            String sqlHead;
            if (actionCategoryID.equals("-1")) {
                sqlHead = " select d._id as _id, d.Name as Name, count(d1._id) as CCount, 1 as SortOrder from Brands d left join PhotoReports d1   on d._id = d1.BrandID and d.CompanyID = d1.CompanyID and d1.PointID = " + pointID + " and d1.Borned = '" + currentDate + "'" + (allBrands ? " " : " inner join _BrandPointMaps d2 on d._id = d2.BrandID") + " where d.IsComp <> 1 and d.CompanyID = " + companyID + nameFilter + " group by d._id, d.Name" + (hide ? "" : " union all " + " select -1 as _id, '" + context.getString(R.string.no_brand) + "' as Name, count(_id) as CCount, 0 as SortOrder from PhotoReports where CompanyID = " + companyID +  " and BrandID = -1 and PointID = " + pointID + " and Borned = '"+ currentDate + "'") + " order by SortOrder, Name";
            } else {
                sqlHead = " select d._id as _id, d.Name as Name, count(d1._id) as CCount, 1 as SortOrder from Brands d left join PhotoReports d1   on d._id = d1.BrandID and d.CompanyID = d1.CompanyID and d1.PointID = " + pointID + " and d1.Borned = '" + currentDate + "' where d.IsComp <> 1 and d.CompanyID = " + companyID + " " + "      and d._id in (select BrandID from Arts where CategoryID = " + actionCategoryID + ") " + nameFilter + " group by d._id, d.Name order by SortOrder, Name";
            }
            Cursor cr = DB.rawQuery(sqlHead,null);
            String value;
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
                lv.setEmptyView(activity.findViewById(R.id.clEmptyBrands));
            }
            return value;
        } catch (Exception e) {
            SetLog.write("Error set brandID to photo reports",e.getMessage());
            return "-1~ ";
        }
    }

    /**
     * Builds the screens' lists from the local SQLite store. Each query is scoped by session values
     * (point, company, brand, category, user) and by the current date held in Borned. Most helpers
     * return a "id~name" string where "-1~ " means nothing found and "0~ " means several rows, so the
     * caller must pick.
     */

    /**
     * Returns "-1~ " when there are no categories or on any failure, "0~ " for two or more, and
     * "id~Name" for exactly one, so the caller can skip the chooser. When a lvPhotoCategory list
     * is on screen, it is also filled with the same cursor.
     */
    static String getPhotoCategory(Context context) {
        String sql;
        // The default stays "-1~ " so that an early return on a database failure reads the same as
        // "no categories".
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

        // CCount counts today's reports per category at this point and brand. The left join keeps
        // categories with no reports, which then show 0. The filter d._id > 0 leaves out
        // non-positive category ids.
        sql = " select d._id as _id, d.Name as Name, count(d1._id) as CCount from PhotoCategories d " +
                "left join PhotoReports d1 " +
                "  on d._id = d1.CategoryID and d.CompanyID = d1.CompanyID and d1.PointID = " + workPlaceID + " and d1.Borned = '" + date + "' and d1.BrandID = " + brandID  +
                " where d._id > 0 and d.CompanyID = " + companyID + " group by d._id, d.Name order by d.Name";

        // With settingPhotoCategory set to "1", the brand filter is dropped, so CCount covers
        // every brand for the category.
        if(Helper.getSession("settingPhotoCategory").equals("1")) {
            sql = " select d._id as _id, d.Name as Name, count(d1._id) as CCount from PhotoCategories d " +
                    "left join PhotoReports d1 " +
                    "  on d._id = d1.CategoryID and d.CompanyID = d1.CompanyID and d1.PointID = " + workPlaceID + " and d1.Borned = '" + date + "' " +
                    "where d._id > 0 and d.CompanyID = " + companyID + " group by d._id, d.Name order by d.Name";
        }

        Cursor cursor;
        try {
            cursor = db.rawQuery(sql, null);

            // Only the count decides the result; the columns are read just in the single-row case.
            // For example, one row (7, "Shelf") gives "7~Shelf".
            switch (cursor.getCount()) {
                case 0:
                    result = "-1~ ";
                    break;
                case 1:
                    cursor.moveToFirst();
                    result = cursor.getString(0)+ "~" + cursor.getString(1);
                    break;
                default:
                    result = "0~ ";
            }

            // The cursor is handed to the adapter and is not closed here, because the list keeps
            // reading from it.
            ListView list = (ListView)((Activity) context).findViewById(R.id.lvPhotoCategory);
            if(list != null) {
                DataModel.photoCategoryAdapter2 lvAdapter = new DataModel.photoCategoryAdapter2(context, cursor);
                list.setAdapter(lvAdapter);
            }
        }
        catch (Exception ex) {
            SetLog.write("Error set categoryID to photo reports", ex.getMessage());
            // The whole result is reset to "-1~ " here, even if a value was already computed
            // before the adapter step failed.
            return "-1~ ";
        }

        return result;
    }

    //Функция проверки наличия * не заполненных категорий для ТТ
    static String testPhotoCategory(Context context) {
        // "0~ " means every required category has a report. Any setup or query error also returns
        // "0~ ", so a failure never blocks the user.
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
            // This lists the companies mapped to the current point, with today's report count for
            // each. Only the first column, the company id, is used below.
            sql = " select d._id as _id, d.Name as Name, d1.IsRoute as IsRoute, count(d2._id) as CCount from Companies d " +
                    "inner join CompanyPointMaps d1 " +
                    "   on d._id = d1.ID and d1.PointID = " + Helper.getSession("workplace.PointID") + " left join PhotoReports d2 " +
                    "  on d._id = d2.CompanyID and d2.PointID = " + Helper.getSession("workplace.PointID") + " and d2.Borned = '" + date + "' " +
                    "group by d._id, d.Name, d1.IsRoute order by Name";

            String magic = Helper.getSession("Magic");
            // Users in these roles see only their own session company, with no point mapping. Both
            // IsRoute and CCount are fixed placeholders here.
            if(magic.equals("CLIENT") || magic.equals("TEAM")) {
                sql = "select _id, Name, '' as IsRoute, 0 as CCount from Companies where _id = " + Helper.getSession("CompanyID");
            }

            // Users in this role get the point's mapped companies plus their own company. The
            // union removes exact duplicate rows.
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

        // No companies means nothing to check, so the result is "ok".
        if (cursor.getCount() == 0) { return result; }

        if (cursor.moveToFirst()) {
            do {
                int reportCount = 0;

                // The category query runs again for each company. Its CCount counts today's
                // reports across all brands at this point.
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
                                if(reportCount == 0) { return "-1~ "; }
                            }
                        } while (cursorCategory.moveToNext());
                    }
                }
                catch (Exception ex2) {
                    SetLog.write("Error set categoryID to photo reports", ex2.getMessage());
                    return result;
                }
            } while (cursor.moveToNext());
        }

        return result;
    }

    /**
     * Fills lvPhotoReport with today's photos for the current user and selection, newest first. If
     * the list is missing or the database cannot be opened, it only logs and returns.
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

        String sql = "";
        try {
            if(!Helper.getSession("settingPhotoCategory").equals("1")) {
                // In this mode the category join also has to match the session category and d1._id
                // > 0. Rows without such a match still appear through the left join, and their
                // label falls back to the brand name, then to the no_brand string.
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
                // With settingPhotoCategory set to "1", the inner join drops reports whose
                // CategoryID has no PhotoCategories row.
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
            // If building the query fails, sql stays "" and the rawQuery call below fails. That
            // failure is logged in the next catch.
            SetLog.write("Error create sql getPhotoReport ", ex.getMessage());
        }


        try {
            cursor = db.rawQuery(sql, null);
            lvAdapter = new DataModel.photoReportAdapter(context, cursor);
            // The empty view shows clEmptyPhoto when the cursor has no rows.
            list.setEmptyView(a.findViewById(R.id.clEmptyPhoto));
            list.setAdapter(lvAdapter);
        } catch (Exception ex) {
            SetLog.write("Error set photoReportAdapter", ex.getMessage());
        }
    }

    /**
     * Returns "id~Name~CompanyFormatID" for a single company, "0~ " for several, and "-1~ " for
     * none or on error. With needAdapter set, the lvActionCompany list is also filled from the
     * same cursor.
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
            // A company is listed only if it has an action with the session isPromo flag. The
            // action must also be mapped to this point, directly or through -1 on the action or
            // point side. Route companies come first.
            sql = " select distinct d._id as _id, d.Name as Name, d1.CompanyFormatID as CompanyFormatID, d1.IsRoute as IsRoute from Companies d " +
                    "inner join CompanyPointMaps d1 " +
                    "   on d._id = d1.ID and d1.PointID = " + Helper.getSession("workplace.PointID") + " " +
                    "inner join Actions d2 " +
                    "   on d._id = d2.CompanyID and IsPromo = " + isPromo + " " +
                    "inner join ActionPointMaps d3 " +
                    "  on d2._id in (d3.ActionID, -1) and d3.PointID in (" + workPlaceID + ", -1) order by IsRoute desc, Name";

            String magic = Helper.getSession("Magic");
            if(magic.equals("CLIENT") || magic.equals("TEAM")) {
                // CompanyFormatID is taken from the session's workplace.FormatID rather than from
                // the mapping table. It is pasted as a literal, so it must be numeric.
                sql = "select _id, Name," + Helper.getSession("workplace.FormatID") + " as CompanyFormatID, '' as IsRoute " +
                        "from Companies where _id = " + Helper.getSession("CompanyID");
            }

            // This query drops the Actions filter, so companies appear even when they have no
            // actions.
            if (magic.equals("CLIENT_EXECUTOR")) {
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

        // The list lookup is done even when needAdapter is false. In that case it is simply
        // unused.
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
     * Always returns "0~ ~ ". Its real work is to refresh promo action descriptions and, when
     * asked, to fill lvAction.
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
            // The condition 1 = isPromo means this query returns rows only when the point menu is
            // in promo mode. It selects promo actions that have linked SKUs (ActionArtMaps) and
            // are neither kinds of question.
            sql = " select distinct d._id as _id from Actions d " +
                    "inner join ActionArtMaps d1 " +
                    "  on d._id = d1.ActionID " +
                    "inner join ActionPointMaps d2 " +
                    "  on d._id = d2.ActionID and d2.PointID in (" + workPlaceID + ", -1) " +
                    "where d.IsQuestion = 0 and d.IsArtQuestion = 0 and d.CompanyID = " + companyID + " and d.IsPromo = " + isPromo + " and 1 = " + isPromo;

            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                String actionID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                String sArtList = getActionArtList(actionID, db);
                if(!sArtList.equals("")) {
                    // The "<br>" separator is added only when there is a non-empty SKU list, so
                    // there is no trailing break.
                    sArtList = "<br>" + sArtList ;
                }
                // DescriptionFull is rebuilt from Description on every call rather than appended
                // to it, so repeat calls do not stack the SKU list. The HTML fragment is quoted
                // with sqlEscapeString because the text comes from resources and the SKU list.
                sql = "update Actions set DescriptionFull = Description || "
                        + DatabaseUtils.sqlEscapeString("<br><b>"
                        + context.getString(R.string.sku_list)
                        + "</b>" + sArtList) + " where _id = " + actionID;

                execSQL(sql);
            }
            cursor.close();
        } catch (Exception ex) {
            // If the description update fails, it is only logged, and the action list is still
            // built from whatever DescriptionFull holds.
            SetLog.write("Error update action description", ex.getMessage());
        }

        try {
            // Rows with ids -1, -2 and -3 are fixed pseudo-actions tagged ART, CATEGORY and BRAND,
            // each with SortOrder 0. They come before real actions (id > 0), which are split by
            // IsQuestion/IsArtQuestion into QUESTION (1,0), ART (0,1) and COMBO (1,1). The Magic
            // tag tells the adapter which kind each row is.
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

    /**
     * Static helpers that each open this helper on the given context, run one query and, where a
     * matching view is on screen, bind the cursor to its adapter. Every step catches its own
     * exception, logs it through SetLog and returns the fallback, so callers never see an exception.
     */

    /**
     * Returns "CompanyID~Name~_id~Description" when exactly one stock action row matches, "0~ "
     * when several match and "-1~ " when none match or any step fails. Callers can split on "~"
     * and read the first field as the outcome code.
     */
    public static  String getStockCompany (Activity activity, boolean isView) {

        // Preset to the "no result" code so every early return below hands back a value callers
        // already treat as none found.
        String result = "-1~ ";
        SQLiteDatabase db = null;
        dbHelper dbHelp = null;
        try {
            dbHelp = new dbHelper(activity);
        }catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return result;
        }
        try {
            db = dbHelp.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return result;
        }

        Cursor cursor;
        String sql;
        String[] args;
        try {
            // Matches stock actions by the "-4" fragment inside the action _id, for the current
            // point or for actions mapped to every point (PointID -1). Column order matters: the
            // result string reads columns 2, 1, 0 and 3 by position.
            sql = " " +
                    "select d._id as _id, " +
                    "d1.Name as Name, " +
                    "d.CompanyID as CompanyID, " +
                    "d.Name as Description, " +
                    "'STOCK' as Magic, " +
                    "0 as SortOrder," +
                    " d.IsActionRequired as IsActionRequired," +
                    " d.BrandID as BrandID," +
                    " d.IsComp as IsComp, 0 as IsAnswered " +
                    " " +
                    "from Actions d " +
                    " " +
                    "inner join Companies d1 " +
                    "   on d.CompanyID = d1._id " +
                    " " +
                    "inner join ActionPointMaps d2 " +
                    "   on d._id = d2.ActionID " +
                    " " +
                    "where d._id like '%-4%' " +
                    "and (d2.PointID = ? " +
                    " or d2.PointID = -1) ";
            // Must bind exactly one value for the single placeholder in the query.
            args = new String[]{Helper.getSession("workplace.PointID")};
        } catch (Exception e) {
            SetLog.write("Error set sql string on get stock companies", e.getMessage());
            return result;
        }
        try {
            cursor = db.rawQuery(sql, args);


        } catch (Exception e) {
            SetLog.write("Error rawQuery to set CompanyID to stockCompany ", e.getMessage());
            return result;
        }

        try {
            // getCount forces the cursor to run the query, so a failure in the SQL itself shows up
            // here rather than at rawQuery.
            if (cursor.getCount() == 0) {
                result = "-1~ ";
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                // With CompanyID 7, Name "Acme", _id "12-4" and Description "Stock", this gives
                // "7~Acme~12-4~Stock".
                result = cursor.getString(2) + "~" + cursor.getString(1) + "~" + cursor.getString(0) + "~" + cursor.getString(3);
            } else {
                // Several matches give no single company, so the caller gets code 0 with no
                // details.
                result = "0~ ";
            }


        } catch (Exception e) {
            SetLog.write("Error set companyID to stockCompany", e.getMessage());
            return result;
        }

        try {
            // The cursor is left open and handed to the adapter, which then reads from it; closing
            // it here would empty the list.
            ListView lvStockCompany = (ListView) activity.findViewById(R.id.lvStockCompany);
            // With isView false only the result string is wanted, and the cursor is not bound to
            // any list.
            if (isView) {
                if (lvStockCompany != null) {
                    DataModel.actionAdapter actionAdapter = new DataModel.actionAdapter(activity, cursor);
                    lvStockCompany.setAdapter(actionAdapter);
                }
            }
        } catch (Exception e) {
            SetLog.write("Error set actionID to actions", e.getMessage());
            return result;
        }


        return result;
    }

    /**
     * Same contract and result format as getStockCompany, but for actions whose _id contains "-5",
     * with no point filter and so no bound arguments.
     */
    public static  String getMagnitCompany (Activity activity, boolean isView) {

        String result = "-1~ ";
        SQLiteDatabase db = null;
        dbHelper dbHelp = null;
        try {
            dbHelp = new dbHelper(activity);
        }catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return result;
        }
        try {
            db = dbHelp.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return result;
        }

        Cursor cursor;
        // Column positions must stay the same as in the stock query, because the result string
        // reads them by index.
        String sql = " " +
                "select d._id as _id, " +
                "d1.Name as Name, " +
                "d.CompanyID as CompanyID, " +
                "d.Name as Description, " +
                "'MAGNIT' as Magic, " +
                "0 as SortOrder," +
                " d.IsActionRequired as IsActionRequired," +
                " d.BrandID as BrandID," +
                " d.IsComp as IsComp, 0 as IsAnswered " +
                " " +
                "from Actions d " +
                " " +
                "inner join Companies d1 " +
                "   on d.CompanyID = d1._id " +
                " " +
                "where d._id like '%-5%'";

        try {
            cursor = db.rawQuery(sql, null);


        } catch (Exception e) {
            SetLog.write("Error rawQuery to set CompanyID to magnitCompany ", e.getMessage());
            return result;
        }

        try {
            if (cursor.getCount() == 0) {
                result = "-1~ ";
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                // Built the same way as the stock string, giving "CompanyID~Name~_id~Description".
                result = cursor.getString(2) + "~" + cursor.getString(1) + "~" + cursor.getString(0) + "~" + cursor.getString(3);
            } else {
                result = "0~ ";
            }


        } catch (Exception e) {
            SetLog.write("Error set companyID to magnitCompany", e.getMessage());
            return result;
        }

        try {
            ListView lvMagnitCompany = (ListView) activity.findViewById(R.id.lvMagnitCompany);
            if (isView) {
                if (lvMagnitCompany != null) {
                    DataModel.actionAdapter actionAdapter = new DataModel.actionAdapter(activity, cursor);
                    lvMagnitCompany.setAdapter(actionAdapter);
                }
            }
        } catch (Exception e) {
            SetLog.write("Error set actionID to actions", e.getMessage());
            return result;
        }


        return result;
    }

    /**
     * Fills lvPromo with the promo actions of the session company at the session point, marking
     * each with how far it has been answered today by the current user.
     */
    public static  void getPromo(Context context) {

        SQLiteDatabase db = null;
        dbHelper dbHelp = null;
        try {
            dbHelp = new dbHelper(context);
        }catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return;
        }

        try {
            db = dbHelp.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return;
        }

        String sql;

        // Session values feed the bound arguments below; their order has to follow the placeholder
        // order in the query.
        String _pointID = Helper.getSession("workplace.PointID");
        String _companyID = Helper.getSession("actionCompany.ActionCompanyID");
        String currentDate = Helper.getCurrentDate();
        String _authorID = Helper.getSession("Author");

        try {
            sql = " " +
                    "select distinct d._id as _id, " +
                            "d.Name, " +
                            "d.Description, " +
                            "'' as Magic, " +
                            "d.SortOrder as SortOrder," +
                            " d.IsActionRequired as IsActionRequired," +
                            " d.BrandID as BrandID," +
                            " d.IsComp as IsComp, " +
                            " case when ifnull(d2.OptionID, '') <> '' then 1 else 0 end " +
                            " + case when ifnull(d3.GUID, '') = '' then 0 else 1 end as IsAnswered " +
                            " " +
                            "from Actions d " +
                            " " +
                            "inner join ActionPointMaps d1 " +
                            "   on d._id = d1.ActionID " +
                            "   and d1.PointID in (?, -1) " +
                            " " +
                            "left join ArtReports d2 " +
                            "   on d._id = d2.ActionID " +
                            "   and d2.PointID = ? " +
                            "   and d2.Borned = ? " +
                            "   and d2.UserID = ? " +
                            "   and d2.CompanyID = ? " +
                            " " +
                            "left join PhotoActions d3 " +
                            "   on d._id = d3.ActionID " +
                            "   and d3.PointID = ? " +
                            "   and d3.Borned = ? " +
                            "   and d3.UserID = ? " +
                            " " +
                            "where d.CompanyID = ? " +
                            "and d.IsPromo = 1" +
                            " order by SortOrder, Name";
        } catch (Exception e) {
            SetLog.write("Error set sql string on get actions", e.getMessage());
            return;
        }
        try {
            // The array holds nine values but the query has eight placeholders, the last being
            // CompanyID. The values run in text order: point, point, date, author, company, point,
            // date, author, company.
            Cursor cursor = db.rawQuery(sql, new String[]{_pointID, _pointID, currentDate, _authorID, _companyID,
                    _pointID, currentDate, _authorID, _companyID});
            // The context must be an Activity for the view lookup; otherwise the cast fails and
            // the catch below logs it.
            ListView lvPromo = (ListView)((Activity)context).findViewById(R.id.lvPromo);
            if (lvPromo != null) {
                DataModel.promoAdapter promoAdapter = new DataModel.promoAdapter(context, cursor);
                lvPromo.setAdapter(promoAdapter);
            }
        } catch (Exception e) {
            SetLog.write("Error set actionID to actions", e.getMessage());
            return;
        }
    }

    /**
     * Rebuilds the answer fields on Questions and SlaveQuestions from today's ArtReports and, if
     * the setting is on, from LastAnswers. It then updates the SKU completion flags and binds the
     * combined question list to lvQuestionAction.
     */
    public static  void getQuestionActionList(Context context) {

        SQLiteDatabase db = null;
        dbHelper dbHelp = null;
        try {
            dbHelp = new dbHelper(context);
        }catch (Exception ex) {
            SetLog.write("Error create dbHelper", ex.getMessage());
            return;
        }

        try {
            db = dbHelp.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return;
        }

        String sql;

        String _pointID = Helper.getSession("workplace.PointID");
        String _companyID = Helper.getSession("actionCompany.ActionCompanyID");
        String _actionID = Helper.getSession("action.ActionID");
        String _artID = Helper.getSession("artReport.ArtID");
        String currentDate = Helper.getCurrentDate();
        String sqlAnswer = "";
        String answeredPar = Helper.getSession("questionAction.answered");
        String sqlIsAnswered = "";
        String sqlSlaveAnswer = "";

        String cursorQAnswerID = "", cursorQAnswerAnswer = "", cursorQAnswerGUID = "", cursorQAnswerLat = "", cursorQAnswerLon = "";
        String cursorSlaveQAnswerID = "", cursorSlaveQAnswerAnswer = "", cursorSlaveQAnswerGUID = "", cursorSlaveQAnswerLat = "", cursorSlaveQAnswerLon = "";

        // GUID
        try {

            final String nullValue = "";
            // Clears answers on every row of Questions, not just the current action, so nothing
            // from a previous action or day remains before today's rows are copied back.
            dbHelper.execSQL("update Questions " +
                    " set Answer = '" + nullValue + "', " +
                    " LastAnswer = '" + nullValue + "', " +
                    " GUID = '" + nullValue + "', " +
                    " Lat = 0, " +
                    " Lon = 0");

            sql = "" +
                    "select d.QuestionID, d.Answer, d.GUID, d.Lat, d.Lon " +
                    " from ArtReports d " +
                    " inner join Questions d1 " +
                    "   on d.QuestionID = d1._id " +
                    "   and d1.IsArt = 0 " +
                    "   and d1.CompanyID = d.CompanyID" +
                    "   and d1.ActionID = d.ActionID " +
                    "where d.PointID = ? " +
                    "  and d.CompanyID = ? " +
                    "  and d.ActionID = ? " +
                    "  and d.Borned = ? " +
                    "  and d.UserID = ? " +
                    "  and d.Answer <> ''";

            // Only non-empty answers given today by the session author for the current point,
            // company and action are copied back.
            Cursor dt = db.rawQuery(sql, new String[]{_pointID, _companyID, _actionID, currentDate, Helper.getSession("Author")});
            if (dt.getCount() > 0) {
                int icur = 0;
                while (dt.moveToNext()) {
                    icur = dt.getColumnIndexOrThrow("QuestionID");
                    cursorQAnswerID = dt.getString(icur);
                    icur = dt.getColumnIndexOrThrow("Answer");
                    cursorQAnswerAnswer = String.valueOf(dt.getString(icur));
                    icur = dt.getColumnIndexOrThrow("GUID");
                    cursorQAnswerGUID = dt.getString(icur);
                    icur = dt.getColumnIndexOrThrow("Lat");
                    cursorQAnswerLat = dt.getString(icur);
                    icur = dt.getColumnIndexOrThrow("Lon");
                    cursorQAnswerLon = dt.getString(icur);
                    // Several report rows for one question are joined with "<br>". For example,
                    // "A" then "B" becomes "A<br>B". GUID, Lat and Lon keep the values from the
                    // last row read.
                    db.execSQL("update Questions " +
                            " set " +
                            " Answer = case when Answer = '' then ? else Answer || '<br>' || ? end, " +
                            " GUID = ?, " +
                            " Lat = ?, " +
                            " Lon = ? " +
                            " where " +
                            " _id = ? " +
                            " and CompanyID = ? " +
                            " and ActionID = ?",
                            new Object[]{cursorQAnswerAnswer, cursorQAnswerAnswer, cursorQAnswerGUID,
                                    cursorQAnswerLat, cursorQAnswerLon, cursorQAnswerID, _companyID, _actionID});
                }
            }
            dt.close();
        }catch (Exception e) {
            SetLog.write("Error update Questions set Answer", e.getMessage());
        }

        try {
            final String nullValue = "";
            // Same reset for SlaveQuestions, for the same reason.
            dbHelper.execSQL("update SlaveQuestions " +
                    " set Answer = '" + nullValue + "', " +
                    " LastAnswer = '" + nullValue + "', " +
                    " GUID = '" + nullValue + "', " +
                    " Lat = 0, " +
                    " Lon = 0");
            sql = "" +
                    "select d.QuestionID, d.Answer, d.GUID, d.Lat, d.Lon " +
                    " from ArtReports d " +
                    " inner join SlaveQuestions d1 " +
                    "   on d.QuestionID = d1._id " +
                    "   and d1.CompanyID = d.CompanyID" +
                    "   and d1.ActionID = d.ActionID " +
                    "where d.PointID = ? " +
                    "  and d.CompanyID = ? " +
                    "  and d.ActionID = ? " +
                    "  and d.ArtID in (-1, ?) " +
                    "  and d.Borned = ? " +
                    "  and d.UserID = ? " +
                    "  and d.Answer <> ''";

            Cursor dt = db.rawQuery(sql, new String[]{_pointID, _companyID, _actionID, _artID, currentDate, Helper.getSession("Author")});
            if (dt.getCount() > 0) {
                while (dt.moveToNext()) {
                    int icur = dt.getColumnIndexOrThrow("QuestionID");
                    cursorSlaveQAnswerID = dt.getString(icur);
                    icur = dt.getColumnIndexOrThrow("Answer");
                    cursorSlaveQAnswerAnswer = String.valueOf(dt.getString(icur));
                    icur = dt.getColumnIndexOrThrow("GUID");
                    cursorSlaveQAnswerGUID = dt.getString(icur);
                    icur = dt.getColumnIndexOrThrow("Lat");
                    cursorSlaveQAnswerLat = dt.getString(icur);
                    icur = dt.getColumnIndexOrThrow("Lon");
                    cursorSlaveQAnswerLon = dt.getString(icur);
                    db.execSQL("update SlaveQuestions " +
                            " set " +
                            " Answer = case when Answer = '' then ? else Answer || '<br>' || ? end, " +
                            " GUID = ?, " +
                            " Lat = ?, " +
                            " Lon = ? " +
                            " where " +
                            " _id = ? " +
                            " and CompanyID = ? " +
                            " and ActionID = ?",
                            new Object[]{cursorSlaveQAnswerAnswer, cursorSlaveQAnswerAnswer, cursorSlaveQAnswerGUID,
                                    cursorSlaveQAnswerLat, cursorSlaveQAnswerLon, cursorSlaveQAnswerID, _companyID, _actionID});
                }
            }
            dt.close();

        }catch (Exception e) {
            SetLog.write("Error update Questions set Answer", e.getMessage());
        }

        // IsAnswered
        try {
            // Every art is marked unanswered first; only arts that have a report for today's
            // point, action and company are then set back to 1.
            dbHelper.execSQL("update Arts set IsAnswered = 0");
            db.execSQL("update Arts set IsAnswered = 1 where _id in (select distinct ArtID from ArtReports " +
                    "where Borned = ? and PointID = ?" +
                    " and ActionID = ?" +
                    " and CompanyID = ?)",
                    new Object[]{Helper.getCurrentDate(), Helper.getSession("workplace.PointID"),
                            Helper.getSession("action.ActionID"), Helper.getSession("actionCompany.ActionCompanyID")});
        } catch (Exception e) {
            SetLog.write("Error update Arts set IsAnswered", e.getMessage());
        }

        // Last Questions
        if (Helper.getSession("settingLastAnswer").equals("1")) {
            // LastAnswer was cleared by the reset above, so this rebuilds it from LastAnswers for
            // the point and action, on any date.
            String cursorLAQAnswerID = "", cursorLAQAnswerAnswer = "", cursorLAQAnswerBorned = "";
            try {
                sql = "" +
                        "select d.QuestionID, d.Answer, d.Borned " +
                        " from LastAnswers d " +
                        " inner join Questions d1 " +
                        "   on d.QuestionID = d1._id " +
                        "   and d1.IsArt = 0" +
                        "   and d1.ActionID = d.ActionID " +
                        " where d.PointID = ? " +
                        "   and d.ActionID = ? " +
                        "   and d.Answer <> ''" ;
                Cursor dt = db.rawQuery(sql, new String[]{_pointID, _actionID});
                if (dt.getCount() > 0) {
                    while (dt.moveToNext()) {
                        int icur = dt.getColumnIndexOrThrow("QuestionID");
                        cursorLAQAnswerID = dt.getString(icur);
                        icur = dt.getColumnIndexOrThrow("Answer");
                        cursorLAQAnswerAnswer = String.valueOf(dt.getString(icur));
                        icur = dt.getColumnIndexOrThrow("Borned");
                        cursorLAQAnswerBorned = dt.getString(icur);
                        db.execSQL("update Questions " +
                                " set " +
                                " LastAnswer = case when LastAnswer = '' then ? else LastAnswer || '<br>' || ? end " +
                                " where " +
                                " _id = ? " +
                                " and ActionID = ?",
                                new Object[]{cursorLAQAnswerBorned + ": " + cursorLAQAnswerAnswer, cursorLAQAnswerAnswer,
                                        cursorLAQAnswerID, _actionID});
                    }
                }
                dt.close();
            }catch (Exception e) {
                SetLog.write("Error update last Questions set Answer", e.getMessage());
            }
        }

        String cursorLASQAnswerID = "", cursorLASQAnswerAnswer = "", cursorLASQAnswerBorned = "";
        if (Helper.getSession("settingLastAnswer").equals("1")) {
            try {
                sql = "" +
                        "select d.QuestionID, d.Answer, d.Borned " +
                        " from LastAnswers d " +
                        " inner join SlaveQuestions d1 " +
                        "   on d.QuestionID = d1._id " +
                        "   and d1.ActionID = d.ActionID " +
                        " where d.PointID = ? " +
                        "   and d.ActionID = ? " +
                        "   and d.ArtID = ? " +
                        "   and d.Answer <> ''" ;
                Cursor dt = db.rawQuery(sql, new String[]{_pointID, _actionID, _artID});
                if (dt.getCount() > 0) {
                    while (dt.moveToNext()) {
                        int icur = dt.getColumnIndexOrThrow("QuestionID");
                        cursorLASQAnswerID = dt.getString(icur);
                        icur = dt.getColumnIndexOrThrow("Answer");
                        cursorLASQAnswerAnswer = String.valueOf(dt.getString(icur));
                        icur = dt.getColumnIndexOrThrow("Borned");
                        cursorLASQAnswerBorned = dt.getString(icur);
                        db.execSQL("" +
                                "update SlaveQuestions " +
                                " set " +
                                " LastAnswer = case when LastAnswer = '' then ? else LastAnswer || '<br>' || ? end " +
                                " where " +
                                " _id = ? " +
                                " and ActionID = ?",
                                new Object[]{cursorLASQAnswerBorned + ": " + cursorLASQAnswerAnswer, cursorLASQAnswerAnswer,
                                        cursorLASQAnswerID, _actionID});
                    }
                }
                dt.close();
            } catch (Exception e) {
                SetLog.write("Error update last Questions set Answer", e.getMessage());
            }
        }
        // The filter value is checked for "1" and then for "0". If it holds both, the "0" filter
        // wins because it is assigned last; if it holds neither, no filter is added.
        if (answeredPar.indexOf("1") > -1) {
            sqlAnswer = " and d1.Answer <> '' ";
        }
        if (answeredPar.indexOf("0") > -1) {
            sqlAnswer = " and d1.Answer = '' ";
        }

        if (answeredPar.indexOf("1") > -1) { sqlSlaveAnswer = " and d2.Answer <> '' "; }
        if (answeredPar.indexOf("0") > -1) { sqlSlaveAnswer = " and d2.Answer = '' "; }

        if (answeredPar.indexOf("1") > -1) { sqlIsAnswered = " and d1.IsAnswered = 1 "; }
        if (answeredPar.indexOf("0") > -1) { sqlIsAnswered = " and d1.IsAnswered = 0 "; }

        try {
            // Three blocks are joined into one list. The first holds plain questions of the
            // action. The second holds slave questions shown only when the master's yes/no answer
            // matches IsTrue ("Да", "Yes" and "Так" count as yes). The third holds the arts of the
            // action, with TypeID 100 and Answer 1 when answered, else empty. All three must
            // keep the same column count and order for the union to work.
            sql = "" +
                    "select d1._id as _id, " +
                    "d1.Name as Name, " +
                    "d1.TypeID as TypeID, " +
                    "case when d1.Answer = '' then d1.IsRequired else 0 end as IsRequired, " +
                    "ifnull(d1.Answer,'') as Answer, " +
                    "d1.SortOrder as SortOrder, " +
                    "ifnull(d1.LastAnswer,'') as LastAnswer, " +
                    "d1.IsArt as QuestionExist, " +
                    "d1.GUID as GUID, " +
                    "0 as IsSlave, d1.Lat, d1.lon " +
                    " from Actions d " +
                    " inner join Questions d1 " +
                    "   on d._id = d1.ActionID " +
                    " where d.IsQuestion = 1 " +
                    " and d1.IsArt = 0 " +
                    " and d._id = ? " +
                    sqlAnswer +
                    " " +
                    "union all " +
                    " " +
                    "select d2._id as _id, " +
                    " d2.Name as Name, " +
                    " d2.TypeID as TypeID, " +
                    " case when d2.Answer = '' then d2.IsArt else 0 end as IsRequired, " +
                    " d2.Answer as Answer, " +
                    " d2.SortOrder as SortOrder, " +
                    " d2.LastAnswer as LastAnswer, " +
                    " 0 as QuestionExist, " +
                    " d2.GUID as GUID, " +
                    " 1 as IsSlave, d2.Lat, d2.lon " +
                    " " +
                    "from Questions d " +
                    " " +
                    "inner join Actions d1 " +
                    "   on d.ActionID = d1._id " +
                    "   and d.CompanyID = d1.CompanyID " +
                    " " +
                    "inner join SlaveQuestions d2 " +
                    "   on d._id = d2.MasterID " +
                    "   and d2.IsTrue = case when d.Answer = 'Да' then 1 when d.Answer = 'Yes' then 1 when d.Answer = 'Так' then 1 else 0 end " +
                    "   and d2.ActionID = ?" +
                    " where d.TypeID = 10 " +
                    " and d.Answer <> '' " +
                    " and d.CompanyID = ? " +
                    " and d.ActionID = ? " +
                    " and d.IsArt = 0" +
                    sqlSlaveAnswer +
                    " " +
                    "union all " +
                    " " +
                    "select distinct d1._id as _id, " +
                    "d1.Name as Name, 100 as TypeID, " +
                    "0 as IsRequired, " +
                    "case when d1.IsAnswered = 1 then 1 else '' end as Answer, " +
                    "100 as SortOrder, " +
                    "'' as LastAnswer, " +
                    "ifnull(d2.IsArt,-1) as QuestionExist, " +
                    "'', " +
                    "0 as IsSlave, '0', '0' " +
                    " " +
                    "from ActionArtMaps d " +
                    " " +
                    "inner join Arts d1 " +
                    "   on d.ArtID = d1._id " +
                    " " +
                    "left join Questions d2 " +
                    "   on d.ActionID = d2.ActionID " +
                    "   and d2.IsArt = 1 " +
                    " " +
                    "where d.ActionID = ? " +
                    sqlIsAnswered +
                    " " +
                    "order by SortOrder";
        } catch (Exception e) {
            SetLog.write("Error set sql string on get actions", e.getMessage());
            return;
        }

        // The values follow the placeholders in order: action, action, company, action, action.
        String[] questionArgs = new String[]{_actionID, _actionID, _companyID, _actionID, _actionID};



        if (Helper.getSession("settingSKURequired").equals("1")) {
            Cursor cursor;
            // "One" means a single answered row is enough to clear SKURequired.
            if (Helper.getSession("action.IsActionRequired").equals("One")) {

                Helper.setSession("SKURequired", "1");

                try {

                    cursor = db.rawQuery(sql, questionArgs);

                    if (cursor.getCount() > 0) {
                        // one answered question is enough
                        while (cursor.moveToNext()) {
                            if (!cursor.getString(cursor.getColumnIndexOrThrow("Answer")).equals("")) {
                                Helper.setSession("SKURequired", "0");
                                break;
                            }
                        }
                    }else{
                        // If there are no rows to answer, the action is marked complete at once.
                        db.execSQL("update _ActionExists set IsComplete = 1 where ActionID = ?", new Object[]{Helper.getSession("action.ActionID")});
                    }
                    cursor.close();

                } catch (Exception e) {
                    SetLog.write("Error set pointAdapter", e.getMessage());
                }
            }
            // "Да" means every row must be answered; a single empty Answer sets SKURequired back
            // to 1.
            if (Helper.getSession("action.IsActionRequired").equals("Да")) {


                Helper.setSession("SKURequired", "0");

                try {

                    cursor = db.rawQuery(sql, questionArgs);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()){
                            if (cursor.getString(cursor.getColumnIndexOrThrow("Answer")).equals("")) {
                                Helper.setSession("SKURequired", "1");
                                break;
                            }
                        }
                    }else{
                        db.execSQL("update _ActionExists set IsComplete = 1 where ActionID = ?", new Object[]{Helper.getSession("action.ActionID")});
                    }
                    cursor.close();


                } catch (Exception e) {
                    SetLog.write("Error set pointAdapter", e.getMessage());
                }
            }

            // Whichever rule applied, a cleared flag marks the action complete. The flag is a
            // session value, so when neither rule ran, the value left from before decides.
            if (Helper.getSession("SKURequired").equals("0")) {
                try {
                    db.execSQL("update _ActionExists set IsComplete = 1 where ActionID = ?", new Object[]{Helper.getSession("action.ActionID")});
                } catch (Exception e) {
                    SetLog.write("Error update _ActionExists set IsComplete", e.getMessage());
                }
            }
        }

        try {
            // The query runs again so the list gets a fresh cursor starting at the first row; the
            // loop below moves it, but the adapter reads rows by position.
            Cursor cursor = db.rawQuery(sql, questionArgs);
            // Stays empty when no row still needs an answer. IsRequired reads 1 only for rows with
            // an empty answer.
            Helper.setSession("question.IsComplete", "");
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndexOrThrow("IsRequired")).equals("1")) {
                    Helper.setSession("question.IsComplete", "NO");
                    break;
                }
            }

            ListView lvQuestionAction = (ListView) ((Activity) context).findViewById(R.id.lvQuestionAction);
            if (lvQuestionAction != null) {
                DataModel.questionActionAdapter questionActionAdapter = new DataModel.questionActionAdapter(context, cursor);
                lvQuestionAction.setEmptyView(((Activity) context).findViewById(R.id.clEmptyQuestions3));
                lvQuestionAction.setAdapter(questionActionAdapter);
            }

        } catch (Exception e) {
            SetLog.write("Error set actionID to actions", e.getMessage());
            return;
        }
    }
    /**
     * Rebuilds the question list for the current point, action and art from session values, and
     * binds it to lvQuestionPromo when that view exists. Working answers in Questions and
     * SlaveQuestions are wiped and refilled from today's ArtReports on every call, so those
     * columns only hold state derived from the report table.
     */
    public static void getQuestionPromoList(Context context){
        dbHelper dbHelper;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }
        SQLiteDatabase db;
        try {db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return;
        }
        final String pointID        = Helper.getSession("workplace.PointID");
        final String actionCompanyID        = Helper.getSession("actionCompany.ActionCompanyID");
        final String actionID        = Helper.getSession("action.ActionID");
        final String artID        = Helper.getSession("artReport.ArtID");
        final String dateStr = Helper.getCurrentDate();
        String sql;
        Cursor cursor;
        try
        {
            // This clear runs before the refill so a question with no report row today ends up
            // with an empty Answer. Without it, answers from another point or day would survive.
            // It is not limited to the current action.
            sql = " update Questions set Answer = '', LastAnswer = '', GUID = '', Lat = 0, Lon = 0";
            execSQL(sql);
            sql = " select d.QuestionID, d.Answer, d.GUID, d.Lat, d.Lon " +
                    " from ArtReports d inner join Questions d1 " +
                    "   on d.QuestionID = d1._id " +
                    "  and d1.IsArt = 0" +
                    "  and d1.CompanyID = d.CompanyID " +
                    "  and d1.ActionID = d.ActionID " +
                    " where d.PointID = ?" +
                    "   and d.CompanyID = ?" +
                    "   and d.ActionID = ?" +
                    "   and d.Borned = ? " +
                    "   and d.UserID = ?" +
                    "   and d.Answer <> ''";
            cursor = db.rawQuery(sql, new String[]{pointID, actionCompanyID, actionID, dateStr, Helper.getSession("Author")});
            // An empty result leaves the cleared columns empty. It is not an error.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                    String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                    String GUID = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
                    String Lat = cursor.getString(cursor.getColumnIndexOrThrow("Lat"));
                    String Lon = cursor.getString(cursor.getColumnIndexOrThrow("Lon"));
                    // Several report rows for the same question are joined with "<br>" in cursor
                    // order. For example, answers "3" and "5" become "3<br>5". The answer is bound
                    // twice, once for each branch of the case.
                    sql = " update Questions set Answer = case when Answer = '' then ? else Answer || '<br>' || ? end" +
                            ", GUID = ?" +
                            ", Lat = ?" +
                            ", Lon = ?" +
                            " where _id = ?" +
                            " and CompanyID = ?" +
                            " and ActionID = ?";
                    db.execSQL(sql, new Object[]{answer, answer, GUID, Lat, Lon, QuestionID, actionCompanyID, actionID});
                }
            }
            cursor.close();
        } catch (Exception e) {
            SetLog.write("Error update Questions set Answer", e.getMessage());
        }

        try
        {
            // This is the same reset and refill as above, for slave questions. Rows with ArtID -1
            // match any art, and other rows match only the current artReport.ArtID.
            sql = " update SlaveQuestions set Answer = '', LastAnswer = '', GUID = '', Lat = 0, Lon = 0";
            execSQL(sql);
            sql = " select d.QuestionID, d.Answer, d.GUID, d.Lat, d.Lon " +
                    " from ArtReports d inner join SlaveQuestions d1 " +
                    "   on d.QuestionID = d1._id " +
                    "  and d1.CompanyID = d.CompanyID " +
                    "  and d1.ActionID = d.ActionID " +
                    " where d.PointID = ?" +
                    "   and d.CompanyID = ?" +
                    "   and d.ActionID = ?" +
                    "   and d.ArtID in (-1, ?) " +
                    "   and d.Borned = ? " +
                    "   and d.UserID = ?" +
                    "   and d.Answer <> ''";
            cursor = db.rawQuery(sql, new String[]{pointID, actionCompanyID, actionID, artID, dateStr, Helper.getSession("Author")});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                    String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                    String GUID = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
                    String Lat = cursor.getString(cursor.getColumnIndexOrThrow("Lat"));
                    String Lon = cursor.getString(cursor.getColumnIndexOrThrow("Lon"));
                    sql = " update SlaveQuestions set Answer = case when Answer = '' then ? else Answer || '<br>' || ? end" + ", GUID = ?" + ", Lat = ?" + ", Lon = ?" + " where _id = ?" + " and CompanyID = ?" + " and ActionID = ?";
                    db.execSQL(sql, new Object[]{answer, answer, GUID, Lat, Lon, QuestionID, actionCompanyID, actionID});
                }
            }
            cursor.close();
        } catch (Exception e) {
            SetLog.write("Error update Questions set Answer", e.getMessage());
        }



        try {
            // Every art is reset first, so IsAnswered = 1 only marks arts with a report today for
            // this point, action and company.
            sql = " update Arts set IsAnswered = 0";
            execSQL(sql);
            sql =   " update Arts set IsAnswered = 1 " +
                    " where _id in (select distinct ArtID from ArtReports where Borned = ?" +
                                                               " and PointID = ?" +
                                                               " and ActionID = ?" +
                                                               " and CompanyID = ?)";
            db.execSQL(sql, new Object[]{Helper.getCurrentDate(), Helper.getSession("workplace.PointID"), Helper.getSession("action.ActionID"), Helper.getSession("actionCompany.ActionCompanyID")});
        } catch (Exception e) {
            SetLog.write("Error update Arts set IsAnswered", e.getMessage());
        }


        // Previous answers are loaded only when the setting is exactly "1". Each entry is prefixed
        // with its Borned value, for example "2024-01-01: 7" when that string is stored in Borned.
        // Only the first entry gets the prefix, because the else branch binds the bare answer.
        if(Helper.getSession("settingLastAnswer").equals("1")){
            try {
                sql = " select d.QuestionID, d.Answer, d.Borned " +
                    " from LastAnswers d inner join Questions d1 " +
                    "   on d.QuestionID = d1._id " +
                    "  and d1.IsArt = 0" +
                    "  and d1.ActionID = d.ActionID " +
                    " where d.PointID = ?" +
                    "   and d.ActionID = ?" +
                    "   and d.Answer <> ''";
                cursor = db.rawQuery(sql, new String[]{pointID, actionID});
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                        String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                        String Borned = cursor.getString(cursor.getColumnIndexOrThrow("Borned"));
                        sql = " update Questions set LastAnswer = case when LastAnswer = '' then ? else LastAnswer || '<br>' || ? end where _id = ? and ActionID = ?";
                        db.execSQL(sql, new Object[]{Borned + ": " + answer, answer, QuestionID, actionID});
                    }
                }
                cursor.close();
            } catch (Exception e) {
                SetLog.write("Error update last Questions set Answer", e.getMessage());
            }
        }

        // This is the same last-answer fill for slave questions. It matches the art exactly, with
        // no -1 fallback.
        if(Helper.getSession("settingLastAnswer").equals("1")){
            try {
                sql = " select d.QuestionID, d.Answer, d.Borned " +
                    " from LastAnswers d inner join SlaveQuestions d1 " +
                    "   on d.QuestionID = d1._id " +
                    "  and d1.ActionID = d.ActionID " +
                    " where d.PointID = ?" +
                    "   and d.ActionID = ?" +
                    "   and d.ArtID = ?" +
                    "   and d.Answer <> ''";
                cursor = db.rawQuery(sql, new String[]{pointID, actionID, artID});
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                        String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                        String Borned = cursor.getString(cursor.getColumnIndexOrThrow("Borned"));
                        sql = " update SlaveQuestions set LastAnswer = case when LastAnswer = '' then ? else LastAnswer || '<br>' || ? end where _id = ? and ActionID = ?";
                        db.execSQL(sql, new Object[]{Borned + ": " + answer, answer, QuestionID, actionID});
                    }
                }
                cursor.close();
            } catch (Exception e) {
                SetLog.write("Error update last Questions set Answer", e.getMessage());
            }
        }



        // Questions of the action, slave questions enabled by a "yes" master answer, then the action's SKUs
        final String[] questionArgs = new String[]{actionID, actionID, actionCompanyID, actionID, actionID};
        try
        {
            // A question counts as required only while its Answer is empty, so an answered row
            // reports 0. The second branch uses a slave question's IsArt flag as its IsRequired. A
            // slave question appears only when its IsTrue matches whether the TypeID 10 master
            // answer is one of the listed "yes" words. Any other non-empty answer selects the
            // IsTrue = 0 slaves. The SKU branch forces TypeID and SortOrder to 100, so SKU rows
            // sort after questions whose SortOrder is below 100. In that branch, Answer is 1 for
            // an answered art and empty otherwise.
            sql =   " select d1._id as _id, d1.Name as Name, d1.TypeID as TypeID, case when d1.Answer = '' then d1.IsRequired else 0 end as IsRequired, ifnull(d1.Answer,'') as Answer" +
                    " , d1.SortOrder as SortOrder, ifnull(d1.LastAnswer,'') as LastAnswer, d1.IsArt as QuestionExist, d1.GUID as GUID, 0 as IsSlave " +
                    " from Actions d inner join Questions d1 " +
                    "   on d._id = d1.ActionID " +
                    " where d.IsQuestion = 1 " +
                    "   and d1.IsArt = 0 " +
                    "   and d._id = ?" +
                    " union all " +
                    " select d2._id as _id, d2.Name as Name, d2.TypeID as TypeID, case when d2.Answer = '' then d2.IsArt else 0 end as IsRequired, d2.Answer as Answer " +
                    " , d2.SortOrder as SortOrder, d2.LastAnswer as LastAnswer, 0 as QuestionExist, d2.GUID as GUID, 1 as IsSlave " +
                    " from Questions d inner join Actions d1 " +
                    "   on d.ActionID = d1._id and d.CompanyID = d1.CompanyID " +
                    " inner join SlaveQuestions d2 " +
                    "   on d._id = d2.MasterID " +
                    "  and d2.IsTrue = case when d.Answer = 'Да' then 1 when d.Answer = 'Yes' then 1 when d.Answer = 'Так' then 1 else 0 end" +
                    "  and d2.ActionID = ?" +
                    " where d.TypeID = 10 " +
                    "   and d.Answer <> '' " +
                    "   and d.CompanyID = ?" +
                    "   and d.ActionID = ?" +
                    "   and d.IsArt = 0 " +
                    " union all " +
                    " select distinct d1._id as _id, d1.Name as Name, 100 as TypeID, 0 as IsRequired, case when d1.IsAnswered = 1 then 1 else '' end as Answer" +
                    " , 100 as SortOrder, '' as LastAnswer, ifnull(d2.IsArt,-1) as QuestionExist, d2.GUID as GUID, 0 as IsSlave " +
                    " from ActionArtMaps d inner join Arts d1 " +
                    "   on d.ArtID = d1._id " +
                    " left join Questions d2 " +
                    "   on d.ActionID = d2.ActionID and d2.IsArt = 1 " +
                    " where d.ActionID = ?" +
                    " order by SortOrder";
        } catch (Exception e) {
            SetLog.write("Error set sql string on get actions", e.getMessage());
            return;
        }


        // The SKU check runs only when settingSKURequired is "1". SKURequired is rewritten here
        // and read back below. When it ends as "0", the action is marked complete in
        // _ActionExists.
        if(Helper.getSession("settingSKURequired").equals("1")) {

            // In "One" mode, a single non-empty Answer among the listed rows is enough to clear
            // SKURequired. If the query returns no rows, the action is marked complete directly.
            if (Helper.getSession("action.IsActionRequired").equals("One")) {
                Helper.setSession("SKURequired", "1");
                try {
                    cursor = db.rawQuery(sql, questionArgs);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                            if (!answer.equals("")) {
                                Helper.setSession("SKURequired", "0");
                                break;
                            }
                        }
                    } else db.execSQL(" update _ActionExists set IsComplete = 1 where ActionID = ?", new Object[]{Helper.getSession("action.ActionID")});
                    cursor.close();
                } catch (Exception e) {
                    SetLog.write("Error set pointAdapter", e.getMessage());
                }
            }

            // In "Да" mode, every row needs an answer. The first empty Answer sets SKURequired
            // back to "1".
            if (Helper.getSession("action.IsActionRequired").equals("Да")) {
                Helper.setSession("SKURequired", "0");
                try {
                    cursor = db.rawQuery(sql, questionArgs);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                            if (answer.equals("")) {
                                Helper.setSession("SKURequired", "1");
                                break;
                            }
                        }
                    } else db.execSQL(" update _ActionExists set IsComplete = 1 where ActionID = ?", new Object[]{Helper.getSession("action.ActionID")});
                    cursor.close();
                } catch (Exception e) {
                    SetLog.write("Error set pointAdapter", e.getMessage());
                }
            }
            if (Helper.getSession("SKURequired").equals("0")) {
                try {
                    db.execSQL(" update _ActionExists set IsComplete = 1 where ActionID = ?", new Object[]{Helper.getSession("action.ActionID")});
                } catch (Exception e) {
                    SetLog.write("Error update _ActionExists set IsComplete", e.getMessage());
                }
            }
        }

        try {
            cursor = db.rawQuery(sql, questionArgs);
            // An empty string means complete, and "NO" means at least one required row is still
            // unanswered. The cursor is left after the row that matched, or at the end. The
            // adapter receives it in that position.
            Helper.setSession("question.IsComplete", "");
            while (cursor.moveToNext()) {
                String required = cursor.getString(cursor.getColumnIndexOrThrow("IsRequired"));
                if (required.equals("1")) {
                    Helper.setSession("question.IsComplete", "NO");
                    break;
                }
            }


            // This assumes the context is an Activity. A ClassCastException lands in the catch
            // below and is only logged.
            Activity a = (Activity) context;
            ListView listView;
            listView = a.findViewById(R.id.lvQuestionPromo);
            if(listView != null) {
                DataModel.questionPromoAdapter questionPromoAdapter = new DataModel.questionPromoAdapter(context, cursor);
                listView.setEmptyView(((Activity) context).findViewById(R.id.clEmptyQuestions2));
                listView.setAdapter(questionPromoAdapter);
            }
        } catch (Exception e) {
            SetLog.write("Error set actionID to actions", e.getMessage());
        }
    }

    /**
     * Builds a "<br>"-separated list of the action's SKUs as "Art, Brand". Arts without a matching
     * Brands row are dropped by the inner join. It returns "" when there are no rows, and returns
     * what was gathered so far if the query fails.
     */
    private static String getActionArtList(String ActionID, SQLiteDatabase db) {
        Cursor cursor;
        String result = "";
        String sql;
        try
        {
            sql = " select " +
                  "        d1.Name " +
                  "        || ', ' " +
                  "        || d3.Name " +
                  "        || '<br>'     as Name " +
                  " from ActionArtMaps d inner join Arts d1 " +
                  "                        on d.ArtID = d1._id " +
                  "                      inner join Brands d3 " +
                  "                        on d1.BrandID = d3._id " +
                  " where d.ActionID = ?";
            cursor = db.rawQuery(sql, new String[]{ActionID});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result += cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                }
            }
            cursor.close();
        } catch (Exception e) {
            SetLog.write("Error set list of sku focus action", e.getMessage());
            return result;
        }
        // drop the trailing "<br>"
        if (result.length() >= 4) result = result.substring(0, result.length() - 4);
        return result;
    }

    /**
     * Fills whichever category list is present, lvArtCategory or else lvArtReportCategory, and
     * returns quietly if neither exists. Categories are flagged answered through the Arts joined
     * to today's reports.
     */
    static void getArtCategoryReport(final Context context){
        Activity a = (Activity) context;
        ListView listView = a.findViewById(R.id.lvArtCategory);

        if( listView == null){
            listView = a.findViewById(R.id.lvArtReportCategory);
            if(listView == null) return;
        }

        final boolean allArt = Boolean.parseBoolean(Helper.getSession("artReport.allArt"));

        dbHelper dbHelper;
        try {dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }
        SQLiteDatabase db;
        try {db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error geReadableDatabase", e.getMessage());
            return;
        }
        try {
            // Every category is reset first, so IsAnswered only reflects today's reports for this
            // point, action and company.
            execSQL(" update Categories set IsAnswered = 0");
            db.execSQL( " update Categories set IsAnswered = 1 " +
                        " where _id in (select distinct d1.CategoryID from ArtReports D inner join Arts D1 on d.ArtID = d1._id where d.Borned = ?" +
                        " and d.PointID = ?" +
                        " and d.ActionID = ?" +
                        " and d.CompanyID = ?)",
                        new Object[]{Helper.getCurrentDate(), Helper.getSession("workplace.PointID"), Helper.getSession("action.ActionID"), Helper.getSession("actionCompany.ActionCompanyID")});
        } catch (Exception e) {
            SetLog.write("Error update Arts set IsAnswered", e.getMessage());
        }

        String sql;
            // The base query text ends where this method appends its where clause. It must leave
            // the d and d1 aliases for the appended clauses to use.
            sql = getArtReportCategorySQL(allArt, context);
            String IsComp  = Helper.getSession("action.IsComp");
            // An empty action.IsComp is treated as "0" so that the IsComp filter still binds a
            // value.
            if (IsComp.equals("")) IsComp = "0";
            sql += " where d.CompanyID = ? and d.IsComp = ?";
            // The union adds every answered category for the company, even one the base query
            // filters out by IsComp. Because it is a union, rows that are duplicated across both
            // parts collapse into one.
            sql += " union" +
                   " select distinct d1._id as _id, d1.Name as Name, d1.IsAnswered as IsAnswered, d.CompanyID as CompanyID, '' as Magic, 0 as IsComp" +
                   " from Arts d inner join Categories d1" +
                   "   on d.CategoryID = d1._id" +
                   " where d1.IsAnswered = 1" +
                   "   and d.CompanyID = ?";

        sql += " order by d1.Name";
        Cursor cursor;
        try {
            String companyID = Helper.getSession("actionCompany.ActionCompanyID");
            // The arguments follow the placeholders in order: company and IsComp for the base
            // part, then company for the union part.
            cursor = db.rawQuery(sql, new String[]{companyID, IsComp, companyID});
            DataModel.artReportCategoryAdapter categoryAdapter = new DataModel.artReportCategoryAdapter(context, cursor);
            listView.setAdapter(categoryAdapter);
        } catch (Exception e) {
            SetLog.write("Error set pointAdapter", e.getMessage());
        }
    }

    /**
     * This is like getArtCategoryReport, with two differences. It uses only lvArtReportCategory
     * and has no IsComp filter.
     */
    static void getArtReportCategory(final Context context){
        Activity a = (Activity) context;
        ListView listView = a.findViewById(R.id.lvArtReportCategory);

        if( listView == null) return;
        final boolean allArt = Boolean.parseBoolean(Helper.getSession("artReport.allArt"));

        dbHelper dbHelper;
        try {dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }
        SQLiteDatabase db;
        try {db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error geReadableDatabase", e.getMessage());
            return;
        }
        try {
            execSQL(" update Categories set IsAnswered = 0");
            // Here the subquery takes ArtID from ArtReports and compares it against category _id
            // values, without going through Arts.
            db.execSQL( " update Categories set IsAnswered = 1 " +
                        " where _id in (select distinct ArtID from ArtReports where Borned = ?" +
                        " and PointID = ?" +
                        " and ActionID = ?" +
                        " and CompanyID = ?)",
                        new Object[]{Helper.getCurrentDate(), Helper.getSession("workplace.PointID"), Helper.getSession("action.ActionID"), Helper.getSession("actionCompany.ActionCompanyID")});
        } catch (Exception e) {
            SetLog.write("Error update Arts set IsAnswered", e.getMessage());
        }

        String sql;
            sql = getArtReportCategorySQL(allArt, context);
        sql += " where d.CompanyID = ?";
            sql += " union" +
                   " select distinct d1._id as _id, d1.Name as Name, d1.IsAnswered as IsAnswered, d.CompanyID as CompanyID, '' as Magic, 0 as IsComp" +
                   " from Arts d inner join Categories d1" +
                   "   on d.CategoryID = d1._id" +
                   " where d1.IsAnswered = 1" +
                   "   and d.CompanyID = ?";
        sql += " order by d1.Name";
        Cursor cursor;
        try {
            String companyID = Helper.getSession("actionCompany.ActionCompanyID");
            // The company ID is bound twice, once for each part of the union.
            cursor = db.rawQuery(sql, new String[]{companyID, companyID});
            DataModel.artReportCategoryAdapter categoryAdapter = new DataModel.artReportCategoryAdapter(context, cursor);
            listView.setAdapter(categoryAdapter);
        } catch (Exception e) {
            SetLog.write("Error set pointAdapter", e.getMessage());
        }
    }

    private static String getArtReportCategorySQL(boolean IsAllArt, Context context){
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

            return "";

        }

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

            if (dcArtPointMaps.getCount() != 0) {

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

            return query;

        }

        try {

            Cursor dcArtNetworkMaps;

            dcArtNetworkMaps = db.rawQuery("select ArtID from ArtNetworkMaps where NetworkID = " + Helper.getSession("workplace.NetworkID") +
                    " and FormatID = " + Helper.getSession("workplace.FormatID") +
                    " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + " limit 1", null);

            if (dcArtNetworkMaps.getCount() != 0) {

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

            dcArtNetworkMaps = db.rawQuery("select ArtID from ArtNetworkMaps where NetworkID = " + Helper.getSession("workplace.NetworkID") +
                    " and FormatID = -1" +
                    " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + " limit 1", null);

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

        return query;
    }

    static void getArtBrandReport(Context context) {

        ListView listView = (ListView) ((Activity) context).findViewById(R.id.lvArtBrand);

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

        String IsComp = Helper.getSession("action.IsComp");

        if (IsComp.equals("")) {
            IsComp = "0";
        }

        String CompanyCondition = " where d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + " and d.IsComp = " + IsComp;

        String sqlString = sqlArt + CompanyCondition + sqlAnswered + " order by d1.Name";

        try {

            dcBrands = db.rawQuery(sqlString, null);
            listView.setAdapter(new DataModel.artReportCategoryAdapter(context, dcBrands));

        } catch (Exception e) {

            SetLog.write("Error set pointAdapter", e.getMessage());

        }

    }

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

        String CompanyCondition = " where d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID");

        String sqlString = sqlArt + CompanyCondition + sqlAnswered + " order by d1.Name";

        try {

            dcBrands = db.rawQuery(sqlString, null);
            listView.setAdapter(new DataModel.artReportCategoryAdapter(context, dcBrands));

        } catch (Exception e) {

            SetLog.write("Error set pointAdapter", e.getMessage());

        }

    }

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

            return "";

        }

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

        String sqlArt = getArtReportSQL(IsAllArt, context);
        String IsComp = Helper.getSession("action.IsComp");

        if (IsComp.equals("")) {
            IsComp = "0";
        }

        String CompanyCondition = " where d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + " and d.IsComp = " + IsComp;

        if (Helper.getSession("settingSKURequired").equals("1")) {
            //One - достаточно отметить один артикул
            if (Helper.getSession("action.IsActionRequired").equals("One")) {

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

                        execSQL("update _ActionExists set IsComplete = 1 where ActionID = " + Helper.getSession("action.ActionID"));

                    }

                    dcArt.close();

                } catch (Exception ex) {

                    SetLog.write("Error set pointAdapter", ex.getMessage());

                }

            }

            //Да - должны быть отмечены все артикулы
            if (Helper.getSession("action.IsActionRequired").equals("Да")) {

                Helper.setSession("SKURequired", "0");

                try {

                    dcArt = db.rawQuery(sqlArt + CompanyCondition, null);

                    if (dcArt.getCount() > 0) {

                        while (dcArt.moveToNext()) {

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

                execSQL("update _ActionExists set IsComplete = 1 where ActionID = " + Helper.getSession("action.ActionID"));

            }

        }

        try {

            if (!query.equals("")) {
                String[] words = query.split(" ");
                //Условие поиска добавляется к условию по компании
                CompanyCondition += " and (";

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

        if (!strAnswered.equals("")) {

            if (strAnswered.equals("YES")) {
                CompanyCondition += " and d.IsAnswered = 1 ";
            }

            if (strAnswered.equals("NO")) {
                CompanyCondition += " and d.IsAnswered = 0 ";
            }

        }

        Helper.setSession("artReport.RowCount", "0");

        try {
            String sqlString = sqlArt + CompanyCondition + " ORDER BY d.Name, d1.Name, d2.Name";
            dcArt = db.rawQuery(sqlString, null);
            Helper.setSession("artReport.RowCount", String.valueOf(dcArt.getCount()));
            DataModel.artReportAdapter artReportAdapter = new DataModel.artReportAdapter(context, dcArt);
            listView.setEmptyView(currentActivity.findViewById(R.id.clEmptyArt));
            listView.setAdapter(artReportAdapter);

            Cursor dcOK = db.rawQuery(sqlArt + CompanyCondition + " and d.IsAnswered = 1 ", null);

            TextView txtSumRes = ((TextView) currentActivity.findViewById(R.id.txtSumRes));

            txtSumRes.setText(context.getString(R.string.total, dcArt.getCount(), dcOK.getCount())
            );

        } catch (Exception e) {

            SetLog.write("Error set pointAdapter", e.getMessage());

        }

    }

	private static String getArtReportSQL(boolean allArt, Context context){
		
		String categoryID = Helper.getSession("artCategory.CategoryID");
		String brandID = Helper.getSession("artBrand.BrandID");
		String companyID = Helper.getSession("actionCompany.ActionCompanyID");
		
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
				SetLog.write("Error create sql for art report on ArtPointMaps", e.getMessage());
				return queryActionArtMap;
			}			
			
			try {	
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
		
		String queryAll = getArtReportSQLEx(allArt, context);
		
		String isComp = Helper.getSession("action.IsComp");
		if (isComp.equals(""))
			isComp = "0";
		
		String clause = " where d.CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")+" and d.IsComp = "+isComp; 
		//опрос обязателен?
		if (Helper.getSession("settingSKURequired").equals("1")){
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
			if (Helper.getSession("SKURequired").equals("0")){
				dbHelper.execSQL("update _ActionExists set IsComplete = 1 where ActionID = "+Helper.getSession("action.ActionID"));
			}				
		}
		
		try {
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
		
		String answered = Helper.getSession("artReport.answered");
		if (!answered.equals("")) {
			if (answered.equals("YES")) {
				clause = clause + " and d.IsAnswered = 1 ";
			}
			if (answered.equals("NO")) {
				clause = clause + " and d.IsAnswered = 0 ";
			} 
		}
		
		Helper.setSession("artReport.RowCount", "0");
		try {										
			Cursor c = db.rawQuery(queryAll+clause+ " ORDER BY d.Name, d1.Name, d2.Name", null);
			Helper.setSession("artReport.RowCount", String.valueOf(c.getCount()));
			
	    	DataModel.artReportExAdapter adapter = new DataModel.artReportExAdapter (context,c);
	    	listView.setEmptyView(((Activity)context).findViewById(R.id.clEmptyArt2));	    	
	    	listView.setAdapter(adapter);	    		    			    	
	    	
	    	Cursor c2 = db.rawQuery(queryAll+ clause + " and d.IsAnswered = 1 ", null);	    					    	
	    	
	    	
	    	TextView txtSumRes = (TextView)((Activity)context).findViewById(R.id.txtSumRes);
	    	txtSumRes.setText(context.getString(R.string.total, c.getCount(), c2.getCount()));	
	    	
		}
		catch (Exception e){
			SetLog.write("Error set pointAdapter", e.getMessage());
		}  	 		
	}
	
	private static String getArtReportSQLEx(boolean allArt, Context context){
		
		String categoryID = Helper.getSession("artCategory.CategoryID");
		String brandID = Helper.getSession("artBrand.BrandID");
		String companyID = Helper.getSession("actionCompany.ActionCompanyID");
		String pointID = Helper.getSession("workplace.PointID");
		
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
				
		String query =
				" select _id, TypeID from Questions where ActionID = "+Helper.getSession("action.ActionID")+" and CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID") +
				" and TypeID <> 10 ";	
		try {										
			Cursor c = db.rawQuery(query, null);
			if (c.getCount() == 1){
				c.moveToFirst();
				Helper.setSession("action.OneQuestionID", c.getString(c.getColumnIndexOrThrow("_id")));
				Helper.setSession("question.QuestionTypeID", c.getString(c.getColumnIndexOrThrow("TypeID")));
				if (c.getString(c.getColumnIndexOrThrow("TypeID")).equals("6") || c.getString(c.getColumnIndexOrThrow("TypeID")).equals("7"))
					Helper.setSession("action.OneQuestionID", "-2");
			}
			c.close();
		}
		catch (Exception e){
			SetLog.write("Error set photoReportAdapter", e.getMessage());
		}  	 		
	}
    private static String quote(String value)
    {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    static void getQuestion(Context context)
    {
        dbHelper mDBHelper;
        SQLiteDatabase database;
        Cursor cursor;

        String strSQL;

        ListView lvData = (ListView)((Activity)context).findViewById(R.id.lvQuestion);
        if(lvData == null) return;

        String findQuestion = Helper.getSession("question.query");

        int IsArt = Helper.getSession("artReport.ArtID").equals("-1") ? 0 : 1;

        String PointID = Helper.getSession("workplace.PointID");
        String ActionCompanyID = Helper.getSession("actionCompany.ActionCompanyID");
        String ActionID = Helper.getSession("action.ActionID");
        String ArtID = Helper.getSession("artReport.ArtID");
        String currentDate = Helper.getCurrentDate();

        try { mDBHelper = new dbHelper(context); } catch (Exception e) { SetLog.write("Error create dbHelper", e.getMessage()); return; }
        try { database = mDBHelper.getReadableDatabase(); } catch (Exception e) { SetLog.write("Error getReadableDatabase", e.getMessage()); return; }

        // Сбросим данные ответа
        try {
            execSQL("update Questions set Answer = '', LastAnswer = '', GUID = '', Lat = 0, Lon = 0");
            strSQL = "select d.QuestionID, d.Answer, d.GUID, d.Lat, d.Lon "+
                    "from ArtReports d inner join Questions d1 "+
                    "   on d.QuestionID = d1._id and d1.IsArt = " + IsArt + " and d1.CompanyID = d.CompanyID and d1.ActionID = d.ActionID "+
                    "where d.PointID = " + PointID + " "+
                    "   and d.CompanyID = " + ActionCompanyID + " " +
                    "   and d.ActionID = " + ActionID + " " +
                    "   and d.ArtID = " + ArtID + " " +
                    "   and d.Borned = '" + currentDate + "' " +
                    "   and d.UserID = " + Helper.getSession("Author") + " "+
                    "   and d.Answer <> ''";
            cursor = database.rawQuery(strSQL, null);
            if(cursor.getCount() > 0)
            {
                String QuestionID, Answer, GUID, Lat, Lon;
                while (cursor.moveToNext())
                {
                    QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                    Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                    GUID = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
                    Lat = cursor.getString(cursor.getColumnIndexOrThrow("Lat"));
                    Lon = cursor.getString(cursor.getColumnIndexOrThrow("Lon"));
                    execSQL("update Questions set " +
                            "Answer = case when Answer = '' then "+quote(Answer)+" else Answer || '<br>' || "+quote(Answer)+" end, " +
                            "GUID = "+quote(GUID)+", Lat = "+Lat+", Lon = "+Lon+" " +
                            "where _id = " + QuestionID + " and CompanyID = " + ActionCompanyID + " and ActionID = " + ActionID + " and IsArt = " + IsArt);
                }
            }
            cursor.close();
        } catch (Exception e) { SetLog.write("Error update Questions set Answer", e.getMessage()); }

        try {
            execSQL("update SlaveQuestions set Answer = '', LastAnswer = '', GUID = '', Lat = 0, Lon = 0");
            strSQL = "select distinct d.QuestionID, d.Answer, d.GUID, d.Lat, d.Lon "+
                    "from ArtReports d inner join SlaveQuestions d1 "+
                    "   on d.QuestionID = d1._id and d1.CompanyID = d.CompanyID and d1.ActionID = d.ActionID "+
                    "where d.PointID = " + PointID + " "+
                    "   and d.CompanyID = " + ActionCompanyID + " " +
                    "   and d.ActionID = " + ActionID + " " +
                    "   and d.ArtID in (-1, " + ArtID + ") " +
                    "   and d.Borned = '" + currentDate + "' " +
                    "   and d.UserID = " + Helper.getSession("Author");
            cursor = database.rawQuery(strSQL, null);
            if(cursor.getCount() > 0)
            {
                String QuestionID, Answer, GUID, Lat, Lon;
                while (cursor.moveToNext())
                {
                    QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                    Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                    GUID = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
                    Lat = cursor.getString(cursor.getColumnIndexOrThrow("Lat"));
                    Lon = cursor.getString(cursor.getColumnIndexOrThrow("Lon"));
                    execSQL("update SlaveQuestions set " +
                            "Answer = case when Answer = '' then "+quote(Answer)+" else Answer || '<br>' || "+quote(Answer)+" end, " +
                            "GUID = "+quote(GUID)+", Lat = "+Lat+", Lon = "+Lon+" " +
                            "where _id = " + QuestionID + " and CompanyID = " + ActionCompanyID + " and ActionID = " + ActionID);
                }
            }
            cursor.close();
        } catch (Exception e) { SetLog.write("Error update Questions set Answer", e.getMessage()); }

        // Признак связанной анкеты
        try {
            execSQL("update LinkedQuestions set Answer = ''");
            strSQL = "select d.QuestionID, d.Answer, d1.LinkID "+
                    "from ArtReports d inner join LinkedQuestions d1 "+
                    "   on d.QuestionID = d1.QuestionID and d1.ActionID = d.ActionID "+
                    "where d.PointID = " + PointID + " "+
                    "   and d.ActionID = " + ActionID + " " +
                    "   and d.ArtID = " + ArtID + " " +
                    "   and d.Borned = '" + currentDate + "' " +
                    "   and d.UserID = " + Helper.getSession("Author") + " " +
                    "   and d.Answer <> ''";
            cursor = database.rawQuery(strSQL, null);
            if(cursor.getCount() > 0)
            {
                Helper.setSession("question.IsLinkedQuestion", "1");
                String QuestionID, Answer, LinkID;
                while (cursor.moveToNext())
                {
                    QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                    Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                    LinkID = cursor.getString(cursor.getColumnIndexOrThrow("LinkID"));
                    execSQL("update LinkedQuestions set Answer = case when Answer = '' then "+quote(Answer)+" else Answer || '<br>' || "+quote(Answer)+" end "+
                            "where QuestionID = " + QuestionID + " and ActionID = " + ActionID + " and LinkID = "+LinkID);
                }
            }
            cursor.close();
        } catch (Exception e) { SetLog.write("Error update Questions set Answer", e.getMessage()); }

        // Если задана настройка отображения последнего ответа
        if(Helper.getSession("settingLastAnswer").equals("1"))
        {
            try {
                strSQL = "select d.QuestionID, d.Answer, d.Borned "+
                        "from LastAnswers d inner join Questions d1 "+
                        "   on d.QuestionID = d1._id and d1.IsArt = "+IsArt+" and d1.ActionID = d.ActionID "+
                        "where d.PointID = " + PointID + " "+
                        "   and d.ActionID = " + ActionID + " " +
                        "   and d.ArtID = " + ArtID + " " +
                        "   and d.Answer <> ''";
                cursor = database.rawQuery(strSQL, null);
                if(cursor.getCount() > 0)
                {
                    String QuestionID, Answer, Borned;
                    while (cursor.moveToNext())
                    {
                        QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                        Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                        Borned = cursor.getString(cursor.getColumnIndexOrThrow("Borned"));
                        execSQL("update Questions set " +
                                "LastAnswer = case when LastAnswer = '' then "+quote(Borned+": "+Answer)+" else LastAnswer || '<br>' || "+quote(Answer)+" end "+
                                "where _id = " + QuestionID + " and ActionID = " + ActionID + " and IsArt = " + IsArt);
                    }
                }
                cursor.close();
            } catch (Exception e) { SetLog.write("Error update last Questions set Answer", e.getMessage()); }
            try {
                strSQL = "select d.QuestionID, d.Answer, d.Borned "+
                        "from LastAnswers d inner join SlaveQuestions d1 "+
                        "   on d.QuestionID = d1._id and d1.ActionID = d.ActionID "+
                        "where d.PointID = " + PointID + " "+
                        "   and d.ActionID = " + ActionID + " " +
                        "   and d.ArtID = " + ArtID + " " +
                        "   and d.Answer <> ''";
                cursor = database.rawQuery(strSQL, null);
                if(cursor.getCount() > 0)
                {
                    String QuestionID, Answer, Borned;
                    while (cursor.moveToNext())
                    {
                        QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                        Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
                        Borned = cursor.getString(cursor.getColumnIndexOrThrow("Borned"));
                        execSQL("update SlaveQuestions set " +
                                "LastAnswer = case when LastAnswer = '' then "+quote(Borned+": "+Answer)+" else LastAnswer || '<br>' || "+quote(Answer)+" end "+
                                "where _id = " + QuestionID + " and ActionID = " + ActionID + " and IsArt = " + IsArt);
                    }
                }
                cursor.close();
            } catch (Exception e) { SetLog.write("Error update last Questions set Answer", e.getMessage()); }
        }

        findQuestion = findQuestion.equals("") ? "" : " and ("+Helper.up("d.Name", findQuestion)+")";
        try {
            strSQL = " select d._id as _id, d.Name as Name, d.TypeID as TypeID, d.Answer as Answer, d.LastAnswer as LastAnswer, " +
                        "case when d.Answer = '' then d.IsRequired else 0 end as IsRequired, d.GUID as GUID, d.Lat as Lat, d.Lon as Lon, d.SortOrder as SortOrder, 0 as IsSlave " +
                        "from Questions d inner join Actions d1 " +
                        "  on d.ActionID = d1._id and d.CompanyID = d1.CompanyID "+
                        "where d.CompanyID = " + ActionCompanyID + " and d.ActionID = " + ActionID + " and d.IsArt = " + IsArt + " " + findQuestion+
                        " union all "+
                        " select d2._id as _id, d2.Name as Name, d2.TypeID as TypeID, d2.Answer as Answer, d2.LastAnswer as LastAnswer, " +
                            "case when d2.Answer = '' then d2.IsArt else 0 end as IsRequired, d2.GUID as GUID, d2.Lat as Lat, d2.Lon as Lon, " +
                            "d2.SortOrder as SortOrder, 1 as IsSlave " +
                        "from Questions d inner join Actions d1 " +
                            "  on d.ActionID = d1._id and d.CompanyID = d1.CompanyID "+
                            "inner join SlaveQuestions d2 "+
                            "  on d._id = d2.MasterID and d2.IsTrue = case when d.Answer = 'Да' then 1 when d.Answer = 'Yes' then 1 when d.Answer = 'Так' then 1 else 0 end and d2.ActionID = " + ActionID + " "+
                        "where d.TypeID = 10 and d.Answer <> '' and d.CompanyID = " + ActionCompanyID + " and d.ActionID = " + ActionID + " and d.IsArt = " + IsArt +
                        " order by SortOrder";
            cursor = database.rawQuery(strSQL, null);
            Helper.setSession("question.IsComplete", "");
            while (cursor.moveToNext())
            {
                String IsRequired = cursor.getString(cursor.getColumnIndexOrThrow("IsRequired"));
                if(IsRequired.equals("1"))
                {
                    Helper.setSession("question.IsComplete", "NO");
                    break;
                }
            }
            // Заберем в адаптер курсор
            DataModel.questionAdapter adapter = new DataModel.questionAdapter(context, cursor);
            // Вывод списка
            lvData.setEmptyView(((Activity)context).findViewById(R.id.clEmptyQuestions));
            lvData.setAdapter(adapter);
        } catch (Exception e) { SetLog.write("Error set photoReportAdapter", e.getMessage()); }
    }

    static void getQuestionOption(Context context, boolean isGetOption)
    {
        dbHelper mDBHelper;
        SQLiteDatabase database;
        Cursor cursor;

        String strSQL;

        ListView lvData = (ListView)((Activity)context).findViewById(R.id.lvOption);
        if(lvData == null) return;

        try { mDBHelper = new dbHelper(context); } catch (Exception e) { SetLog.write("Error create dbHelper", e.getMessage()); return; }
        try { database = mDBHelper.getReadableDatabase(); } catch (Exception e) { SetLog.write("Error getReadableDatabase", e.getMessage()); return; }

        // Переведем варианты Да/Нет на язык приложения
        try {
            execSQL("update QuestionOptions set Name = "+quote(context.getString(R.string.yes))+" "+
                    "where Name = 'Да' and QuestionID in (select _id from Questions where TypeID in (1, 10))");
            execSQL("update QuestionOptions set Name = "+quote(context.getString(R.string.no))+" "+
                    "where Name = 'Нет' and QuestionID in (select _id from Questions where TypeID in (1, 10))");
        } catch (Exception e) { SetLog.write("Error getReadableDatabase", e.getMessage()); return; }

        // Сбросим отметки и отметим выбранные варианты
        if(isGetOption)
        {
            try {
                execSQL("update QuestionOptions set IsChecked = 0");
                strSQL = "select d.OptionID "+
                        "from ArtReports d inner join QuestionOptions d1 "+
                        "   on d.OptionID = d1._id and d1.QuestionID = d.QuestionID "+
                        "where d.PointID = " + Helper.getSession("workplace.PointID") + " "+
                        "   and d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") + " " +
                        "   and d.ActionID = " + Helper.getSession("action.ActionID") + " " +
                        "   and d.Borned = '" + Helper.getCurrentDate() + "' " +
                        "   and d.UserID = " + Helper.getSession("Author") + " " +
                        "   and d.ArtID = " + Helper.getSession("artReport.ArtID") + " " +
                        "   and d.Answer <> '' and d1.QuestionID = " + Helper.getSession("question.QuestionID");
                cursor = database.rawQuery(strSQL, null);
                while(cursor.moveToNext()) execSQL("update QuestionOptions set IsChecked = 1 where _id = "+cursor.getString(cursor.getColumnIndexOrThrow("OptionID")));
                cursor.close();
            } catch (Exception e) { SetLog.write("Error update QuestionOptions set IsChecked", e.getMessage()); }
        }
        try {
            cursor = database.rawQuery("select _id, Name, IsChecked, IsEdit from QuestionOptions " +
                    "where QuestionID = " + Helper.getSession("question.QuestionID") + " order by SortOrder", null);
            // Заберем в адаптер курсор
            DataModel.optionAdapter adapter = new DataModel.optionAdapter(context, cursor);
            // Вывод списка
            lvData.setAdapter(adapter);
        } catch (Exception e) { SetLog.write("Error set photoReportAdapter", e.getMessage()); }
    }

    static void sendQuestionOptionAnswer(Context context, String Borned, String IsBorned)
    {
        dbHelper mDBHelper;
        SQLiteDatabase database;
        Cursor cursor;

        // Вопрос анкеты, иначе одиночный вопрос мероприятия
        String questionID = Helper.getSession("question.QuestionID");
        if(questionID.equals("")) questionID = Helper.getSession("action.OneQuestionID");
        if(questionID.equals("")) return;

        try { mDBHelper = new dbHelper(context); } catch (Exception e) { SetLog.write("Error create dbHelper", e.getMessage()); return; }
        try { database = mDBHelper.getReadableDatabase(); } catch (Exception e) { SetLog.write("Error getReadableDatabase", e.getMessage()); return; }

        try {
            cursor = database.rawQuery("select _id, case when IsChecked = 1 then Name else '' end as Name from QuestionOptions " +
                    "where QuestionID = " + questionID + " and IsEdit = 1 order by IsChecked", null);
            while (cursor.moveToNext())
            {
                int OptionID = cursor.getInt(	cursor.getColumnIndexOrThrow("_id"));
                String Answer = cursor.getString(	cursor.getColumnIndexOrThrow("Name"));
                String json =
                        "{\"data\": " +
                            "[{ \"Point\": " + Helper.getSession("workplace.PointID") + ", " +
                            "\"User\": " + Helper.getSession("Author") + ", " +
                            "\"Action\": " + Helper.getSession("action.ActionID") + ", " +
                            "\"Art\": " + Helper.getSession("artReport.ArtID") + ", " +
                            "\"Question\": " + questionID + ", " +
                            "\"Option\": " + OptionID + ", " +
                            "\"Answer\": \""+ Answer.replace("'", "").replace("\"", "") + "\", " +
                            "\"GUID\": \"\", \"Borned\": \""+ Borned + "\", \"IsBorned\": "+ IsBorned + " }] }";
                new Send("", "App.asmx", "SetArt", json, "");
            }
            cursor.close();
        } catch (Exception e) { SetLog.write("Error set question option answer", e.getMessage()); }
    }




    static void getPhotoAction(Context context)
    {
        dbHelper mDBHelper;
        SQLiteDatabase database;
        Cursor cursor;

        String strSQL;

        ListView lvData = (ListView)((Activity)context).findViewById(R.id.lvPhotoAction);
        if(lvData == null) return;

        try { mDBHelper = new dbHelper(context); } catch (Exception e) { SetLog.write("Error create dbHelper", e.getMessage()); return; }
        try { database = mDBHelper.getReadableDatabase(); } catch (Exception e) { SetLog.write("Error getReadableDatabase", e.getMessage()); return; }

        try {
            strSQL =
                    "SELECT d._id as _id, d.GUID as Name, d.Description as Description, d.Lat as Lat, d.Lon as Lon, d.Error as Error, d.IsDelivered as IsDelivered, " +
                        "d.Received as Received, ifnull(d1.Name, '"+context.getString(R.string.no_brand)+"') as BrandName " +
                    "from PhotoActions d " +
                        "left join Brands d1 " +
                        "  on d.BrandID = d1._id " +
                    "where PointID = " + Helper.getSession("workplace.PointID") + " " +
                        "  and d.ActionID = " + Helper.getSession("action.ActionID") + " " +
                        "  and d.UserID = " + Helper.getSession("Author") + " " +
                        "  and d.Borned = '"+Helper.getCurrentDate()+"' order by d._id desc";
            cursor = database.rawQuery(strSQL, null);
            // Заберем в адаптер курсор
            DataModel.photoActionAdapter adapter = new DataModel.photoActionAdapter(context, cursor);
            // Вывод списка
            lvData.setEmptyView(((Activity)context).findViewById(R.id.clEmptyPhoto2));
            lvData.setAdapter(adapter);
        } catch (Exception e) { SetLog.write("Error set photoActionAdapter", e.getMessage()); }
    }



    static void getBrand(Context context)
    {
        dbHelper mDBHelper;
        SQLiteDatabase database;
        Cursor cursor;

        ListView lvData = (ListView)((Activity)context).findViewById(R.id.lvBrand);
        if(lvData == null) return;

        try { mDBHelper = new dbHelper(context); } catch (Exception e) { SetLog.write("Error create dbHelper", e.getMessage()); return; }
        try { database = mDBHelper.getReadableDatabase(); } catch (Exception e) { SetLog.write("Error getReadableDatabase", e.getMessage()); return; }

        boolean hideNoBrand = Helper.getSession("settingPhotoReportHideBrand").equals("1");
        try {
            String noBrandRow = hideNoBrand ? "" :
                    " union all " +
                            " select -1 as _id, '"+context.getString(R.string.no_brand)+"' as Name, 1 as SortOrder, 0 as CCount";
            String actionBrandQuery = " select d._id as _id, d.Name as Name, 0 as SortOrder, 0 as CCount " +
                    "from Brands d inner join ActionBrandMaps d1 " +
                    "  on d._id = d1.BrandID and d1.ActionID = "+Helper.getSession("action.ActionID")+
                    noBrandRow + " order by SortOrder desc, Name";
            String query = Helper.getSession("action.BrandID").equals("-1") ?
                    // Все бренды компании
                     " select d._id as _id, d.Name as Name, 0 as SortOrder, 0 as CCount "+
                "from Brands d where d.CompanyID = "+Helper.getSession("actionCompany.ActionCompanyID")+
                        noBrandRow + " order by SortOrder desc, Name"
                    :
                    // иначе возьмем из таблицы сопоставления
                    actionBrandQuery;

            cursor = database.rawQuery(query, null);
            // Заберем в адаптер курсор
            DataModel.photoCategoryAdapter adapter = new DataModel.photoCategoryAdapter(context, cursor);
            // Вывод списка
            lvData.setAdapter(adapter);
        } catch (Exception e) { SetLog.write("Error get brands from action photo report", e.getMessage()); }
    }

    static void getTask(Context context) {
        Activity activity = (Activity) context;

        ListView lvTask = (ListView) activity.findViewById(R.id.lvTask);

        if (lvTask == null)
            return;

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

        String pointID = Helper.getSession("workplace.PointID");

        try {
            execSQL("update Tasks set IsComplete = 0");
            execSQL("update Tasks set IsComplete = 1 where _id in (select TaskID from Messages where UserID <> TaskUserID or IsNot = 1)");
            execSQL("update FocusTasks set IsNew = 0");
            execSQL("update FocusTasks set IsNew = 1 where _id in (select ID from FocusTail where IsRead = 0 and PointID = " + pointID + ")");
        } catch (Exception e) {
            SetLog.write("Error update Tasks set IsComplete", e.getMessage());
        }

        try {
            execSQL("update Tasks set MessageID = -1, MainMessageID = -1, IsNew = 0 where PointID = " + pointID + " or -1 = " + pointID);

            execSQL("update Tasks set IsNew = 1 where _id in (select TaskID from Messages where IRead = 0 and (PointID = " + pointID + " or -1 = " + pointID + ")) and (PointID = " + pointID + " or -1 = " + pointID + ")");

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
            lvTask.setEmptyView(activity.findViewById(R.id.clEmptyTasks));
            lvTask.setAdapter(taskAdapter);
        } catch (Exception e) {
            SetLog.write("Error set adapter to tasks", e.getMessage());
        }

    }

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

        String sql = " select distinct _id, UserID, TaskUserID, MessageText, Borned, UserName, Photo, PhotoFile, Acceptors, Lat, Lon from Messages"
                + " where TaskID = '" + Helper.getSession("task.TaskID") + "'"
                + " and (PointID = " + pointID + " or -1 = " + pointID + ")"
                + " order by Borned";

        boolean IsFocusTask = (!Helper.getSession("workplace.NetworkID").equals("-1") && !Helper.getSession("task.TaskGUID").equals("")) ? false : true;

        if (IsFocusTask) {
            String taskID = Helper.getSession("task.TaskID");

            String artList = getFocusArtList(taskID, db);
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
            lvMessage.setSelection(lvMessage.getAdapter().getCount() - 1);
        } catch (Exception e) {
            SetLog.write("Error set list of messages", e.getMessage());
        }
    }

    private static String getFocusArtList(String TaskID, SQLiteDatabase db) {
        Cursor artList;
        String list = "";

        try {
            artList = db.rawQuery(" select d1.Name || ', ' ||  d3.Name || '<br>' as Name from FocusArtMaps d inner join Arts d1   on d.ArtID = d1._id inner join Brands d3   on d1.BrandID = d3._id where d.TaskID = " + TaskID, null);
            if (artList.getCount() <= 0)
                return "";

            while (artList.moveToNext())
                list += artList.getString(artList.getColumnIndexOrThrow("Name"));

            artList.close();
        } catch (Exception e) {
            SetLog.write("Error set list of sku focus task", e.getMessage());
            return list;
        }
        return list.substring(0, list.length() - 4);
    }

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
            Cursor cur = db.rawQuery("SELECT _id, Name, 0 as CCount from TaskCategories where CompanyID = " + Helper.getSession("CompanyID") + " order by SortOrder", null);
            if (cur.getCount() == 0)
                cur = db.rawQuery("SELECT _id, Name, 0 as CCount from TaskCategories where CompanyID = -1 and _id > 0 order by SortOrder", null);

            DataModel.photoCategoryAdapter photoCategoryAdapter = new DataModel.photoCategoryAdapter(context, cur);

            lvTaskCategory.setAdapter(photoCategoryAdapter);

        } catch (Exception e) {
            SetLog.write("Error set categoryID to task", e.getMessage());
        }

    }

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

            acceptors = db.rawQuery("select _id, Name, MasterName, IsChecked, IsCompany from TaskAcceptorMaps where IsChecked = 1", null);
            count = String.valueOf(acceptors.getCount());
            acceptors.close();
        } catch (Exception e) {
            SetLog.write("Error set list of task acceptor", e.getMessage());
        }

        return count;
    }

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
            standarts = db.rawQuery(" select d._id as _id, d.Name as Name, d.Description as Description, d.TypeID as TypeID from Standarts d "
                    + "inner join StandartPointMaps d1    on d._id = d1.StandartID and d1.PointID = " + Helper.getSession("workplace.PointID")
                    + " and d1.CompanyID = " + Helper.getSession("standartCompany.StandartCompanyID") + " order by Name", null);
            DataModel.standartAdapter standartAdapter = new DataModel.standartAdapter(context, standarts);

            lvStandart.setAdapter(standartAdapter);
        } catch (Exception e) {
            SetLog.write("Error rawQuery to set standarts ", e.getMessage());
        }
    }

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
            String sql =
                    " select _id, " +
                            " FileName, " +
                            " FilePath " +
                            " from StandartFiles " +
                            " where StandartID = " + Helper.getSession("standart.StandartID") +
                            " order by _id";
            Cursor c = db.rawQuery(sql, null);
            DataModel.standartReportAdapter adapter = new DataModel.standartReportAdapter(context, c);
            lvStandartReport.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error set list of standart reports", ex.getMessage());
        }
    }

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
        Cursor c = db.rawQuery(sql, null);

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
        Helper.setSession("USER_TRACKING", "0");
        Helper.setSession("USER_TASKPOINT", "1");

        try {

            while (c.moveToNext()) {
                int ID = c.getInt(c.getColumnIndexOrThrow("ID"));
                String Status = c.getString(c.getColumnIndexOrThrow("Status"));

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

        if (Helper.getSession("settingOnlineSendOff").equals("1")) {
            try {
                execSQL("update Settings set IsChecked = 0 where _id = 1");
            } catch (Exception ex) {
                SetLog.write("Error set IsChecked for locales", ex.getMessage());
            }
        }
    }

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
            execSQL("update Tickets set MessageText = '" + context.getString(R.string.welcome_message_techsupport) + "' where _id = -1");
            execSQL("update Tickets set UserName = '" + context.getString(R.string.regards_techsupport) + "' where _id = -1");

        } catch (Exception ex) {
            SetLog.write("Error set locale message of tickets", ex.getMessage());
        }

        try {
            Cursor c = db.rawQuery("select _id, MessageText, UserName, IsMe, Borned from Tickets order by _id, IsMe desc", null);

            DataModel.ticketAdapter adapter = new DataModel.ticketAdapter(context, c);
            lvTicket.setAdapter(adapter);
            lvTicket.setSelection(lvTicket.getAdapter().getCount() - 1);
        } catch (Exception ex) {
            SetLog.write("Error set list of tickets", ex.getMessage());
        }
    }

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

    static void getNote(Context context) {
        Activity activity = (Activity) context;

        ListView lvNote = (ListView) activity.findViewById(R.id.lvNote);
        if (lvNote == null) return;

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

        String PointID = Helper.getSession("workplace.PointID");

        try {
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
            lvNote.setEmptyView(activity.findViewById(R.id.clEmptyNotes));
            lvNote.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error set adapter to notes", ex.getMessage());
        }
    }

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
            execSQL("update Settings set Name = '" + context.getString(R.string.turnoff_autosync) + "' where _id = 1");
            execSQL("update Settings set Description = '" + context.getString(R.string.turnoff_autosync_warning) + "' where _id = 1");

            execSQL("update Settings set Name = '" + context.getString(R.string.new_camera_interface) + "' where _id = 2");
            execSQL("update Settings set Description = '" + context.getString(R.string.new_camera_description) + "' where _id = 2");

        } catch (Exception ex) {
            SetLog.write("Error set SettingsNames for locales", ex.getMessage());
        }

        try {
            Cursor c = db.rawQuery("select _id, Name, Description, IsChecked from Settings order by SortOrder", null);
            DataModel.settingAdapter adapter = new DataModel.settingAdapter(context, c);
            lvSetting.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error set settingAdapter", ex.getMessage());
        }
    }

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

    static void setError(String error) {
        if (error.length() > 1000) {
            error = error.substring(0, 1000);
        }
        // quotes are doubled so the message stays inside the SQL literal
        execSQL("insert into Log(UserID, Borned, Description) values(" + Helper.getSession("Author") + ", '" + Helper.getCurrentDateTime() + "', '" + error.replace("'", "''") + "')");
    }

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

                String json = "{\"data\": [{ \"User\": " +
                        UserID + ", \"Borned\": \"" +
                        Borned + "\", \"Description\": " +
                        JSONObject.quote(Description) + " }] }";
                new Send("", "App.asmx", "SetError", json, "");
            }

            execSQL("delete from Log");
            c.close();
        } catch (Exception ex) {
            SetLog.write("Error set log error", ex.getMessage());
        }
    }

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
            Cursor c = db.rawQuery(sql, null);

            DataModel.artReportCategoryAdapter adapter = new DataModel.artReportCategoryAdapter(context, c);
            lvCategory.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error set categoryAdapter", ex.getMessage());
        }

    }

    /**
     * Fills the category question list for the current point, company and category. Before that,
     * it copies today's answers and the previous answers into Questions. It returns quietly when
     * the current layout has no such list.
     */
    static void getActionCategoryQuestion(Context context) {
        ListView lvActionCategoryQuestion = ((Activity)context).findViewById(R.id.lvActionCategoryQuestion);

        if (lvActionCategoryQuestion == null)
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

        // These session values go straight into the SQL as numeric literals, so they must hold
        // number text.
        String PointID = Helper.getSession("workplace.PointID");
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

            String QuestionID, Answer, GUID, Lat, Lon;
            // Reading only runs when the query returned rows.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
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
            cursor.close();
        }
        catch (Exception err) {
            SetLog.write("Error update Questions set Answer", err.getMessage());
        }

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
            SetLog.write("Error update Arts set IsAnswered", err.getMessage());
        }

        // Previous answers are copied only when the setting is "1".
        if (Helper.getSession("settingLastAnswer").equals("1")) {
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

                String QuestionID, Answer, BornedDate;
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        QuestionID = cursor.getString(cursor.getColumnIndexOrThrow("QuestionID"));
                        // Answer is never null here (filtered by "d.Answer <> ''"); quotes are doubled for the SQL literal
                        Answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer")).replace("'", "''");
                        // A null Borned also becomes the text "null" and shows up in the date
                        // prefix.
                        BornedDate = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("Borned"))).replace("'", "''");
                        QuestionID = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("QuestionID")));

                        execSQL(
                                "update Questions " +
                                        "set " +
                                            "LastAnswer = case when LastAnswer = '' then '" + BornedDate + ": " + Answer + "' else LastAnswer || '<br>' || '" + Answer + "' end" +
                                        " where _id = " + QuestionID +
                                        " and ActionID = -2"
                        );
                    }
                }
                cursor.close();
            }
            catch (Exception err) {
                SetLog.write("Error update last Questions set Answer", err.getMessage());
            }
        }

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
            while (cursor.moveToNext()) {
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
            SetLog.write("Error set actionCompany question Adapter", err.getMessage());
        }
    }

    /**
     * Turns a numeric column into an SQL literal. For example, 55.75 gives "55.75" and a null
     * column gives "null".
     */
    private static String numericLiteral(Cursor cursor, int columnIndex) {
        if (cursor.isNull(columnIndex))
            return "null";
        return String.valueOf(cursor.getDouble(columnIndex));
    }

    /**
     * Builds the art branch of the question union. The first mapping found wins: the point map
     * comes first, then the network with this format, then the network with FormatID -1. If none
     * of them has a row, every art in the category is listed through a left join.
     */
    private static String getActionQuestionArtReportSQL(Context context) {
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
                return sSQL;
            }
            cursor.close();
        }
        catch (Exception err) {
            SetLog.write("Error create sql for art report on ArtPointMaps", err.getMessage());
            return sSQL;
        }

        //Проверяем по сетям
        try {
            Cursor cursor = db.rawQuery(
                    "select ArtID from ArtNetworkMaps" +
                            " where NetworkID = " + Helper.getSession("workplace.NetworkID") +
                            " and FormatID = " + Helper.getSession("workplace.FormatID") +
                            " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                            " limit 1",
                    null
            );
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
            return sSQL;
        }

        //Проверяем по сетям с FormatID = -1
        try {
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
            SetLog.write("Error create sql for art report on ArtPointMaps", err.getMessage());
        }


        return sSQL;
    }



    /**
     * Builds the brand branch of the question union. Each ActionID -3 question is paired with each
     * brand of the category's arts. The same mapping order as the art branch applies: point, then
     * network with format, then network with FormatID -1, else unfiltered.
     */
    private static String getActionQuestionBrandSQL(Context context) {
        String ActionCategoryID = Helper.getSession("actionCategory.ActionCategoryID");
        String PointID = Helper.getSession("workplace.PointID");
        String CompanyID = Helper.getSession("actionCompany.ActionCompanyID");
        String CurrentDate = Helper.getCurrentDate();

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
            Cursor cursor = db.rawQuery(
                    "select ArtID from ArtPointMaps" +
                            " where PointID = " + Helper.getSession("workplace.PointID") +
                            " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                            " limit 1",
                    null
            );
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
                return sSQL;
            }
            cursor.close();
        }
        catch (Exception err) {
            SetLog.write("Error create sql for art report on ArtPointMaps", err.getMessage());
            return sSQL;
        }

        //Проверяем по сетям
        try {
            Cursor cursor = db.rawQuery(
                    "select ArtID from ArtNetworkMaps" +
                            " where NetworkID = " + Helper.getSession("workplace.NetworkID") +
                            " and FormatID = " + Helper.getSession("workplace.FormatID") +
                            " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                            " limit 1",
                    null
            );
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
            return sSQL;
        }

        //Проверяем по сетям с FormatID = -1
        try {
            Cursor cursor = db.rawQuery(
                    "select ArtID from ArtNetworkMaps" +
                            " where NetworkID = " + Helper.getSession("workplace.NetworkID") +
                            " and FormatID = -1" +
                            " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID") +
                            " limit 1",
                    null
            );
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
            SetLog.write("Error create sql for art report on ArtPointMaps", err.getMessage());
        }


        return sSQL;
    }


    /**
     * Fills the photo list of the current art report, ordered by _id so photos keep the order they
     * were inserted in.
     */
    public static void getArtPhoto(Context context) {
        ListView lvArtPhoto = ((Activity)context).findViewById(R.id.lvArtPhoto);

        if (lvArtPhoto == null)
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
            Cursor cursor = db.rawQuery(
                    " select _id, FileName, FilePath " +
                            "from ArtPhotos " +
                            "where ArtID = " + Helper.getSession("artReport.ArtID") +
                            " order by _id",
                    null
            );

            lvArtPhoto.setAdapter(
                    new DataModel.standartReportAdapter(context, cursor)
            );
        }
        catch (Exception err) {
            SetLog.write("Error set list of standart reports", err.getMessage());
        }
    }

    /**
     * Fills the point attribute list and adds one fixed "show on map" row.
     */
    public static void getPointAttribute(Context context) {
        ListView lvPointAttribute = ((Activity)context).findViewById(R.id.lvPointAttribute);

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

            lvPointAttribute.setAdapter(
                    new DataModel.pointAttributeAdapter(context, cursor)
            );
        }
        catch (Exception err) {
            SetLog.write("Error set list of point attributes", err.getMessage());
        }
    }

    static void getSlave(Context context, String filter)
    {
        String where = "";
        Activity activity = (Activity) context;
        ListView listView = activity.findViewById(R.id.lvSlave);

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
            if (!filter.equals("")) {
                String[] words = filter.split(" ");
                int i;
                where = " where (";
                for (i = 0; i < words.length; i++) {
                    where += "(" + Helper.up("UserName", words[i]) + " or " + Helper.up("RoleName", words[i]) + ")";
                    if (i + 1 < words.length)
                        where += " or ";
                }
                where += ") ";
            }
        } catch (Exception ex) {
            SetLog.write("Error set clause where on Tasks", ex.getMessage());
        }

        try {

            Cursor cursor =
                    db
                            .rawQuery("select _id, UserName, RoleName, RouteCount, VisitCount from Slave"
                                            + where + " order by UserName",
                                    null);
            DataModel.slaveAdapter adapter = new DataModel.slaveAdapter(context, cursor);
            listView.setEmptyView(activity.findViewById(R.id.clEmptyUsers));
            listView.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error set pointAdapter", ex.getMessage());
            return;
        }

    }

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

        String sql = "select _id, CityName, NetworkName, Name, Address, Start, Finish from SlavePoints where UserID = "
                + Helper.getSession("slave.UserID");

        try {

            if (!filter.equals("")) {
                String[] words = filter.split(" ");
                int i;
                where = " and (";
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
            sql += where + " order by Start desc, Finish desc, NetworkName, Name, Address";
            Cursor cursor = db.rawQuery(sql, null);
            DataModel.slavePointAdapter adapter = new DataModel.slavePointAdapter(context, cursor);
            listView.setAdapter(adapter);
        } catch (Exception ex) {
            SetLog.write("Error set pointAdapter", ex.getMessage());
            return;
        }

    }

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

    static void downloadSlavePhoto(Context context, String photoURL, String photoFileName)
    {
        String host = Helper.getSession("host");
        String prefix = "https://" + host + "/";
        DownloadFileLT downloadPhoto = new DownloadFileLT(context,
                "SLAVE", photoURL.replace(prefix, ""), photoFileName, prefix);
        downloadPhoto.execute();
    }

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

    static void emptyErrorLog()
    {
        execSQL("delete from Log");
        execSQL("delete from Tail where MethodName = 'SetError'");
    }

    // The company's format at the current point, as getArtInfo matches it; "-1" for none
    static String getCompanyFormat(Context context, String companyID) {
        try (Cursor cursor = new dbHelper(context).getReadableDatabase().rawQuery(
                "select CompanyFormatID from CompanyPointMaps where PointID = ? and ID = ?",
                new String[]{Helper.getSession("workplace.PointID"), companyID})) {
            return cursor.moveToFirst() ? cursor.getString(0) : "-1";
        } catch (Exception e) {
            SetLog.write("Error get company format", e.getMessage());
            return "-1";
        }
    }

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
            String Magic = Helper.getSession("Magic");
            sql = " select d._id as _id, d.Name as Name, '' as  IsRoute "
                    + " from Companies d inner join CompanyPointMaps d1"
                    + "    on d._id = d1.ID and d1.PointID = "
                    + Helper.getSession("workplace.PointID")
                    + " order by Name";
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
            int len = cursor.getCount();

            if (len == 0)
                result = "-1~ ";
            else if (len == 1) {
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
            if (allArts.equals("1"))
                sql =
                        "select distinct d1._id, d1.Name, d2.Name as Description "
                                + "from Arts d1 inner join Brands d2"
                                + "   on d1.BrandID = d2._id "
                                + "where d1.CompanyID = " + companyID;
            else {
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

            if (!brandID.equals(""))
                sql += " and d2._id = " + brandID;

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

            Cursor cursor = db.rawQuery(sql + where, null);
            DataModel.catalogAdapter adapter = new DataModel.catalogAdapter(context, cursor);
            artListView.setEmptyView(activity.findViewById(R.id.clEmptyArt3));
            artListView.setAdapter(adapter);

        } catch (Exception ex) {
            SetLog.write("Error get art list by brand on catalogArts", ex.getMessage());
            return;
        }

    }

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
        String sql = "select ArtID from ArtPointMaps "
                + "where PointID = " + Helper.getSession("workplace.PointID")
                + " and CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID")
                + " limit 1";
        try {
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

            cursor = db.rawQuery(sql, null);
        } catch (Exception ex) {
            SetLog.write("Error get art list by brand on catalogArtInfo", ex.getMessage());
        }

        return cursor;
    }

    static void getArtReportStat(Context context) {
        Activity act = (Activity) context;
        ListView lvStat = (ListView) act.findViewById(R.id.lvStat);
        if (lvStat == null) return;

        dbHelper dbHelper;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return;
        }

        execSQL("delete from _Answers");

        String query = " insert into _Answers(QuestionID, Name, TypeID, Answer)" +
                       " select d.QuestionID, d2.Name, d2.TypeID, d.Answer" +
                       " from ArtReports d" +
                       " inner join Arts d1" +
                       "   on d.ArtID = d1._id and d1.IsAnswered = 1" +
                       " inner join Questions d2" +
                       "   on d.QuestionID = d2._id" +
                       " where d.Borned = '" + Helper.getCurrentDate() + "'" +
                       " and d.PointID = " + Helper.getSession("workplace.PointID") +
                       "   and d.ActionID = " + Helper.getSession("action.ActionID") +
                       " and d.CompanyID = " + Helper.getSession("actionCompany.ActionCompanyID");

        execSQL(query);

        try {
            Cursor cursor;
            query = " select QuestionID as _id, Name, Answer, count(TypeID) as CCount from _Answers where TypeID in (1, 3, 5, 6, 8) group by Name, Answer" +
                    " union all" +
                    " select QuestionID as _id, Name, 'Ответов' as Answer, count(TypeID) as CCount from _Answers where TypeID in (4, 7, 9) group by QuestionID, Name" +
                    " order by Name, Answer";
            cursor = db.rawQuery(query, null);
            DataModel.artReportStatAdapter statAdapter = new DataModel.artReportStatAdapter(context, cursor);
            lvStat.setAdapter(statAdapter);
        } catch (Exception e) {
            SetLog.write("Error get art list by brand on catalogArts", e.getMessage());
        }
    }

    static void getArtReportMagnit(Context context, String query) {
        Activity act = (Activity) context;
        ListView lvArtReportMagnit = (ListView) act.findViewById(R.id.lvArtReportMagnit);
        if (lvArtReportMagnit == null) return;

        Helper.setSession("artReport.query", query);

        dbHelper dbHelper;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return;
        }

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error geReadableDatabase", e.getMessage());
            return;
        }

        String pointID = Helper.getSession("workplace.PointID");
        String actionID = Helper.getSession("action.ActionID");
        String companyID = Helper.getSession("actionCompany.ActionCompanyID");
        String currentDate = Helper.getCurrentDate();

        // Mark the arts that already have a report for today at this point
        try {
            execSQL("update Arts set IsAnswered = 0");
            execSQL("update Arts set IsAnswered = 1 where _id in (select distinct ArtID from ArtReports" +
                    " where Borned = '" + currentDate + "' and PointID = " + pointID +
                    " and ActionID = " + actionID + " and CompanyID = " + companyID + ")");
        } catch (Exception e) {
            SetLog.write("Error update Arts set IsAnswered", e.getMessage());
        }

        //     0   1        2             3           4    5       6            7      8          9       10
        String sql = "select d._id, d.Name, d1.Name as CategoryName, d2.Name as BrandName, '' Code, d.EANCode, d.IsAnswered, d3.Stock, d3.ActionName, d3.IsOSA, d3.IsStock from Arts d" +
                " inner join Categories d1" +
                "   on d.CategoryID = d1._id" +
                " inner join Brands d2" +
                "   on d.BrandID = d2._id" +
                " inner join Magnit d3" +
                "   on d._id = d3.ArtID and d3.PointID = " + pointID + " and d3.CompanyID = " + companyID;
        String where = " where d.CompanyID = " + companyID;

        try {
            if (!query.equals("")) {
                String[] words = query.split(" ");
                where = " where (";
                for (int i = 0; i < words.length; i++) {
                    where += "(" + Helper.up("d.Name", words[i]) + " or " + Helper.up("d1.Name", words[i]) + " or " + Helper.up("d2.Name", words[i]) + " or " + Helper.up("d.EANCode", words[i]) + " or " + Helper.up("d.Code", words[i]) + ")";
                    if (i + 1 < words.length) where += " and ";
                }
                where += ") ";
            }
        } catch (Exception e) {
            SetLog.write("Error set clause where on ArtReports", e.getMessage());
        }

        String answered = Helper.getSession("artReportMagnit.answered");
        if (!answered.equals("")) {
            if (answered.equals("YES")) where += " and d.IsAnswered = 1 ";
            if (answered.equals("NO")) where += " and d.IsAnswered = 0 ";
        }

        Helper.setSession("artReport.RowCount", "0");
        try {
            Cursor cursor = db.rawQuery(sql + where + " ORDER BY d.Name, d1.Name, d2.Name", null);

            int rowCount = cursor.getCount();
            Helper.setSession("artReport.RowCount", String.valueOf(rowCount));

            DataModel.artReportMagnitAdapter magnitAdapter = new DataModel.artReportMagnitAdapter(context, cursor);
            lvArtReportMagnit.setEmptyView(act.findViewById(R.id.clEmptyArtMagnit));
            lvArtReportMagnit.setAdapter(magnitAdapter);
        } catch (Exception e) {
            SetLog.write("Error set magnitAdapter", e.getMessage());
        }
    }

    // Returns "Start~Finish" of the range for the current question and art, "-1~-1" if none
    static String getQuestionArtRange(Context context) {
        dbHelper dbHelper;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return "-1~-1";
        }

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return "-1~-1";
        }

        String questionID = Helper.getSession("question.QuestionID");
        String artID = Helper.getSession("artReport.ArtID");
        Cursor cursor;
        String query = "select Start, Finish from ArtQuestionRanges" +
                " where QuestionID = " + questionID + " and ArtID = " + artID;
        String minMax = "-1~-1";
        try {
            cursor = db.rawQuery(query, null);
        } catch (Exception e) {
            SetLog.write("Error rawQuery to set CompanyID to photo reports ", e.getMessage());
            return "-1~-1";
        }

        try {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                String minVal = cursor.getString(0);
                String maxVal = cursor.getString(1);
                minMax = minVal + "~" + maxVal;
            }
        } catch (Exception e) {
            SetLog.write("Error set companyID to photo reports", e.getMessage());
            return "-1~-1";
        } finally {
            cursor.close();
        }

        return minMax;
    }

    static String getActionExists(Context context) {
        dbHelper dbHelper;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return "";
        }

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return "";
        }

        String query = " select d1.Name as Name from _ActionExists d" +
                " inner join Actions d1" +
                "   on d.ActionID = d1._id where d.IsComplete = 0";
        String actionName = "";
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                actionName = cursor.getString(0);
            }
            cursor.close();
            return actionName;
        } catch (Exception e) {
            SetLog.write("Error rawQuery to set CompanyID to photo reports ", e.getMessage());
            return actionName;
        }
    }

    static boolean IsLinkedQuestion(Context context) {
        dbHelper dbHelper;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return false;
        }

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return false;
        }

        String questionID = Helper.getSession("question.QuestionID");
        String actionID = Helper.getSession("action.ActionID");
        String query = "select LinkID from LinkedQuestions where QuestionID = " + questionID + " and ActionID = " + actionID;
        boolean IsLinked = false;
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) IsLinked = true;
            cursor.close();
            return IsLinked;
        } catch (Exception e) {
            SetLog.write("Error rawQuery to set CompanyID to photo reports ", e.getMessage());
            return IsLinked;
        }
    }

    static String getAnswerLinkedQuestion(Context context, String TypedAnswer) {
        String result = "";
        dbHelper dbHelper;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return "";
        }

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return "";
        }

        String questionID = Helper.getSession("question.QuestionID");
        String actionID = Helper.getSession("action.ActionID");
        String query = "select LinkID, IsMore from LinkedQuestions where QuestionID = " + questionID + " and ActionID = " + actionID;
        double typedValue;
        String linkID = "";
        String isMore = "0";
        try {
            typedValue = Double.parseDouble(TypedAnswer);
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                linkID = cursor.getString(0);
                isMore = cursor.getString(1);
            }
            cursor.close();
        } catch (Exception e) {
            SetLog.write("Error rawQuery to set LinkID  ", e.getMessage());
            return "";
        }

        if (!linkID.equals("")) {
            try {
                query = "select Answer from LinkedQuestions where LinkID = " + linkID +
                        " and QuestionID <> " + questionID + " and ActionID = " + actionID;
                Cursor cursor = db.rawQuery(query, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String linkAnswer = cursor.getString(0);
                    if (!linkAnswer.equals("")) {
                        double LinkValue = Double.parseDouble(linkAnswer);
                        if (isMore.equals("1") && typedValue < LinkValue) {
                            result = "Значение не может быть меньше " + linkAnswer + "!";
                        } else if (isMore.equals("0") && typedValue > LinkValue) {
                            result = "Значение не может быть больше " + linkAnswer + "!";
                        }
                    }
                }
                cursor.close();
            } catch (Exception e) {
                SetLog.write("Error rawQuery to set answer to linked question ", e.getMessage());
            }
        }

        return result;
    }

    static boolean IsPromoPhotoExists(Context context) {
        dbHelper dbHelper;
        try {
            dbHelper = new dbHelper(context);
        } catch (Exception e) {
            SetLog.write("Error create dbHelper", e.getMessage());
            return false;
        }
        SQLiteDatabase db;

        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            SetLog.write("Error getReadableDatabase", e.getMessage());
            return false;
        }
        String query = " select _id from PhotoActions where PointID = " + Helper.getSession("workplace.PointID") +
                "   and ActionID = " + Helper.getSession("action.ActionID") +
                "   and UserID = " + Helper.getSession("Author") +
                "   and Borned = '" + Helper.getCurrentDate() + "'";
        boolean isExists = false;
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                isExists = true;
            }

            cursor.close();
            return isExists;
        } catch (Exception e) {
            SetLog.write("Error rawQuery to set CompanyID to photo reports ", e.getMessage());
            return isExists;
        }
    }
}
