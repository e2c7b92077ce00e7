/*
 * Stand-in for ksoap2's Marshal interface: a small working replacement written for this project.
 * A Marshal registers itself for a class with SoapSerializationEnvelope.addMapping and then writes
 * the values of that class (writeInstance) inside the element the envelope opens for them.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface Marshal {

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
	throws IOException, XmlPullParserException;

	public void writeInstance(XmlSerializer writer, Object instance) throws IOException;

	public void register(SoapSerializationEnvelope envelope);
}
