package com.obvonex.drivers.paycard;

import android.util.Log;

/**
 * JNI bridge to the paycard native libraries. It keeps no driver state of its own. createInterface
 * returns a long handle, and every instance method takes that handle as pPaycard. The caller must
 * keep that value and pass the same one to each call until destroyInterface. Only setLogLvl and
 * setLogPath work without a handle. JNI binds each native method by this class's name and the
 * method's name and signature. Renaming or moving the class, or renaming a method or changing its
 * signature, makes that method throw UnsatisfiedLinkError when called.
 */
public class IPaycardNative
{
	/**
	 * Log tag for the library load messages below.
	 */
	private static final String TAG = "IPaycardNative";
	/**
	 * Runs once, when the class is first initialized, so the libraries are loaded before any
	 * native method here can be called.
	 */
	static
	{
    	// Loaded outside any try, unlike the libraries after it. If it fails, the
    	// UnsatisfiedLinkError escapes the static initializer, so the class fails to initialize
    	// and every later use of it throws NoClassDefFoundError. It is loaded first so it is in
    	// place whatever happens to the optional libraries that follow.
    	System.loadLibrary("paycard");
    	// Each optional library gets its own try, so one that is missing does not stop the next
    	// from loading. The catch takes Throwable, so UnsatisfiedLinkError, which is an Error
    	// rather than an Exception, is caught as well.
    	try
    	{
    		System.loadLibrary("inpas");
    	}
    	catch(Throwable e)
    	{
    		// The failure is swallowed and logged only at debug level. Nothing here records which
    		// optional libraries loaded, and the class initializes normally either way.
    		Log.d(TAG,"Не удалось загрузить libinpas.so");
    	}
    	// Same optional pattern for arcus2, sberbank and ttk below. Adding another optional
    	// library means adding another block like these after paycard.
    	try
    	{
    		System.loadLibrary("arcus2");
    	}
    	catch(Throwable e)
    	{
    		Log.d(TAG,"Не удалось загрузить libarcus2.so");
    	}
    	try
    	{
    		System.loadLibrary("sberbank");
    	}
    	catch(Throwable e)
    	{
    		Log.d(TAG,"Не удалось загрузить libsberbank.so");
    	}
    	try
    	{
    		System.loadLibrary("ttk");
    	}
    	catch(Throwable e)
    	{
    		Log.d(TAG,"Не удалось загрузить libttk.so");
    	}
	}
	
	/**
	 * 	Создание экземпляра драйвера
	 */
	public native long  createInterface(int pPaycard, Object object);
	
	/**
	 * 	Закрытие экземпляра драйвера
	 */
	public native void  destroyInterface(long pPaycard);
	
	/**
	 * 	Версия драйвера
	 */
	public native String  getVersion(long pPaycard);
		
	/**
	 * 	Имя драйвера
	 */
	public native String  getDriverName(long pPaycard);
	
	/**
	 * 	Код результата последней операции
	 */
	public native int  getResultCode(long pPaycard);
	
	/**
	 * 	Описание результата последней операции
	 */
	public native String  getResultDescription(long pPaycard);

	/**
	 * 	Номер неверного параметра
	 */
	public native int  getBadParam(long pPaycard);

	/**
	 * 	Описание неверного параметра
	 */
	public native String  getBadParamDescription(long pPaycard);
	
	/**
	 * 	Позволяет прочитать настройки устройства
	 */
	public native String  getDeviceSettings(long pPaycard);
	
	/**
	 * 	Позволяет задать настройки устройства
	 */
	public native int  putDeviceSettings(long pPaycard, String Settings);
	
	/**
	 * 	Позволяет прочитать значение одной настройки
	 * @param Name - имя настройки
	 */
	public native String  getDeviceSingleSetting(long pPaycard, String Name);
	
	/**
	 * 	Позволяет получить маппинг настройки
	 * @param Name - имя настройки
	 */
	public native String  getDeviceSingleSettingMapping(long pPaycard, String Name);
	
