/*
 * Defines the SQLite schema of the eti.db file and brings older copies of that file up to the
 * current layout. onCreate issues one CREATE TABLE IF NOT EXISTS per table for the whole current
 * layout and seeds two rows into Settings. onUpgrade receives the version a file was built with
 * and runs, in ascending order, every block whose threshold is above that version. Most of those
 * blocks drop a table and recreate it empty in its newer layout. A layout change therefore needs
 * three edits: the onCreate statement, a new `oldVersion < N` block with the same column list, and
 * DATABASE_VERSION raised to N, or fresh and upgraded files end up with different tables.
 */
package eti.inTouch.data;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

//SQLite

public class dbHelper extends dbArtReportStat {

    /**
     * Schema version handed to the superclass constructor. It matches the highest threshold in
     * onUpgrade (`oldVersion < 47`), so a file at 46 runs only the Points block and a file at 47
     * runs none. onUpgrade compares only oldVersion, so raising this number without adding a
     * matching block changes nothing in an existing file.
     */
    private static final int DATABASE_VERSION = 47;
    /**
     * Name of the database file. A different name refers to a different file, so tables and rows
     * already stored under this name would not be seen through this helper.
     */
    private static final String DATABASE_NAME = "eti.db";

    /**
     * Package-private, so only classes in eti.inTouch.data can create one. It passes the file
     * name, null as the third argument and the schema version up to dbArtReportStat.
     */
    dbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds every table of the current layout in one pass, then seeds Settings. IF NOT EXISTS
     * lets a repeated call skip tables that are already there, but the two Settings inserts are
     * not guarded and still run.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Networks names its key column ID rather than _id. Like most tables here it declares no
        // primary key, so SQLite keeps a hidden rowid and accepts two rows with the same ID.
        db.execSQL("CREATE TABLE IF NOT EXISTS Networks("
                + "ID INTEGER"
                + ", Name TEXT"
                + ");");

        // Points must keep exactly the column list of the `oldVersion < 47` block so fresh and
        // upgraded files agree. Lat and Lon are declared FLOAT, which SQLite maps to REAL
        // affinity, the same storage as the REAL columns elsewhere. IsRoute and IsGeo are TEXT
        // while the other flags are INTEGER.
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

        // PointAttributes and PointAttributeValues below are joined only through the AttributeID
        // and PointID column values. No foreign key is declared, so deleting an attribute leaves
        // its value rows in place.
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

        // Same layout as the `oldVersion < 24` block. It has no IsComp column, unlike Brands and
        // Arts.
        db.execSQL("CREATE TABLE IF NOT EXISTS Categories("
                + "_id INTEGER"
                + ", CompanyID INTEGER"
                + ", Name TEXT"
                + ", IsAnswered INTEGER"
                + ");");

        // Matches the `oldVersion < 27` layout, where IsComp was added. The `< 24` block's version
        // without IsComp is replaced for any file that started below 27.
        db.execSQL("CREATE TABLE IF NOT EXISTS Brands("
                + "_id INTEGER"
                + ", CompanyID INTEGER"
                + ", Name TEXT"
                + ", IsAnswered INTEGER"
                + ", IsComp INTEGER"
                + ");");

        // Matches the `oldVersion < 27` block. CategoryID and BrandID hold the ids of rows in
        // Categories and Brands, but nothing enforces that.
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

        // Also created by the `oldVersion < 29` block with the same columns. A photo row points at
        // its art through ArtID, and the file through FilePath and FileName.
        db.execSQL("CREATE TABLE IF NOT EXISTS ArtPhotos("
                + "_id INTEGER"
                + ", ArtID INTEGER"
                + ", FilePath TEXT"
                + ", FileName TEXT"
                + ");");

        // Same column list as the `oldVersion < 46` block, which only creates it and drops
        // nothing.
        db.execSQL("CREATE TABLE IF NOT EXISTS ActionFiles("
                + "_id INTEGER"
                + ", TypeID INTEGER"
                + ", ActionID INTEGER"
                + ", FilePath TEXT"
                + ", FileName TEXT"
                + ");");

