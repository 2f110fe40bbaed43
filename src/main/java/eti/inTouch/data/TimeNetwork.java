/*
 * Gets a network time for the given coordinates in the background, then on the UI thread uses that
 * time string to record a visit start, a visit finish or a photo upload, depending on the magic
 * tag. The visit paths build a SetVisit JSON payload, update the PointMenu display rows and the
 * local Visits table, then queue SetVisit and SetVisitDevice sends. The photo path splits the tag
 * on "~" and queues an UploadPhoto send. State is shared through Helper session keys such as
 * Borned, Start, workplace.PointID and Author. A finish parses the Start value that an earlier
 * start stored.
 */
package eti.inTouch.data;

import android.database.DatabaseUtils;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

class TimeNetwork extends AsyncTask<String, String, String> {

    /**
     * Chooses the action in onPostExecute: exactly "VISIT_START" or "VISIT_FINISH", or any text
     * containing "PHOTO_VISIT" that carries extra "~" fields; any other value does nothing.
     */
    private String magic;
    /**
     * Kept as primitives, so the constructor unboxes its Double arguments and a null argument
     * throws NullPointerException there.
     */
    private double lat, lon, error;
    /**
     * Stays 0 unless the BornedConfirmed session value is "YES"; it is sent unquoted as IsBorned
     * in the visit JSON.
     */
    private int IsBorned = 0;

    TimeNetwork(String magic, Double lat, Double lon, Double error) {
        this.magic = magic;
        this.lat = lat;
        this.lon = lon;
        this.error = error;
    }

    @Override
    protected String doInBackground(String... strings) {
        // The coordinates go out as decimal text, for example 55.75 becomes "55.75"; the returned
        // time string reaches onPostExecute as s and is used as the visit and photo timestamp.
        return Helper.getCurrentNetworkTime(String.valueOf(lat), String.valueOf(lon));
    }

    @Override
    protected void onPostExecute(String s) {
        if (Helper.getSession("BornedConfirmed").equals("YES")) {
            IsBorned = 1;
        }
        //Видим запрос на старт/финиш визита
        if (this.magic.equals("VISIT_START")) {
            // The integer flag becomes IsVisit in the JSON and picks the start branch (1) or the
            // finish branch (0) in sendGeoVisit.
            sendGeoVisit(s, 1);
        } else if (this.magic.equals("VISIT_FINISH")) {
            sendGeoVisit(s, 0);
        } else if (this.magic.contains("PHOTO_VISIT")) {
            // These defaults stay in place when the magic has too few fields; start "0" means the
            // Visits update below is skipped.
            String GUID = "";
            String UserID = Helper.getSession("Author");
            String fileSize = "0";
            String start = "0";
            //Парсим Magic, что бы получить ID
            try {
                // Expected layout is prefix~GUID~UserID~fileSize~start; a short magic throws
                // partway, so fields parsed before the failure keep their new values and the rest
                // keep the defaults above.
                String[] parseMagic = this.magic.split("~");
                GUID = parseMagic[1];
                UserID = parseMagic[2];
                fileSize = parseMagic[3];
                start = parseMagic[4];
            } catch (Exception e) {
                SetLog.write("Error parse Magic in Photo", e.getMessage());
            }
            //создаем json фотки и ставим в фоновую отправку
            try {
                // User and Company are inserted without quotes, so their session values must be
                // numeric text for valid JSON; Lat, Lon and Error come from the Visit* session
                // keys, not from this task's coordinates.
                String jsonAll = "{\"data\": [{ \"Magic\": \"VISIT\", \"User\": "
                        + UserID + ", \"Company\": " + Helper.getSession("CompanyID") + ", \"GUID\": \"" + GUID + "\", \"ImageData\": \"" + GUID + "\", \"Lat\": \"" +
                        Helper.getSession("VisitLat") + "\", \"Lon\": \"" + Helper.getSession("VisitLon") + "\", \"Error\": \"" + Helper.getSession("VisitError") + "\","
                        + " \"GeoTime\": \"" + s + "\" }] }";
                new Send(GUID, "App.asmx", "UploadPhoto", jsonAll, fileSize);
                // Определяем, что визит начался после разбора фоток
                if(start.equals("-2")) {
                    String Borned = Helper.getSession("Borned");
                    //Устанавливаем в локальной бд что визит начался
                    dbHelper.execSQL("update Visits set Start = " + sqlText(s) + " where PointID = " + Long.parseLong(Helper.getSession("workplace.PointID").trim())
                            + " and UserID = " + Long.parseLong(Helper.getSession("Author").trim()) + " and Borned = " + sqlText(Borned) + " and Finish = ''");
                }
            } catch (Exception e) {
                SetLog.write("Error Photo", e.getMessage());
            }
        }
    }

