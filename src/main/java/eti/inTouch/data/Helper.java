/*
 * Static helpers for an Android app, sharing the default SharedPreferences as a session store.
 * They cover phone-string slicing, key/value session access, time-zone and date resolution, Base64
 * encoding of stored media files, distance between coordinates, SQL that inserts or deletes
 * ArtReports rows, media file naming, photo recompression, runtime permission requests and
 * device-setting checks. getCurrentNetworkTime writes "TimeZoneId", "TimeZoneId_Fake", "Borned"
 * and "BornedConfirmed", which getCurrentDate and getCurrentDateTime read later. Report SQL and
 * file names are built from session keys such as "Author", "workplace.PointID" and
 * "action.ActionID", so those must be stored before these helpers run. Failures are mostly logged
 * through SetLog or dbHelper.setError and returned as "", null or false instead of being thrown.
 */
package eti.inTouch.data;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64OutputStream;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class Helper {
    /**
     * Last timestamp built by getFileName() or getFileAudioName. It is shared by all callers and
     * overwritten on each call, with a two-digit year for photos and a four-digit year for audio.
     */
    private static String timeStamp;

    public Helper() {
    }

    /**
     * Keeps any leading characters as a prefix and splits the last ten into code, three digits and
     * four digits. For example, "79161234567" (11 chars) gives "7" + "(916)" + "123" + "-4567" =
     * "7(916)123-4567". Null or 1–9 characters throw inside the try and come back as "".
     */
    static String parsePhone(String phone) {
        try {
            int len = phone.length();
            if (len == 0) return "";
            return phone.substring(0, len - 10) + "(" + phone.substring(len - 10, len - 7) +
                    ")" + phone.substring(len - 7, len - 4) + "-" + phone.substring(len - 4);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the three characters before the last seven, so "79161234567" gives "916". There is
     * no try here, so callers must pass "" or at least ten characters; anything shorter throws
     * StringIndexOutOfBoundsException to the caller.
     */
    static String parsePhoneCode(String phone) {
        int len = phone.length();
        if (len == 0) return "";
        return phone.substring(len - 10, len - 7);
    }

    /**
     * Joins the last seven characters without a dash, so "79161234567" gives "1234567". Input
     * shorter than seven characters is caught and returns "".
     */
    static String parsePhoneNumber(String phone) {
        try {
            int len = phone.length();
            if (len == 0) return "";
            return phone.substring(len - 7, len - 4) + phone.substring(len - 4);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns "" when the key is absent, when there is no app context, or when reading fails, for
     * example when a non-string value is stored under the key. Callers across the class treat ""
     * as "not set".
     */
    public static String getSession(String key) {
        String result = "";
        Context appContext = Sams.getAppContext();
        if (appContext == null) {
            SetLog.write("Error create getSession context", "");
            return "";
        }
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            result = sharedPreferences.getString(key, "");
        } catch (Exception e) {
            SetLog.write("Error getSession, key = " + key, e.getMessage());
        }
        return result;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getSession right after this call already sees the new value.
     */
    public static void setSession(String key, String value) {
        Context appContext = Sams.getAppContext();
        if (appContext == null) {
            SetLog.write("Error create setSession context", "");
            return;
        }
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            SetLog.write("Error setSession, key = " + key, e.getMessage());
        }
    }

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. Callers
     * must handle two failure values: "" when there is no context and null on IOException.
     */
    static String loadJSONFromAsset(String fileName) {
        Context appContext = Sams.getAppContext();
        if (appContext == null) {
            SetLog.write("Error create loadJSONFromAsset context", "");
            return "";
        }
        String json;
        try {
            InputStream is = appContext.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            SetLog.write("Error loadJSONFromAsset", ex.getMessage());
            return null;
        }
        return json;
    }

    /**
     * Resolves a time zone and then the current time, and returns it as "dd.MM.yyyy HH:mm:ss". The
     * zone comes from the cached "TimeZoneId", else from a web lookup by coordinates, else from
     * the device default. The time comes from the Date header of an HTTPS response when that
     * succeeds, else from the device clock. Along the way it stores "Borned" (the date only) and
     * "BornedConfirmed" ("YES" when the server time was used). It returns null if the lookup step
     * throws.
     */
    static String getCurrentNetworkTime(String currentLatitude, String currentLongitude) {
        String timeZoneId;
        Date date;
        timeZoneId = getSession("TimeZoneId");
        date = new Date();
        // "YES" marks the cached zone as a fallback, so it is dropped and looked up again on each
        // call until a real lookup succeeds.
        if (getSession("TimeZoneId_Fake").equals("YES"))
            timeZoneId = "";

        if (timeZoneId.equals("")) {
            try {
                // Latitude is compared as text; exactly "0.0" counts as "no fix" and skips the web
                // lookup.
                if (!currentLatitude.equals("0.0")) {
                    // The timestamp query parameter is in whole seconds: milliseconds divided by
                    // 1000, so 5123 ms becomes 5.
                    timeZoneId = readTimeZone("https://maps.googleapis.com/maps/api/timezone/json?location=" +
                            currentLatitude + "," + currentLongitude + "&timestamp=" + Long.toString(new Date().getTime() / 1000) +
                            "&key=YOUR_GOOGLE_MAPS_API_KEY");
                    if (!timeZoneId.equals("")) {
                        setSession("TimeZoneId", timeZoneId);
                        setSession("TimeZoneId_Fake", "");
                    } else {
                        setSession("TimeZoneId_Fake", "YES");
                    }
                }
            } catch (Exception e) {
                SetLog.write("Error readTimeZone", e.getMessage());
                // readTimeZone catches its own errors, so this catch covers failures such as a
                // null latitude. This is the only path that returns null.
                return null;
            }
        }

        // Still empty after the lookup: use the device default zone and flag it as a fallback, or
        // reuse a previously cached real zone.
        if (timeZoneId.equals("")) {
            if (getSession("TimeZoneId").equals("")) {
                timeZoneId = TimeZone.getDefault().getID();
                setSession("TimeZoneId_Fake", "YES");
            } else
                timeZoneId = getSession("TimeZoneId");
        }

        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        // TimeZone.getTimeZone yields GMT for an unrecognized id, so a bad stored id formats in
        // GMT rather than failing.
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        SimpleDateFormat dateFormatGmtOnly = new SimpleDateFormat("dd.MM.yyyy");
        dateFormatGmtOnly.setTimeZone(TimeZone.getTimeZone(timeZoneId));

        // Stores the device-clock date first, so getCurrentDate has a value even if the request
        // below throws or times out.
        setSession("Borned", dateFormatGmtOnly.format(date));

        HttpURLConnection connection = null;
        try {
            URL url = new URL("https://google.com/");

            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                setSession("BornedConfirmed", "NO");
                setSession("Borned", dateFormatGmtOnly.format(date));
                SetLog.write("Error convert datetime in getCurrentNetworkTime - ", connection.getResponseMessage());
            } else {
                // the server's Date header gives the network time
                String value = connection.getHeaderField("Date");
                // The header is an HTTP date string parsed by the legacy Date(String) constructor;
                // a missing or unparsable header throws and takes the catch path with
                // "BornedConfirmed" = "NO".
                date = new Date(value);
                setSession("BornedConfirmed", "YES");
            }
        } catch (Exception e) {
            setSession("BornedConfirmed", "NO");
            setSession("Borned", dateFormatGmtOnly.format(date));
            SetLog.write("Error convert datetime in getCurrentNetworkTime", e.getMessage());
        } finally {
            connection.disconnect();
            // Runs on every path; after a successful request, date holds the server time, so
            // "Borned" ends up as the network date.
            setSession("Borned", dateFormatGmtOnly.format(date));
        }

        return dateFormatGmt.format(date);
    }

    /**
     * GETs the address, concatenates the body lines and returns its JSON "timeZoneId" field. It
     * returns "" on a non-200 status, on any network error or when the field is missing.
     */
    private static String readTimeZone(String address) {
        String result = "";
        URL url;
        StringBuilder response = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            url = new URL(address);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                SetLog.write("Error parse result TimeZone", connection.getResponseMessage());
                return "";
            }
            InputStream inputStream = connection.getInputStream();
            // The body is decoded with the platform default charset, and line breaks are dropped
            // when the lines are appended.
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                response.append(line);
            }
            inputStream.close();
        } catch (Exception e) {
            SetLog.write("Error convert datetime in getCurrentNetworkTime", e.getMessage());
            return "";
        } finally {
            connection.disconnect();
        }
        // Parsing runs outside the network try, so a malformed body is logged separately and still
        // yields "".
        try {
            result = new JSONObject(response.toString()).getString("timeZoneId");
        } catch (Exception e) {
            SetLog.write("Error parse result TimeZone", e.getMessage());
        }
        return result;
    }

    /**
     * Joins the date from getCurrentDate with the device-clock time in the cached zone (or the
     * device zone when none is cached). The date part can therefore be the stored network date
     * while the time part is local, for example a stored "dd.MM.yyyy" followed by "14:05:09".
     */
    public static String getCurrentDateTime() {
        Date date = new Date();

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        try {
            if (!getSession("TimeZoneId").equals("")) {
                dateFormat.setTimeZone(TimeZone.getTimeZone(getSession("TimeZoneId")));
            }
        } catch (Exception e) {
            SetLog.write("Error convert datetime from TimeZone", e.getMessage());
        }
        try {
            return getCurrentDate() + " " + dateFormat.format(date);
        } catch (Exception e) {
            SetLog.write("Error convert datetime", e.getMessage());
        }
        return "";
    }

    public static String getCurrentDate() {
         // Any stored "Borned" wins, so the date stays fixed at the value last written by
         // getCurrentNetworkTime, even after midnight, until that method runs again.
         if (!getSession("Borned").equals(""))
            return getSession("Borned");

        Date date = new Date();
        SimpleDateFormat dateFormatDateOnly = new SimpleDateFormat("dd.MM.yyyy");

        try {
            if (!getSession("TimeZoneId").equals("")) {
                dateFormatDateOnly.setTimeZone(TimeZone.getTimeZone(getSession("TimeZoneId")));
            }
        } catch (Exception e) {
            SetLog.write("Error convert datetime from TimeZone", e.getMessage());
        }
        try {
            return dateFormatDateOnly.format(date);
        } catch (Exception e) {
            SetLog.write("Error convert datetime", e.getMessage());
        }
        return "";
    }

    /**
     * Same formatting as getCurrentDate, but it always uses the device clock and ignores "Borned".
     */
    public static String getDate() {
        Date date = new Date();
        SimpleDateFormat dateFormatDateOnly = new SimpleDateFormat("dd.MM.yyyy");

        try {
            if (!getSession("TimeZoneId").equals("")) {
                dateFormatDateOnly.setTimeZone(TimeZone.getTimeZone(getSession("TimeZoneId")));
            }
        } catch (Exception e) {
            SetLog.write("Error convert datetime from TimeZone", e.getMessage());
        }
        try {
            return dateFormatDateOnly.format(date);
        } catch (Exception e) {
            SetLog.write("Error convert datetime", e.getMessage());
        }
        return "";
    }

    /**
     * Encodes <external files>/eti.shara/<guid>.jpg as Base64 with DEFAULT flags, which puts a
     * line break every 76 output characters. An empty guid or a missing file is recorded through
     * dbHelper.setError and returns "".
     */
    public static String getBase64(String guid, String flag) {
        if(guid.equals("")) {
            String error = "В метод getBase64 пришел пустой GUID!";
            dbHelper.setError(error);
            return "";
        }

        try {
            File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");
            String filePath = mediaStorageDir.getPath() + File.separator + guid + ".jpg";

            File file = new File(filePath);
            if(!file.exists()) {
                String error = "Файл не найден на устройстве, GUID = " + guid;
                dbHelper.setError(error);
                return "";
            }

            InputStream inputStream = new FileInputStream(filePath);

            // Reads in 10 KB chunks, so memory holds one chunk plus the growing encoded output
            // rather than a second full copy of the file.
            byte[] buffer = new byte[10240];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Base64OutputStream b64os = new Base64OutputStream(output, android.util.Base64.DEFAULT);
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                b64os.write(buffer, 0, bytesRead);
            }
            // Closing flushes the last partial 3-byte group and its padding, so the output is read
            // only after close.
            b64os.close();

            String result = output.toString();
            if(result.equals("")) {
                String error = "После преобразования фото выходная base64-строка пуста, GUID = " + guid;
                dbHelper.setError(error);
            }
            return result;
        } catch (Exception e) {
            SetLog.write("Error convert file to Base64, GUID = " + guid, e.getMessage());
            // Quote characters are stripped from the exception message before it is stored.
            String error = "Error convert file to Base64, GUID = " + guid + ", Error: " + e.getMessage().replace("'","").replace("\"","");
            dbHelper.setError(error);
        }

        return "";
    }

    /**
     * Same flow as getBase64, but it reads <guid>.mp3 from the same folder.
     */
    static String getBase64sound(String guid, String flag) {
        if(guid.equals("")) {
            String error = "В метод getBase64sound пришел пустой GUID!";
            dbHelper.setError(error);
            return "";
        }

        try {
            File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");
            String filePath = mediaStorageDir.getPath() + File.separator + guid + ".mp3";

            File file = new File(filePath);
            if(!file.exists()) {
                String error = "Звукофайл не найден на устройстве, GUID = " + guid;
                dbHelper.setError(error);
                return "";
            }

            InputStream inputStream = new FileInputStream(filePath);

            byte[] buffer = new byte[10240];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Base64OutputStream b64os = new Base64OutputStream(output, android.util.Base64.DEFAULT);
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                b64os.write(buffer, 0, bytesRead);
            }
            b64os.close();

            String result = output.toString();
            if(result.equals("")) {
                String error = "После преобразования звукофайла выходная base64-строка пуста, GUID = " + guid;
                dbHelper.setError(error);
            }
            return result;
        } catch (Exception e) {
            SetLog.write("Error convert file to Base64, GUID = " + guid, e.getMessage());
            String error = "Error convert file to Base64, GUID = " + guid + ", Error: " + e.getMessage().replace("'","").replace("\"","");
            dbHelper.setError(error);
        }

        return "";
    }

    /**
     * Haversine distance in whole meters on a sphere of radius 6371000 m. For example, (0,0) to
     * (0,1) gives a lonDifference of 0.0174533 rad and c ≈ 0.0174533, and 6371000 × c ≈ 111195 m.
     */
    static int getDistance(float fromLat, float fromLon, float toLat, float toLon) {
        int radius = 6371000;
        double latDifference = Math.toRadians(toLat - fromLat);
        double lonDifference = Math.toRadians(toLon - fromLon);
        int result;

        try {
            double a = Math.sin(latDifference / 2) * Math.sin(latDifference / 2) + Math.cos(Math.toRadians(fromLat)) * Math.cos(Math.toRadians(toLat)) * Math.sin(lonDifference / 2) * Math.sin(lonDifference / 2);
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            result = Math.round((float) (radius * c));
            return result;
        } catch (Exception ex) {
            // 4000000 m is returned as a large distance if the calculation throws.
            return 4000000;
        }
    }

    /**
     * Deletes today's ArtReports rows for the session's point, company, user, action and art that
     * match questionID. Session ids are spliced in unquoted and Borned is quoted, so every
     * referenced key must hold a numeric value before the call.
     */
    static void deleteArtReport(String questionID) {
        dbHelper.execSQL("delete from ArtReports where PointID = " + getSession("workplace.PointID") +
                " and CompanyID = " + getSession("actionCompany.ActionCompanyID") + " and UserID = " + getSession("Author") +
                " and Borned = '" + getCurrentDate() + "' and ActionID = " + getSession("action.ActionID") + " and QuestionID = " + questionID + " and ArtID = " +
                getSession("artReport.ArtID"));

        // The type test reads the session's current question, not questionID. For type "10", rows
        // of questions listed in SlaveQuestions under this master are deleted too.
        if(getSession("question.QuestionTypeID").equals("10"))
            dbHelper.execSQL("delete from ArtReports where PointID = " + getSession("workplace.PointID") +
                    " and CompanyID = " + getSession("actionCompany.ActionCompanyID") + " and UserID = " + getSession("Author") +
                    " and Borned = '" + getCurrentDate() + "' and ActionID = " + getSession("action.ActionID") +
                    " and QuestionID in (select _id from SlaveQuestions where MasterID =  " + questionID + " and ActionID = " + getSession("action.ActionID") + ") and ArtID = " +
                    getSession("artReport.ArtID"));
    }

    /**
     * Same match as deleteArtReport, narrowed to a single OptionID and without the slave-question
     * pass.
     */
    static void deleteArtReportEx(String questionID, String OptionID) {
        dbHelper.execSQL("delete from ArtReports where PointID = " + getSession("workplace.PointID") +
                " and CompanyID = " + getSession("actionCompany.ActionCompanyID") + " and UserID = " + getSession("Author") +
                " and Borned = '" + getCurrentDate() + "' and ActionID = " + getSession("action.ActionID") + " and QuestionID = " + questionID + " and OptionID = " + OptionID + " and ArtID = " +
                getSession("artReport.ArtID"));
    }

    /**
     * Inserts one undelivered row (IsDelivered 0), with Borned and Received both set to
     * getCurrentDate. Quote characters are removed from text, so It's "ok" is stored as Its ok.
     */
    static void setArtReport(String OptionID, String text, String GUID, String questionID) {
        String currentDate = Helper.getCurrentDate();
        dbHelper.execSQL("insert into ArtReports(PointID, UserID, Borned, CompanyID, ActionID, ArtID, QuestionID, OptionID, Answer, " +
                "GUID, IsDelivered, Received) values(" +
                getSession("workplace.PointID") + ", " + getSession("Author") + ", '" + currentDate + "', " + getSession("actionCompany.ActionCompanyID") + ", " + getSession("action.ActionID") +
                ", " + getSession("artReport.ArtID") + ", " + questionID + ", " + OptionID + ", '" + text.replace("'","").replace("\"","") + "', '" + GUID + "', 0, '" + currentDate +  "')");
    }

    /**
     * Builds exactly the same INSERT as setArtReport.
     */
    static void setArtReportEx(String OptionID, String text, String GUID, String questionID) {
        String currentDate = Helper.getCurrentDate();
        dbHelper.execSQL("insert into ArtReports(PointID, UserID, Borned, CompanyID, ActionID, ArtID, QuestionID, OptionID, Answer, " +
                "GUID, IsDelivered, Received) values(" +
                getSession("workplace.PointID") + ", " + getSession("Author") + ", '" + currentDate + "', " + getSession("actionCompany.ActionCompanyID") + ", " + getSession("action.ActionID") +
                ", " + getSession("artReport.ArtID") + ", " + questionID + ", " + OptionID + ", '" + text.replace("'","").replace("\"","")+ "', '" + GUID + "', 0, '" + currentDate +  "')");
    }

    /**
     * Builds Author_Point_Company_Category_Brand_Art_Action_yyMMdd_HHmmss, using -1 for each unset
     * id. Company prefers the photo company and falls back to the action company. For example,
     * Author 12, point 5 and action 7 with nothing else set give "12_5_-1_-1_-1_-1_7_" plus the
     * timestamp. The timestamp has one-second resolution, so two calls within the same second
     * produce the same name.
     */
    private static String getFileName() {
        timeStamp = new SimpleDateFormat("yyMMdd_HHmmss").format(new Date());
        String author = getSession("Author");
        String photoFileName = author;

        try {
            String pointID = getSession("workplace.PointID");
            if (pointID.equals(""))
                pointID = "-1";
            photoFileName += "_" + pointID;

            String companyID = getSession("photoCompany.PhotoCompanyID");
            if (companyID.equals(""))
                companyID = getSession("actionCompany.ActionCompanyID");
            if (companyID.equals(""))
                companyID = "-1";

            photoFileName += "_" + companyID;

            String photoCategoryID = getSession("photoCategory.PhotoCategoryID");
            if (photoCategoryID.equals(""))
                photoCategoryID = "-1";
            photoFileName += "_" + photoCategoryID;

            String photoBrandID = getSession("photoBrand.PhotoBrandID");
            if (photoBrandID.equals(""))
                photoBrandID = "-1";
            photoFileName += "_" + photoBrandID;

            String ArtID = getSession("artReport.ArtID");
            if (ArtID.equals(""))
                ArtID = "-1";
            photoFileName += "_" + ArtID;

            String actionID = getSession("action.ActionID");
            if (actionID.equals(""))
                actionID = "-1";

            photoFileName += "_" + actionID + "_" + timeStamp;
        } catch (Exception e) {
            // If reading any session value throws, only the author and timestamp are kept.
            photoFileName = author + "_" + timeStamp;
        }
        return photoFileName;
    }

    /**
     * Returns null when the eti.shara folder cannot be created. Otherwise it returns
     * <folder>/<name>.jpg, where name comes from getFileName().
     */
    static File getFileName(String flag) {
        File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs())
                return null;
        }

        String photoFileName = getFileName();

        if (!flag.equals("")) {
            // Stores the base name without ".jpg" under the key given by flag. That matches the
            // <guid>.jpg path getBase64 reads.
            setSession(flag, photoFileName);
        }
        return new File(mediaStorageDir.getPath() + File.separator + photoFileName + ".jpg");
    }

    /**
     * Uses the eti.shara/thumb subfolder and a fresh getFileName() call, whose name differs from
     * the main photo's name if the clock second changed between calls. Nothing is stored in the
     * session.
     */
    static File getFileThumbName() {
        File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara/thumb");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs())
                return null;
        }
        String photoFileName = getFileName();
        return new File(mediaStorageDir.getPath() + File.separator + photoFileName + ".jpg");
    }

    /**
     * Decodes outputFile through ImageManager with scaling always on, resizing if convertThumb and
     * cropping if flagPhotoCompany. It recompresses the result and writes it to outputFileThumb.
     * Returns true only when every step succeeds, and records each failure through
     * dbHelper.setError and SetLog.
     */
    public static boolean convertPhoto(Context context, File outputFile, File outputFileThumb, boolean convertThumb, boolean flagPhotoCompany) { //  convert photo

        int compressRate = 70;
        if(getSession("setting.NEW_CAMERA").equals("1"))
            compressRate = 100;

        int maxDim = 1440;
        int maxThumbDim = 200;

        // All three overrides share one try: if "defWidth" parses but "defThumbWidth" does not,
        // maxDim is already changed while the thumb size and compressRate keep their earlier
        // values.
        try {
            maxDim = Integer.parseInt(Helper.getSession("defWidth"));
            maxThumbDim = Integer.parseInt(Helper.getSession("defThumbWidth"));
            compressRate = Integer.parseInt(Helper.getSession("defCompressRate"));
        } catch (Exception e) {
            SetLog.write("Error set photo params from system settings", e.getMessage());
        }

        int maxImageSize = maxDim;
        // This is a reference comparison. Passing the same File object for both arguments uses the
        // full-size limit, while two different objects use the thumbnail limit even if their paths
        // are equal.
        if (outputFile != outputFileThumb)
            maxImageSize = maxThumbDim;
        Bitmap bmp = null;
        ImageManager im = null;
        try {
            im = new ImageManager(context, maxImageSize, maxImageSize, compressRate);
            bmp = im.setIsScale(true)
                    .setIsResize(convertThumb)
                    .setIsCrop(flagPhotoCompany)
                    .getFromFile(outputFile.toString());
        } catch (Exception e) {
            SetLog.write("Error method photo getFromFile", e.getMessage());
            String error = "Error method photo getFromFile: " + outputFile.getName() + ", error: " + e.getMessage().replace("'","").replace("\"","");
            dbHelper.setError(error);
        }

        // Covers both a thrown decode and a null result; im is non-null past this point, because
        // bmp is set only after im is built.
        if (bmp == null) {
            SetLog.write("Error convertPhoto", "bitmap null");
            return false;
        }

        FileOutputStream fOut;

        try {
            // Opening the stream truncates the target. When source and target are the same file,
            // the source has already been decoded into bmp, so this order keeps the image intact.
            fOut = new FileOutputStream(outputFileThumb.toString());
        } catch (Exception e) {
            String error = "Error FileOutputStream: " + outputFile.getName() + ", error: " + e.getMessage().replace("'","").replace("\"","");
            dbHelper.setError(error);
            SetLog.write("Error FileOutputStream", e.getMessage());
            return false;
        }

        byte[] byteArray;

        try {
            byteArray = im.getRawFromFile(bmp, compressRate);
        } catch (Exception e) {
            String error = "Error getRawFromFile " + outputFile.getName() + ", error: " + e.getMessage().replace("'","").replace("\"","");
            dbHelper.setError(error);
            SetLog.write("Error getRawFromFile", e.getMessage());
            return false;
        }

        if (byteArray == null) {
            SetLog.write("Error convertPhoto", "byteArray null");
            return false;
        }

        try {
            fOut.write(byteArray);
        } catch (IOException e) {
            String error = "Error write photo file: " + outputFile.getName() + ", error: " + e.getMessage().replace("'","").replace("\"","");
            dbHelper.setError(error);
            SetLog.write("Error write photo file", e.getMessage());
            return false;
        }

        try {
            fOut.close();
        } catch (IOException e) {
            String error = "Error close photo file: " + outputFile.getName() + ", error: " + e.getMessage().replace("'","").replace("\"","");
            dbHelper.setError(error);
            SetLog.write("Error close photo file", e.getMessage());
            return false;
        }

        return true;
    }

    public static boolean checkStoragePermission(Activity activity) {
        // Returns true only if the permission is already granted. Otherwise it starts the
        // asynchronous system request and returns false at once; the answer arrives in the
        // activity's permission callback under request code 101, while camera uses 102 and audio
        // uses 103.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Запрашиваем разрешение
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            return false;
        }
        return true;
    }

    /**
     * Same pattern as checkStoragePermission, for CAMERA with request code 102.
     */
    static boolean checkCameraPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Запрашиваем разрешение
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 102);
            return false;
        }
        return true;
    }

    /**
     * Same pattern as checkStoragePermission, for RECORD_AUDIO with request code 103.
     */
    static boolean checkRecordAudioPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Запрашиваем разрешение
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 103);
            return false;
        }
        return true;
    }

    /**
     * Builds a LIKE filter matching text as given or with its first letter upper-cased:
     * up("Name","milk") gives Name like '%milk%' or Name like '%Milk%'. Empty text throws, and the
     * clause is not parenthesized, so callers combining it with AND must add parentheses.
     */
    static String up(String fieldName, String text) {
        return fieldName + " like '%" + text + "%' or " + fieldName + " like '%" + text.substring(0, 1).toUpperCase() + text.substring(1) + "%'";
    }

    /**
     * context must be an Activity because of the cast. Checks run in order: airplane mode,
     * location services, mobile data, each only when its session flag is "1". The first failing
     * check shows one dialog whose button opens the matching system settings screen, and the
     * method returns false; it returns true when every enabled check passes.
     */
    public static boolean checkSettings(final Context context) {
        final Activity activity = (Activity) context;

        if(getSession("settingNoFly").equals("1")) {
            if(workplace.isAirplaneModeOn(context)) {
                new AlertDialog.Builder(context)
                        .setMessage(Html.fromHtml("Включен режим полета. \n"))
                        .setPositiveButton(context.getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system airplane-mode settings screen.
                                activity.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
                            }
                        })
                        .create()
                        .show();
                return false;
            }
        }

        if(getSession("settingGeoExists").equals("1")) {
            if (!geoHelper.checkEnabledGeoServices(activity)) {
                new AlertDialog.Builder(context)
                        .setMessage(Html.fromHtml(context.getString(R.string.gps_is_off) + " \n\n "
                                + context.getString(R.string.turn_on_max_accuracy) + " \n"))
                        .setPositiveButton(context.getString(R.string.turn_on),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the system location source settings screen.
                                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                }
                        )
                        .create()
                        .show();
                return false;
            }
        }

        if(getSession("settingMobileDataExists").equals("1")) {
            if (!workplace.isMobileConnected(context)) {
                new AlertDialog.Builder(context)
                        .setMessage(Html.fromHtml(context.getString(R.string.cellular_is_off) + " \n"))
                        .setPositiveButton(context.getString(R.string.turn_on),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the system data-roaming settings screen.
                                        activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                                    }
                                }
                        )
                        .create()
                        .show();
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when the eti.shara folder cannot be created. Under the key flag it stores
     * Author_yyyyMMdd_HHmmss, with a four-digit year unlike photo names. The returned file is
     * <folder>/<flag>.mp3.
     */
    static File getFileAudioName(String flag) {
        File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs())
                return null;
        }

        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        if (!flag.equals("")) {
            setSession(flag, getSession("Author") + "_" + timeStamp);
        }

        return new File(mediaStorageDir.getPath() + File.separator + flag + ".mp3");
    }

    /**
     * Returns the text after the last '/'; with no '/', lastIndexOf gives -1 and the whole string
     * comes back. Any query string stays attached, so "x/y/b.jpg" gives "b.jpg" and "x/b.jpg?s=1"
     * gives "b.jpg?s=1".
     */
    static String getFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
