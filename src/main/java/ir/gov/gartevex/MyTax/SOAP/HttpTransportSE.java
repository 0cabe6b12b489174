/*
 * call encodes the envelope as a UTF-8 byte body, POSTs it with the SOAPAction header and, on HTTP
 * 200, parses the reply and passes it to envelope.read, which stores the result for getResponse.
 * Any other status makes it read the error body for a faultstring. timeout is in milliseconds and
 * limits both the connection and each read.
 */
package ir.gov.gartevex.MyTax.SOAP;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a SOAP 1.1 envelope to a URL and reads the reply into it. A SOAP fault is thrown as an
 * IOException carrying the faultstring; network exceptions pass through as they are.
 */
public class HttpTransportSE {
    String url;
    int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        // The body is encoded once, up front. Its byte length, not its string length, sets the
        // fixed Content-Length, and its charset matches the Content-Type header.
        byte[] body = envelope.write().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        // Fixed-length mode sends the exact Content-Length and streams the body without buffering
        // it. It must be set before getOutputStream is called.
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
        int code = connection.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {
            envelope.read(SoapSerializationEnvelope.parse(connection.getInputStream()));
        } else {
            // getErrorStream is null when the server sent no error body. In that case, or when the
            // body has no faultstring, the message is just the status, for example "HTTP 500".
            String fault = connection.getErrorStream() == null ? null
                    : SoapSerializationEnvelope.faultString(SoapSerializationEnvelope.parse(connection.getErrorStream()));
            throw new IOException(fault != null ? fault : "HTTP " + code);
        }
    }
}
