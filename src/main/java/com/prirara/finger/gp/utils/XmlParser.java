package com.prirara.finger.gp.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads a flat config XML such as an effect's app.xml into a map from element name to its text,
 * e.g. &lt;resource_id&gt;12&lt;/resource_id&gt; gives "resource_id" -&gt; "12". A repeated
 * element keeps its last text.
 */
public final class XmlParser {

    private XmlParser() {
    }

    public static HashMap<String, String> parse(InputStream in) throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        String tag = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (event == XmlPullParser.TEXT && tag != null && !parser.isWhitespace()) {
                map.put(tag, parser.getText().trim());
            } else if (event == XmlPullParser.END_TAG) {
                tag = null;
            }
        }
        return map;
    }
}
