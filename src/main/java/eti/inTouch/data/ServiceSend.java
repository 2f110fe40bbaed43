/*
 * Runs in the background and sends queued Tail rows to the SOAP web service at intervals, removing
 * a row once its call succeeds or its error is judged permanent. A static Timer fires TailTask at
 * a period read from the session. TailTask stops the service when the queue is empty; otherwise it
 * starts the static mTail thread built by sendTail and makes a new one once the previous thread
 * has terminated. Each pass reads the queue in SortOrder then _id order, builds a request with
 * getSoap and posts it over HTTPS with a bearer key. Some errors end the pass, so the remaining
 * rows wait for the next tick.
 */
package eti.inTouch.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import static eti.inTouch.data.Helper.getSession;
import static eti.inTouch.data.Helper.setSession;
import static eti.inTouch.data.ServerConnection.HOST;
import static eti.inTouch.data.ServerConnection.NAMESPACE;
import static eti.inTouch.data.ServerConnection.TIMEOUT;
import static eti.inTouch.data.ServerConnection.URL;
import static eti.inTouch.data.ServerConnection.Test;
import static eti.inTouch.data.ServerConnection.getSoap;

// анализ файла-хвоста
public class ServiceSend extends Service {
    /**
     * These are static, so a later service instance can find and cancel a timer left running by an
     * earlier one. mTail also outlives instances and is read by TailTask on the timer thread.
     */
    private static Timer mTimerTail;
    public static Thread mTail;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so this service can run only as a started service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // The period is in milliseconds, 30000 by default. TIMER_TAIL is parsed with
        // Integer.decode, so "60000" gives one minute, and any parse failure keeps the default.
        Integer iTimer = 30000;
        try {
            iTimer = Integer.decode(getSession("TIMER_TAIL"));
        } catch (Exception ex) {
        }

        // A timer left by an earlier instance is cancelled, and a new one is created.
        if (mTimerTail != null) {
            mTimerTail.cancel();
        }
        mTimerTail = new Timer();

