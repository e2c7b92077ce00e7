/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: a small working replacement written for this
 * project. Writes the request SoapObject as a SOAP 1.1 envelope, handing the values of a class
 * mapped to a Marshal to that Marshal, and reads a reply's Body into SoapObjects and
 * SoapPrimitives. The wire format is described in org.ksoap2.transport.HttpTransportSE.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** For each mapped class: its type namespace, its type name and its Marshal (or null). */
	private Map<Class<?>, Object[]> mappings = new HashMap<Class<?>, Object[]>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
		mappings.put(clazz, new Object[] { namespace, name, marshal });
	}

	/** A mapping without a Marshal changes nothing: replies are always read as SoapObjects. */
	public void addMapping(String namespace, String name, Class clazz) {
		addMapping(namespace, name, clazz, null);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of the reply's element, or null when it has none. */
	public Object getResponse() {
		SoapObject response = (SoapObject) bodyIn;
		if (response == null || response.getPropertyCount() == 0) {
			return null;
		}
		return response.getProperty(0);
	}

	public void write(XmlSerializer writer) throws IOException {
		SoapObject method = (SoapObject) bodyOut;
		writer.setPrefix("v", ENV);
		writer.setPrefix("i", XSI);
		writer.setPrefix("d", xsd);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Body");
		writer.setPrefix("n0", method.getNamespace());
		writer.startTag(method.getNamespace(), method.getName());
		writeProperties(writer, method);
		writer.endTag(method.getNamespace(), method.getName());
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
		writer.endDocument();
	}

	private void writeProperties(XmlSerializer writer, SoapObject object) throws IOException {
		PropertyInfo property = new PropertyInfo();
		for (int i = 0; i < object.getPropertyCount(); i++) {
			object.getPropertyInfo(i, property);
			Object value = property.value;
			Object[] mapping = (value == null ? null : mappings.get(value.getClass()));

			if (mapping != null && mapping[2] != null) {
				String namespace = (String) mapping[0];
				String prefix = writer.getPrefix(namespace, false);
				if (prefix == null) {
					prefix = "t";
					writer.setPrefix(prefix, namespace);
				}
				writer.startTag("", property.name);
				writer.attribute(XSI, "type", prefix + ":" + mapping[1]);
				((Marshal) mapping[2]).writeInstance(writer, value);
			} else {
				// Plain values get no i:type attribute here; ksoap2 also writes one (e.g.
				// d:string) unless implicitTypes is set.
				writer.startTag("", property.name);
				if (value == null) {
					writer.attribute(XSI, "nil", "true");
				} else if (value instanceof SoapObject) {
					writeProperties(writer, (SoapObject) value);
				} else {
					writer.text(value.toString());
				}
			}
			writer.endTag("", property.name);
		}
	}

	/**
	 * Reads a reply. The parser must process namespaces. A Fault in the Body is thrown as an
	 * IOException; otherwise bodyIn becomes the Body's first element as a SoapObject.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		int event = parser.next();
		while (!(event == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
				&& "Body".equals(parser.getName()))) {
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("No SOAP Body in the reply");
			}
			event = parser.next();
		}
		bodyIn = null;
		if (parser.nextTag() == XmlPullParser.END_TAG) {
			return;
		}

		String namespace = parser.getNamespace();
		String name = parser.getName();
		Object body = read(parser);
		if (!(body instanceof SoapObject)) {
			body = new SoapObject(namespace, name);
		}

		// ksoap2 throws a SoapFault, an IOException subclass that holds faultcode and faultstring;
		// here it is a plain IOException with both in its message.
		if (ENV.equals(namespace) && "Fault".equals(name)) {
			SoapObject fault = (SoapObject) body;
			StringBuilder message = new StringBuilder("SOAP Fault");
			PropertyInfo property = new PropertyInfo();
			for (int i = 0; i < fault.getPropertyCount(); i++) {
				fault.getPropertyInfo(i, property);
				if (property.name.equals("faultcode") || property.name.equals("faultstring")) {
					message.append(' ').append(property.value);
				}
			}
			throw new IOException(message.toString());
		}
		bodyIn = body;
	}

	/**
	 * Reads the element the parser is on, up to its end tag: null when i:nil is true, a
	 * SoapObject when it has child elements, otherwise a SoapPrimitive of its text.
	 */
	private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		// ksoap2 also resolves href/id references and uses i:type with the mappings to build typed
		// objects; this read does neither.
		String nil = parser.getAttributeValue(XSI, "nil");
		boolean isNil = "true".equals(nil) || "1".equals(nil);
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		boolean children = false;

		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				children = true;
				String name = parser.getName();
				object.addProperty(name, read(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}

		if (isNil) {
			return null;
		}
		return children ? object : new SoapPrimitive(text.toString());
	}
}
