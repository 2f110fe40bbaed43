/*
 * Stand-in for ksoap2's SoapEnvelope: writes the SOAP 1.1 Envelope, an empty Header and the Body
 * around bodyOut, and reads an answer's Body into bodyIn, a SoapFault for a Fault element.
 */
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void write(XmlSerializer xml) throws IOException {
        xml.setPrefix("i", XSI);
        xml.setPrefix("d", XSD);
        xml.setPrefix("c", ENC);
        xml.setPrefix("v", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Header").endTag(ENV, "Header");
        xml.startTag(ENV, "Body");
        writeBody(xml);
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
    }

    /** Writes bodyOut inside the Body. */
    protected void writeBody(XmlSerializer xml) throws IOException {
    }

    public void parse(XmlPullParser xml) throws IOException, XmlPullParserException {
        xml.nextTag();
        xml.require(XmlPullParser.START_TAG, ENV, "Envelope");
        xml.nextTag();
        // This stub skips the Header and keeps nothing of it, whereas ksoap2 reads its elements
        // into headerIn.
        if (xml.getName().equals("Header")) {
            skip(xml);
            xml.nextTag();
        }
        xml.require(XmlPullParser.START_TAG, ENV, "Body");
        bodyIn = null;
        if (xml.nextTag() == XmlPullParser.START_TAG)
            bodyIn = ENV.equals(xml.getNamespace()) && xml.getName().equals("Fault") ? parseFault(xml) : parseBody(xml);
    }

    /** Reads the element of the Body the parser stands on. */
    protected Object parseBody(XmlPullParser xml) throws IOException, XmlPullParserException {
        // This stub's base envelope keeps nothing of the body, whereas ksoap2's SoapEnvelope reads
        // it into a kDOM Node.
        skip(xml);
        return null;
    }

    private static SoapFault parseFault(XmlPullParser xml) throws IOException, XmlPullParserException {
        String code = null, string = null, actor = null;
        while (xml.nextTag() == XmlPullParser.START_TAG) {
            switch (xml.getName()) {
                case "faultcode": code = xml.nextText(); break;
                case "faultstring": string = xml.nextText(); break;
                case "faultactor": actor = xml.nextText(); break;
                // This stub skips detail along with any other child, whereas ksoap2 keeps detail
                // in the fault's detail field.
                default: skip(xml);
            }
        }
        return new SoapFault(code, string, actor);
    }

    /** Skips the element the parser stands on, with all it holds. */
    protected static void skip(XmlPullParser xml) throws IOException, XmlPullParserException {
        for (int depth = 1; depth > 0; ) {
            int type = xml.next();
            if (type == XmlPullParser.START_TAG) depth++;
            else if (type == XmlPullParser.END_TAG) depth--;
        }
    }
}
