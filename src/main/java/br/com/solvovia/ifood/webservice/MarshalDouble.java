/*
 * Lets a ksoap2 envelope read and write xsd:double values as Double objects: once registered,
 * parsing reads an element's text and converts it, and writing emits the value's toString form.
 */
package br.com.solvovia.ifood.webservice;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalDouble implements Marshal {
	public static Class DOUBLE_CLASS = Double.class;

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		// Maps xsd:double to Double for both reading and writing.
		envelope.addMapping(envelope.xsd, "double", DOUBLE_CLASS, this);
	}

	@Override
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
	throws IOException, XmlPullParserException {
		// nextText takes the element's whole text, so "12.5" becomes 12.5; text that is not a
		// number makes valueOf throw NumberFormatException.
		return Double.valueOf(parser.nextText());
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
		writer.text(obj.toString());
	}
}
