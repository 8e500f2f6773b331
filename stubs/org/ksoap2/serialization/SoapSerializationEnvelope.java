// Stand-in for ksoap2's SoapSerializationEnvelope (not served by Maven Central): writes bodyOut's properties as
// elements and reads the reply into bodyIn. A reply element with child elements becomes a SoapObject, one with
// only text becomes a String; a SOAP fault is thrown as an IOException.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET style: the properties are written in the namespace of the request element. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	protected void writeBody(XmlSerializer writer) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		String ns = dotNet ? request.namespace : "";
		if (dotNet)
			writer.setPrefix("", request.namespace);
		writer.startTag(request.namespace, request.name);
		for (int i = 0; i < request.values.size(); i++) {
			writer.startTag(ns, request.names.get(i));
			Object value = request.values.get(i);
			if (value != null)
				writer.text(value.toString());
			writer.endTag(ns, request.names.get(i));
		}
		writer.endTag(request.namespace, request.name);
	}

	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.nextTag() == XmlPullParser.END_TAG) {
			bodyIn = null;
			return;
		}
		boolean fault = ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault");
		Object body = read(parser, true);
		if (fault) {
			SoapObject f = (SoapObject) body;
			throw new IOException("SOAP fault: "
					+ (f.names.contains("faultstring") ? f.getProperty("faultstring") : ""));
		}
		bodyIn = body;
	}

	private static Object read(XmlPullParser parser, boolean asObject)
			throws IOException, XmlPullParserException {
		SoapObject so = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				so.addProperty(name, read(parser, false));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return asObject || so.getPropertyCount() > 0 ? so : text.toString();
	}

	/** The first property of the reply element, or null when it has none. */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	/** Same as getResponse(). */
	public Object getResult() {
		return getResponse();
	}
}
