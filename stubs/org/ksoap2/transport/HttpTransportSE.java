/*
 * Stand-in for ksoap2's HttpTransportSE: a small working replacement written for this project.
 * It posts the envelope's request over HttpURLConnection and reads the reply into the envelope.
 *
 * Wire format
 *
 * Request: POST to the URL given to the constructor, with the headers
 *   Content-Type: text/xml;charset=utf-8
 *   SOAPAction: "<soapAction>"          (the action in double quotes; the app sends "")
 * and a UTF-8 body with no XML declaration, on one line (indented here), e.g. for Agent.login:
 *   <v:Envelope xmlns:v="http://schemas.xmlsoap.org/soap/envelope/"
 *       xmlns:i="http://www.w3.org/2001/XMLSchema-instance" xmlns:d="http://www.w3.org/2001/XMLSchema">
 *     <v:Body>
 *       <n0:login xmlns:n0="http://server.webservice.miretec.com/">
 *         <arg0>
 *           <email>a@b.com</email>
 *           <password>secret</password>
 *           <companyGroup>BRAZ</companyGroup>
 *           <etc><entry><key>token</key><value>true</value></entry></etc>
 *         </arg0>
 *       </n0:login>
 *     </v:Body>
 *   </v:Envelope>
 * - Only the method element is qualified (prefix n0, the request SoapObject's namespace); every
 *   property below it is an unqualified element named after the property, in the order added.
 *   A name may repeat (e.g. several <entry>, <itens> or <choices>).
 * - A SoapObject value becomes an element holding its own properties the same way.
 * - A null value is an empty element <x i:nil="true"/>.
 * - A value whose class was mapped to a Marshal (envelope.addMapping(ns, type, class, marshal))
 *   gets i:type="d:<type>" (d = the XML Schema namespace; another namespace gets prefix t,
 *   declared on the element) and the Marshal writes its content: BigDecimal as
 *   <x i:type="d:decimal">12.50</x>, Double as <x i:type="d:double">5.0</x>.
 * - Any other value is its toString() as text (Long 11, Integer 3, Boolean true/false, String).
 *   Text is XML-escaped (&amp; &lt; &gt;).
 *
 * Reply: any HTTP status; the body (or the error body for a status >= 400) is parsed with
 * namespaces:
 *   <S:Envelope xmlns:S="http://schemas.xmlsoap.org/soap/envelope/">
 *     [<S:Header>...</S:Header>]
 *     <S:Body>
 *       <ns2:loginResponse xmlns:ns2="http://server.webservice.miretec.com/">
 *         <return><status>0</status><name>Ana</name>...</return>
 *       </ns2:loginResponse>
 *     </S:Body>
 *   </S:Envelope>
 * - The first element in the Body becomes envelope.bodyIn (a SoapObject) and
 *   envelope.getResponse() is its first property (here the <return> SoapObject), null if none.
 * - Below it each element is known by its local name (its prefix and namespace are dropped):
 *   xsi:nil="true" (xsi being http://www.w3.org/2001/XMLSchema-instance, any prefix) gives
 *   null; an element with child elements gives a SoapObject whose properties are the children
 *   in document order, repeated names kept (text between child elements is ignored); any other
 *   element gives a SoapPrimitive whose toString() is its text, exactly as sent ("" for an
 *   empty element). xsi:type attributes are not looked at.
 * - A Body whose first element is <S:Fault> (faultcode, faultstring) makes call() throw an
 *   IOException "SOAP Fault <faultcode> <faultstring>"; any other HTTP error status throws
 *   HttpURLConnection's IOException.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

	/** Set by the callers; this stand-in keeps no request or response dumps. */
	public boolean debug;

	private String url;
	private int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope)
	throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		XmlSerializer writer = factory.newSerializer();
		writer.setOutput(buffer, "UTF-8");
		envelope.write(writer);
		byte[] request = buffer.toByteArray();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Always text/xml here; ksoap2 sends application/soap+xml for a VER12 envelope.
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			// The action is always put in double quotes here; ksoap2 sends it as given and uses ""
			// only when it is null.
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			IOException failure = null;
			InputStream in;
			try {
				in = connection.getInputStream();
			} catch (IOException e) {
				failure = e;
				in = connection.getErrorStream();
				if (in == null) {
					throw e;
				}
			}

			try {
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(in, null);
				envelope.parse(parser);
			} catch (XmlPullParserException e) {
				if (failure != null) {
					throw failure;
				}
				throw e;
			} finally {
				in.close();
			}
			if (failure != null) {
				throw failure;
			}
		} finally {
			connection.disconnect();
		}
	}
}
