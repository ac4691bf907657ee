/*
 * Robolectric tests of the Paycard driver's contract: settings handed in as XML or one by one,
 * connection checks, card payment and cancellation, track-2 reading, stored balances, the session
 * journal and closing, and service payments with operator limits. Most tests enable the driver
 * through a connect helper with a fixed protocol, USB link and terminal ID. The run and cancel
 * helpers reset the driver state before each operation, and the @After method restores the static
 * log level and destroys the driver.
 */
package com.obvonex.drivers.paycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvonex.drivers.paycard.settings.DeviceSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PaycardTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own driver.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Paycard paycard = new Paycard();

    @After
    public void destroy() {
        // The log level is static and one test raises it, so it is put back to 0 before the next
        // test.
        Paycard.setLogLvl(0);
        paycard.destroy();
    }

    /**
     * Connects with protocol 4 over USB, VID 2816, PID 128 and terminal 00112233, then adds the
     * extra name/value pairs; an odd count of arguments throws ArrayIndexOutOfBoundsException at
     * the last pair.
     */
    private void connect(String... nameValue) {
        DeviceSettings settings = new DeviceSettings();
        settings.add(IPaycard.SETTING_PROTOCOL, "4");
        settings.add(IPaycard.SETTING_PORT, IPaycard.SETTING_PORT_USB);
        settings.add(IPaycard.SETTING_VID, "2816");
        settings.add(IPaycard.SETTING_PID, "128");
        settings.add(IPaycard.SETTING_TERMINAL_ID, "00112233");
        for (int i = 0; i < nameValue.length; i += 2) {
            settings.add(nameValue[i], nameValue[i + 1]);
        }
        paycard.create(context);
        assertEquals(0, paycard.put_DeviceSettings(settings.toXML()));
        assertEquals(0, paycard.put_DeviceEnabled(true));
    }

    private int run(int operation, double sum, String card) {
        // Clearing the previous operation's state lets get_BadParam and the result fields describe
        // only this call.
        paycard.ResetState();
        paycard.put_OperationType(operation);
        paycard.put_Sum(sum);
        paycard.put_CardNumber(card);
        return paycard.Execute();
    }

    private int cancel(String referenceNumber) {
        paycard.ResetState();
        paycard.put_OperationType(IPaycard.OPERATION_CANCEL_SUB);
        paycard.put_ReferenceNumber(referenceNumber);
        return paycard.Execute();
    }

    @Test
    public void createsWithLogFolderAndNamesItself() {
        paycard.create(context);
        assertTrue(context.getExternalFilesDir("drivers9").isDirectory());
        assertTrue(paycard.get_DriverName().contains("заглушка"));
        assertFalse(paycard.get_Version().isEmpty());
        paycard.destroy();
        // A second destroy is expected to pass without an exception.
        paycard.destroy();
    }

    @Test
    public void settingsGoInAndOutAsXmlAndSingleSettingsWaitForApply() {
        paycard.create(context);
        // The XML uses &quot; and &amp; entities, which must come back decoded.
        String xml = "<settings><value name=\"Port\">USB</value><value name=\"Header\">ООО &quot;Рога &amp; Копыта&quot;</value></settings>";
        paycard.put_DeviceSettings(xml);
        DeviceSettings read = new DeviceSettings();
        read.fromXML(paycard.get_DeviceSettings());
        assertEquals("USB", read.get("Port"));
        assertEquals("ООО \"Рога & Копыта\"", read.get("Header"));

        // Single settings take an int or a double and read back as the strings "42" and "10.5",
        // but only after ApplySingleSettings; before it the terminal ID reads as empty.
        paycard.put_DeviceSingleSetting(IPaycard.SETTING_TERMINAL_ID, 42);
        paycard.put_DeviceSingleSetting(IPaycard.SETTING_OPERATOR + "1." + IPaycard.SETTING_OPERATOR_MIN_SUM, 10.5);
        assertEquals("", paycard.get_DeviceSingleSetting(IPaycard.SETTING_TERMINAL_ID));
        paycard.ApplySingleSettings();
        assertEquals("42", paycard.get_DeviceSingleSetting(IPaycard.SETTING_TERMINAL_ID));
        assertEquals("10.5", paycard.get_DeviceSingleSetting("Operator1.MinSum"));
        paycard.put_DeviceSingleSetting(IPaycard.SETTING_PORT, IPaycard.SETTING_PORT_TCPIP);
        // ResetSingleSettings drops the pending TCPIP value, so the applied port stays USB.
        paycard.ResetSingleSettings();
        paycard.ApplySingleSettings();
        assertEquals("USB", paycard.get_DeviceSingleSetting(IPaycard.SETTING_PORT));

        DeviceSettings ports = new DeviceSettings();
        // The mapping for Port is itself settings XML whose keys include the allowed value TCPIP.
        ports.fromXML(paycard.get_DeviceSingleSettingMapping(IPaycard.SETTING_PORT));
        assertTrue(ports.getMap().containsKey(IPaycard.SETTING_PORT_TCPIP));
        // Header has no mapping, so asking for one leaves a nonzero result code.
        paycard.get_DeviceSingleSettingMapping(IPaycard.SETTING_HEADER);
        assertNotEquals(0, paycard.get_ResultCode());
    }

    @Test
    public void connectsOnlyWithProtocolAndLink() {
        paycard.create(context);
        // With no settings at all, connecting fails and the description names the missing
        // Protocol.
        assertNotEquals(0, paycard.put_DeviceEnabled(true));
        assertTrue(paycard.get_ResultDescription().contains("Protocol"));

        paycard.put_DeviceSettings("<settings><value name=\"Protocol\">4</value><value name=\"Port\">TCPIP</value>"
                + "<value name=\"IPAddress\">127.0.0.1</value></settings>");
        // A TCP/IP link with an address but no IPPort fails and leaves the driver disabled.
        assertNotEquals(0, paycard.put_DeviceEnabled(true));
        assertTrue(paycard.get_ResultDescription().contains("IPPort"));
        assertFalse(paycard.get_DeviceEnabled());

        paycard.put_DeviceSingleSetting(IPaycard.SETTING_IPPORT, 8888);
        paycard.ApplySingleSettings();
        assertEquals(0, paycard.put_DeviceEnabled(true));
        assertTrue(paycard.get_DeviceEnabled());

        // FPrintPay связывается через ККМ: порт не нужен
        paycard.put_DeviceSettings("<settings><value name=\"Protocol\">9</value></settings>");
        assertEquals(0, paycard.put_DeviceEnabled(true));
    }

    @Test
    public void cardPaymentIsApprovedWithSlipAndLogged() throws Exception {
        Paycard.setLogLvl(1);
        String header = "Магазин «У дома» на углу Ленина и Мира";
        connect(IPaycard.SETTING_HEADER, header);
        paycard.put_CharLineLength(30);
        assertEquals(0, run(IPaycard.OPERATION_SUB, 150.50, "4111111111111111"));

        // The approval carries a six-digit auth code, a reference number, the connected terminal
        // ID and the card type VISA for this number.
        assertTrue(paycard.get_AuthCode().matches("\\d{6}"));
        assertFalse(paycard.get_ReferenceNumber().isEmpty());
        assertEquals("00112233", paycard.get_TerminalID());
        assertEquals("VISA", paycard.get_CardType());
        String slip = paycard.get_Text();
        assertTrue(slip, slip.contains("150.50 RUB"));
        // The slip masks the card number down to its last four digits.
        assertTrue(slip, slip.contains("************1111"));
        // The header is longer than the 30-character line, so the slip starts with its first 30
        // characters, then the operation title.
        assertTrue(slip, slip.startsWith(header.substring(0, 30) + "\nОПЛАТА\n"));
        File log = new File(context.getExternalFilesDir("drivers9"), "paycard.log");
        // Log level 1 makes the driver write paycard.log in the drivers9 folder, and the log must
        // contain this payment's reference number.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(paycard.get_ReferenceNumber()));
    }

    @Test
    public void operationsAreRefusedOnWrongArgumentsOrWhenDisconnected() {
        connect();
        // Sum 0 is refused with BadParam 3 named Sum; operation type 42 and an empty card number
        // are refused by name too.
        assertNotEquals(0, run(IPaycard.OPERATION_SUB, 0, "4111111111111111"));
        assertEquals(3, paycard.get_BadParam());
        assertEquals("Sum", paycard.get_BadParamDescription());
        assertNotEquals(0, run(42, 10, "4111111111111111"));
        assertEquals("OperationType", paycard.get_BadParamDescription());
        assertNotEquals(0, run(IPaycard.OPERATION_SUB, 10, ""));
        assertEquals("CardNumber", paycard.get_BadParamDescription());

        paycard.put_DeviceEnabled(false);
        // When disabled, the payment fails without naming a bad parameter, so BadParam reads 0
        // after ResetState.
        assertNotEquals(0, run(IPaycard.OPERATION_SUB, 10, "4111111111111111"));
        assertEquals(0, paycard.get_BadParam());
    }

    @Test
    public void paymentIsCancelledByItsReferenceNumberOnce() {
        connect();
        run(IPaycard.OPERATION_SUB, 150.50, "4111111111111111");
        String reference = paycard.get_ReferenceNumber();

        // An unknown reference is refused by name; the real one cancels once, with the slip
        // showing the amount, and a second cancel of it fails.
        assertNotEquals(0, cancel("999999999999"));
        assertEquals("ReferenceNumber", paycard.get_BadParamDescription());
        assertEquals(0, cancel(reference));
        assertTrue(paycard.get_Text().contains("150.50"));
        assertNotEquals(0, cancel(reference));
    }

    @Test
    public void cardIsReadFromTrack2AndKeepsItsBalance() {
        connect();
        // Track 2 holds the card number before '=' and YYMM after it: 2712 becomes expiry "1227",
        // and this 2200 number is reported as МИР.
        paycard.put_DataTrack2(";2200123456789010=27121010000000000000?");
        assertEquals(0, paycard.PrepareAuthorization());
        String card = paycard.get_CardNumber();
        assertEquals("2200123456789010", card);
        assertEquals("1227", paycard.get_CardExpDate());
        assertEquals("МИР", paycard.get_CardType());

        run(IPaycard.OPERATION_ACTIVATION_SUM, 100, card);
        run(IPaycard.OPERATION_ACTIVATION_SUM, 50, card);
        // Two activations of 100 and 50 on the same card leave a balance of 150.00.
        assertEquals(0, run(IPaycard.OPERATION_BALANCE, 0, card));
        assertTrue(paycard.get_Text(), paycard.get_Text().contains("Баланс: 150.00"));
    }

    @Test
    public void journalListsSessionAndClosingGivesTotals() {
        connect();
        run(IPaycard.OPERATION_SUB, 100, "4111111111111111");
        String first = paycard.get_ReferenceNumber();
        run(IPaycard.OPERATION_SUB, 50, "5500000000000004");
        cancel(first);

        paycard.put_ReportType(IPaycard.REPORT_JOURNAL_SESSION);
        assertEquals(0, paycard.BeginReport());
        // AddToReport adds a return of 7 that the journal shows as ВОЗВРАТ 7.00; the closing total
        // below still reads 50.00 without it.
        paycard.put_ReportOperationType(IPaycard.OPERATION_ADD);
        paycard.put_ReportSum(7);
        paycard.AddToReport();
        assertEquals(0, paycard.EndReport());
        String journal = paycard.get_Text();
        // The cancelled first payment stays listed with its reference marked as cancelled, and the
        // cancellation appears as its own 100.00 line.
        assertTrue(journal, journal.contains(first + " (отменена)"));
        assertTrue(journal, journal.contains("ОТМЕНА ОПЛАТЫ 100.00"));
        assertTrue(journal, journal.contains("ВОЗВРАТ 7.00"));

        paycard.put_ReportType(IPaycard.REPORT_CLOSE_SESSION);
        paycard.BeginReport();
        paycard.EndReport();
        // Closing totals the session: 100 + 50 paid minus the 100 cancelled gives 50.00.
        assertTrue(paycard.get_Text(), paycard.get_Text().contains("ИТОГО: 50.00"));

        paycard.put_ReportType(IPaycard.REPORT_JOURNAL_SESSION);
        paycard.BeginReport();
        paycard.EndReport();
        // After closing, the journal no longer lists any payment.
        assertFalse(paycard.get_Text(), paycard.get_Text().contains("ОПЛАТА"));

        paycard.put_ReportType(5);
        // Report type 5 is refused and named ReportType.
        assertNotEquals(0, paycard.BeginReport());
        assertEquals("ReportType", paycard.get_BadParamDescription());
    }

    @Test
    public void servicePaymentFollowsItsOperator() {
        connect("Operator1.Name", "Связь", "Operator1.Code", "77", "Operator1.MinSum", "10", "Operator1.MaxSum", "1000",
                "Operator1.ComissionType", "1", "Operator1.Comission", "2", "Operator1.Mask1", "9#########",
                "Operator1.SumWareCode", "S1", "Operator1.ComissionWareCode", "C1");
        // Only Operator1 is configured, so selecting operator 2 fails.
        assertNotEquals(0, paycard.put_CurrentOperator(2));
        assertEquals(0, paycard.put_CurrentOperator(1));
        assertEquals("Связь", paycard.get_CurrentOperatorName());
        assertEquals("77", paycard.get_CurrentOperatorCode());
        assertEquals(1000, paycard.get_CurrentOperatorMaxSum(), 0);

        // Service payments need no card number; 1500 exceeds MaxSum 1000 and is refused as Sum.
        assertNotEquals(0, run(IPaycard.OPERATION_SERVICE_PAYMENT, 1500, ""));
        assertEquals("Sum", paycard.get_BadParamDescription());
        assertEquals(0, run(IPaycard.OPERATION_SERVICE_PAYMENT, 500, ""));
        // With ComissionType 1 and Comission 2, the expected commission on 500 is 10, that is 2
        // percent.
        assertEquals(10, paycard.get_Commission());
        assertEquals("9#########", paycard.get_Mask());
        assertEquals("Связь", paycard.get_ServiceOperator());
        assertEquals("S1", paycard.get_SumWareCode());
        assertEquals("C1", paycard.get_CommissionWareCode());
    }
}
