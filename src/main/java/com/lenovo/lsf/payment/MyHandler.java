/*
 * SAX handler that flattens an XML response into a map from element name to text, ignoring nesting
 * and attributes. startElement records the current element, characters appends text to that
 * element's entry, and endElement clears the current element. The constructor also sets the shared
 * static VAL_TRUE and TAG_ERROR, so the handler built last decides the error tag name for every
 * reader.
 */
package com.lenovo.lsf.payment;

import com.lenovo.lsf.payment.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyHandler extends DefaultHandler {
	private static final String TAG = "PAY_SDK";
	public static final String TAG_NO = "No";
	public static final String TAG_STATUS = "Status";
	public static final String TAG_URL = "Url";
	public static String TAG_ERROR = null;
	public static final String VAL_FALSE = "F";
	public static String VAL_TRUE = null;

	private String mCurrentTAG;
	private Map<String, String> data = new HashMap<String, String>();

	public MyHandler(boolean temp) {
        VAL_TRUE = "T";
        TAG_ERROR = "Error";
        // Passing true switches the error tag to "ErrorCode"; otherwise it stays "Error".
        if (temp) {
        	VAL_TRUE = "T";
        	TAG_ERROR = "ErrorCode";
        }
	}
	
	public Map<String, String> getParseData() {
		return data;
	}
		
	public void startElement(String uri, String localName, String name, Attributes attr)  throws SAXException {
		Log.i(TAG, "start-->" + localName);
		mCurrentTAG = localName;
	}
	
	public void endElement(String uri, String localName, String name) throws SAXException {
		Log.i(TAG, "end-->" + localName);
		mCurrentTAG = null;
	}
	
	public void characters(char[] ch, int start, int length) {
		String curStr = new String(ch,start,length);
		Log.i(TAG, curStr);
		// The parser may split one text node over several calls, so chunks are joined. Text after
		// an end tag, such as whitespace between elements, lands under the null key, which HashMap
		// permits. A repeated element name also concatenates onto the earlier value.
		if (data.containsKey(mCurrentTAG)) {
			curStr = data.get(mCurrentTAG) + curStr;
		}
		data.put(mCurrentTAG, curStr);
	}

}
