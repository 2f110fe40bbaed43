/*
 * Stand-in for ksoap2's SoapSerializationEnvelope. The request is the SoapObject set as output:
 * an element named after the method in its namespace, each property a child element holding its
 * value as text; with dotNet the children are qualified with the method's namespace (else they
 * are unqualified and the namespace gets the prefix n0), without implicitTypes each carries
 * i:type="d:string". The answer's body element is read into a SoapObject whose child elements
 * are SoapObjects, or SoapPrimitives when they hold text only.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The answer: its only child, null when it has none, all its children in a Vector when it has
     * more; a Fault answer is thrown.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        if (!(bodyIn instanceof SoapObject)) return null;
        SoapObject body = (SoapObject) bodyIn;
        if (body.values.isEmpty()) return null;
        return body.values.size() == 1 ? body.values.get(0) : new Vector<>(body.values);
    }

    @Override
    protected void writeBody(XmlSerializer xml) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        xml.setPrefix(dotNet ? "" : "n0", request.namespace);
        xml.startTag(request.namespace, request.name);
        String namespace = dotNet ? request.namespace : "";
        for (int i = 0; i < request.names.size(); i++) {
            xml.startTag(namespace, request.names.get(i));
            if (!implicitTypes) xml.attribute(XSI, "type", "d:string");
            Object value = request.values.get(i);
            if (value != null) xml.text(value.toString());
            xml.endTag(namespace, request.names.get(i));
        }
        xml.endTag(request.namespace, request.name);
    }

    @Override
    protected Object parseBody(XmlPullParser xml) throws IOException, XmlPullParserException {
        String namespace = xml.getNamespace(), name = xml.getName();
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        for (int type = xml.next(); type != XmlPullParser.END_TAG; type = xml.next()) {
            if (type == XmlPullParser.START_TAG) {
                if (object == null) object = new SoapObject(namespace, name);
                String child = xml.getName();
                object.addProperty(child, parseBody(xml));
            } else if (type == XmlPullParser.TEXT) {
                text.append(xml.getText());
            }
        }
        if (object == null && text.length() > 0) return new SoapPrimitive(text.toString());
        return object != null ? object : new SoapObject(namespace, name);
    }
}
