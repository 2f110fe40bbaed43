/*
 * Sends SOAP 1.1 requests over HTTPS to services under the /network/ path and turns their text
 * replies into strings or JSON for the rest of the app. Most calls send the session value "MyKey"
 * as a Bearer Authorization header. GetDataKey performs the logon and stores that key in the
 * session, and Test probes the connection and logs on again when needed. Connection settings and
 * request values are read from Helper's session store. ExecMethod runs requests that getSoap
 * builds from stored JSON, then updates the local database from the outcome. Each request closes
 * its transport in a finally block.
 */
package eti.inTouch.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

class ServerConnection {
	/**
	 * Path prefix for every endpoint. The service name is appended to it, so "App.asmx" gives
	 * "/network/App.asmx".
	 */
	static final String URL = "/network/";
	/**
	 * HOST and NAMESPACE are read from the session once, when the class is first initialized.
	 * Later changes to "hostapp" or "namespaceapp" reach requests only if these fields are
	 * assigned again.
	 */
	static String HOST = Helper.getSession("hostapp");
	static String NAMESPACE = Helper.getSession("namespaceapp");
	/**
	 * Passed to every HttpsTransportSE as its timeout, which ksoap2 takes in milliseconds. It is
	 * also reused as the progress dialog's maximum.
	 */
	static int TIMEOUT = 50000;

	static String GetNamespace() {
		return NAMESPACE;
	}
	
	/**
	 * The dialog is only built and configured here. The caller has to show it and dismiss it.
	 */
	static ProgressDialog startProgress(Context activity, String text) {
		ProgressDialog progress = new ProgressDialog(activity);
		// An empty text falls back to the downloading2 string resource, so callers can pass "" to
		// get the default message.
		if (text.equals("")) text = activity.getString(R.string.downloading2);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(text);
		// Because the dialog is also set to indeterminate, this maximum has no effect on the
		// spinner that is displayed.
		progress.setMax(TIMEOUT);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		return progress;
	}