	/**
	 * 	Позволяет задать одну настройку строкой
	 */
	public native int  putDeviceSingleSettingString(long pPaycard, String Name, String Value);

	/**
	 * 	Позволяет задать одну настройку целым числом
	 */
	public native int  putDeviceSingleSettingInt(long pPaycard, String Name, int Value);
	
	/**
	 * 	Позволяет задать одну настройку числом double
	 */
	public native int  putDeviceSingleSettingDouble(long pPaycard, String Name, double Value);
		
	/**
	 * 	Включение или выключение устройства
	 */
	public native int  putDeviceEnabled(long pPaycard, boolean Enable);
		
	/**
	 * 	Состояние устройства (включено или выключено)
	 */
	public native boolean  getDeviceEnabled(long pPaycard);
		
	/**
	 * 	Применить параметры, заданные через put_DeviceSingleSetting
	 * <returns>Код результата операции</returns>
	 */
	public native int  ApplySingleSettings(long pPaycard);
	
	/**
	 * 	Сбросить параметры, заданные через put_DeviceSingleSetting
	 * <returns>Код результата операции</returns>
	 */
	public native int  ResetSingleSettings(long pPaycard);
	
	
	/**
	 * 	Номер платежного терминала
	 */
	public native int  getTerminalNumber(long pPaycard);
	
	/**
	 * 	Номер платежного терминала
	 */
	public native int  putTerminalNumber(long pPaycard,int TerminalNumber);
	
	/**
	 * 	Тип операции
	 */
	public native int  getOperationType(long pPaycard);
	
	/**
	 * 	Тип операции
	 */
	public native int  putOperationType(long pPaycard, int OperationType);
	
	/**
	 * 	Тип сервисной операции
	 */
	public native int  getServiceOperationType(long pPaycard);
	
	/**
	 * 	Тип сервисной операции
	 */
	public native int  putServiceOperationType(long pPaycard, int ServiceOperationType);
	
	/**
	 * 	Способ авторизации
	 */
	public native int  getAuthorizationType(long pPaycard);
	
	/**
	 * 	Способ авторизации
	 */
	public native int  putAuthorizationType(long pPaycard, int AuthorizationType);
	
	/**
	 * 	Денежная сумма
	 */
	public native double  getSum(long pPaycard);
	
	/**
	 * 	Денежная сумма
	 */
	public native int  putSum(long pPaycard, double Sum);
		
	/**
	 * 	Имя
	 */
	public native String  getName(long pPaycard);
	
	/**
	 * 	Имя
	 */
	public native int  putName(long pPaycard, String Name);
			
	/**
	 * 	Номер телефона
	 */
	public native String  getPhoneNumber(long pPaycard);
	
	/**
	 * 	Номер телефона
	 */
	public native int putPhoneNumber(long pPaycard, String PhoneNumber);
			
	
	/**
	 * 	Номер карты
	 */
	public native String  getCardNumber(long pPaycard);
	
	/**
	 * 	Номер карты
	 */
	public native int  putCardNumber(long pPaycard, String CardNumber);
	
	/**
	 * 	Тип карты
	 */
	public native String  getCardType(long pPaycard);
	
	/**
	 * 	Срок действия карты
	 */
	public native String  getCardExpDate(long pPaycard);
	
	/**
	 * 	Срок действия карты
	 */
	public native int  putCardExpDate(long pPaycard, String CardExpDate);
	
	/**
	 * 	Имя на карте
	 */
	public native String  getCardHolderName(long pPaycard);
	
	/**
	 * 	Имя на карте
	 */
	public native int  putCardHolderName(long pPaycard, String CardHolderName);

	/**
	 * 	Данные дорожек
	 */
	public native String  getDataTracks(long pPaycard);
	
	/**
	 * 	Данные дорожек
	 */
	public native int  putDataTracks(long pPaycard, String DataTracks);
	
	/**
	 * 	Данные с дорожки 2
	 */
	public native String  getDataTrack2(long pPaycard);
	
	/**
	 * 	Данные с дорожки 2
	 */
	public native int  putDataTrack2(long pPaycard, String DataTrack2);
	
