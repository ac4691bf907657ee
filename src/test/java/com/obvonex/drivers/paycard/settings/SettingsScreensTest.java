/*
 * Robolectric tests of the settings screens, each driven like a user: open with settings XML in an
 * extra, pick spinner items, tap list rows, feed back the results of the screens those rows start,
 * then press back and read the settings XML from the result intent. They cover the protocol screen
 * and its FPrintPay, Inpas and Sberbank sub-screens, the TCP address screen, the USB device
 * search, and keeping settings across recreation. A shadow of UsbDevice records which thread reads
 * the vendor ID.
 */
package com.obvonex.drivers.paycard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start, resume and visible, so its list is laid
        // out before the test reads rows.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Packs name/value pairs into settings XML under the given extra; the arguments must come in
     * twos.
     */
    private static Intent withSettings(String extra, String... nameValue) {
        DeviceSettings settings = new DeviceSettings();
        for (int i = 0; i < nameValue.length; i += 2) {
            settings.add(nameValue[i], nameValue[i + 1]);
        }
        return new Intent().putExtra(extra, settings.toXML());
    }

    // нажимает строку списка и возвращает запущенный ею Intent
    private static Intent tap(Activity activity, ListView list, int row, Class<?> expected) {
        shadowOf(list).performItemClick(row);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Fails the test unless the tap started the expected screen; the started intent is
        // returned so its result can be fed back with receiveResult.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    private static <V> V view(Activity activity, ListView list, int row, String id) {
        // Finds a view by resource name inside one row of the list; the cast to V is unchecked, so
        // a wrong type fails at the caller's assignment.
        return (V) list.getChildAt(row).findViewById(res.get(activity, id, "id"));
    }

    private static void choose(Activity activity, int item) {
        // The spinner sits in row 0 on each screen this helper is used on.
        Spinner spinner = view(activity, ((android.app.ListActivity) activity).getListView(), 0, "spinner");
        spinner.setSelection(item);
        // Running main-looper tasks lets the spinner's selection callback update the settings
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DeviceSettings back(Activity activity, String extra) {
        // The back press is where each screen puts its settings XML into the result intent.
        activity.onBackPressed();
        DeviceSettings result = new DeviceSettings();
        result.fromXML(shadowOf(activity).getResultIntent().getStringExtra(extra));
        return result;
    }

    private static Intent usbAnswer(String vid, String pid) {
        // The search screen answers with VID and PID as hex text; the Inpas and Sberbank screens
        // store them in decimal.
        return new Intent().putExtra(USBSearchActivity.EXTRA_DEVICE_NAME, "USB")
                .putExtra(USBSearchActivity.EXTRA_DEVICE_VID, vid)
                .putExtra(USBSearchActivity.EXTRA_DEVICE_PID, pid);
    }

    @Test
    public void settingsScreenMergesFPrintPaySettingsAndReturnsThem() {
        SettingsActivity settings = open(SettingsActivity.class, withSettings(SettingsActivity.DEVICE_SETTINGS, "Protocol", "9"));
        Spinner protocol = view(settings, settings.getListView(), 0, "spinner");
        // Protocol 9 shows as the Arcus2 FPrintPay item.
        assertEquals("Арком Arcus2 (FPrintPay)", protocol.getSelectedItem());

        // Row 1 of the protocol screen opens the FPrintPay sub-screen with the current settings.
        Intent extra = tap(settings, settings.getListView(), 1, SberbankFPrintPaySettingsActivity.class);
        SberbankFPrintPaySettingsActivity fprintpay = open(SberbankFPrintPaySettingsActivity.class, extra);
        choose(fprintpay, 1);
        fprintpay.onBackPressed();
        // The sub-screen's result is handed to the protocol screen as if that screen had returned.
        shadowOf(settings).receiveResult(extra, Activity.RESULT_OK, shadowOf(fprintpay).getResultIntent());

        DeviceSettings result = back(settings, SettingsActivity.DEVICE_SETTINGS);
        assertEquals("9", result.get("Protocol"));
        assertEquals("1", result.get("ModemMode"));
        // PathAC points at the directory getDir gives for arcus2-fprintpay.
        assertEquals(settings.getDir("arcus2-fprintpay", Activity.MODE_PRIVATE).getPath(), result.get("PathAC"));
    }

    @Test
    public void choosingInpasProtocolGivesItsPath() {
        SettingsActivity settings = open(SettingsActivity.class, withSettings(SettingsActivity.DEVICE_SETTINGS, "Protocol", "9"));
        // Item 0 switches the protocol to 8 and PathAC to the inpas-fprintpay directory; item 1
        // gives 9, as in the rotation test.
        choose(settings, 0);
        DeviceSettings result = back(settings, SettingsActivity.DEVICE_SETTINGS);
        assertEquals("8", result.get("Protocol"));
        assertTrue(result.get("PathAC").endsWith("inpas-fprintpay"));
    }

    @Test
    public void fprintPayScreenReturnsChosenModeWithGivenSettings() {
        SberbankFPrintPaySettingsActivity screen = open(SberbankFPrintPaySettingsActivity.class,
                withSettings(SberbankFPrintPaySettingsActivity.EXTRA_SETTINGS, "Protocol", "8", "ModemMode", "1"));
        // Item 0 sets ModemMode to 0, while the given Protocol 8 passes through unchanged.
        choose(screen, 0);
        DeviceSettings result = back(screen, SberbankFPrintPaySettingsActivity.EXTRA_SETTINGS);
        assertEquals("8", result.get("Protocol"));
        assertEquals("0", result.get("ModemMode"));
    }

    @Test
    public void inpasScreenSavesTerminalAndChosenDevice() {
        InpasSettingsActivity inpas = open(InpasSettingsActivity.class, new Intent());
        EditText terminal = view(inpas, inpas.getListView(), 0, "edit");
        // поле остаётся в фокусе, когда нажимают «Назад»
        terminal.requestFocus();
        terminal.setText("1234");

        Intent search = tap(inpas, inpas.getListView(), 1, USBSearchActivity.class);
        shadowOf(inpas).receiveResult(search, Activity.RESULT_OK, usbAnswer("0B00", "0080"));

        DeviceSettings result = back(inpas, InpasSettingsActivity.EXTRA_SETTINGS);
        assertEquals("1234", result.get("TerminalID"));
        // The USB answer 0B00:0080 is saved as Vid 2816 and Pid 128, since 0x0B00 = 2816 and
        // 0x0080 = 128.
        assertEquals("2816", result.get("Vid"));
        assertEquals("128", result.get("Pid"));
        assertEquals("USB", result.get("DeviceName"));
    }

    @Test
    public void sberbankScreenAsksForTcpAddressOrUsbDeviceByPort() {
        SberbankSettingsActivity tcp = open(SberbankSettingsActivity.class, withSettings(SberbankSettingsActivity.EXTRA_SETTINGS,
                "Port", "TCPIP", "IPAddress", "127.0.0.1", "IPPort", "8888"));
        // With Port TCPIP, row 1 opens the TCP screen prefilled with the current address and port.
        Intent address = tap(tcp, tcp.getListView(), 1, TCPSettingsActivity.class);
        assertEquals("127.0.0.1", address.getStringExtra(TCPSettingsActivity.EXTRA_DEVICE_ADDRESS));
        assertEquals("8888", address.getStringExtra(TCPSettingsActivity.EXTRA_DEVICE_PORT));
        shadowOf(tcp).receiveResult(address, Activity.RESULT_OK, new Intent()
                .putExtra(TCPSettingsActivity.EXTRA_DEVICE_ADDRESS, "127.0.0.2")
                .putExtra(TCPSettingsActivity.EXTRA_DEVICE_PORT, "9999"));
        DeviceSettings result = back(tcp, SberbankSettingsActivity.EXTRA_SETTINGS);
        // The address and port returned by the TCP screen replace the old ones.
        assertEquals("127.0.0.2", result.get("IPAddress"));
        assertEquals("9999", result.get("IPPort"));

        SberbankSettingsActivity usb = open(SberbankSettingsActivity.class, withSettings(SberbankSettingsActivity.EXTRA_SETTINGS, "Port", "USB"));
        Intent search = tap(usb, usb.getListView(), 1, USBSearchActivity.class);
        shadowOf(usb).receiveResult(search, Activity.RESULT_OK, usbAnswer("0B00", "0080"));
        // устройство USB выбрано, затем порт переключили на TCP/IP
        choose(usb, 0);
        result = back(usb, SberbankSettingsActivity.EXTRA_SETTINGS);
        // Item 0 is TCPIP; the Vid and Pid from the USB search stay, and IPAddress stays unset.
        assertEquals("TCPIP", result.get("Port"));
        assertEquals("2816", result.get("Vid"));
        assertEquals("128", result.get("Pid"));
        assertNull(result.get("IPAddress"));

        // адрес TCP/IP так и не выбран: при повторном открытии он не появляется
        SberbankSettingsActivity again = open(SberbankSettingsActivity.class,
                new Intent().putExtra(SberbankSettingsActivity.EXTRA_SETTINGS, result.toXML()));
        assertNull(back(again, SberbankSettingsActivity.EXTRA_SETTINGS).get("IPAddress"));
    }

    // поворот экрана пересоздаёт экраны; переданные и выбранные настройки остаются
    @Test
    public void screensKeepSettingsOnRotation() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                withSettings(SettingsActivity.DEVICE_SETTINGS, "Protocol", "8", "ModemMode", "1")).setup();
        choose(settings.get(), 1);
        // recreate rebuilds the activity, so both the chosen item 1 (Protocol 9) and the given
        // ModemMode must survive it.
        DeviceSettings result = back(settings.recreate().get(), SettingsActivity.DEVICE_SETTINGS);
        assertEquals("9", result.get("Protocol"));
        assertEquals("1", result.get("ModemMode"));

        ActivityController<SberbankFPrintPaySettingsActivity> fprintpay = Robolectric.buildActivity(SberbankFPrintPaySettingsActivity.class,
                withSettings(SberbankFPrintPaySettingsActivity.EXTRA_SETTINGS, "Protocol", "8", "ModemMode", "0")).setup();
        choose(fprintpay.get(), 1);
        // The chosen ModemMode 1 replaces the given 0 and survives recreation.
        result = back(fprintpay.recreate().get(), SberbankFPrintPaySettingsActivity.EXTRA_SETTINGS);
        assertEquals("8", result.get("Protocol"));
        assertEquals("1", result.get("ModemMode"));

        ActivityController<InpasSettingsActivity> inpas = Robolectric.buildActivity(InpasSettingsActivity.class,
                withSettings(InpasSettingsActivity.EXTRA_SETTINGS, "Port", "USB", "Vid", "2816", "Pid", "128")).setup();
        EditText terminal = view(inpas.get(), inpas.get().getListView(), 0, "edit");
        terminal.setText("1234");
        // Text typed in the terminal field survives recreation along with the given Vid and Pid.
        result = back(inpas.recreate().get(), InpasSettingsActivity.EXTRA_SETTINGS);
        assertEquals("1234", result.get("TerminalID"));
        assertEquals("2816", result.get("Vid"));
        assertEquals("128", result.get("Pid"));

        ActivityController<SberbankSettingsActivity> sberbank = Robolectric.buildActivity(SberbankSettingsActivity.class,
                withSettings(SberbankSettingsActivity.EXTRA_SETTINGS, "Port", "TCPIP", "IPAddress", "127.0.0.1", "IPPort", "8888")).setup();
        choose(sberbank.get(), 1);
        Intent search = tap(sberbank.get(), sberbank.get().getListView(), 1, USBSearchActivity.class);
        shadowOf(sberbank.get()).receiveResult(search, Activity.RESULT_OK, usbAnswer("0B00", "0080"));
        // After switching to USB and picking a device, recreation keeps Port, Vid and Pid, and the
        // earlier IPAddress is kept too.
        result = back(sberbank.recreate().get(), SberbankSettingsActivity.EXTRA_SETTINGS);
        assertEquals("USB", result.get("Port"));
        assertEquals("2816", result.get("Vid"));
        assertEquals("128", result.get("Pid"));
        assertEquals("127.0.0.1", result.get("IPAddress"));
    }

    @Test
    public void tcpScreenKeepsPortInRangeAndReturnsAddress() {
        TCPSettingsActivity tcp = open(TCPSettingsActivity.class, new Intent()
                .putExtra(TCPSettingsActivity.EXTRA_DEVICE_ADDRESS, "127.0.0.1")
                .putExtra(TCPSettingsActivity.EXTRA_DEVICE_PORT, "8888"));
        EditText address = tcp.findViewById(res.get(tcp, "editAddress", "id"));
        EditText port = tcp.findViewById(res.get(tcp, "editPort", "id"));
        assertEquals("127.0.0.1", address.getText().toString());
        assertEquals("8888", port.getText().toString());

        // Edits that would make the port 0 or 70000 are refused and the field keeps 8888; 9999 is
        // accepted.
        port.getText().replace(0, port.length(), "0");
        port.getText().replace(0, port.length(), "70000");
        assertEquals("8888", port.getText().toString());
        port.getText().replace(0, port.length(), "9999");

        // OK returns the address and port in the result and finishes the screen.
        tcp.findViewById(res.get(tcp, "buttonOk", "id")).performClick();
        Intent result = shadowOf(tcp).getResultIntent();
        assertEquals("127.0.0.1", result.getStringExtra(TCPSettingsActivity.EXTRA_DEVICE_ADDRESS));
        assertEquals("9999", result.getStringExtra(TCPSettingsActivity.EXTRA_DEVICE_PORT));
        assertTrue(tcp.isFinishing());
    }

    // запоминает поток, в котором прочли VID устройства USB
    @Implements(UsbDevice.class)
    public static class ThreadOfUsbDevice {
        /**
         * Static so the test can read it after the screen's search has run.
         */
        static Thread reader;
        @RealObject
        private UsbDevice device;

        @Implementation
        protected int getVendorId() {
            reader = Thread.currentThread();
            // Returns the real vendor ID from the UsbDevice's own field, so only the thread is
            // recorded.
            return ReflectionHelpers.getField(device, "mVendorId");
        }
    }

    @Test
    @Config(shadows = ThreadOfUsbDevice.class)
    public void usbSearchListsAttachedDevicesAndReturnsTappedOne() throws InterruptedException {
        UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        // Attaches one device with vendor 0x0B00 and product 0x0080 to the shadow USB manager.
        shadowOf(manager).addOrUpdateUsbDevice(new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0B00, 0x0080, 0, 0, 0,
                null, null, "1.0", new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Default()), true);

        USBSearchActivity search = open(USBSearchActivity.class, new Intent());
        ListView list = search.findViewById(res.get(search, "listDevices", "id"));
        // Polls up to 500 times 10 ms, about 5 s, running main-looper tasks each time, until the
        // list holds the header and the device.
        for (int i = 0; i < 500 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // поиск идёт в фоне, а список устройств заполняется в главном потоке
        assertSame(Looper.getMainLooper().getThread(), ThreadOfUsbDevice.reader);

        assertEquals("Выбор устройства", search.getTitle().toString());
        assertEquals("Доступные устройства", list.getAdapter().getItem(0));
        // Row 0 is a disabled header, so the device is row 1, shown as its name and hex VID:PID.
        assertFalse(list.getAdapter().isEnabled(0));
        assertEquals("USB\n0B00:0080", ((TextView) list.getChildAt(1)).getText().toString());

        shadowOf(list).performItemClick(1);
        // Tapping the device returns its name and the VID and PID as hex text, which the settings
        // screens turn into decimal.
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("USB", result.getStringExtra(USBSearchActivity.EXTRA_DEVICE_NAME));
        assertEquals("0B00", result.getStringExtra(USBSearchActivity.EXTRA_DEVICE_VID));
        assertEquals("0080", result.getStringExtra(USBSearchActivity.EXTRA_DEVICE_PID));
    }
}
