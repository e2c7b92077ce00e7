/*
 * Stand-in for ksoap2's SoapEnvelope: a small working replacement written for this project.
 * Holds the SOAP 1.1 namespaces, the body to send (bodyOut) and the body read back (bodyIn).
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public int version;
	/** Namespace of the XML Schema types, as the Marshals register them. */
	public String xsd = "http://www.w3.org/2001/XMLSchema";
	public Object bodyOut;
	public Object bodyIn;

	/**
	 * The version is only stored here; ksoap2 also uses it to pick the 1999 schema namespaces for
	 * VER10.
	 */
	public SoapEnvelope(int version) {
		this.version = version;
	}
}