	/**
	 * 	Ссылочный номер
	 */
	public native String  getReferenceNumber(long pPaycard);
	
	/**
	 * 	Ссылочный номер
	 */
	public native int  putReferenceNumber(long pPaycard, String ReferenceNumber);
		
	/**
	 * 	Количество символов в строке
	 */
	public native int  getCharLineLength(long pPaycard);
	
	/**
	 * 	Количество символов в строке
	 */
	public native int  putCharLineLength(long pPaycard,int CharLineLength);
		
	/**
	 * 	Номер сессии
	 */
	public native int  getECRSessionNumber(long pPaycard);
	
	/**
	 * 	Номер сессии
	 */
	public native int  putECRSessionNumber(long pPaycard,int ECRSessionNumber);

	/**
	 * 	Номер чека
	 */
	public native int  getECRReceiptNumber(long pPaycard);
	
	/**
	 * 	Номер чека
	 */
	public native int  putECRReceiptNumber(long pPaycard,int ECRReceiptNumber);
	
	/**
	 * 	Валюта
	 */
	public native String  getCurrency(long pPaycard);
	
	/**
	 * 	Валюта
	 */
	public native int  putCurrency(long pPaycard, String Currency);
	
	/**
	 * 	Код ответа платежного сервиса
	 */
	public native int  getResponseCode(long pPaycard);
	
	/**
	 * 	Код типа операции
	 */
	public native int  getTransType(long pPaycard);
	
	/**
	 * 	Дата
	 */
	public native String  getTransDate(long pPaycard);

	/**
	 * 	Время
	 */
	public native String  getTransTime(long pPaycard);
	
	/**
	 * 	ID транзакции
	 */
	public native String  getTransID(long pPaycard);
	
	/**
	 * 	Код авторизации
	 */
	public native String  getAuthCode(long pPaycard);
	
	/**
	 * 	Код авторизации
	 */
	public native int  putAuthCode(long pPaycard, String AuthCode);
	
	/**
	 * 	Код терминала
	 */
	public native String  getTerminalID(long pPaycard);
	
	/**
	 * 	Номер сообщения
	 */
	public native int  getMsgNumber(long pPaycard);
	
	/**
	 * 	Тип сообщения
	 */
	public native String  getMessageType(long pPaycard);
	
	/**
	 * 	Номер предприятия
	 */
	public native String  getMerchNumber(long pPaycard);
	
	/**
	 * 	Код категории предприятия
	 */
	public native String  getMerchCategoryCode(long pPaycard);
	
	/**
	 * 	Имя предприятия
	 */
	public native String  getMerchEngName(long pPaycard);
	
	/**
	 * 	Номер слипа
	 */
	public native int  getSlipNumber(long pPaycard);
	
	/**
	 * 	Номер слипа
	 */
	public native int  putSlipNumber(long pPaycard, int SlipNumber);

	/**
	 * 	Текст
	 */
	public native String  getText(long pPaycard);
	
    /**
     * 	Сумма скидки
     */
	public native double getDiscount(long pPaycard);
	
	/**
     * 	Сумма бонусов
     */
	public native double getBonus(long pPaycard);
	
	/**
	 * 	Код авторизации операции
	 */
	public native String  getReportAuthCode(long pPaycard);
	
	/**
	 * 	Код авторизации операции
	 */
	public native int  putReportAuthCode(long pPaycard, String ReportAuthCode);
	
	/**
	 * 	Тип операции
	 */
	public native int  getReportOperationType(long pPaycard);
	
	/**
	 * 	Тип операции
	 */
	public native int  putReportOperationType(long pPaycard, int ReportOperationType);
	
	/**
	 * 	Код типа операции
	 */
	public native int  getReportTransType(long pPaycard);
	
	/**
	 * 	Код типа операции
	 */
	public native int  putReportTransType(long pPaycard,int ReportTransType);
	
	/**
	 * 	Сумма операции
	 */
	public native int  getReportSum(long pPaycard);
	
