/*
 * Stand-in for kSOAP2's SoapEnvelope (org.ksoap2 is not served on Maven Central): only the members
 * that httphelper/HttpDatas uses. Own code.
 */
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.0/1.1 envelope namespace, as kSOAP's VER10 writes it. */
    public static final int VER10 = 100;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
