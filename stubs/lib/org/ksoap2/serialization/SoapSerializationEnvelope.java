/*
 * Stand-in for kSOAP2's SoapSerializationEnvelope: writes bodyOut as a SOAP request and reads a
 * reply body into a SoapObject (bodyIn) whose properties are the reply element's text children.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * This flag is never read here; kSOAP2 uses it to shape the request for .NET services.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The request document, properties written as escaped text elements. */
    public String write() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header/><v:Body>")
                .append("<n0:").append(body.name).append(" xmlns:n0=\"").append(body.namespace).append("\">");
        for (int i = 0; i < body.names.size(); i++) {
            String tag = body.names.get(i);
            Object value = body.values.get(i);
            xml.append('<').append(tag).append('>');
            if (value != null) {
                escape(xml, value.toString());
            }
            xml.append("</").append(tag).append('>');
        }
        return xml.append("</n0:").append(body.name).append("></v:Body></v:Envelope>").toString();
    }

    private static void escape(StringBuilder out, String text) {
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                default: out.append(c);
            }
        }
    }

    /** Reads the reply: the first element of Body becomes bodyIn; a Fault throws. */
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depthOfBody = -1;
        SoapObject result = null;
        String text = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("Body".equals(parser.getName()) && depthOfBody < 0) {
                    depthOfBody = parser.getDepth();
                } else if (depthOfBody > 0 && parser.getDepth() == depthOfBody + 1) {
                    if ("Fault".equals(parser.getName())) {
                        // A fault throws here, whereas kSOAP2 keeps a SoapFault in bodyIn and
                        // throws it only from getResponse.
                        throw new XmlPullParserException("SOAP fault: " + faultString(parser));
                    }
                    result = new SoapObject(parser.getNamespace(), parser.getName());
                }
                text = "";
            } else if (event == XmlPullParser.TEXT && text != null) {
                text += parser.getText();
            } else if (event == XmlPullParser.END_TAG) {
                if (result != null && parser.getDepth() == depthOfBody + 2) {
                    // Each property is a String and nested elements are not built; kSOAP2 gives
                    // SoapPrimitive values or nested SoapObjects.
                    result.addProperty(parser.getName(), text == null ? "" : text);
                }
                text = null;
            }
        }
        if (result == null) {
            throw new XmlPullParserException("no SOAP body in the reply");
        }
        bodyIn = result;
    }

    private static String faultString(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next()) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText().trim()).append(' ');
            }
        }
        return text.toString().trim();
    }
}