	/**
	 * 	Сумма операции
	 */
	public native int  putReportSum(long pPaycard,double ReportSum);
	
	/**
	 * 	Номер карты
	 */
	public native String  getReportCardNumber(long pPaycard);
	
	/**
	 * 	Номер карты
	 */
	public native int  putReportCardNumber(long pPaycard, String CardNumber);
	
	/**
	 * 	Срок действия карты
	 */
	public native String  getReportCardExpDate(long pPaycard);
	
	/**
	 * 	Срок действия карты
	 */
	public native int  putReportCardExpDate(long pPaycard, String ReportCardExpDate);
	
	/**
	 * 	Номер слипа
	 */
	public native int  getReportSlipNumber(long pPaycard);
	
	/**
	 * 	Номер слипа
	 */
	public native int  putReportSlipNumber(long pPaycard, int ReportSlipNumber);
	
	/**
	 * 	Дата
	 */
	public native String  getReportTransDate(long pPaycard);
	
	/**
	 * 	Дата
	 */
	public native int  putReportTransDate(long pPaycard, String ReportTransDate);
	
	/**
	 * 	Время
	 */
	public native String  getReportTransTime(long pPaycard);
	
	/**
	 * 	Время
	 */
	public native int  putReportTransTime(long pPaycard, String ReportTransTime);
	
	/**
	 * 	Номер сообщения
	 */
	public native int  getReportMsgNumber(long pPaycard);
	
	/**
	 * 	Номер сообщения
	 */
	public native int  putReportMsgNumber(long pPaycard, int ReportMsgNumber);
	
	/**
	 * 	Код терминала
	 */
	public native String  getReportTerminalID(long pPaycard);
	
	/**
	 * 	Код терминала
	 */
	public native int  putReportTerminalID(long pPaycard, String ReportTerminalID);
	
	/**
	 * 	Ссылочный номер
	 */
	public native String  getReportReferenceNumber(long pPaycard);
	
	/**
	 * 	Ссылочный номер
	 */
	public native int  putReportReferenceNumber(long pPaycard, String ReportReferenceNumber);
	
	/**
	 * 	Код ответа платежного сервиса
	 */
	public native String  getReportResponseCode(long pPaycard);
	
	/**
	 * 	Код ответа платежного сервиса
	 */
	public native int  putReportResponseCode(long pPaycard, String ReportResponseCode);
			
	/**
	 * 	Тип отчета
	 */
	public native int  getReportType(long pPaycard);
	
	/**
	 * 	Тип отчета
	 */
	public native int  putReportType(long pPaycard, int ReportType);
	
	/**
	 * 	Штрих коды товаров
	 */
	public native String  getBarcode(long pPaycard);
	
	/**
	 * 	Штрих коды товаров
	 */
	public native int  putBarcode(long pPaycard, String Barcode);
	
	/**
	 * 	Имя кассира
	 */
	public native String  getCashier(long pPaycard);
	
	/**
	 * 	Имя кассира
	 */
	public native int  putCashier(long pPaycard, String Cashier);
	
	/**
	 * 	Номер счета
	 */
	public native String  getAccount(long pPaycard);
	
	/**
	 * 	Номер счета
	 */
	public native int  putAccount(long pPaycard, String Account);
	
    /**
	 * 	Шаблон номера абонента
	 */
	public native String  getMask(long pPaycard);
	
	/**
	 * 	Комиссия
	 */
	public native int  getCommission(long pPaycard);
	
	/**
	 * 	Поставщик услуги
	 */
	public native String  getServiceOperator(long pPaycard);
	
	/**
	 * 	Код товарной позиции для суммы платежа
	 */
	public native String  getSumWareCode(long pPaycard);
	
	/**
	 * 	Код товарной позиции для комиссии
	 */
	public native String  getCommissionWareCode(long pPaycard);
		
	/**
	 * 	текущий оператор
	 */
	public native int  getCurrentOperator(long pPaycard);
	
	/**
	 * 	текущий оператор
	 */
	public native int  putCurrentOperator(long pPaycard, int CurrentOperator);
	
