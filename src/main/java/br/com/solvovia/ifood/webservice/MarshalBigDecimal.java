/*
 * Once register has been called on a kSOAP envelope, it reads and writes xsd:decimal values as
 * BigDecimal, carried as element text in both directions.
 */
package br.com.solvovia.ifood.webservice;

import java.io.IOException;
import java.math.BigDecimal;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalBigDecimal implements Marshal {
	public static Class BIG_DECIMAL_CLASS = new BigDecimal(0).getClass();
	
	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(envelope.xsd, "decimal", BIG_DECIMAL_CLASS, this);
	}

	@Override
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
	throws IOException, XmlPullParserException {
		// nextText reads the element's text content, and BigDecimal's constructor throws
		// NumberFormatException on empty or non-numeric text.
		return new BigDecimal(parser.nextText());
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
		// toPlainString writes no exponent, so a value like 1E+3 goes as 1000, a valid xsd:decimal.
		writer.text(((BigDecimal) obj).toPlainString());
	}
}
