/*
 * Stand-in for ksoap2's HttpsTransportSE: a SOAP 1.1 call is one POST over HttpsURLConnection to
 * https://host:port/file, with the SOAPAction header as given plus the caller's headers. A 200
 * answer, or a 500 one with an xml content type (a SOAP fault), is parsed into the envelope;
 * any other status is an IOException.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpsTransportSE {
    /**
     * This stub ignores the flag, whereas ksoap2 keeps requestDump and responseDump when it is
     * set.
     */
    public boolean debug;

    private final String url;
    private final int timeout;
    private String xmlVersionTag = "";
    private HttpURLConnection connection;

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        this.url = "https://" + host + ":" + port + file;
        this.timeout = timeout;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        call(soapAction, envelope, null);
    }

    /** Makes the call; returns the answer's HTTP headers. */
    public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(xmlVersionTag.getBytes(StandardCharsets.UTF_8));
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(request, "UTF-8");
        envelope.write(serializer);
        serializer.flush();
        byte[] body = request.toByteArray();

        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
        // This stub sends the same headers for every envelope version, whereas ksoap2 omits
        // SOAPAction and sends application/soap+xml content for a SOAP 1.2 envelope.
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        if (headers != null) {
            for (Object header : headers)
                connection.setRequestProperty(((HeaderProperty) header).getKey(), ((HeaderProperty) header).getValue());
        }
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }

        int status = connection.getResponseCode();
        String type = connection.getContentType();
        boolean fault = status == HttpURLConnection.HTTP_INTERNAL_ERROR && type != null && type.contains("xml");
        if (status != HttpURLConnection.HTTP_OK && !fault)
            throw new IOException("HTTP request failed, HTTP status: " + status);
        InputStream in = fault ? connection.getErrorStream() : connection.getInputStream();
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) in = new GZIPInputStream(in);
        try (InputStream answer = in) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(answer, null);
            envelope.parse(parser);
        }

        List<HeaderProperty> answerHeaders = new ArrayList<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() == null) continue;
            for (String value : header.getValue()) answerHeaders.add(new HeaderProperty(header.getKey(), value));
        }
        return answerHeaders;
    }

    /** Nothing of a call is kept for the next one, so there is nothing to reset. */
    public void reset() {
    }

    public ServiceConnection getServiceConnection() {
        return new ServiceConnection(connection);
    }
}
