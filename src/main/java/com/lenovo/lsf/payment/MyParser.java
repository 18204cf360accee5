/*
 * Parses an XML string with a fresh SAX parser on each call and returns whatever map the given
 * handler has collected.
 */
package com.lenovo.lsf.payment;

import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Reads the billing server's flat XML answer into tag to text, namespace-aware so that the
 * handler sees each tag's local name.
 */
public class MyParser {

    /** The handler's map, or null when the body is not XML. */
    public static Map<String, String> Parse(String xml, MyHandler handler) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
            return handler.getParseData();
        } catch (Exception e) {
            return null;
        }
    }
}
