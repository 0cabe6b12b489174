package ir.gov.gartevex.MyTax.SOAP;

import java.util.ArrayList;

/**
 * The operation of a request: its name, its namespace and its string parts in order.
 */
public class SoapObject {
    String namespace;
    String name;
    ArrayList<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(String name, Object value) {
        // Values are turned into text at once; a null value becomes "null". Parts are written in
        // the order they were added.
        properties.add(new String[]{name, String.valueOf(value)});
    }
}