	/**
	 * <returns>Возвращает наименование текущего оператора</returns>
	 */
	public native String  getCurrentOperatorName(long pPaycard);
	
	/**
	 * <returns>Возвращает код текущего оператора</returns>
	 */
	public native String  getCurrentOperatorCode(long pPaycard);
	
	/**
	 * <returns>Возвращает минимальную сумму платежа</returns>
	 */
	public native double  getCurrentOperatorMinSum(long pPaycard);
	
	/**
	 * <returns>Возвращает максимальную сумму платежа</returns>
	 */
	public native double  getCurrentOperatorMaxSum(long pPaycard);
	
	/**
	 * <returns>Возвращает тип комиссии</returns>
	 */
	public native int  getCurrentOperatorCommissionType(long pPaycard);
	
	/**
	 * <returns>Возвращает прибавлять ли комиссию к сумме</returns>
	 */
	public native int  getCurrentOperatorCommissionAddition(long pPaycard);
	
	/**
	 * <returns>Возвращает размер комиссии</returns>
	 */
	public native int  getCurrentOperatorCommission(long pPaycard);
	
	/**
	 * <returns>Возвращает признак запроса суммы</returns>
	 */
	public native int  getCurrentOperatorAddReqSum(long pPaycard);
	
	/**
	 * <returns>Параметр Param1</returns>
	 */
	public native int  getCurrentOperatorParam1(long pPaycard);
	
	/**
	 * <returns>Маска параметра Param1</returns>
	 */
	public native String  getCurrentOperatorMask1(long pPaycard);
		
	/**
	 * <returns>Параметр Param2</returns>
	 */
	public native int  getCurrentOperatorParam2(long pPaycard);
			
	/**
	 * <returns>Маска параметра Param2</returns>
	 */
	public native String  getCurrentOperatorMask2(long pPaycard);
			
	/**
	 * <returns>Округление комиссии</returns>
	 */
	public native String  getCurrentOperatorCommissionRounding(long pPaycard);
			
	/**
	 * <returns>Шлюз оператора</returns>
	 */
	public native String  getCurrentOperatorGateway(long pPaycard);
			
	/**
	 * <returns>Код позиции по которой проходит сумма оплаты</returns>
	 */
	public native String  getCurrentOperatorSumWareCode(long pPaycard);
			
	/**
	 * <returns>Возвращает код позиции на которой проходит комиссия</returns>
	 */
	public native String  getCurrentOperatorCommissionWareCode(long pPaycard);
			
	/**
	 * 	Выбор пинпада
	 */
	public native int  putPinPadDevice(long pPaycard, long eftpos);
	
	/**
	 * 	Выбор модема
	 */
	public native int  putModemDevice(long pPaycard, long modem);
				
	/**
	 * 	Сброс
	 */
	public native int  Reset(long pPaycard);

	/**
	 * 	Выполнить операцию на платежном устройстве
	 */
	public native int  Execute(long pPaycard);
	
	/**
	 * 	Выполнить авторизацию
	 */
	public native int  Authorization(long pPaycard);
			
	/**
	 * 	Подготовить авторизацию
	 */
	public native int  PrepareAuthorization(long pPaycard);
	
	/**
	 * 	Начать формирование отчета
	 */
	public native int  BeginReport(long pPaycard);
	
	/**
	 * 	Сбросить все входные данные
	 */
	public native int  ResetState(long pPaycard);
	
	/**
	 * 	Добавить данные в отчет
	 */
	public native int  AddToReport(long pPaycard);
			
	/**
	 * 	Завершить формирование отчета
	 */
	public native int  EndReport(long pPaycard);

	/**
	 * Static and takes no handle, so it is not tied to any instance from createInterface and can
	 * be called before one exists. The first such call still initializes the class, which loads
	 * the libraries above.
	 */
	public static native void  setLogLvl(int lvl);
	/**
	 * Like setLogLvl, it needs no handle and can be set before createInterface. Calling it also
	 * triggers the library loading in the static block.
	 */
	public static native void  setLogPath(String path);
	
}
