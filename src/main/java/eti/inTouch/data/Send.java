/*
 * Appends one request to the local Tail table that ServiceSend reads; building a Send does the
 * insert, and callers keep no reference to it. Text values are quote-escaped into a single SQL
 * insert, and SortOrder comes from getSortOrder for the method name.
 */
package eti.inTouch.data;

import static eti.inTouch.data.ServerConnection.getSortOrder;

public class Send {
    // отправка данных в файл-хвост
    public Send(String GUID, String ServiceName, String MethodName, String RequestArray, String FileSize) {
        try {
            String sSQL = "insert into Tail(ServiceName, MethodName, RequestArray, SortOrder, GUID, FileSize) " +
                    "values('" + escape(ServiceName) + "', '" + escape(MethodName) +
                    "', '" + escape(RequestArray) + "', " + getSortOrder(MethodName) + ", '" + escape(GUID) + "', '" + escape(FileSize) + "')";
            dbHelper.execSQL(sSQL);
        } catch (Exception e) {
            // A failed insert is passed to dbHelper.setError unless the method itself is SetError.
            // It is written to SetLog in both cases.
            if (!MethodName.equals("SetError")) {
                String sError = "Error insert to Tail, ServiceName = " + ServiceName +
                        ", MethodName = " + MethodName + " FileSize = " + FileSize +
                        ", RequestArray = " + RequestArray.replace("'", "").replace("\"", "") +
                        ", Error: " + e.getMessage().replace("'", "").replace("\"", "");
                dbHelper.setError(sError);
            }

            SetLog.write("Error insert into Tail on start startService" +
                    ", ServiceName = " + ServiceName +
                    ", MethodName = " + MethodName +
                    ", RequestArray = " + RequestArray, e.getMessage());
        }
    }

    // экранирование кавычек для строкового литерала SQL
    private static String escape(String value) {
        // For example, it's becomes it''s, which SQLite reads back as it's inside the
        // single-quoted literal.
        return value == null ? null : value.replace("'", "''");
    }
}
