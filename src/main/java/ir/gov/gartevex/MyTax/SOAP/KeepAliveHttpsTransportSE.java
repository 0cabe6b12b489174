package ir.gov.gartevex.MyTax.SOAP;

/**
 * HttpTransportSE to https://host:port/file, over the JVM's default SSL socket factory.
 */
public class KeepAliveHttpsTransportSE extends HttpTransportSE {

    public KeepAliveHttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
    }
}