        try {
            // A delay of 0 runs the first pass at once. After that, the task runs with a fixed
            // delay of iTimer between starts.
            mTimerTail.schedule(new TailTask(), 0, iTimer);
        } catch (Exception ex){
            SetLog.write("Error start TimerTail", ex.getMessage());
        }
    }

    private class TailTask extends TimerTask {
        @Override
        public void run() {
            try {
                // With nothing queued, the service stops itself, and onDestroy then cancels the
                // timer.
                if (!dbHelper.tailExist()) {
                    stopSelf();
                    return;
                }
                // At most one send thread is active. A NEW thread is started, a TERMINATED one is
                // replaced through sendTail, and a thread still alive is left alone until a later
                // tick finds it finished.
                if (mTail == null) {
                    sendTail();
                    mTail.start();
                } else {
                    if (mTail.getState() == Thread.State.NEW) {
                        mTail.start();
                    } else if (mTail.getState() == Thread.State.TERMINATED) {
                        sendTail();
                        mTail.start();
                    } else {
                        if (!mTail.isAlive()) {
                            mTail.start();
                        }
                    }
                }
            } catch (Exception ex) {
                SetLog.write("Error start mTail", ex.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling and clearing the static timer stops further ticks; a send thread already
        // running is not interrupted.
        if (mTimerTail != null) {
            mTimerTail.cancel();
            mTimerTail = null;
        }
    }

    /**
     * This method only builds the thread and stores it in mTail; the caller must start it. The
     * work runs only when Test() returns 0; otherwise the thread ends at once.
     */
    private void sendTail() {
        mTail = new Thread(new Runnable() {
            public void run() {
                if (Test() == 0) {
                    try {
                        SoapObject request;

                        Context context = Sams.getAppContext();
                        if (context == null) {
                            SetLog.write("Error create sendTail context", "");
                            return;
                        }

                        // From this declaration on, the name dbHelper refers to this local
                        // instance, so the later dbHelper.execSQL and setError calls in the thread
                        // go through it.
                        dbHelper dbHelper;
                        try {
                            dbHelper = new dbHelper(context);
                        } catch (Exception ex) {
                            SetLog.write("Error create dbHelper", ex.getMessage());
                            return;
                        }

                        SQLiteDatabase database;
                        try {
                             database = dbHelper.getReadableDatabase();
                        } catch (Exception ex) {
                            SetLog.write("Error getReadableDatabase", ex.getMessage());
                            return;
                        }

                        // читаем таблицу файла-хвоста
                        String sSQL = "select _id, ServiceName, MethodName, RequestArray, FileSize from Tail order by SortOrder, _id";
                        // SortOrder, set by Send from the method name, decides which rows go
                        // first, and _id breaks ties.
                        Cursor cursor;
                        try {
                            cursor = database.rawQuery(sSQL, null);
                            // An empty queue ends the pass after updating setting.AUTO_OFF. It
                            // becomes 0 when Settings row 1 is not checked, and 1 when that row is
                            // checked and settingOnlineSendOff is "0"; otherwise it is unchanged.
                            if (cursor.getCount() == 0) {
                                // проверяем включен ли флажок online-выгрузки
                                sSQL = "select _id from Settings where _id = 1 and IsChecked = 1";
                                Cursor cursor1 = database.rawQuery(sSQL, null);
                                if (cursor1.getCount() == 0) {
                                    setSession("setting.AUTO_OFF", "0");
                                }  else {
                                    String sSettingOnlineSendOff = getSession("settingOnlineSendOff");
                                    if (sSettingOnlineSendOff.equals("0")) {
                                        setSession("setting.AUTO_OFF", "1");
                                    }
                                }
                                cursor1.close();
                                return;
                            }
                        } catch (Exception ex) {
                            // If the queue cannot be read, the error goes to setError and the log,
                            // and the pass ends.
                            String sError = "Error reading cursor from Tail, Error = " + ex.getMessage().replace("'", "").replace("\"", "");
                            dbHelper.setError(sError);
                            SetLog.write("Error reading cursor from Tail", ex.getMessage());
                            return;
                        }

                        // цикл анализа таблицы файла-хвоста
                        try {
                            while (cursor.moveToNext()) {
                                // получаем данные из файла-хвоста
                                int ID_tail;
                                String ServiceName;
                                String MethodName;
                                String RequestArray;
                                String FileSize;

                                // Columns are looked up by name, so getColumnIndexOrThrow throws
                                // if the query's column list changes. That exception reaches the
                                // outer catch and ends the pass.
                                ID_tail = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                                ServiceName = cursor.getString(cursor.getColumnIndexOrThrow("ServiceName"));
                                MethodName = cursor.getString(cursor.getColumnIndexOrThrow("MethodName"));
                                RequestArray = cursor.getString(cursor.getColumnIndexOrThrow("RequestArray"));
                                FileSize = cursor.getString(cursor.getColumnIndexOrThrow("FileSize"));

                                // анализ RequestArray и подготавливаем пакет для отправки нашему серверу
                                request = getSoap(MethodName, RequestArray, FileSize);
                                if (request == null) {
                                    // ошибка при анализе запроса, запрос удаляем из файла-хвоста
                                    SetLog.write("Request NULL!!", "");
                                    String sDelete = "delete from Tail where _id = " + ID_tail;
                                    dbHelper.execSQL(sDelete);

                                    String sError = "Error ServiceSend, ServiceName = " + ServiceName +
                                            ", MethodName = " + MethodName +
                                            ", RequestArray = " + RequestArray.replace("'", "").replace("\"", "") +
                                            ", Error: request return null (getSoap)";
                                    dbHelper.setError(sError);
                                    SetLog.write("Error parse request" +
                                            ", ServiceName = " + ServiceName +
                                            ", MethodName = " + MethodName,
                                            "Error: request return null (getSoap), tailID = " + ID_tail);
                                    // The loop stops after dropping this row, and the rows after
                                    // it are tried on a later tick.
                                    break;
                                }

                                String MyKey = Helper.getSession("MyKey");
                                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                // dotNet switches ksoap2 to the parameter encoding .NET web
                                // services expect, and implicitTypes false keeps explicit type
                                // attributes on the values.
                                envelope.dotNet = true;
                                envelope.implicitTypes = false;
                                envelope.setOutputSoapObject(request);

                                // Each row gets a new HTTPS transport to HOST on port 443, with
                                // path URL plus the row's ServiceName (App.asmx for the entries
                                // queued by Record) and TIMEOUT as its time limit.
                                HttpsTransportSE androidHttpTransport = new HttpsTransportSE(HOST, 443, URL + ServiceName, TIMEOUT);
                                androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

                                try {
                                    List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                                    // The session value MyKey is sent as a bearer token with every
                                    // call.
                                    headerList.add(new HeaderProperty("Authorization", "Bearer " + MyKey));

                                    // отправка запроса
                                    androidHttpTransport.call(NAMESPACE + "/" + MethodName, envelope,  headerList);
                                    // прием ответа с сервера
                                    try {
                                        // The response must be a SoapPrimitive. If it cannot be
                                        // read or cast, control goes to the catch below, which
                                        // decides whether the row stays.
                                        SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                                        if (MethodName.equals("UploadPhoto")) {
                                            // For a delivered UploadPhoto, the GUID property of
                                            // the request marks the matching PhotoReports and
                                            // PhotoActions rows as delivered before the Tail row
                                            // is removed.
                                            String GUID = request.getProperty("GUID").toString();
                                            String sUpdate;
                                            sUpdate = "update PhotoReports set IsDelivered = 1 where GUID = '" + GUID + "'";
                                            dbHelper.execSQL(sUpdate);
                                            sUpdate = "update PhotoActions set IsDelivered = 1 where GUID = '" + GUID + "'";
                                            dbHelper.execSQL(sUpdate);
                                        }
                                        // если все прошло хорошо, то удаляем обработанный запрос из файла-хвоста
                                        String sDelete = "delete from Tail where _id = " + ID_tail;
                                        dbHelper.execSQL(sDelete);
                                    } catch (Exception ex) {
                                        // Unlike the transport catch below, this catch does not
                                        // break, so the loop goes on to the next row whichever
                                        // branch runs. A message such as "Read timeout" matches
                                        // the timeout branch and keeps the row.
                                        String sError = ex.getMessage().replace("'", "").replace("\"", "");
                                        RequestArray = RequestArray.replace("'", "").replace("\"", "");
                                        if (sError.contains("deadlock")) {
                                            // при потере связи с базой запрос остаётся в файле-хвосте
                                        } else if (sError.contains("Timeout") || sError.contains("timeout") ||
                                                sError.contains("истекло")) {
                                            // если отсоединились от сервера, то ничего не делаем, при следующем срабатывании таймера сервис повторно отправит запрос на сервер
                                        } else {
                                            // если возникла какая-то другая ошибка, то ошибочный запрос удаляем, чтоб он не тормозил весь файл хвоста
                                            String sDelete = "delete from Tail where _id = " + ID_tail;
                                            dbHelper.execSQL(sDelete);
                                            sError = "Error ServiceSend, ServiceName = " + ServiceName +
                                                    ", MethodName = " + MethodName +
                                                    ", RequestArray = " + RequestArray +
                                                    ", Error: " + sError;
                                            dbHelper.setError(sError);
                                            SetLog.write("Error response" +
                                                            ", ServiceName = " + ServiceName +
                                                            ", MethodName = " + MethodName +
                                                            ", RequestArray = " + RequestArray,
                                                    sError);
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Only a message containing Illegal deletes the row, after
                                    // setError has recorded it. Any other transport message leaves
                                    // the row queued for a later pass.
                                    String sError = ex.getMessage().replace("'", "").replace("\"", "");
                                    SetLog.write("androidHttpTransport.call error", sError);
                                    if (sError.contains("Illegal")) {
                                        // ошибка при отправке запроса, запрос удаляем из файла-хвоста
                                        String sDelete = "delete from Tail where _id = " + ID_tail;

                                        sError = "Error androidHttpTransport.call, ServiceName = " + ServiceName +
                                                ", MethodName = " + MethodName +
                                                ", RequestArray = " + RequestArray.replace("'", "").replace("\"", "") +
                                                ", Error: " + sError;
                                        dbHelper.setError(sError);
                                        dbHelper.execSQL(sDelete);
                                    }
                                    // после ошибки отправки обработку файла-хвоста прерываем
                                    break;
                                } finally {
                                    try {
                                        // reset and disconnect release the HTTP connection after
                                        // each row, whether the call succeeded or failed. A
                                        // failure here is only logged.
                                        androidHttpTransport.reset();
                                        androidHttpTransport.getServiceConnection().disconnect();
                                    } catch (Exception ex) {
                                        SetLog.write("Error response string GetDataSlavePhoto" +
                                                ", ServiceName = " + ServiceName +
                                                ", MethodName = " + MethodName, ex.getMessage());
                                    }
                                }
                            }
                        } finally {
                            // The cursor is closed however the loop ends, including after a break
                            // or an exception.
                            cursor.close();
                        }
                    } catch (Exception ex) {
                        // Anything else thrown in the pass is logged, and the thread then ends.
                        SetLog.write("Error start SendMethod", ex.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public int onStartCommand (Intent intent,int flags, int startId){
        // START_STICKY asks the system to recreate the service if it is killed while started, and
        // onCreate then schedules a new timer.
        return START_STICKY;
    }
}