    //Для сбора гео точки визита
    private void sendGeoVisit(String s, Integer start) {
        // Shows a distance or accuracy text in the point menu, writes the visit's start or finish
        // to the Visits table, then queues the visit and the device info for sending; the start
        // branch stores Start in the session so the finish branch can compute the duration.
        SimpleDateFormat formatter;
        Date Start, Finish;
        String visit_in_meters = "";
        float distance = 0F;
        String Borned = Helper.getSession("Borned");
        // The distance is computed only when some coordinate is positive, so all-zero or
        // all-negative coordinates leave distance at 0; these parses sit outside the try below, so
        // a non-numeric workplace.Lat or workplace.Lon throws out before pointMenu.Finish is set.
        if (lat > 0 || lon > 0 || Float.parseFloat(Helper.getSession("workplace.Lat")) > 0 || Float.parseFloat(Helper.getSession("workplace.Lon")) > 0) {
            distance = Helper.getDistance((float) lat, (float) lon, Float.parseFloat(Helper.getSession("workplace.Lat")), Float.parseFloat(Helper.getSession("workplace.Lon")));
            // The distance is read as metres, as the labels do: 4500 gives (int)4.5 = "4 км",
            // while 3000 is not above the limit and gives "3000 м".
            if (distance > 3000)
                visit_in_meters = (int) (distance / 1000) + " км";
            else
                visit_in_meters = Math.round(distance) + " м";
        }
        try {
            //Формируем json
            String jsonAll = "{\"data\": [{ \"Point\": " + Helper.getSession("workplace.PointID")
                    + ", \"User\": " + Helper.getSession("Author")
                    + ", \"IsVisit\": " + start.toString()
                    + ", \"Date\": \"" + s
                    + "\", \"Lat\": \"" + lat
                    + "\", \"Lon\": \"" + lon
                    + "\", \"Error\": \"" + error
                    + "\", \"Borned\": \"" + Borned
                    + "\", \"IsBorned\": " + IsBorned
                    + ", \"GUID\" :\"" + Helper.getSession("workplace.Visit_GUID")
                    + "\", \"GeoTime\": \"" + s + "\"}] }";
            //шлем если начало визита
            if (start == 1) {
                String visit_start = Sams.getAppContext().getString(R.string.visit_was_started) + " " + s + "<br>";
                //отображение если визит начался в графическом интерфейсе
                if (lat == 0) {
                    // Only an exact zero latitude counts as undetermined and sets the red icon;
                    // row 20 holds the visit start text.
                    dbHelper.execSQL("update PointMenu set Description = "
                            + sqlText(visit_start + Sams.getAppContext().getString(R.string.coordinates_arent_determined2) + ".")
                            + ", LeftIcon='ic_geo_red' where _id = 20");
                } else {
                    // distance is positive only when it was computed above; otherwise the accuracy
                    // is shown, for example an error of 12.6 rounds to "~13".
                    if (distance > 0) {
                        dbHelper.execSQL("update PointMenu set Description = "
                                + sqlText(visit_start + "Расстояние до ТТ: ~" + visit_in_meters)
                                + ", LeftIcon='ic_geo' where _id = 20");
                    } else {
                        dbHelper.execSQL("update PointMenu set Description = "
                                + sqlText(visit_start + Sams.getAppContext().getString(R.string.coordinates_are_determined_with_accuracy2)
                                + " ~" + Math.round(error) + Sams.getAppContext().getString(R.string.meters)) + ", LeftIcon='ic_geo' where _id = 20");
                    }
                }
                // Saved for the finish branch, which parses it as the visit start time.
                Helper.setSession("Start", s);
                //Записываем в локальную бд начали дату
                dbHelper.execSQL("insert into Visits(PointID, UserID, Borned, Start, Finish, Lat, Lon, Error, VisitDate) values ("
                        + Long.parseLong(Helper.getSession("workplace.PointID").trim()) + ", " + Long.parseLong(Helper.getSession("Author").trim()) +
                        ", " + sqlText(Borned) + ", " + sqlText(s) + ", '', " + lat + ", " + lon + ", " + error + ", " + sqlText(Borned) + ")");
            } else {
                //Отображение если визит закончился
                formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                // Both s and the saved Start must match dd.MM.yyyy HH:mm:ss; if either does not
                // parse (for example, no start was recorded), the outer catch logs it, and the
                // finish row update and the SetVisit send are skipped.
                Finish = formatter.parse(s);
                Start = formatter.parse(Helper.getSession("Start"));
                long differenceInMS = Finish.getTime() - Start.getTime();
                // toMinutes truncates: 10:00:00 to 10:45:30 on the same day is 2,730,000 ms, which
                // is 45 minutes.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(differenceInMS);
                // The finish text goes to row 10 and clears its icon, while the start text is
                // written to row 20.
                dbHelper.execSQL("update PointMenu set Description = " + sqlText(Sams.getAppContext().getString(R.string.visit_finished) + " - " + minutes + " "
                        + Sams.getAppContext().getString(R.string.minutes)) + ", LeftIcon='' where _id = 10");
                //Записываем в бд
                dbHelper.execSQL("update Visits set Finish = " + sqlText(s) + " where PointID = " + Long.parseLong(Helper.getSession("workplace.PointID").trim()) + " and UserID = " + Long.parseLong(Helper.getSession("Author").trim()) + " and Borned = " + sqlText(Borned) + " and Finish = ''");
            }
            //Шлем на сервер
            new Send("", "App.asmx", "SetVisit", jsonAll, "");

            // A nested try, so a failure here is logged and the progress dialog below is still
            // dismissed.
            try //Отсылаем телефон
            {
                String sbody = Helper.getSession("BRAND");
                String smodel = Helper.getSession("MODEL");
                String sapi = Helper.getSession("VERSION");
                String simei = Helper.getSession("IMEI");
                // The Model field joins the model, the brand and the IMEI, separated by spaces.
                String PhoneJson = "{\"data\": [{ \"User\": " + Helper.getSession("Author")
                        + ", \"GUID\": \"" + Helper.getSession("workplace.Visit_GUID")
                        + "\", \"Model\": \"" + smodel + " " + sbody + " " + simei
                        + "\", \"Version\": \"" + sapi + "\"}] }";
                new Send("", "App.asmx", "SetVisitDevice", PhoneJson, "");
            } catch (Exception e) {
                SetLog.write("Error send SetPhoneInfo", e.getMessage());
            }

            // pointMenu.progress is a static dialog that may be null.
            if (pointMenu.progress != null && pointMenu.progress.isShowing()) {
                pointMenu.progress.dismiss();
            }
        } catch (Exception e) {
            SetLog.write("Error start SetVisit", e.getMessage());
        } finally {
            // Runs once the try is entered, whether it succeeded or failed.
            Helper.setSession("pointMenu.Finish", "YES");
        }
    }

    private static String sqlText(Object value) {
        // String.valueOf turns null into the text "null"; sqlEscapeString wraps the value in
        // single quotes and doubles any inner quote, so it's becomes 'it''s'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
