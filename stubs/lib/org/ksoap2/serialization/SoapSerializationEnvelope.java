/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes a SoapObject as a SOAP 1.1 request with
 * typed properties, and reads the response's single result: an xsd:string result is a String.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.Map;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * Never read in this stub, so requests are written the same either way; in ksoap2 it changes
     * how they are written.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The request as XML. */
    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<v:Envelope xmlns:i=\"" + XSI + "\" xmlns:d=\"" + XSD + "\" xmlns:c=\"" + ENC
                + "\" xmlns:v=\"" + ENV + "\"><v:Header /><v:Body><n0:" + request.name + " id=\"o0\" c:root=\"1\" xmlns:n0=\""
                + request.namespace + "\">");
        for (Map.Entry<String, Object> property : request.properties.entrySet()) {
            if (property.getValue() == null) {
                xml.append("<").append(property.getKey()).append(" i:null=\"true\" />");
            } else {
                // Long and Boolean values go as d:string here, where ksoap2 types them as long and
                // boolean.
                String type = property.getValue() instanceof Integer ? "d:int" : "d:string";
                xml.append("<").append(property.getKey()).append(" i:type=\"").append(type).append("\">")
                        .append(escape(String.valueOf(property.getValue()))).append("</").append(property.getKey()).append(">");
            }
        }
        return xml.append("</n0:").append(request.name).append("></v:Body></v:Envelope>").toString();
    }

    /** Reads the body of a response envelope. */
    public void read(Element body) throws SoapFault {
        Element response = firstElement(body.getFirstChild());
        if (response == null) {
            bodyIn = null;
        } else if ("Fault".equals(response.getLocalName())) {
            throw new SoapFault(response.getTextContent());
        } else {
            Vector<Object> results = new Vector<>();
            for (Element child = firstElement(response.getFirstChild()); child != null; child = firstElement(child.getNextSibling())) {
                String type = child.getAttributeNS(XSI, "type");
                // Every type but string becomes a SoapPrimitive here; ksoap2 turns typed ints into
                // Integer.
                results.add(type.endsWith(":string") || type.equals("string") ? child.getTextContent() : new SoapPrimitive(child.getTextContent()));
            }
            bodyIn = results.isEmpty() ? null : results.size() == 1 ? results.get(0) : results;
        }
    }

    public Object getResponse() {
        return bodyIn;
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) node = node.getNextSibling();
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
