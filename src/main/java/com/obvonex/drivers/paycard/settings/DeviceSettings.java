/*
 * Keeps an ordered map of device settings from name to value, and turns it into XML text and back.
 * toXML walks the map in order, escapes each key and value, and skips entries whose value is null.
 * fromXML empties the map first, then reads the name attribute and text of each value element into
 * it. getMap returns the field itself, so changes made through it show up in later toXML calls.
 */
package com.obvonex.drivers.paycard.settings;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Настройки устройства: имя - значение.
 * Текстом это XML вида {@code <settings><value name="Port">USB</value></settings>}.
 */
public class DeviceSettings {

    /**
     * LinkedHashMap keeps insertion order, so toXML writes names in the order they were first
     * added; adding a name again keeps its place.
     */
    private final Map<String, String> map = new LinkedHashMap<String, String>();

    public String get(String name) {
        return map.get(name);
    }

    public void add(String name, String value) {
        map.put(name, value);
    }

    public Map<String, String> getMap() {
        return map;
    }

    public String toXML() {
        StringBuilder xml = new StringBuilder("<settings>");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // значение, которое ни разу не задавали, не сохраняем
            if (entry.getValue() != null) {
                xml.append("<value name=\"").append(escape(entry.getKey())).append("\">")
                        .append(escape(entry.getValue())).append("</value>");
            }
        }
        return xml.append("</settings>").toString();
    }

    public void fromXML(String xml) {
        map.clear();
        if (xml == null) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("value")) {
                    String name = parser.getAttributeValue(null, "name");
                    // A repeated name keeps its first position but takes the last value, and a
                    // value element without a name attribute is stored under a null key.
                    map.put(name, parser.nextText());
                }
            }
        } catch (Exception e) {
            // On a parse error, the entries read before it stay in the map.
            Log.d("DeviceSettings", "Ошибка разбора настроек: " + e.getMessage());
        }
    }

    public void fromString(String value) {
        fromXML(value);
    }

    private static String escape(String s) {
        // The ampersand is replaced first so that the entities added afterwards are not escaped
        // again; for example, a<b becomes a&lt;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
