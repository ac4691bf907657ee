/*
 * Tests that DeviceSettings XML reads back the same through both fromXML and fromString, and that
 * fromXML with null clears whatever was loaded before.
 */
package com.obvonex.drivers.paycard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    @Test
    public void xmlReadsBackThroughFromXmlAndFromString() {
        DeviceSettings settings = new DeviceSettings();
        settings.add("Port", "USB");
        // Quotes, ampersand and angle brackets must survive the round trip.
        settings.add("Header", "ООО \"Рога & Копыта\" <1>");
        settings.add("TerminalID", null);
        String xml = settings.toXML();

        DeviceSettings fromXml = new DeviceSettings();
        fromXml.fromXML(xml);
        DeviceSettings fromString = new DeviceSettings();
        fromString.fromString(xml);

        for (DeviceSettings read : new DeviceSettings[]{fromXml, fromString}) {
            assertEquals("USB", read.get("Port"));
            assertEquals("ООО \"Рога & Копыта\" <1>", read.get("Header"));
            assertNull(read.get("TerminalID"));
            // The null TerminalID is not written, so only two entries come back and get returns
            // null for it.
            assertEquals(2, read.getMap().size());
        }
    }

    @Test
    public void nullTextLeavesSettingsEmpty() {
        DeviceSettings settings = new DeviceSettings();
        settings.fromXML("<settings><value name=\"Port\">USB</value></settings>");
        // Null text leaves the settings empty rather than keeping the earlier Port.
        settings.fromXML(null);
        assertTrue(settings.getMap().isEmpty());
    }
}
