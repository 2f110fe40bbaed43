/*
 * Gets one device position from the fused location provider of Google Play services, then uses it
 * according to the mode string `magic`: it writes session values and local tables and sends
 * records to the server. The constructor checks Play services and, when they are available, builds
 * and connects the client. onConnected reads which providers are on, then either asks the settings
 * API or goes straight to getLastLocation, which accepts a fresh, accurate cached position or
 * starts updates guarded by a timer. Most paths end in stopLocationUpdates, which disconnects,
 * reads the static mCurrentLocation and dispatches on magic. The timer calls it again with
 * afterTimeout true, and geoResult makes that second call return early once a normal stop has run.
 */
package eti.inTouch.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The instance registers itself as connection callback, failure listener and location listener, so
 * every callback below runs on this object and shares its fields.
 */
public class geoHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Built in buildGoogleApiClient. It stays null when checkPlayServices returns false, because
     * the constructor then skips building it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Parameters come from session values. The same request is passed to the settings check, which
     * is possible because it is built before connect() triggers onConnected.
     */
    private LocationRequest mLocationRequest;
    /**
     * Request code for the Play services error dialog. The activity receives the outcome through
     * its own result callback.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1972;
    /**
     * Package-visible so the hosting activity can match the result of the settings resolution
     * started in checkLocationServices.
     */
    static final int	REQUEST_CHECK_SETTINGS = 1973;
    /**
     * Package-visible so the hosting activity can match the permission result requested in
     * checkPermission.
     */
    static final int	REQUEST_LOCATION = 1974;
    /**
     * Provider flags filled by checkEnabledServices on each connect. Both start false, and a
     * failed read leaves the previous values in place.
     */
    private boolean isGPS;
    private boolean isNetwork;
    /**
     * Mode string. Some modes are compared whole (LOCATION, VISIT_START, VISIT_FINISH, TRACKING,
     * sendQuestionOptionAnswer); others are found with a case-sensitive contains() and carry
     * "~"-separated fields after the keyword, for example "PHOTO~guid~12~3~4~5~1~text".
     */
    public String magic;
    /**
     * When true, onConnected goes through the settings API, which may show a system dialog; when
     * false, the provider flags alone decide.
     */
    private boolean checkServices;
    private Context context;
    private Activity activity;
    private long startTime;
    /**
     * Null until the first non-timeout stop sets "OK". After that, the timer's call to
     * stopLocationUpdates only dismisses the progress dialog, so the mode's work does not run
     * twice.
     */
    private String geoResult;

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException. magic is
     * assigned before checkPlayServices because that method may call stopLocationUpdates, which
     * dispatches on it. There is no separate start call: connecting begins here.
     */
    public geoHelper(Context mcontext, boolean checkserv, String magicid) {

        context = mcontext;
        activity = (Activity) mcontext;
        checkServices = checkserv;
        magic = magicid;
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }
    }

    /**
     * Returns true only for SUCCESS. A resolvable error shows the Play services dialog; any other
     * error shows a toast. Both failure branches call stopLocationUpdates(false), so the mode's
     * handling still runs, reading the static mCurrentLocation, which buildGoogleApiClient has not
     * reset on this path.
     */
    private boolean checkPlayServices() {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, REQUEST_GOOGLE_PLAY_SERVICES).show();
                stopLocationUpdates(false);
                return false;
            }
            else {
                Toast.makeText(context,
                        context.getString(R.string.device_not_support_geo),
                        Toast.LENGTH_LONG).show();
                stopLocationUpdates(false);
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the settings API asynchronously whether the current settings satisfy mLocationRequest;
     * the answer arrives later in onResult on this client's connection.
     */
    private void checkLocationServices() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .setAlwaysShow(true)
                .addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                    .checkLocationSettings(mGoogleApiClient,
                            locationSettingsRequest);
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                    Status status = result.getStatus();
                    final int status_code = status.getStatusCode();
                    switch (status_code) {
                        // The settings need changing. If both providers are already on, the
                        // position is taken anyway. Otherwise the system dialog is started. PHOTO
                        // modes stop at once without waiting for the user's answer; other modes
                        // stay connected, and the activity gets the answer under
                        // REQUEST_CHECK_SETTINGS.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            if (isGPS & isNetwork) {
                                getLastLocation();
                            } else {
                                try {
                                    status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                                    if (magic.contains("PHOTO")) {
                                        stopLocationUpdates(false);
                                    }
                                } catch (Exception ex) {
                                    SetLog.write("Error checkLocationServices ", ex.getMessage());
                                }
                            }
                            break;
                        case LocationSettingsStatusCodes.SUCCESS:
                            getLastLocation();
                            break;
                        // Any other status code ends the request at once, usually with no new
                        // position in mCurrentLocation.
                        default:
                            stopLocationUpdates(false);
                    }
            }
        });
    }

    /**
     * If a session value is absent or not numeric, parseInt throws. The exception is caught and
     * logged before connect() runs, so no callback ever arrives and no stop happens. Clearing the
     * shared static mCurrentLocation first keeps a previous instance's position out of this
     * request.
     */
    private synchronized void buildGoogleApiClient() {
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(Integer.parseInt(Helper.getSession("UPDATE_INTERVAL")));
            mLocationRequest.setFastestInterval(Integer.parseInt(Helper.getSession("FASTEST_UPDATE_INTERVAL")));
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setExpirationDuration(Integer.parseInt(Helper.getSession("GEO_TIMEOUT")));
            mCurrentLocation = null;
            mGoogleApiClient.connect();
        } catch (Exception ex) {
            SetLog.write("Error buildGoogleApiClient ", ex.getMessage());
        }
    }

    /**
     * When the permission is not granted, this starts the asynchronous permission request and
     * returns false; each caller then skips the location call. Every call made while the
     * permission is still not granted starts another request.
     */
    private boolean checkPermission() {
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Instance variant that stores both flags in fields for onConnected and the settings callback
     * to read.
     */
    private void checkEnabledServices() {
        try {
            LocationManager manager = (LocationManager) activity.getSystemService(activity.LOCATION_SERVICE );
            isGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetwork = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            SetLog.write("Error checkEnabledServices ", ex.getMessage());
        }
    }

    /**
     * Static variant for callers without an instance. It is true only when GPS and network are
     * both on, and any exception counts as false.
     */
    static boolean checkEnabledGeoServices(Activity activity) {
        boolean isGPS;
        boolean isNetwork;
        try {
            LocationManager lm = (LocationManager) activity.getSystemService(activity.LOCATION_SERVICE);
            isGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetwork = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        } catch (Exception ex) {
            SetLog.write("Error checkEnabledGeoServices ", ex.getMessage());
            return false;
        }
        return isGPS & isNetwork;
    }

        /**
         * Static, so it is shared by every instance. getLastLocation and onLocationChanged write
         * it, stopLocationUpdates reads it, and buildGoogleApiClient resets it to null.
         */
        private static Location mCurrentLocation;

    /**
     * Runs after connect() and again after each reconnect from onConnectionSuspended. Without the
     * settings check, one enabled provider is enough here, while the settings path's shortcut
     * needs both.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
            checkEnabledServices();
            if (checkServices) {
                checkLocationServices();
            } else {
                if (isGPS || isNetwork) {
                    getLastLocation();
                } else {
                    stopLocationUpdates(false);
                }
            }
        } catch (Exception ex) {
            SetLog.write("Error onConnected ", ex.getMessage());
        }
    }

    /**
     * If the permission is not granted, mCurrentLocation is not refreshed and stays null from
     * buildGoogleApiClient; startLocationUpdates then checks again and stops. A cached position is
     * kept only if it is younger than TIMEOUT ms and more accurate than ACCURACY metres. For
     * example, with 60000 and 50, a position 30 s old at 20 m ends the request now, while one 90 s
     * old is discarded.
     */
    private void getLastLocation() {
        try {
            if (checkPermission()) {
                mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }
                if (mCurrentLocation == null) {
                    startLocationUpdates();
                } else {
                    long difLocationTime = System.currentTimeMillis() - mCurrentLocation.getTime();
                    if (difLocationTime < Integer.parseInt(Helper.getSession("TIMEOUT")) && mCurrentLocation.getAccuracy() < Integer.parseInt(Helper.getSession("ACCURACY"))) {
                        stopLocationUpdates(false);
                    } else {
                        // Clearing it matters: if no update arrives before the timer fires, the
                        // stop sees null and reports zeros rather than the stale position.
                        mCurrentLocation = null;
                        startLocationUpdates();
                    }
                }

        } catch (Exception ex) {
            SetLog.write("Error getLastLocation ", ex.getMessage());
        }
    }

    /**
     * startTime records the start so onLocationChanged can measure elapsed time against DURATION. The
     * timer forces a stop after GEO_TIMEOUT ms even if no update arrives.
     */
    private void startLocationUpdates() {
        try {
            startTime = System.currentTimeMillis();
            if (checkPermission()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this);
                // A new Timer is created on each call and is never cancelled. When a normal stop
                // has already run, its later callback is absorbed by the geoResult check in
                // stopLocationUpdates.
                Timer timer = new Timer();
                timer.schedule(new MyTimerTask(), Integer.parseInt(Helper.getSession("GEO_TIMEOUT")));
            } else {
                stopLocationUpdates(false);
            }
        } catch (Exception ex) {
            SetLog.write("Error startLocationUpdates ", ex.getMessage());
        }
    }

    /**
     * Keeps listening until a position is more accurate than ACCURACY metres or arrives later than
     * DURATION ms after startTime. For example, with 30 and 20000, a 45 m reading at 5 s is stored
     * but updates continue, while a 45 m reading at 25 s ends the request with that reading.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            mCurrentLocation = location;
            long now = System.currentTimeMillis();
            // проверяем точность позиционирования и время нахождения на точке
            if (mCurrentLocation.getAccuracy() < Integer.parseInt(Helper.getSession("ACCURACY")) || (now-startTime) > Integer.parseInt(Helper.getSession("DURATION"))) {
                stopLocationUpdates(false);
            }
        } catch (Exception ex) {
            SetLog.write("Error onLocationChanged ", ex.getMessage());
        }
    }

    /**
     * Lat, Lon and Err stay 0 when there is no position, so later code treats Lat == 0 as "no
     * coordinates". Called with false on normal completion or failure, and with true from the
     * timer.
     */
    private void stopLocationUpdates(boolean afterTimeout) {
            double Lat = 0;
            double Lon = 0;
            double Err = 0;
            // A normal stop dismisses the shared progress dialog and marks geoResult so the
            // pending timer call becomes a no-op.
            if (!afterTimeout) {
                try {
                    if (pointMenu.progress != null && pointMenu.progress.isShowing()) {
                        pointMenu.progress.dismiss();
                    }
                } catch (Exception ex) {
                    SetLog.write("Error stopLocationUpdates ", ex.getMessage());
                }
                geoResult = "OK";
            }
            // A timer call after a normal stop only dismisses and returns. A timer call before any
            // normal stop falls through and finishes the request with whatever position exists,
            // which may be none.
            if (afterTimeout && geoResult != null && geoResult.equals("OK")) {
                try {
                    if (pointMenu.progress != null && pointMenu.progress.isShowing()) {
                        pointMenu.progress.dismiss();
                    }
                } catch (Exception ex) { SetLog.write("Error stopLocationUpdates ", ex.getMessage()); }
                return;
            }
            // Updates are removed only when the permission check passes. Because the dispatch sits
            // in finally, it still runs when removal or disconnect throws, for instance with a
            // null client.
            try {
                if (checkPermission()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                }
                mGoogleApiClient.disconnect();
            } catch (Exception ex) {
                SetLog.write("Error ", ex.getMessage());
            } finally {
                // Whenever a position exists, it is published to the session for every mode,
                // before the mode-specific handling.
                if (mCurrentLocation != null) {
                    Lat = mCurrentLocation.getLatitude();
                    Lon = mCurrentLocation.getLongitude();
                    Err = mCurrentLocation.getAccuracy();
                    Helper.setSession("Lat", String.valueOf(Lat));
                    Helper.setSession("Lon", String.valueOf(Lon));
                }
                // Map mode: with coordinates it clears the point query and reloads points for
                // sorting by distance. Without them it shows a toast and clears the sort order. In
                // both cases it returns without queuing TimeNetwork.
                if (magic.equals("LOCATION")) {
                    if (Lat != 0) {
                        Helper.setSession("Lat", String.valueOf(Lat));
                        Helper.setSession("Lon", String.valueOf(Lon));
                        Helper.setSession("workplace.query", "");
                        dbHelper.getPoint(context);
                    } else {
                        Toast.makeText(activity, context.getString(R.string.geo_not_defined_no_sort_possible), Toast.LENGTH_SHORT).show();
                        Helper.setSession("workplace.orderPoint","");
                    }
                    try {
                        if (pointMenu.progress != null && pointMenu.progress.isShowing()) {
                            pointMenu.progress.dismiss();
                        }
                    } catch (Exception ex) {
                        SetLog.write("Error stopLocationUpdates ", ex.getMessage());
                    }
                    return;
                } //***** конец из карты **************
                //***** отметка о начале визита или завершение визита с геокоординатами *****
                if (magic.equals("VISIT_START")) {
                    String sql;
                    String CurrentDate = Helper.getCurrentDate();
                    String IDPoint = Helper.getSession("workplace.PointID");
                    boolean error = false;
                    int nLimitDistance = 4000000; // нет ограничений по геолокации, но обязательно наличие координат в точке и в визите
                    int metr = 0;
                    if (Helper.getSession("workplace.IsGeo").equals("Да")) {
                        if (Helper.getSession("settingVisit1000").equals("1")) {
                            nLimitDistance = 1000;
                        }
                        if (Helper.getSession("settingVisit500").equals("1")) {
                            nLimitDistance = 500;
                        }

                        // Distance is measured only when the visit coordinates are not negative
                        // and the point's coordinates are positive; otherwise the error is logged,
                        // the visit menu is restored and the method returns. A Lat of 0 passes
                        // this test, but the Lat == 0 condition below still marks it as an error.
                        if (!(Lat < 0 || Lon < 0 || Float.parseFloat(Helper.getSession("workplace.Lat")) <= 0 || Float.parseFloat(Helper.getSession("workplace.Lon")) <= 0)) {
                            metr = Helper.getDistance((float) Lat, (float) Lon, Float.parseFloat(Helper.getSession("workplace.Lat")), Float.parseFloat(Helper.getSession("workplace.Lon")));
                            if (metr > nLimitDistance || Lat == 0) {
                                error = true;
                            }
                        } else {
                            dbHelper.setError("Error coordinates, VisitLat = " + String.valueOf(Lat) + ", VisitLon = " + String.valueOf(Lon) + ", PointLat =  " + Helper.getSession("workplace.Lat") + ", PointLon = " + Helper.getSession("workplace.Lon") + ", PointID = " + IDPoint);
                            Toast.makeText(context, Html.fromHtml(context.getString(R.string.no_geocoordinate_store)), Toast.LENGTH_LONG).show();
                            sql = "update PointMenu set IsHidden = 0 where _id = 10";
                            dbHelper.execSQL(sql);
                            sql = "update PointMenu set IsHidden = 1, Description = '', LeftIcon = '' where _id = 20";
                            dbHelper.execSQL(sql);
                            dbHelper.getMenuVisit(context);
                            if (pointMenu.progress != null && pointMenu.progress.isShowing()) {
                                pointMenu.progress.dismiss();
                            }
                            return;
                        }
                    }
                    // Success: the Points row gets IsVisit 2, and the session records the visit's
                    // point, address, start date, coordinates and accuracy. Execution then falls
                    // through to the common send section and the final TimeNetwork.
                    if (!error) {
                        sql = "update Points set IsVisit = 2 where _id = " + IDPoint;
                        dbHelper.execSQL(sql);
                        Helper.setSession("VisitPointID", IDPoint);
                        Helper.setSession("VisitPointAddress", Helper.getSession("workplace.Address"));
                        Helper.setSession("VisitBorned", CurrentDate);
                        Helper.setSession("VisitLat", String.valueOf(Lat));
                        Helper.setSession("VisitLon", String.valueOf(Lon));
                        Helper.setSession("VisitError", String.valueOf(Err));
                        if (pointMenu.progress != null && pointMenu.progress.isShowing()) {
                            pointMenu.progress.dismiss();
                        }
                        // When a start photo is required, the session notes which visit step owes
                        // a photo. The intent carries magic as "Magic", and the setting.NEW_CAMERA
                        // flag chooses between the two photo screens.
                        if (Helper.getSession("settingStartVisitPhoto").equals("1") & magic.equals("VISIT_START")) {
                            Helper.setSession("visit.StartPhotoMagic", "VISIT_START");
                            Helper.setSession("photoPointDebt", "TRUE");
                            Activity originalActivity = (Activity) context;
                            Intent intent = new Intent(context, photoPoint.class);
                            if (Helper.getSession("setting.NEW_CAMERA").equals("1")) {
                                intent = new Intent(context, photoPoint2.class);
                            }
                            intent.putExtra("Magic", magic);
                            originalActivity.startActivity(intent);
                            originalActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                    } else {
                        // For example, with a limit of 500 and a distance of 4730, the toast shows
                        // "~ 4,730" (grouping follows the default locale) and "< 500". When the
                        // distance is within the limit, the failure came from Lat being 0, and the
                        // generic settings message shows instead.
                        if (metr > nLimitDistance) {
                            Toast.makeText(context, Html.fromHtml(context.getString(R.string.you_are_a_distance) + "<br><b> ~ " + String.format("%,d", metr) + " " + context.getString(R.string.meters) + "</b> " + context.getString(R.string.start_visit_again) + "<br>" + context.getString(R.string.required_distance) + " < " + nLimitDistance + " " + context.getString(R.string.meters)), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, Html.fromHtml(context.getString(R.string.check_geosettings_visit_again)), Toast.LENGTH_LONG).show();
                        }

                        // Failure restores the menu as closeVisit does (row 10 shown, row 20
                        // hidden and cleared) and returns without TimeNetwork.
                        sql = "update PointMenu set IsHidden = 0 where _id = 10";
                        dbHelper.execSQL(sql);
                        sql = "update PointMenu set IsHidden = 1, Description = '', LeftIcon = '' where _id = 20";
                        dbHelper.execSQL(sql);
                        dbHelper.getMenuVisit(context);
                        if (pointMenu.progress != null && pointMenu.progress.isShowing()) {
                            pointMenu.progress.dismiss();
                        }
                        return;
                    }
                }
                // Visit finish. The session coordinates are always written. A distance check
                // happens only when the geo flag matches and there are coordinates; otherwise the
                // visit closes directly. The default limit here is 40000000 m.
                if (magic.equals("VISIT_FINISH")) {
                    Helper.setSession("VisitLat", String.valueOf(Lat));
                    Helper.setSession("VisitLon", String.valueOf(Lon));
                    Helper.setSession("VisitError", String.valueOf(Err));

                    if (Helper.getSession("workplace.IsGeo").equals("Да") & (Lat != 0)){
                        int nLimitDistance = 40000000;
                        if (Helper.getSession("settingVisit1000").equals("1")){ nLimitDistance = 1000;}
                        if (Helper.getSession("settingVisit500").equals("1")) {nLimitDistance = 500;}

                        int metr = Helper.getDistance((float)Lat, (float)Lon, Float.parseFloat(Helper.getSession("workplace.Lat")), Float.parseFloat(Helper.getSession("workplace.Lon")));
                        // Too far away: the user is asked to confirm; "No" leaves the visit open
                        // and does nothing else, so the finish is written and queued only on "Yes".
                        if (metr > nLimitDistance) {
                            // Final copies are needed because the anonymous listener can capture
                            // only effectively final locals, and Lat, Lon and Err are reassigned
                            // earlier. The Yes handler queues TimeNetwork itself because this
                            // method has already returned by then.
                            final double finishLat = Lat, finishLon = Lon, finishErr = Err;
                            if (pointMenu.progress != null && pointMenu.progress.isShowing()) {
                                pointMenu.progress.dismiss();
                            }
                            new AlertDialog.Builder(context)
                                    .setMessage(Html.fromHtml(context.getString(R.string.you_are_too_far) + " ~ " + String.valueOf(metr) + " " + context.getString(R.string.finish_visit_last_answer) + " \n<b>" + Helper.getSession("workplace.Address") + "</b>?"))
                                    .setPositiveButton(context.getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    closeVisit();
                                                    new TimeNetwork(magic, finishLat, finishLon, finishErr).execute();
                                                }
                                            })
                                    .setNegativeButton(context.getString(R.string.no),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int id) {
                                                }
                                            })
                                    .create().show();
                            return;
                        } else {
                            // Within the limit the visit closes at once and execution continues to
                            // the common send section and TimeNetwork.
                            closeVisit();
                        }
                    }else {
                        closeVisit();
                    }
                }
                //***** отметка о завершении визита с геокоординатами конец *****
                //***** сохранение фото с геокоординатами *****
                if (magic.contains("PHOTO")) {
                    try {
                        String[] keyPart = magic.split("~");
                        String s = "update PhotoReports set Lat = " + Lat + ", Lon = " + Lon + ", Error = " + Math.round(Err) + " where GUID = " + DatabaseUtils.sqlEscapeString(keyPart[1]);
                        dbHelper.execSQL(s);
                        dbHelper.getPhotoReport(context);
                    } catch (Exception ex) {
                        SetLog.write("Error save photo on geoHelper", ex.getMessage());
                    }
                }
                // Same coordinate write-back for promo photo reports, keyed by the second "~"
                // field, followed by a reload of the promo list.
                if (magic.contains("sendPhotoAction")) {
                    String[] keyPart = magic.split("~");
                    String s = "update PhotoActions set Lat = " + Lat + ", Lon = " + Lon + ", Error = " + Math.round(Err) + " where GUID = " + DatabaseUtils.sqlEscapeString(keyPart[1]);
                    dbHelper.execSQL(s);
                    dbHelper.getPhotoAction(context);
                }

                // Writes coordinates to both the art report and the question row sharing the GUID,
                // then reloads the question list.
                if (magic.contains("sendQuestionPhotoAnswer")) {
                    String[] keyPart = magic.split("~");
                    String s = "update ArtReports set Lat = " + Lat + ", Lon = " + Lon + ", Error = " + Math.round(Err) + " where GUID = " + DatabaseUtils.sqlEscapeString(keyPart[1]);
                    dbHelper.execSQL(s);
                    s = "update Questions set Lat = " + Lat + ", Lon = " + Lon + " where GUID = " + DatabaseUtils.sqlEscapeString(keyPart[1]);
                    dbHelper.execSQL(s);
                    dbHelper.getQuestion(context);
                    ListView listView = (ListView) ((Activity) context).findViewById(R.id.lvQuestion);
                    // The list position is restored only where the question list is on screen;
                    // the answer is sent below from any screen.
                    if (listView != null) try {
                        // The selected index and top offset come from session values. A
                        // non-numeric value throws, and the exception is caught and logged.
                        listView.setSelectionFromTop(Integer.valueOf(Helper.getSession("question.SelectedItem")), Integer.valueOf(Helper.getSession("question.TopItem")));
                    } catch (Exception ex) {
                        SetLog.write("Error set positions in Question", ex.getMessage());
                    }
                }
                // Second dispatch: sends the record for the mode. Keywords are tested with
                // contains() in this order, so when magic holds several keywords the first tested
                // one wins.
                try {
                    String CurrentDateTime = Helper.getCurrentDateTime();
                    //***** фом слежения треков *****************************************************************
                    if (magic.equals("TRACKING")) {
                        if (Lat != 0) {
                            String json = "{\"data\": [{ \"User\": " + Helper.getSession("Author") + ", \"Borned\": \"" + Helper.getCurrentDate() + "\", \"Start\": \"" + CurrentDateTime + "\", \"Lat\": \"" + Lat + "\", \"Lon\": \"" + Lon + "\", \"Error\": \"" + Err + "\"}] }";
                            new Send("", "App.asmx", "SetTrack", json, "");
                        }
                    } else {
                        //***** форма ОПРОСЫ ******
                        if (magic.equals("sendQuestionOptionAnswer")) {
                            // Option answers are sent through dbHelper, which takes the current
                            // date and the flag "1", and the position is not passed.
                            dbHelper.sendQuestionOptionAnswer(context, Helper.getCurrentDate(), "1");
                        } else {
                            if (magic.contains("PHOTO")) {
                                sendPhoto(Lat, Lon, Err, CurrentDateTime);
                            } else {
                                if (magic.contains("sendPhotoAction")) {
                                    sendPhotoAction(Lat, Lon, Err, CurrentDateTime);
                                } else {
                                    if (magic.contains("sendQuestionTextAnswer")) {
                                        sendQuestionTextAnswer();
                                    } else {
                                        if (magic.contains("sendQuestionPhotoAnswer")) {
                                            sendQuestionPhotoAnswer(Lat, Lon, Err, CurrentDateTime);
                                        } else {
                                            if (magic.contains("SendTask")) {
                                                sendTask(Lat, Lon, Err, CurrentDateTime);
                                            } else {
                                                if (magic.contains("SendMessage")) {
                                                    sendMessage(Lat, Lon, Err, CurrentDateTime);
                                                } else {
                                                    if (magic.contains("SendFocusMessage")) {
                                                        sendMessageFocus(Lat, Lon, Err, CurrentDateTime);
                                                    } else {
                                                        if (magic.contains("sendPhotoPlace")) {
                                                            sendPhotoPlace(Lat, Lon, Err, CurrentDateTime);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    SetLog.write("Error stopLocationUpdates ", ex.getMessage());
                }
                // Runs for every mode that reaches here; LOCATION, failed VISIT_START and a
                // VISIT_FINISH waiting for its confirmation returned earlier.
                new TimeNetwork(magic, Lat, Lon, Err).execute();
            }
    }

    /**
     * Called directly or from the Yes button of the distance dialog. It marks the current point
     * with IsVisit 1, clears the visit session values (VisitPointID becomes "-1"), restores menu
     * rows 10 and 20, clears row 80's description and reloads the menu. It then opens the finish
     * photo screen under the same rules as the start photo.
     */
    private void closeVisit() {

        try {
            if (pointMenu.progress != null && pointMenu.progress.isShowing()) {
                pointMenu.progress.dismiss();
            }
        } catch (Exception ex) {
            SetLog.write("Error closeVisit ", ex.getMessage());
        }
        String s = "update Points set IsVisit = 1 where _id = " + Helper.getSession("workplace.PointID");
        dbHelper.execSQL(s);
        Helper.setSession("VisitPointID","-1");
        Helper.setSession("VisitPointAddress", "");
        Helper.setSession("VisitBorned", "");
        s = "update PointMenu set IsHidden = 0 where _id = 10";
        dbHelper.execSQL(s);
        s = "update PointMenu set IsHidden = 1, Description = '', LeftIcon = '' where _id = 20";
        dbHelper.execSQL(s);
        String sql = "update PointMenu set Description = '' where _id = 80";
        dbHelper.execSQL(sql);
        dbHelper.getMenuVisit(context);
        if (Helper.getSession("settingFinishVisitPhoto").equals("1") & magic.equals("VISIT_FINISH")) {
            Helper.setSession("visit.StartPhotoMagic", "VISIT_FINISH");
            Helper.setSession("photoPointDebt", "TRUE");
            Activity originalActivity = (Activity) context;
            Intent intent = new Intent(context, photoPoint.class);
            if (Helper.getSession("setting.NEW_CAMERA").equals("1")) {
                intent = new Intent(context, photoPoint2.class);
            }
            intent.putExtra("Magic", magic);
            originalActivity.startActivity(intent);
            originalActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    /**
     * Reconnecting makes onConnected run again, which repeats the provider check and the whole
     * request.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    /**
     * Only a toast is shown. No updates or timer have started at this point, so
     * stopLocationUpdates is never reached and the mode's work does not happen.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(context, context.getString(R.string.geo_connection_error), Toast.LENGTH_LONG).show();
    }

    /**
     * TimerTask runs on the Timer's background thread, so it posts the stop to the UI thread,
     * where dialogs, toasts and activity calls are allowed. Passing true lets the stop tell
     * whether a normal stop already ran.
     */
    private class MyTimerTask extends TimerTask {
        public void run() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    stopLocationUpdates(true);
                }
            });
        }
    }

    /**
     * The magic fields are [1] GUID, [2] Point, [3] Company, [4] Category, [5] Brand, [6] IsGeo
     * and an optional [7] Description. A short magic stops parsing partway, leaving the later
     * fields at their defaults ("" or "0"), and sending still proceeds. Point, Company, Category
     * and Brand go into the JSON unquoted, so they are expected to be numbers.
     */
    private void sendPhoto(Double Lat, Double Lon, Double Err, String DateTime){
        String GUID = "";
        String Point = "";
        String Company = "";
        String Category = "";
        String Brand = "";
        String Description = "";
        String IsGeo = "0";
        try {
            String[] keyPart = magic.split("~");
            GUID = keyPart[1];
            Point = keyPart[2];
            Company = keyPart[3];
            Category = keyPart[4];
            Brand = keyPart[5];
            IsGeo = keyPart[6];
            if (keyPart.length > 7) {
                Description = keyPart[7];
            }
        }catch(Exception ex){ SetLog.write("Error parse Magic in sendPhoto",  ex.getMessage());}
        // Received is stamped first in its own try, so the local row shows the send time even when
        // building or sending the requests fails.
        try{ dbHelper.execSQL("update PhotoReports set Received = '" + DateTime + "' where GUID = " + DatabaseUtils.sqlEscapeString(GUID)); }
        catch(Exception ex){ SetLog.write("Error set start date on photo",  ex.getMessage());}
        try {
            //***** отправим фоторепору ***********************
            String json = "{\"data\": [{ \"Point\": " + Point + ", \"User\": " + Helper.getSession("Author") + ", \"Company\": " + Company + ", \"Category\": " + Category + ", \"Brand\": " + Brand + ", \"Description\": \"" + Description + "\", \"GUID\": \"" + GUID + "\", \"Lat\": \"" + Lat + "\", \"Lon\": \"" + Lon + "\", \"Error\": \"" + Err + "\", \"Borned\": \"" + Helper.getCurrentDate() + "\", \"IsBorned\": 1 }] }";
            // Two requests go out: the report record, then the image upload keyed by the same
            // GUID, with IsGeo passed as Send's last argument. The list reload in finally runs
            // whichever of them fails.
            new Send(GUID, "App.asmx", "SetPhotoReport", json, "");
            //***** здесь адрес метода другой!!! ****************
            String uploadJSON = "{\"data\": [{ \"Magic\": \"PHOTO\", \"User\": " + Helper.getSession("Author") + ", \"Company\": " + Helper.getSession("CompanyID") + ", \"GUID\": \"" + GUID + "\", \"ImageData\": \"" + GUID + "\", \"Lat\": \"" + Lat + "\", \"Lon\": \"" + Lon + "\", \"Error\": \"" + Err + "\", \"GeoTime\": \"" + DateTime + "\", \"Point\" :" + Point + "}] }";
            new Send(GUID, "App.asmx", "UploadPhoto", uploadJSON, IsGeo);
            } catch (Exception ex) {
                // Quotes are stripped from the exception text before it is handed to setError.
                dbHelper.setError("Ошибка сохранения фото в geoHelper:sendPhoto, GUID = " + GUID + ", Error: " + ex.getMessage().replace("'", "").replace("\"",""));
                SetLog.write("Error start UploadPhoto", ex.getMessage());
            }
            finally {
                dbHelper.getPhotoReport(context);
            }
    }

    /**
     * The fields are [1] GUID, [2] Point, [3] Brand, [4] Action, [5] IsGeo and an optional [6]
     * Description. The date is read once and used for the record's Borned. The upload is tagged
     * "PHOTOPROMO", and the promo list is reloaded in finally.
     */
    private void sendPhotoAction(Double Lat, Double Lon, Double Err, String DateTime){
        String GUID = "";
        String Point = "";
        String Action = "";
        String Brand = "";
        String Description = "";
        String IsGeo = "0";
        String CurrentDate = Helper.getCurrentDate();
        try {
            String[] keyPart = magic.split("~");
            GUID = keyPart[1];
            Point = keyPart[2];
            Brand = keyPart[3];
            Action = keyPart[4];
            IsGeo = keyPart[5];
            if (keyPart.length > 6) {
                Description = keyPart[6];
            }
        }catch(Exception ex){SetLog.write("Error parse Magic in sendPhotoAction",  ex.getMessage());}
        try{ dbHelper.execSQL("update PhotoActions set Received = '" + DateTime + "' where GUID = " + DatabaseUtils.sqlEscapeString(GUID)); }
        catch(Exception ex){ SetLog.write("Error set start date on photo",  ex.getMessage());}
        try {
            //***** отправим отчет по промо акции ***********************
            String json = "{\"data\": [{ \"Point\": " + Point + ", \"User\": " + Helper.getSession("Author") + ", \"Action\": " + Action + ", \"Description\": \"" + Description + "\", \"GUID\": \"" + GUID + "\", \"Lat\": \"" + Lat + "\", \"Lon\": \"" + Lon + "\", \"Error\": \"" + Err + "\", \"Borned\": \"" + CurrentDate + "\", \"IsBorned\": 1, \"Brand\": " + Brand + "}] }";
            new Send(GUID, "App.asmx", "SetPhotoAction", json, "");
            //***** здесь адрес метода другой!!! ****************
            String uploadJSON = "{\"data\": [{ \"Magic\": \"PHOTOPROMO\", \"User\": " + Helper.getSession("Author") + ", \"Company\": " + Helper.getSession("CompanyID") + ", \"GUID\": \"" + GUID + "\", \"ImageData\": \"" + GUID + "\", \"Lat\": \"" + Lat + "\", \"Lon\": \"" + Lon + "\", \"Error\": \"" + Err + "\", \"GeoTime\": \"" + DateTime + "\", \"Point\": " + Point + "}] }";
            new Send(GUID, "App.asmx", "UploadPhoto", uploadJSON, IsGeo);
        } catch (Exception ex) {
            SetLog.write("Error start UploadPhoto", ex.getMessage());
        } finally {
            dbHelper.getPhotoAction(context);
        }
    }

    /**
     * The fields are [1] GUID, [2] Point, [3] Action, [4] Art, [5] Question and an optional [6]
     * Text. No coordinates are used. The answer is sent immediately with Option -1.
     */
    private void sendQuestionTextAnswer(){
        String CurrentDate = Helper.getCurrentDate();
        String GUID = "";
        String Point = "";
        String Action = "";
        String Art = "";
        String Question = "";
        String Text = "";
        try {
            String[] keyPart = magic.split("~");
            GUID = keyPart[1];
            Point = keyPart[2];
            Action = keyPart[3];
            Art = keyPart[4];
            Question = keyPart[5];
            if (keyPart.length > 6) { Text = keyPart[6]; }
        }catch(Exception ex){ SetLog.write("Error parse Magic in sendQuestionTextAnswer", ex.getMessage());}
        try { //***** отправим ответ на текстовый вопрос сразу *****************************************************************
            // Apostrophes and double quotes are removed from the answer because it sits inside a
            // hand-built JSON string literal and would otherwise end it early.
            String json = "{\"data\": [{ \"Point\": " + Point + ", \"User\": " +  Helper.getSession("Author") + ", \"Action\": " + Action + ", \"Art\": " + Art + ", \"Question\": " + Question + ", \"Option\": " + -1 + ", \"Answer\": \"" + Text.replace("'","").replace("\"","") + "\", \"GUID\": \"" + GUID + "\", \"Borned\": \"" + CurrentDate + "\", \"IsBorned\": 1 }] }";
            new Send(GUID, "App.asmx", "SetArt", json, "");
        } catch (Exception ex) {
            SetLog.write("Error set question text answer", ex.getMessage());
        }
    }

    /**
     * Unlike the other layouts, IsGeo comes third: [1] GUID, [2] Point, [3] IsGeo, [4] Action, [5]
     * Art, [6] Question and an optional [7] Text. The question list is not reloaded here, because
     * stopLocationUpdates already called getQuestion for this mode.
     */
    private void sendQuestionPhotoAnswer(Double Lat, Double Lon, Double Err, String DateTime){
        String GUID = "";
        String Point = "";
        String Action = "";
        String Art = "";
        String Question = "";
        String Text = "";
        String IsGeo = "0";
        try {
            String[] keyPart = magic.split("~");
            GUID = keyPart[1];
            Point = keyPart[2];
            IsGeo = keyPart[3];
            Action = keyPart[4];
            Art = keyPart[5];
            Question = keyPart[6];
            if (keyPart.length > 7) { Text = keyPart[7]; }
        }catch(Exception ex){
            SetLog.write("Error parse Magic in sendQuestionPhotoAnswer", ex.getMessage());
        }
        try {
            String json = "{\"data\": [{ \"Point\": " + Point + ", \"User\": " + Helper.getSession("Author") + ", \"Action\": " + Action + ", \"Art\": " + Art + ", \"Question\": " + Question + ", \"Option\": " + -1 + ", \"Answer\": \"" + Text.replace("'","").replace("\"","") + "\", \"GUID\": \"" + GUID + "\", \"Borned\": \"" + Helper.getCurrentDate() + "\", \"IsBorned\": 1 }] }";
            new Send(GUID, "App.asmx", "SetArt", json, "");
            //***** здесь адрес метода другой!!! ****************
            String uploadJSON = "{\"data\": [{ \"Magic\": \"ART\", \"User\": " + Helper.getSession("Author") + ", \"Company\": " + Helper.getSession("CompanyID") + ", \"GUID\": \"" + GUID + "\", \"ImageData\": \"" + GUID + "\", \"Lat\": \"" + Lat + "\", \"Lon\": \"" + Lon + "\", \"Error\": \"" + Err + "\", \"GeoTime\": \"" + DateTime + "\", \"Point\": " + Point + "}] }";
            new Send(GUID, "App.asmx", "UploadPhoto", uploadJSON, IsGeo);
        } catch (Exception ex) {
            SetLog.write("Error set question photo answer", ex.getMessage());
        }
    }

    /**
     * The fields are [1] GUID, [2] IDTask, [3] IDPoint, [4] Category, [5] Acceptor, [6] Text, [7]
     * IsGeo and an optional [8] Photo. The image upload happens only when a photo field is present
     * and not empty.
     */
    private void sendTask(Double Lat, Double Lon, Double Err, String DateTime){
        String GUID = "";
        String IDTask = "";
        String IDPoint = "";
        String Category = "";
        String Acceptor = "";
        String Text = "";
        String Photo = "";
        String IsGeo = "0";
        try {
            String[] keyPart = magic.split("~");
            GUID = keyPart[1];
            IDTask = keyPart[2];
            IDPoint = keyPart[3];
            Category = keyPart[4];
            Acceptor = keyPart[5];
            Text = keyPart[6];
            IsGeo = keyPart[7];
            if (keyPart.length > 8) {
                Photo = keyPart[8];
            }
        }catch(Exception ex){ SetLog.write("Error parse Magic in sendTask",  ex.getMessage());}
        try{ //***** по любому обновим дату отправки задачи или отчета по задаче
            // The same id stamps both Tasks and Messages, so whichever table holds the row gets
            // the send time. The id is escaped, so it is compared as a string literal.
            dbHelper.execSQL("update Tasks set Borned = '" + DateTime + "' where _id = " + DatabaseUtils.sqlEscapeString(IDTask));
            dbHelper.execSQL("update Messages set Borned = '" + DateTime + "' where _id = " + DatabaseUtils.sqlEscapeString(IDTask));
        }
        catch(Exception ex){ SetLog.write("Error set start date on task or message",  ex.getMessage());}
        try {
            //***** отправим ответ на задание ***********************
            String json = "{\"data\": [{ \"Point\": " + IDPoint + ", \"User\": " + Helper.getSession("Author") + ", \"Acceptor\": \"" + Acceptor + "\", \"Text\": " + JSONObject.quote(Text) + ", \"Category\": " + Category + ", \"GUID\": \"" + GUID + "\", \"Borned\": \"" + DateTime + "\", \"IsBorned\": 1 }] }";
            new Send(GUID, "App.asmx", "SetTask", json, "");
            //***** здесь адрес метода другой!!! ****************
            if(!Photo.equals("")) {
                String uploadJSON = "{\"data\": [{ \"Magic\": \"TASK\", \"User\": " + Helper.getSession("Author") + ", \"Company\": " + Helper.getSession("CompanyID") + ", \"GUID\": \"" + GUID + "\", \"ImageData\": \"" + GUID + "\", \"Lat\": \"" + Lat + "\", \"Lon\": \"" + Lon + "\", \"Error\": \"" + Err + "\", \"GeoTime\": \"" + DateTime + "\", \"Point\": " + IDPoint + "}] }";
                new Send(GUID, "App.asmx", "UploadPhoto", uploadJSON, IsGeo);
            }
        } catch (Exception ex) {
            SetLog.write("Error start UploadPhoto", ex.getMessage());
        } finally {
            dbHelper.getTask(context);
        }
    }

    /**
     * The fields are [1] GUID, [2] IsGeo, [3] IDTask, [4] Text and an optional [5] Photo. The
     * local Messages row is found by _id equal to the GUID, and it stores the coordinates and
     * photo name next to the send time.
     */
    private void sendMessage(Double Lat, Double Lon, Double Err, String DateTime){
        String GUID = "";
        String IDTask = "";
        String Text = "";
        String Photo = "";
        String IsGeo = "0";
        try {
            String[] keyPart = magic.split("~");
            GUID = keyPart[1];
            IsGeo = keyPart[2];
            IDTask = keyPart[3];
            Text = keyPart[4];
            if (keyPart.length > 5) {
                Photo = keyPart[5];
            }
        }catch(Exception ex){
            SetLog.write("Error parse Magic in sendMessage",  ex.getMessage());
        }
        try { dbHelper.execSQL("update Messages set Borned = '" + DateTime + "', Lat = " + Lat + ", Lon = " + Lon + ", Error = " + Err + ", Photo = " + DatabaseUtils.sqlEscapeString(Photo) + " where _id = " + DatabaseUtils.sqlEscapeString(GUID));
}
        catch (Exception ex) { SetLog.write("Error set start date on message",  ex.getMessage()); }
        try {
            String json = "{\"data\": [{ \"Task\": \"" + IDTask + "\", \"User\": " + Helper.getSession("Author") + ", \"Text\": " + JSONObject.quote(Text) + ", \"GUID\": \"" + GUID + "\", \"Borned\": \"" + DateTime + "\", \"IsBorned\": 1 }] }";
            new Send(GUID, "App.asmx", "SetMessage", json, "");
            //***** здесь адрес метода другой!!! ****************
            if(!Photo.equals("")) {
                // This upload carries no Point, unlike the photo and task uploads, and it reuses
                // the "TASK" tag.
                String uploadJSON = "{\"data\": [{ \"Magic\": \"TASK\", \"User\": " + Helper.getSession("Author") + ", \"Company\": " + Helper.getSession("CompanyID") + ", \"GUID\": \"" + GUID + "\", \"ImageData\": \"" + GUID + "\", \"Lat\": \"" + Lat + "\", \"Lon\": \"" + Lon + "\", \"Error\": \"" + Err + "\", \"GeoTime\": \"" + DateTime + "\"}] }";
                new Send(GUID, "App.asmx", "UploadPhoto", uploadJSON, IsGeo);
            }
        } catch (Exception ex) {
            SetLog.write("Error start UploadPhoto", ex.getMessage());
        } finally { dbHelper.getMessage(context); }
    }

    /**
     * The fields are [1] GUID, [2] IDPoint, [3] IDTask, [4] Text, [5] IsGeo and an optional [6]
     * Photo. The local row is matched by GUID rather than _id.
     */
    private void sendMessageFocus(Double Lat, Double Lon, Double Err, String DateTime){
        String GUID = "";
        String IDTask = "";
        String IDPoint = "";
        String Text = "";
        String Photo = "";
        String IsGeo = "0";
        try {
            String[] keyPart = magic.split("~");
            GUID = keyPart[1];
            IDPoint = keyPart[2];
            IDTask = keyPart[3];
            Text = keyPart[4];
            IsGeo = keyPart[5];
            if (keyPart.length > 6) {
                Photo = keyPart[6];
            }
        }catch(Exception ex){ SetLog.write("Error parse Magic in sendMessage",  ex.getMessage());}
        try{
            dbHelper.execSQL("update FocusMessages set Borned = '" + DateTime + "', Lat = " + Lat + ", Lon = " + Lon + ", Error = " + Err + ", Photo = " + DatabaseUtils.sqlEscapeString(Photo) + " where GUID = " + DatabaseUtils.sqlEscapeString(GUID));
        }
        catch(Exception ex){ SetLog.write("Error set start date on focus message",  ex.getMessage());}
        try {
            // Borned is read again from the clock here, so it can differ slightly from the
            // DateTime stored locally just above.
            String json = "{\"data\": [{ \"Task\": \"" + IDTask + "\", \"GUID\": \"" + GUID + "\", \"User\": " + Helper.getSession("Author") + ", \"Point\": " + IDPoint + ", \"Text\": " + JSONObject.quote(Text) + ", \"Borned\": \"" + Helper.getCurrentDateTime() + "\", \"IsBorned\": 1 }] }";
            new Send(GUID, "App.asmx", "SetMessageFocus", json, "");
            //***** здесь адрес метода другой!!! ****************
            if(!Photo.equals("")) {
                String uploadJSON = "{\"data\": [{ \"Magic\": \"FOCUS\", \"User\": " + Helper.getSession("Author") + ", \"Company\": " + Helper.getSession("CompanyID") + ", \"GUID\": \"" + GUID + "\", \"ImageData\": \"" + GUID + "\", \"Lat\": \"" + Lat + "\", \"Lon\": \"" + Lon + "\", \"Error\": \"" + Err + "\", \"GeoTime\": \"" + DateTime + "\"}] }";
                new Send(GUID, "App.asmx", "UploadPhoto", uploadJSON, IsGeo);
            }
        } catch (Exception ex) {
            SetLog.write("Error start UploadPhoto", ex.getMessage());
        } finally {
            dbHelper.getMessage(context);
        }
    }

    /**
     * Same field layout and the same two requests as sendPhoto, against PhotoReports. Unlike
     * sendPhoto, nothing reloads the photo report list afterwards, and the "PHOTO" block in
     * stopLocationUpdates does not match "sendPhotoPlace", so no coordinates are written to the
     * row either.
     */
    private void sendPhotoPlace(Double Lat, Double Lon, Double Err, String DateTime){
        String GUID = "";
        String Point = "";
        String Company = "";
        String Category = "";
        String Brand = "";
        String Description = "";
        String IsGeo = "0";
        try {
            String[] keyPart = magic.split("~");
            GUID = keyPart[1];
            Point = keyPart[2];
            Company = keyPart[3];
            Category = keyPart[4];
            Brand = keyPart[5];
            IsGeo = keyPart[6];
            if (keyPart.length > 7) {
                Description = keyPart[7];
            }
        }catch(Exception ex){ SetLog.write("Error parse Magic in sendPhotoPlace",  ex.getMessage());}
        try{ dbHelper.execSQL("update PhotoReports set Received = '" + DateTime + "' where GUID = " + DatabaseUtils.sqlEscapeString(GUID) ); }
        catch(Exception ex){ SetLog.write("Error set start date on photo",  ex.getMessage());}
        try {
            //***** отправим фоторепору ***********************
            String json = "{\"data\": [{ \"Point\": " + Point + ", \"User\": " +  Helper.getSession("Author") + ", \"Company\": " + Company + ", \"Category\": " + Category + ", \"Brand\": " + Brand + ", \"Description\": \"" + Description + "\", \"GUID\": \"" + GUID + "\", \"Lat\": \"" + Lat + "\", \"Lon\": \"" + Lon + "\", \"Error\": \"" + Err + "\", \"Borned\": \"" + Helper.getCurrentDate() + "\", \"IsBorned\": 1 }] }";
            new Send(GUID, "App.asmx", "SetPhotoReport", json, "");
            String uploadJSON = "{\"data\": [{ \"Magic\": \"PHOTO\", \"User\": " + Helper.getSession("Author") + ", \"Company\": " + Helper.getSession("CompanyID") + ", \"GUID\": \"" + GUID + "\", \"ImageData\": \"" + GUID + "\", \"Lat\": \"" + Lat + "\", \"Lon\": \"" + Lon + "\", \"Error\": \"" + Err + "\", \"GeoTime\": \"" + DateTime + "\", \"Point\" :" + Point + "}] }";
            new Send(GUID, "App.asmx", "UploadPhoto", uploadJSON, IsGeo);
        } catch (Exception ex) {
            dbHelper.setError("Ошибка сохранения фото в geoHelper:sendPhoto, GUID = " + GUID + ", Error: " + ex.getMessage().replace("'", "").replace("\"",""));
            SetLog.write("Error start UploadPhoto", ex.getMessage());
        }
    }

}