	/**
	 * Logon call that needs no Authorization header. The first property of the reply body is
	 * stored in the session as "MyKey", which the other calls then send as "Bearer <key>". Every
	 * exception is swallowed, so a failed logon leaves the stored key as it was.
	 */
	static String GetDataKey(String serviceName, String methodName, SoapObject soap) {
		String myKey = "";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet makes ksoap2 encode the request the way .NET services expect. With implicitTypes
		// off, type attributes are written for each property.
		envelope.dotNet = true;
		envelope.implicitTypes = false;
		envelope.setOutputSoapObject(soap);

		// Port 443 is fixed, so HOST must hold only the host name, with no scheme or port.
		HttpsTransportSE httpTransport = new HttpsTransportSE(HOST,443, URL + serviceName, TIMEOUT);
		httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		try {
			// The SOAPAction is the namespace and the method name joined by "/", matching the
			// pattern every other request here uses.
			httpTransport.call(GetNamespace() + "/" + methodName, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			String response = result.getPropertyAsString(0);
			Helper.setSession("MyKey", response);
		} catch (Exception e) {
		} finally {
			// Cleanup runs on success and on failure alike. Errors from it are caught so they
			// cannot replace the method's own outcome.
			try {
				httpTransport.reset();
				httpTransport.getServiceConnection().disconnect();
			} catch (Exception ignored) { }
		}
		return myKey;
	}

	/**
	 * Unlike the other calls, this one takes the host and namespace as arguments and sends no
	 * Authorization header. It returns the first object of the JSON array the service replies
	 * with. Parse problems give an empty JSONObject, and a failed transport call gives null.
	 */
	static JSONObject GetData(String host, String namespace, String serviceName, String methodName, SoapObject soap) {
		JSONObject jObj = new JSONObject();
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = false;
		envelope.setOutputSoapObject(soap);

		HttpsTransportSE httpTransport = new HttpsTransportSE(host,443, URL + serviceName, TIMEOUT);
		httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		// debug is turned off here so the transport does not keep copies of the request and
		// response dumps.
		httpTransport.debug = false;

		try {
			// The early returns in the catch blocks below still go through the finally block, so
			// the connection is closed on every path.
			httpTransport.call(namespace + "/" + methodName, envelope);
			SoapPrimitive result;
			try {
				result = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {
				SetLog.write("Error get response, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
				return jObj;
			}
			JSONObject jData;
			try {
				// The reply is wrapped in a "data" field so that a bare JSON array can be parsed.
				// For example, the reply [{"a":1}] becomes {"data": [{"a":1}]}.
				String response = "{\"data\": " + result.toString() + "}";
				jData = new JSONObject(response);
			} catch (Exception e) {
				SetLog.write("Error parse response to JSONObject, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
				return jObj;
			}
			try {
				JSONArray jArr = jData.getJSONArray("data");
				// For the reply [] the empty JSONObject is kept. If "data" is not an array,
				// getJSONArray throws, the error is logged, and the empty object is still
				// returned.
				if (jArr.length() != 0) jObj = jArr.getJSONObject(0);
			} catch (Exception e) {
				SetLog.write("Error parse JSONObject to JSQNArray, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
			}
		} catch (Exception e) {
			// A failure of the call itself (network, timeout, SOAP fault) returns null rather than
			// an empty object. Callers can use this to tell transport failure apart from an empty
			// result.
			return null;
		} finally {
			try {
				httpTransport.reset();
				httpTransport.getServiceConnection().disconnect();
			} catch (Exception e) {
				SetLog.write("Error response string GetData, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
			}
		}
		return jObj;
	}

	/**
	 * Returns the reply wrapped as {"data": <reply>} without parsing it, or null on any failure.
	 */
	static String GetDataString(String serviceName, String methodName) {
		String result = null;
		String myKey = Helper.getSession("MyKey");
		SoapObject soap = new SoapObject(GetNamespace(), methodName);

		// The request's User parameter is taken from the session's "Author" value.
		soap.addProperty("User", Helper.getSession("Author"));
	
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = false;
		envelope.setOutputSoapObject(soap);
		
		HttpsTransportSE httpTransport = new HttpsTransportSE(HOST,443, URL + serviceName, TIMEOUT);
		httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		try {
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            // The key stored by GetDataKey goes into a Bearer header. If no logon has stored one
            // yet, the header carries whatever "MyKey" holds in the session.
            headerList.add(new HeaderProperty("Authorization", "Bearer " + myKey));
            httpTransport.call(NAMESPACE + "/" + methodName, envelope, headerList);
			SoapPrimitive resultsRequestSOAP;
			try {
				resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {
				SetLog.write("Error get response, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
				return null;
			}
			try {
				result = resultsRequestSOAP.toString();
				// The wrapping matches GetData, so callers can parse the string and read its
				// "data" field.
				result = "{\"data\": " + result + "}";
			} catch (Exception e) {
				SetLog.write("Error response string, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
				return null;
			}
		} catch (Exception e) {
			SetLog.write("Error get response, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
			return null;
		} finally {
			try {
				httpTransport.reset();
				httpTransport.getServiceConnection().disconnect();
			} catch (Exception e) {
				SetLog.write("Error response string GetDataString, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Fetches data for one point and a date range. The request values come from the session, so
	 * these keys must be set before the call. The reply comes back wrapped as in GetDataString.
	 */
	static String GetDataRoutesOnDate(String serviceName, String methodName) {
		String result = null;
		String myKey = Helper.getSession("MyKey");
		SoapObject soap = new SoapObject(GetNamespace(), methodName);
	
		// Point, Start and Finish are sent exactly as the session strings stand, with no
		// conversion or checking.
		soap.addProperty("Point", Helper.getSession("workplace.PointID"));
		soap.addProperty("Start", Helper.getSession("visitsOnDate.Start"));
		soap.addProperty("Finish", Helper.getSession("visitsOnDate.Finish"));
	
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = false;
		envelope.setOutputSoapObject(soap);
		
		HttpsTransportSE httpTransport = new HttpsTransportSE(HOST,443, URL + serviceName, TIMEOUT);
		httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		try {
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Bearer " + myKey));
			httpTransport.call(NAMESPACE + "/" + methodName, envelope, headerList);
			SoapPrimitive resultsRequestSOAP;
			try {
				resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {
				SetLog.write("Error get response, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
				return null;
			}
			try {
				result = resultsRequestSOAP.toString();
				result = "{\"data\": " + result + "}";
			} catch (Exception e) {
				SetLog.write("Error response string, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			try {
				httpTransport.reset();
				httpTransport.getServiceConnection().disconnect();
			} catch (Exception e) {
				SetLog.write("Error response string GetDataRoutesOnDate, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Guards on session state come before any network traffic. A missing "slavePoint.Borned" gives
	 * null. A PointID or UserID of "-1" gives an empty string. Otherwise the result is the wrapped
	 * reply, or null on failure.
	 */
	static String GetDataSlavePhoto(String serviceName, String methodName) {
		String result = null;
		String myKey = Helper.getSession("MyKey");

		// Returning null here, and "" in the two checks below, lets callers tell missing data
		// apart from a slave point that was explicitly unset.
		if (Helper.getSession("slavePoint.Borned").equals(""))
			return null;

		if (Helper.getSession("slavePoint.PointID").equals("-1"))
			return "";
		
		if (Helper.getSession("slavePoint.UserID").equals("-1"))
			return "";
		
		SoapObject soap = new SoapObject(GetNamespace(), methodName);
		soap.addProperty("Point", Helper.getSession("slavePoint.PointID"));
		soap.addProperty("User", Helper.getSession("slave.UserID"));
		soap.addProperty("Borned", Helper.getSession("slavePoint.Borned"));
	
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = false;
		envelope.setOutputSoapObject(soap);
		
		HttpsTransportSE httpTransport = new HttpsTransportSE(HOST,443, URL + serviceName, TIMEOUT);
		httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		try {
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Bearer " + myKey));
			httpTransport.call(NAMESPACE + "/" + methodName, envelope, headerList);
			SoapPrimitive resultsRequestSOAP;
			try {
				resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {
				SetLog.write("Error get response, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
				return null;
			}
			try {
				result = resultsRequestSOAP.toString();
				result = "{\"data\": " + result + "}";
			} catch (Exception e) {
				SetLog.write("Error response string, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			try {
				httpTransport.reset();
				httpTransport.getServiceConnection().disconnect();
			} catch (Exception e) {
				SetLog.write("Error response string GetDataSlavePhoto, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Like GetDataString, but the wrapped reply is parsed, and the whole {"data": ...} object is
	 * returned. Any failure gives null.
	 */
	static JSONObject GetDataList(String serviceName, String methodName, SoapObject soap) {
		JSONObject jObj = null;
		String myKey = Helper.getSession("MyKey");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = false;
		envelope.setOutputSoapObject(soap);
		
		HttpsTransportSE httpTransport = new HttpsTransportSE(HOST,443, URL + serviceName, TIMEOUT);
		httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		try {
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Bearer " + myKey));
			httpTransport.call(NAMESPACE + "/" + methodName, envelope, headerList);
			SoapPrimitive resultsRequestSOAP;
			try {
				resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {
				SetLog.write("Error get response, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
				return null;
			}
			try {
				String result = resultsRequestSOAP.toString();
				result = "{\"data\": " + result + "}";
				// This throws if the reply is not valid JSON. The catch below then logs it and
				// returns null.
				jObj = new JSONObject(result);
			} catch (Exception e) {
				SetLog.write("Error response string, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			try {
				httpTransport.reset();
				httpTransport.getServiceConnection().disconnect();
			} catch (Exception e) {
				SetLog.write("Error response string GetDataList, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
			}
		}
		return jObj;
	}

	/**
	 * Sends one queued request, identified in the Tail table by tailId. It returns true when the
	 * service answers and false otherwise. With "setting.AUTO_OFF" equal to "1", nothing is sent
	 * and false is returned.
	 */
	static boolean ExecMethod(String serviceName, String methodName, SoapObject soap, int tailId) {
		String myKey = Helper.getSession("MyKey");
		// This check comes before any envelope or connection is created, so switching the setting
		// off costs no network traffic.
		if (Helper.getSession("setting.AUTO_OFF").equals("1")) return false;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = false;
		envelope.setOutputSoapObject(soap);

		HttpsTransportSE httpTransport = new HttpsTransportSE(HOST,443, URL + serviceName, TIMEOUT);
		httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		try {
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Bearer " + myKey));
			httpTransport.call(NAMESPACE + "/" + methodName, envelope, headerList);
			try {
				SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
				// When an upload succeeds, every record sharing the request's GUID is marked
				// delivered. That covers three report tables matched by GUID, plus Messages, where
				// the same value is matched against _id.
				if (methodName.equals("UploadPhoto")) {
					String sGUID = DatabaseUtils.sqlEscapeString(soap.getProperty("GUID").toString());
					dbHelper.execSQL("update PhotoReports set IsDelivered = 1 where GUID = " + sGUID);
					dbHelper.execSQL("update PhotoActions set IsDelivered = 1 where GUID = " + sGUID);
					dbHelper.execSQL("update ArtReports set IsDelivered = 1 where GUID = " + sGUID);
					dbHelper.execSQL("update Messages set IsDelivered = 1 where _id = " + sGUID);
				}
				return true;
			} catch (Exception e) {
				// Quotes are removed so the message can be placed inside the SQL text below.
				String error = e.getMessage().replace("'","").replace("\"","");
				// A deadlock or timeout keeps the Tail row so it can be sent again later. Any
				// other reply error deletes it. For example, an error reading "Timeout expired"
				// keeps row 5, while "Invalid data" deletes it.
				if (!error.contains("deadlock") && !error.contains("Timeout")) {
				    String remove = "delete from Tail where _id = " + tailId;
				    dbHelper.execSQL(remove);
                }
				
				// A failed SetError is not written to the Log table, but it still goes to SetLog
				// below.
				if (!methodName.equals("SetError")) {
					error = "Error ExecMethod, ServiceName = " + serviceName + ", MethodName = " + methodName + ", Error: " + error;
					String sql = "insert into Log(UserID, Borned, Description)" +
                                 " values(" + Helper.getSession("Author") + ", " + DatabaseUtils.sqlEscapeString(Helper.getCurrentDateTime()) + ", " + DatabaseUtils.sqlEscapeString(error) + ")";
					dbHelper.execSQL(sql);
				}
				SetLog.write("Error response, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
				return false;
			}
		} catch (Exception e) {
			// When the transport call throws (no network, for example), false is returned before
			// the inner handler runs, so the Tail row is left for a later retry.
			return false;
		} finally {
			try {
				httpTransport.reset();
				httpTransport.getServiceConnection().disconnect();
			} catch (Exception e) {
				SetLog.write("Error response string ExecMethod, ServiceName = " + serviceName + ", MethodName = " + methodName, e.getMessage());
			}
		}
	}

    /**
     * Maps a method name to a fixed ordering string for queued requests, for example "SetVisit" to
     * "1" and "UploadPhoto" to "999". A method not listed gets "10000".
     */
    static String getSortOrder(String methodName) {
        String sortOrder = "10000";
        switch (methodName) {
            case "SetVisit":
                sortOrder = "1";
                break;
            case "SetPhotoReport":
                sortOrder = "2";
                break;
            case "SetPhotoAction":
                sortOrder = "3";
                break;
            case "SetArt":
                sortOrder = "4";
                break;
            case "SetError":
                sortOrder = "9999";
                break;
            case "ReplacePhoto":
                sortOrder = "1001";
                break;
            case "SetPhotoDescription":
                sortOrder = "1000";
                break;
            case "UploadPhoto":
                sortOrder = "999";
                break;
        }
        return sortOrder;
    }

    /**
     * Builds the request for methodName from stored JSON of the form {"data":[{...}, ...]}. The
     * keys of every row are added in order to one SoapObject. For example,
     * {"data":[{"A":"1","B":"x"}]} gives the properties A="1" and B="x". Any parse failure returns
     * null.
     */
    static SoapObject getSoap(String methodName, String requestArray, String dataKey) {
        int i = 0;
        JSONObject jsonRow;
        SoapObject soap = new SoapObject(GetNamespace(), methodName);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONObject(requestArray).getJSONArray("data");
        } catch (Exception e) {
            // A failed SetError request is not reported through another SetError, which would only
            // queue the same kind of request again.
            if (!methodName.equals("SetError")) {
                SetLog.write("Error create JSONArray to Tail, MethodName = " + methodName + ", RequestArray = " + requestArray.replace("'","").replace("\"",""), e.getMessage());
                String error = "Error create JSONArray to Tail, MethodName = " + methodName + ", RequestArray = " +
                        requestArray.replace("'","").replace("\"","") + ", Error: " + e.getMessage().replace("'","").replace("\"","");
                String sendData = "{\"data\": [{ \"User\": " + Helper.getSession("Author") +
                        ", \"Borned\": \"" + Helper.getCurrentDateTime() +
                        "\", \"Description\": \"" + error + "\" }] }";
                new Send("", "App.asmx", "SetError", sendData, "");
            }
            return null;
        }
        try {
            // Keys are not checked across rows. If two rows share a key, that property is added
            // twice.
            while (i < jsonArray.length()) {
                jsonRow = jsonArray.getJSONObject(i);
                Iterator<String> iterator = jsonRow.keys();
                while (iterator.hasNext()) {
                    String jsonKey = iterator.next();
                    // ImageData and SoundData values go through Helper's Base64 helpers with
                    // dataKey. All other values are added as strings.
                    if (jsonKey.equals("ImageData"))
                        soap.addProperty(jsonKey, Helper.getBase64(jsonRow.getString(jsonKey), dataKey));
                    else if (jsonKey.equals("SoundData"))
                        soap.addProperty(jsonKey, Helper.getBase64sound(jsonRow.getString(jsonKey), dataKey));
                    else
                        soap.addProperty(jsonKey, jsonRow.getString(jsonKey));
                }
                i++;
            }
        } catch (Exception e) {
            SetLog.write("Error create SoapObject to Tail, MethodName = " + methodName + ", RequestArray = " + requestArray, e.getMessage());
            String error = "Error create SoapObject to Tail, MethodName = " + methodName + ", RequestArray = " +
                    requestArray.replace("'","").replace("\"","") + ", Error: " + e.getMessage().replace("'","").replace("\"","");
            String sendData = "{\"data\": [{ \"User\": " + Helper.getSession("Author") +
                    ", \"Borned\": \"" + Helper.getCurrentDateTime() +
                    "\", \"Description\": \"" + error + "\" }] }";
            new Send("", "App.asmx", "SetError", sendData, "");
            // Returning null tells the caller the request could not be built. The error has
            // already been logged and sent as a SetError.
            soap = null;
        }
        return soap;
    }

	/**
	 * Probes the service with the stored key. 0 means the service answered, or a logon was
	 * attempted. 2 means there is no "Author" in the session, or the logon threw.
	 */
	static Integer Test() {
		// 1 is returned when the service call itself fails
		int result = 1;
		String myKey = Helper.getSession("MyKey");
		SoapObject soap = new SoapObject(GetNamespace(), "Test");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = false;
		envelope.setOutputSoapObject(soap);
		
		// The probe always goes to System.asmx, the same service used for Logon below.
		HttpsTransportSE httpTransport = new HttpsTransportSE(HOST, 443,URL + "System.asmx", TIMEOUT);
		httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		try {
			try {
				List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
	            headerList.add(new HeaderProperty("Authorization", "Bearer " + myKey));
				httpTransport.call(NAMESPACE + "/Test", envelope, headerList);
				try {
					SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
					result = 0;
					return result;
				} catch (Exception e) {
					// The call connected but gave no usable reply. Without a stored "Author", no
					// new logon is tried.
					if (Helper.getSession("Author").equals("")) {
						result = 2;
						return result;
					}
					// The soap variable is reused for the Logon request. The first SoapObject is
					// no longer needed once the probe has failed.
					soap = new SoapObject(GetNamespace(), "Logon");
					soap.addProperty("Phone", Helper.getSession("Phone"));
					soap.addProperty("Pass", Helper.getSession("Pass"));
				}
			} catch (Exception e) {
				return result;
			}
			// This is reached only after the probe reply failed and a Logon request was built. The
			// result is set to 0 before the logon attempt.
			result = 0;
			try {
				// GetDataKey catches its own exceptions, so a logon that fails inside it leaves
				// the result at 0. The new key is written only to the session.
				GetDataKey("System.asmx", "Logon", soap);
			} catch (Exception e1) {
				result = 2;
			}
		} finally {
			try {
				httpTransport.reset();
				httpTransport.getServiceConnection().disconnect();
			} catch (Exception e) {
				SetLog.write("Error test = ", e.getMessage());
			}
		}
		return result;
	}

}
