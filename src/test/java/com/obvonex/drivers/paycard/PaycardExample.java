/*
 * Walks through a cash-register app's use of the driver under Robolectric: create the driver, edit
 * its settings on the settings screen and hand the returned XML back, set the terminal ID and
 * connect, pay by card, then print the session journal. Each step prints the driver's result code
 * and text to standard output, and the run asserts nothing.
 */
package com.obvonex.drivers.paycard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.obvonex.drivers.paycard.settings.SettingsActivity;
import com.obvonex.drivers.paycard.settings.res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Пример: что делает с драйвером кассовое приложение. Запуск: mvn -B test -Dtest=PaycardExample
 */
@RunWith(RobolectricTestRunner.class)
public class PaycardExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();

        // 1. драйвер
        IPaycard paycard = new Paycard();
        // The driver is created with the application context before any of its settings are read.
        paycard.create(context);
        System.out.println("1. Драйвер: " + paycard.get_DriverName() + ", версия " + paycard.get_Version());

        // 2. экран настроек: выбираем протокол Арком Arcus2 (FPrintPay) и нажимаем «Назад»
        Intent intent = new Intent(context, SettingsActivity.class)
                .putExtra(SettingsActivity.DEVICE_SETTINGS, paycard.get_DeviceSettings());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Spinner protocol = screen.getListView().getChildAt(0).findViewById(res.get(screen, "spinner", "id"));
        protocol.setSelection(1);
        // Runs pending main-looper tasks, including the spinner's selection callback, so the
        // choice is in the settings before the back press builds the result.
        shadowOf(Looper.getMainLooper()).idle();
        screen.onBackPressed();
        // The back press leaves the edited settings as XML in the screen's result intent under
        // DEVICE_SETTINGS.
        String settings = shadowOf(screen).getResultIntent().getStringExtra(SettingsActivity.DEVICE_SETTINGS);
        paycard.put_DeviceSettings(settings);
        System.out.println("2. Выбран протокол «" + protocol.getSelectedItem() + "», настройки: " + settings);

        // 3. идентификатор терминала и подключение
        paycard.put_DeviceSingleSetting(IPaycard.SETTING_TERMINAL_ID, "00112233");
        // A single setting only takes effect after ApplySingleSettings.
        paycard.ApplySingleSettings();
        paycard.put_DeviceEnabled(true);
        System.out.println("3. Подключение: " + paycard.get_ResultCode() + " " + paycard.get_ResultDescription()
                + ", включено: " + paycard.get_DeviceEnabled());

        // 4. оплата картой
        paycard.put_OperationType(IPaycard.OPERATION_SUB);
        paycard.put_Sum(150.50);
        paycard.put_CardNumber("4111111111111111");
        // Execute runs the operation chosen by OperationType on the sum and card number set above.
        paycard.Execute();
        System.out.println("4. Оплата: код " + paycard.get_ResultCode() + ", код авторизации " + paycard.get_AuthCode()
                + ", ссылка " + paycard.get_ReferenceNumber() + "\n" + paycard.get_Text());

        // 5. журнал смены
        paycard.put_ReportType(IPaycard.REPORT_JOURNAL_SESSION);
        // The journal comes from a BeginReport/EndReport pair and is read back with get_Text.
        paycard.BeginReport();
        paycard.EndReport();
        System.out.println("5. Журнал: код " + paycard.get_ResultCode() + "\n" + paycard.get_Text());
        paycard.destroy();
    }
}
