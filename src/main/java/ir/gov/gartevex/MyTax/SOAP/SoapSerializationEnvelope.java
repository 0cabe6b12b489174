/*
 * write turns the SoapObject given to setOutputSoapObject into the request XML that
 * HttpTransportSE sends. parse builds a namespace-aware DOM from a reply, and read keeps the text
 * of the first result element so that getResponse returns it as a String, or null. faultString
 * pulls the fault message out of an error reply. Both write and read use bodyOut, so
 * setOutputSoapObject must be called before HttpTransportSE.call.
 */
package ir.gov.gartevex.MyTax.SOAP;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A SOAP 1.1 envelope: writes the request operation and reads back the result string.
 */
public class SoapSerializationEnvelope {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    // The parts are always written in the operation's namespace, as .NET services read them.
    public boolean dotNet;
    SoapObject bodyOut;
    Object bodyIn;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        return bodyIn;
    }

    String write() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>");
        // The operation element declares its namespace as the default, so every part element
        // inside it falls in that namespace. For example, operation Get in namespace N with part
        // ("code", "a<b") is written as <Get xmlns="N"><code>a&lt;b</code></Get>.
        sb.append("<").append(bodyOut.name).append(" xmlns=\"").append(bodyOut.namespace).append("\">");
        for (String[] p : bodyOut.properties)
            sb.append("<").append(p[0]).append(">").append(escape(p[1])).append("</").append(p[0]).append(">");
        sb.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    static String escape(String s) {
        // & is replaced first. If it were replaced later, the & of &lt; and &gt; would itself
        // become &amp;.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for the getElementsByTagNameNS lookups in read and
        // faultString.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in);
    }

    /**
     * Keeps the text of the first element inside the operation's Response element.
     */
    void read(Document doc) {
        // The reply element is the operation name plus "Response", in the operation's namespace.
        // If it is absent, item(0) is null and this throws NullPointerException, which propagates
        // out of call.
        Node node = doc.getElementsByTagNameNS(bodyOut.namespace, bodyOut.name + "Response").item(0).getFirstChild();
        // Whitespace text between elements is skipped to reach the first child element. If there
        // is none, the response is null.
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
            node = node.getNextSibling();
        bodyIn = node == null ? null : node.getTextContent();
    }

    static String faultString(Document doc) {
        // The "*" namespace matches a faultstring element whether or not its name is
        // namespace-qualified.
        NodeList list = doc.getElementsByTagNameNS("*", "faultstring");
        return list.getLength() == 0 ? null : list.item(0).getTextContent();
    }
}