        // Same layout as the `oldVersion < 45` block. PLUCode and State are TEXT, so a numeric
        // code inserted here is stored as text, for example 123 becomes '123'.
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

        // Matches the `oldVersion < 45` block column for column, including the extra space before
        // PLUCode, which SQLite ignores.
        db.execSQL("CREATE TABLE IF NOT EXISTS ArtPointMaps("
                + "PointID INTEGER"
                + ", CompanyID INTEGER"
                + ", ArtID INTEGER"
                + ",  PLUCode TEXT"
                + ", State TEXT"
                + ");");

        // _ArtPointMaps and _BrandPointMaps hold a single id column each and have no key, so the
        // same ArtID or BrandID can appear more than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS _ArtPointMaps("
                + "ArtID INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS _BrandPointMaps("
                + "BrandID INTEGER"
                + ");");

        // Column order and set must match the `oldVersion < 27` block. The older `< 17` layout
        // ends at BrandID without IsComp.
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

        // ActionPointMaps, ActionArtMaps and ActionBrandMaps are pure id pairs with no key or
        // uniqueness constraint, so the same pair can be stored twice and SQLite will keep both.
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

        // Matches the `oldVersion < 41` block. It holds an action id with an IsComplete flag and
        // no key.
        db.execSQL("CREATE TABLE IF NOT EXISTS _ActionExists("
                + "ActionID INTEGER"
                + ", IsComplete INTEGER"
                + ");");

        // Matches the `oldVersion < 24` layout. Lat and Lon are REAL, and both Answer and
        // LastAnswer are TEXT whatever the question's TypeID.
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

        // Options refer to their question through QuestionID. IsChecked and IsEdit are INTEGER
        // flags stored per option row.
        db.execSQL("CREATE TABLE IF NOT EXISTS QuestionOptions("
                + "_id INTEGER"
                + ", QuestionID INTEGER"
                + ", Name TEXT"
                + ", SortOrder INTEGER"
                + ", IsChecked INTEGER"
                + ", IsEdit INTEGER"
                + ");");

        // Compared with Questions, this table adds MasterID and IsTrue and has no IsRequired
        // column. It must stay in step with the `oldVersion < 38` block.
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

        // Matches the `oldVersion < 42` block. It has no id column, so rows are told apart only by
        // their ActionID, LinkID and QuestionID values.
        db.execSQL("CREATE TABLE IF NOT EXISTS LinkedQuestions("
                + "ActionID INTEGER"
                + ", LinkID INTEGER"
                + ", QuestionID INTEGER"
                + ", IsMore INTEGER"
                + ", Answer TEXT"
                + ");");

        // Start and Finish are INTEGER here, while the Start and Finish columns of Visits,
        // FocusTasks and SlavePoints are TEXT. Matches the `oldVersion < 40` block.
        db.execSQL("CREATE TABLE IF NOT EXISTS ArtQuestionRanges("
                + "ArtID INTEGER"
                + ", QuestionID INTEGER"
                + ", Start INTEGER"
                + ", Finish INTEGER"
                + ");");

        // Companies is keyed by _id with a Name, and no uniqueness is declared.
        db.execSQL("CREATE TABLE IF NOT EXISTS Companies("
                + "_id INTEGER"
                + ", Name TEXT"
                + ");");

        // Matches the `oldVersion < 45` layout. It uses an ID column next to PointID and keeps
        // IsRoute as TEXT, as Points does.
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

        // PhotoCategories and TaskCategories are scoped per company through CompanyID. Only
        // TaskCategories carries a SortOrder, matching the `oldVersion < 26` block.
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

        // _id, MessageID and MainMessageID are TEXT here, while Points.MessageID is INTEGER. With
        // TEXT affinity a number stored in _id, such as 15, is kept as '15', so comparisons
        // against it are text comparisons. Matches the `oldVersion < 45` block.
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

        // TaskID is TEXT, the same affinity as Tasks._id, so joins between the two compare text
        // with text. The column list matches the `oldVersion < 45` block, ending with PhotoFile.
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

        // Roles and Users: Users.RoleID and Users.MasterID are plain INTEGER columns with no
        // constraint tying them to Roles or to another user row.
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

        // UserPointMaps stores PointID and UserID pairs without a key, so duplicate pairs are
        // accepted.
        db.execSQL("CREATE TABLE IF NOT EXISTS UserPointMaps("
                + "PointID INTEGER"
                + ", UserID INTEGER"
                + ");");

        // Holds name and value pairs in Magic and Value, both TEXT, with no uniqueness, so two
        // rows with the same Magic can coexist.
        db.execSQL("CREATE TABLE IF NOT EXISTS SystemSettings("
                + "Magic TEXT"
                + ", Value TEXT"
                + ");");

        // CompanySettings keys rows by ID, not _id, with a single INTEGER Status per row.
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

        // MainMenu and PointMenu share the same columns, except that PointMenu adds LeftIcon.
        // IsHidden is an INTEGER flag.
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

        // Tickets and AdminTickets have identical column lists, so any column added to one must be
        // added to the other separately.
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

        // Visits has no id column. Lat, Lon and Error are FLOAT (REAL affinity), and Start,
        // Finish, Borned and VisitDate are TEXT.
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

        // One of the few tables with `INTEGER PRIMARY KEY AUTOINCREMENT`: SQLite assigns _id on
        // insert when none is given and never reuses an id, even after the highest row is deleted.
        // IsDelivered and Received sit beside the report data in each row.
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

        // Uses an AUTOINCREMENT _id like ArtReports and has the same column set as PhotoPlaces at
        // the end of onCreate.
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

        // Matches the `oldVersion < 17` block, with BrandID last and an AUTOINCREMENT _id.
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

        // Matches the `oldVersion < 24` block. The AUTOINCREMENT _id gives rows a strictly
        // increasing id alongside the explicit SortOrder column. FileSize is TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS Tail("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                + ", ServiceName TEXT"
                + ", MethodName TEXT"
                + ", RequestArray TEXT"
                + ", SortOrder INTEGER"
                + ", GUID TEXT"
                + ", FileSize TEXT"
                + ")");

        // TaskAcceptorMaps has no key. IsChecked, IsCompany and IsMy are INTEGER flags on each
        // row.
        db.execSQL("CREATE TABLE IF NOT EXISTS TaskAcceptorMaps("
                + "_id INTEGER"
                + ", Name TEXT"
                + ", MasterName TEXT"
                + ", IsChecked INTEGER"
                + ", IsCompany INTEGER"
                + ", IsMy INTEGER"
                + ")");

        // One-column table with the same layout as the `oldVersion < 2` block.
        db.execSQL("CREATE TABLE IF NOT EXISTS TaskPointMaps("
                + "_id INTEGER"
                + ")");

        // Notes takes an AUTOINCREMENT _id. PointID, MessageText, Borned and GUID are plain
        // columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS Notes("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                + ", PointID INTEGER"
                + ", MessageText TEXT"
                + ", Borned TEXT"
                + ", GUID TEXT"
                + ");");

        // Log has no id column. Rows carry only UserID, Borned and Description.
        db.execSQL("CREATE TABLE IF NOT EXISTS Log("
                + "UserID INTEGER"
                + ", Borned TEXT"
                + ", Description TEXT"
                + ")");

        // Same column list as the `oldVersion < 3` block. Link is TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS Reports("
                + "_id INTEGER"
                + ", Name TEXT"
                + ", Description TEXT"
                + ", Icon TEXT"
                + ", IsHidden INTEGER"
                + ", Link TEXT"
                + ");");

        // Settings must exist before the two inserts that follow, so this statement has to stay
        // ahead of them.
        db.execSQL("CREATE TABLE IF NOT EXISTS Settings("
                + "_id INTEGER"
                + ", Name TEXT"
                + ", Description TEXT"
                + ", SortOrder INTEGER"
                + ", IsChecked INTEGER"
                + ");");

        // `INSERT ... SELECT` with no FROM yields exactly one row: _id 1, SortOrder 1, IsChecked
        // 0. The description text keeps its `<br>` markers as literal characters. The insert is
        // not conditional, and with no key on _id a second run against a populated table would add
        // another row with _id 1.
        db.execSQL("insert into Settings(_id, Name, Description, SortOrder, IsChecked) " +
                "select 1, 'Отключить автоматическую отправку данных'," +
                    " 'При включении данной опции автоматическая " +
                    "отправка введенных данных не осуществляется.<br>Для отправки данных следует выбирать пункт главного меню Обновить все." +
                    "<br>Данная опция применяется для экономии трафика'" +
                ", 1, 0 ");
        // Seeds row 2 with SortOrder 2 and IsChecked 0. This matches what the upgrade path leaves
        // behind: a file below 43 first gets IsChecked 1 from the `< 43` block, and the `< 44`
        // block then rebuilds Settings with 0.
        db.execSQL("insert into Settings(_id, Name, Description, SortOrder, IsChecked) " +
                "select 2, 'Использовать новый интерфейс фотоаппарата'," +
                    " 'При включении данной опции создание фотоотчетов осуществляются в новом интерфейсе'" +
                ", 2, 0 ");

        // FocusTasks matches the `oldVersion < 13` block. Its Start and Finish are TEXT, and
        // IsAnswer and IsNew are INTEGER flags.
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

        // FocusTail identifies rows by ID and PointID. IsRead and IsComplete are per-row flags, as
        // in the `oldVersion < 13` block.
        db.execSQL("CREATE TABLE IF NOT EXISTS FocusTail("
                + "ID INTEGER"
                + ", PointID INTEGER"
                + ", IsRead INTEGER"
                + ", IsComplete INTEGER"
                + ")");

        // FocusFiles and FocusArtMaps link to FocusTasks only through the value of TaskID, with no
        // constraint.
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

        // Matches the `oldVersion < 24` layout, with an AUTOINCREMENT _id and no PhotoFile column.
        // The `< 13` block's version had both a plain _id and PhotoFile.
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

        // LastAnswers has no id. A row is identified by its PointID, ActionID, ArtID, QuestionID
        // and OptionID values, and nothing prevents two rows with the same combination.
        db.execSQL("CREATE TABLE IF NOT EXISTS LastAnswers("
                + "Borned TEXT"
                + ", PointID INTEGER"
                + ", ActionID INTEGER"
                + ", ArtID INTEGER"
                + ", QuestionID INTEGER"
                + ", OptionID INTEGER"
                + ", Answer TEXT"
                + ")");

        // Slave matches the `oldVersion < 31` block. RouteCount and VisitCount are stored counts,
        // not values computed from other tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS Slave("
                + "_id INTEGER"
                + ", UserName TEXT"
                + ", RoleName TEXT"
                + ", RouteCount INTEGER"
                + ", VisitCount INTEGER"
                + ")");

        // SlavePoints stores city, network, name and address as TEXT copies rather than ids.
        // UserID ties each row to a Slave row only by value.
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
        // SlavePhotos also keeps category, brand, action, art and question names as TEXT, next to
        // a CompanyID and the photo's Lat and Lon. Matches the `oldVersion < 32` block.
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
        // SlaveArtsAnswers keeps ActionName as text but ArtID and QuestionID as ids, the same as
        // the `oldVersion < 33` layout.
        db.execSQL("CREATE TABLE IF NOT EXISTS SlaveArtsAnswers("
                + "_id INTEGER"
                + ", CompanyID INTEGER"
                + ", ActionName TEXT"
                + ", ArtID INTEGER"
                + ", QuestionID INTEGER"
                + ", Answer TEXT"
                + ")");
        // SlaveVisitsOnDate matches the `oldVersion < 34` block. Borned and VisitDate are both
        // TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS SlaveVisitsOnDate("
                + "_id INTEGER"
                + ", PointID INTEGER"
                + ", UserName TEXT"
                + ", RoleName TEXT"
                + ", Borned TEXT"
                + ", VisitDate TEXT"
                + ")");
        // ArtLinks pairs an _id with an ArtLink text, as in the `oldVersion < 35` block.
        db.execSQL("CREATE TABLE IF NOT EXISTS ArtLinks("
                + "_id INTEGER"
                + ", ArtLink TEXT"
                + ");");

        // _Answers matches the `oldVersion < 36` block and has no key. Answer is TEXT whatever the
        // TypeID.
        db.execSQL("CREATE TABLE IF NOT EXISTS _Answers("
                + "QuestionID INTEGER"
                + ", Name TEXT"
                + ", TypeID INTEGER"
                + ", Answer TEXT"
                + ");");

        // Matches the `oldVersion < 37` block. Stock is an INTEGER quantity, and IsOSA and IsStock
        // are INTEGER flags.
        db.execSQL("CREATE TABLE IF NOT EXISTS Magnit("
                + "CompanyID INTEGER"
                + ", PointID INTEGER"
                + ", ArtID INTEGER"
                + ", Stock INTEGER"
                + ", ActionName TEXT"
                + ", IsOSA INTEGER"
                + ", IsStock INTEGER"
                + ");");

        // Column for column the same layout as PhotoReports, including the AUTOINCREMENT _id,
        // IsDelivered and Received.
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
        // The blocks are separate `if` statements, not else-if, so they run in ascending order and
        // later blocks override earlier ones. A file at version 1 runs all 26 blocks, and a file
        // at 30 skips everything up to and including `< 30` and starts at `< 31`. Thresholds that
        // have no block are simply passed over: a file at 5 goes straight to the `< 13` block.
        if (oldVersion < 2)
        {
            // Creation only. IF NOT EXISTS leaves an existing TaskPointMaps and its rows
            // untouched.
            db.execSQL("CREATE TABLE IF NOT EXISTS TaskPointMaps(_id INTEGER)");
        }

        if (oldVersion < 3)
        {
            // Creation only, with the same columns as Reports in onCreate.
            db.execSQL("CREATE TABLE IF NOT EXISTS Reports(_id INTEGER, Name TEXT, Description TEXT, Icon TEXT, IsHidden INTEGER, Link TEXT);");
        }

        // Each Focus table is dropped before being recreated, so every row it held is discarded
        // and it comes back empty. The DROP must come first, because CREATE IF NOT EXISTS alone
        // would keep the old layout.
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
            // The FocusMessages built here, with a plain _id and PhotoFile, lasts only until the
            // `< 24` block. A file at 12 runs both blocks and ends with the AUTOINCREMENT layout
            // without PhotoFile.
            db.execSQL("CREATE TABLE IF NOT EXISTS FocusMessages(_id INTEGER, GUID TEXT, TaskID INTEGER, MessageText TEXT, Borned TEXT, Photo TEXT, PointID INTEGER, Lat REAL, Lon REAL, Error REAL, PhotoFile TEXT, IsDelivered INTEGER)");
        }

        // Rebuilds Actions, PhotoActions and ActionBrandMaps empty. For a file below 17, Actions
        // is rebuilt again in the `< 27` block, which adds IsComp.
        if (oldVersion < 17)
        {
            db.execSQL("DROP TABLE IF EXISTS Actions;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Actions(_id INTEGER, Name TEXT, Description TEXT, CompanyID INTEGER, IsQuestion INTEGER, IsArtQuestion INTEGER, SortOrder INTEGER, IsPromo INTEGER, IsActionRequired TEXT, DescriptionFull TEXT, BrandID INTEGER);");

            db.execSQL("DROP TABLE IF EXISTS PhotoActions;");
            db.execSQL("CREATE TABLE IF NOT EXISTS PhotoActions(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, GUID TEXT, PointID INTEGER, Borned TEXT, UserID INTEGER, ActionID INTEGER, Description TEXT, Lat REAL, Lon REAL, Error REAL, IsDelivered INTEGER, Received TEXT, BrandID INTEGER);");

            db.execSQL("DROP TABLE IF EXISTS ActionBrandMaps;");
            db.execSQL("CREATE TABLE IF NOT EXISTS ActionBrandMaps(ActionID INTEGER, BrandID INTEGER);");
        }

        // Drops and recreates six tables, discarding their rows, including every row in Tail.
        // Brands built here has no IsComp column; a file at 20 gets it from this block and then
        // gets the IsComp version from the `< 27` block.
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

        // Rebuilds TaskCategories with SortOrder, discarding its existing rows.
        if (oldVersion < 26)
        {
            db.execSQL("DROP TABLE IF EXISTS TaskCategories;");
            db.execSQL("CREATE TABLE IF NOT EXISTS TaskCategories(_id INTEGER, CompanyID INTEGER, Name TEXT, SortOrder INTEGER);");
        }

        // Adds IsComp to Arts, Brands and Actions by dropping and recreating them, so their rows
        // are discarded.
        if (oldVersion < 27)
        {
            db.execSQL("DROP TABLE IF EXISTS Arts;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Arts(_id INTEGER, Name TEXT, CompanyID INTEGER, CategoryID INTEGER, BrandID INTEGER, Code TEXT, EANCode TEXT, IsAnswered INTEGER, IsComp INTEGER);");

            db.execSQL("DROP TABLE IF EXISTS Brands;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Brands(_id INTEGER, CompanyID INTEGER, Name TEXT, IsAnswered INTEGER, IsComp INTEGER);");

            db.execSQL("DROP TABLE IF EXISTS Actions;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Actions(_id INTEGER, Name TEXT, Description TEXT, CompanyID INTEGER, IsQuestion INTEGER, IsArtQuestion INTEGER, SortOrder INTEGER, IsPromo INTEGER, IsActionRequired TEXT, DescriptionFull TEXT, BrandID INTEGER, IsComp INTEGER);");
        }

        // Creation only. If either table already exists, it is left as it is.
        if (oldVersion < 28)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS _ArtPointMaps(ArtID);");
            db.execSQL("CREATE TABLE IF NOT EXISTS _BrandPointMaps(BrandID INTEGER);");
        }

        // Creation only. ArtPhotos rows survive if the table is already present.
        if (oldVersion < 29) {
            db.execSQL("CREATE TABLE IF NOT EXISTS ArtPhotos(_id INTEGER, ArtID INTEGER, FilePath TEXT, FileName TEXT);");
        }

        // Both point-attribute tables are dropped together and recreated empty, so attributes and
        // their values are emptied in the same step.
        if (oldVersion < 30) {
            db.execSQL("DROP TABLE IF EXISTS PointAttributes;");
            db.execSQL("CREATE TABLE IF NOT EXISTS PointAttributes(_id INTEGER, Name TEXT, SortOrder INTEGER);");

            db.execSQL("DROP TABLE IF EXISTS PointAttributeValues;");
            db.execSQL("CREATE TABLE IF NOT EXISTS PointAttributeValues(PointID INTEGER, AttributeID INTEGER, Value TEXT);");
        }

        // Slave and SlavePoints are rebuilt empty together.
        if (oldVersion < 31) {
            db.execSQL("DROP TABLE IF EXISTS Slave;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Slave(_id INTEGER, UserName TEXT, RoleName TEXT, RouteCount INTEGER, VisitCount INTEGER)");
            db.execSQL("DROP TABLE IF EXISTS SlavePoints;");
            db.execSQL("CREATE TABLE IF NOT EXISTS SlavePoints(_id INTEGER, UserID INTEGER, CityName TEXT, NetworkName TEXT, Name TEXT, Address TEXT, Start TEXT, Finish TEXT)");
        }

        // Rebuilds SlavePhotos empty in its current layout.
        if (oldVersion < 32) {
            db.execSQL("DROP TABLE IF EXISTS SlavePhotos;");
            db.execSQL("CREATE TABLE IF NOT EXISTS SlavePhotos(_id INTEGER, CompanyID INTEGER, CategoryName TEXT, BrandName TEXT, ActionName TEXT, ArtName TEXT, QuestionName TEXT, Description TEXT, PhotoFile TEXT, GUID TEXT, Lat REAL, Lon REAL)");
        }

        // Rebuilds SlaveArtsAnswers empty in its current layout.
        if (oldVersion < 33) {
            db.execSQL("DROP TABLE IF EXISTS SlaveArtsAnswers;");
            db.execSQL("CREATE TABLE IF NOT EXISTS SlaveArtsAnswers(_id INTEGER, CompanyID INTEGER, ActionName TEXT, ArtID INTEGER, QuestionID INTEGER, Answer TEXT)");
        }

        // Rebuilds SlaveVisitsOnDate empty in its current layout.
        if (oldVersion < 34) {
            db.execSQL("DROP TABLE IF EXISTS SlaveVisitsOnDate;");
            db.execSQL("CREATE TABLE IF NOT EXISTS SlaveVisitsOnDate(_id INTEGER, PointID INTEGER, UserName TEXT, RoleName TEXT, Borned TEXT, VisitDate TEXT)");
        }

        // Rebuilds ArtLinks empty.
        if (oldVersion < 35) {
            db.execSQL("DROP TABLE IF EXISTS ArtLinks;");
            db.execSQL("CREATE TABLE IF NOT EXISTS ArtLinks(_id INTEGER, ArtLink TEXT);");
        }

        // Rebuilds _Answers empty.
        if (oldVersion < 36) {
            db.execSQL("DROP TABLE IF EXISTS _Answers;");
            db.execSQL("CREATE TABLE IF NOT EXISTS _Answers(QuestionID INTEGER, Name TEXT, TypeID INTEGER, Answer TEXT);");
        }

        // Rebuilds Magnit empty with the same columns as in onCreate.
        if (oldVersion < 37){
            db.execSQL("DROP TABLE IF EXISTS Magnit;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Magnit(CompanyID INTEGER, PointID INTEGER, ArtID INTEGER, Stock INTEGER, ActionName TEXT, IsOSA INTEGER, IsStock INTEGER);");
        }

        // Rebuilds SlaveQuestions empty with MasterID and IsTrue.
        if (oldVersion < 38){
            db.execSQL("DROP TABLE IF EXISTS SlaveQuestions;");
            db.execSQL("CREATE TABLE IF NOT EXISTS SlaveQuestions(_id INTEGER, CompanyID INTEGER, ActionID INTEGER, MasterID INTEGER, Name TEXT, TypeID INTEGER, IsArt INTEGER, IsTrue INTEGER, SortOrder INTEGER, Answer TEXT, GUID TEXT, Lat REAL, Lon REAL, LastAnswer TEXT);");
        }

        // No block uses threshold 39, so a file at 38 or 39 continues here and rebuilds
        // ArtQuestionRanges empty.
        if (oldVersion < 40) {
            db.execSQL("DROP TABLE IF EXISTS ArtQuestionRanges;");
            db.execSQL("CREATE TABLE IF NOT EXISTS ArtQuestionRanges(ArtID INTEGER, QuestionID INTEGER, Start INTEGER, Finish INTEGER);");
        }

        // Rebuilds _ActionExists empty.
        if (oldVersion < 41) {
            db.execSQL("DROP TABLE IF EXISTS _ActionExists;");
            db.execSQL("CREATE TABLE IF NOT EXISTS _ActionExists(ActionID INTEGER, IsComplete INTEGER);");
        }

        // Rebuilds LinkedQuestions empty.
        if (oldVersion < 42) {
            db.execSQL("DROP TABLE IF EXISTS LinkedQuestions;");
            db.execSQL("CREATE TABLE IF NOT EXISTS LinkedQuestions(ActionID INTEGER, LinkID INTEGER, QuestionID INTEGER, IsMore INTEGER, Answer TEXT);");
        }

        // Settings is dropped first so the two inserts below start from an empty table and cannot
        // duplicate rows. Row 2 is seeded with IsChecked 1 in this block.
        if (oldVersion < 43) {
            db.execSQL("DROP TABLE IF EXISTS Settings;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Settings(_id INTEGER, Name TEXT, Description TEXT, SortOrder INTEGER, IsChecked INTEGER);");
            db.execSQL("insert into Settings(_id, Name, Description, SortOrder, IsChecked) " +
                    "select 1, 'Отключить автоматическую отправку данных', 'При включении данной опции автоматическая отправка введенных данных не осуществляется.<br>Для отправки данных следует выбирать пункт главного меню Обновить все.<br>Данная опция применяется для экономии трафика', 1, 0 ");
            db.execSQL("insert into Settings(_id, Name, Description, SortOrder, IsChecked) " +
                    "select 2, 'Использовать новый интерфейс фотоаппарата', 'При включении данной опции создание фотоотчетов осуществляются в новом интерфейсе', 2, 1 ");
        }

        // Runs for any file below 44, so a file at 42 executes the `< 43` block and then this one.
        // Settings is dropped again and row 2 ends with IsChecked 0. A file at 43 runs only this
        // block and gets the same result, which matches onCreate.
        if (oldVersion < 44) {
            db.execSQL("DROP TABLE IF EXISTS Settings;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Settings(_id INTEGER, Name TEXT, Description TEXT, SortOrder INTEGER, IsChecked INTEGER);");
            db.execSQL("insert into Settings(_id, Name, Description, SortOrder, IsChecked) " +
                    "select 1, 'Отключить автоматическую отправку данных', 'При включении данной опции автоматическая отправка введенных данных не осуществляется.<br>Для отправки данных следует выбирать пункт главного меню Обновить все.<br>Данная опция применяется для экономии трафика', 1, 0 ");
            db.execSQL("insert into Settings(_id, Name, Description, SortOrder, IsChecked) " +
                    "select 2, 'Использовать новый интерфейс фотоаппарата', 'При включении данной опции создание фотоотчетов осуществляются в новом интерфейсе', 2, 0 ");
        }

        // All five DROP statements run before any CREATE, and the five tables come back empty with
        // the layouts used in onCreate.
        if (oldVersion < 45) {
            db.execSQL("DROP TABLE IF EXISTS ArtNetworkMaps;");
            db.execSQL("DROP TABLE IF EXISTS ArtPointMaps;");
            db.execSQL("DROP TABLE IF EXISTS CompanyPointMaps;");
            db.execSQL("DROP TABLE IF EXISTS Tasks;");
            db.execSQL("DROP TABLE IF EXISTS Messages;");

            db.execSQL("CREATE TABLE IF NOT EXISTS ArtNetworkMaps(NetworkID INTEGER, FormatID INTEGER, CompanyNetworkID INTEGER, CompanyFormatID INTEGER, ArtID INTEGER, CompanyID INTEGER, PLUCode TEXT, State TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS ArtPointMaps(PointID INTEGER, CompanyID INTEGER, ArtID INTEGER,  PLUCode TEXT, State TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS CompanyPointMaps(PointID INTEGER, ID INTEGER, IsRoute TEXT, CompanyPointID INTEGER, CompanyNetworkID INTEGER, CompanyFormatID INTEGER, CompanyExtraData1 TEXT, CompanyExtraData2 TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS Tasks(_id TEXT, GUID TEXT, PointID INTEGER, CategoryID INTEGER, UserID INTEGER, UserName TEXT, Borned TEXT, IsNew INTEGER, IsDelivered INTEGER, IsComplete INTEGER, MessageID TEXT, MainMessageID TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS Messages(_id TEXT, GUID TEXT, TaskID TEXT, UserID INTEGER, TaskUserID INTEGER, MessageText TEXT, Borned TEXT, UserName TEXT, Photo TEXT, Acceptors TEXT, IRead INTEGER, IsNot INTEGER, PointID INTEGER, Lat REAL, Lon REAL, Error REAL, IsDelivered INTEGER, PhotoFile TEXT);");
        }

        // Creation only. An ActionFiles table that is already present keeps its rows.
        if (oldVersion < 46){
            db.execSQL("CREATE TABLE IF NOT EXISTS ActionFiles(_id INTEGER, TypeID INTEGER, ActionID INTEGER, FilePath TEXT, FileName TEXT);");
        }

        // Creation only. If Points already exists, IF NOT EXISTS keeps its current columns and
        // rows instead of applying this list.
        if (oldVersion < 47) {
            db.execSQL("CREATE TABLE IF NOT EXISTS Points(_id INTEGER, Address TEXT, NetworkID INTEGER, FormatID INTEGER, IsRoute TEXT, Lat FLOAT, Lon FLOAT, IsMy INTEGER, IsVisit INTEGER, Distance INTEGER, MessageID INTEGER, IsNew INTEGER, LastText TEXT, CountNotAnswer INTEGER, IsGeo TEXT, Extra1 TEXT);");
        }
    }
}
