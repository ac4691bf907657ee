package com.obvonex.drivers.paycard;

import android.content.Context;

/**
 * Contract for a payment-card driver. Each method has a counterpart in IPaycardNative that takes
 * the driver handle as an extra first argument. The three put_DeviceSingleSetting overloads
 * correspond to the String, Int and Double variants there. Setters return an int rather than void,
 * and ApplySingleSettings and ResetSingleSettings document theirs as the operation result code.
 * get_ResultCode and get_ResultDescription report on the last operation. The AUTHORIZATION_,
 * OPERATION_, PAYSYSTEM_, REPORT_ and MODEM_MODE_ groups are plain int codes that all start at 0,
 * so a bare number does not say which group it belongs to. The value passed must come from the
 * group the setter expects: put_OperationType takes OPERATION_* codes, and 0 there means
 * OPERATION_SUB, not AUTHORIZATION_READER_SIGN.
 */
public interface IPaycard
{
	/**
	 * 	Авторизация по подписи, карта считана ридером
	 */
	public static final int AUTHORIZATION_READER_SIGN   = 0;
	/**
	 * 	Авторизация по подписи, ручной ввод карты
	 */
	public static final int AUTHORIZATION_MANUAL_SIGN   = 1;
	/**
	 * 	Авторизация по ПИН-коду, карта считана ридером
	 */
	public static final int AUTHORIZATION_READER_PIN    = 2;
	/**
	 * 	Авторизация по ПИН-коду, ручной ввод карты
	 */
	public static final int AUTHORIZATION_MANUAL_PIN    = 3;
	/**
	 * 	Авторизация картой с чипом
	 */
	public static final int AUTHORIZATION_CHIP        = 4;
	
	/**
	 * 	Операция списания
	 */
	public static final int OPERATION_SUB				 = 0;
	/**
	 * 	Операция зачисления
	 */
	public static final int OPERATION_ADD				 = 1;
	/**
	 * 	Отменить операцию списания
	 */
	public static final int OPERATION_CANCEL_SUB		 = 2;
	/**
	 * 	Отменить операцию зачисления
	 */
	public static final int OPERATION_CANCEL_ADD		 = 3;
	/**
	 * 	Активация карты
	 */
	public static final int OPERATION_ACTIVATION		 = 4;
	/**
	 * 	Активация карты с суммой
	 */
	public static final int OPERATION_ACTIVATION_SUM	 = 5;
	/**
	 * 	Бонусы и скидки по карте
	 */
	public static final int OPERATION_BONUS_DISCOUNT	 = 6;
	/**
	 * 	Предоплата
	 */
	public static final int OPERATION_PREPAY			 = 7;
	/**
	 * 	Узнать баланс карты
	 */
	public static final int OPERATION_BALANCE			 = 8;
	
	/**
	 * 	Оплата услуги
	 */
	public static final int OPERATION_SERVICE_PAYMENT = 9;
	
	/**
	 * 	Оплата услуги картой
	 */
	public static final int OPERATION_SERVICE_PAYMENT_CARD = 10;
	
	/**
	 * 	ИНПАС
	 */
	public static final int PAYSYSTEM_INPAS			  = 0;
	/**
	 * 	ОСМП
	 */
	public static final int PAYSYSTEM_OSMP			  = 1;
	/**
	 * 	СиберПлат
	 */
	public static final int PAYSYSTEM_CYBERPLAT		  = 2;
	/**
	 * 	Е-порт
	 */
	public static final int PAYSYSTEM_EPORT			  = 3;
	/**
	 * 	Сбербанк
	 */
	public static final int PAYSYSTEM_SBERBANK		  = 4;
	/**
	 * 	Р-ЛАЙН
	 */
	public static final int PAYSYSTEM_RLINE			  = 5;
	/**
	 * 	АРКОМ/АРКУС
	 */
	public static final int PAYSYSTEM_ARCOM_ARCUS2	  = 6;
	/**
	 * 	Газпромбанк
	 */
	public static final int PAYSYSTEM_GAZPROMBANK		   = 7;
	
	/**
	 * 	ИНПАС(FPrintPay)
	 */
	public static final int PAYSYSTEM_INPAS_FPRINTPAY		    = 8;
	/**
	 * 	АРКОМ/АРКУС(FPrintPay)
	 */
	public static final int PAYSYSTEM_ARCOM_ARCUS2_FPRINTPAY	   = 9;
	/**
	 * 	Сбербанк(FPrintPay)
	 */
	public static final int PAYSYSTEM_SBERBANK_FPRINTPAY = 10;
	
	/**
	 * 	Сбербанк(ATOL)
	 */
	public static final int PAYSYSTEM_SBERBANK_ATOL = 11;
	
	/**
	 * 	ИНПАС(ATOL)
	 */
	public static final int PAYSYSTEM_INPAS_ATOL = 12;
	
	/**
	 * 	Арком/Аркус 2(ATOL)
	 */
	public static final int PAYSYSTEM_ARCOM_ARCUS2_ATOL = 13;
	
	/**
	 * 	ICMP
	 */
	public static final int PAYSYSTEM_ICMP = 14;
	
	/**
	 * 	Закрытие смены
	 */
	public static final int REPORT_CLOSE_SESSION   = 0;
	/**
	 * 	Журнал текущей смены
	 */
	public static final int REPORT_JOURNAL_SESSION = 1;
	
	/**
	 * 	Режим работы модема TCPIP
	 */
	public static final int MODEM_MODE_TCPIP  = 0;
	/**
	 * 	Режим работы модема ECR
	 */
	public static final int MODEM_MODE_ECR    = 1;
	/**
	 * 	Подключение через USB
	 */
	public static final String SETTING_PORT_USB    = "USB";
	/**
	 * 	Подключение через TTY (COM порт)
	 */
	public static final String SETTING_PORT_TTY    = "TTY";
	/**
	 * 	Подключение через TCPIP
	 */
	public static final String SETTING_PORT_TCPIP  = "TCPIP";
	/**
	 * 	Подключение через BLUETOOTH
	 */
	public static final String SETTING_PORT_BLUETOOTH  = "BLUETOOTH";	
	
	/**
	 * The setting names below are the strings passed as Name to get_DeviceSingleSetting,
	 * get_DeviceSingleSettingMapping and the put_DeviceSingleSetting overloads. The string value,
	 * not the constant's name, is the key, so editing a value changes which setting is addressed.
	 * This key selects the link, and the SETTING_PORT_USB, SETTING_PORT_TTY, SETTING_PORT_TCPIP
	 * and SETTING_PORT_BLUETOOTH strings above are the connection kinds it names.
	 */
	public static final String SETTING_PORT              = "Port";
	public static final String SETTING_VID				 = "Vid";
	public static final String SETTING_PID				 = "Pid";
	public static final String SETTING_IPADDRESS         = "IPAddress";
	public static final String SETTING_IPPORT            = "IPPort";
	public static final String SETTING_PROTOCOL          = "Protocol";
	public static final String SETTING_SLIP              = "Slip";
	/**
	 * Takes MODEM_MODE_TCPIP (0) or MODEM_MODE_ECR (1). Since these are int codes, they can be
	 * passed through the int overload of put_DeviceSingleSetting.
	 */
	public static final String SETTING_MODEM_MODE        = "ModemMode";
	public static final String SETTING_TERMINAL_ID       = "TerminalID";
	/**
	 * The constant name reads as a device name, but its key is TTYSuffix. The setting keyed
	 * DeviceName is SETTING_DEVICENAME below, so the two constants address different settings
	 * despite their similar names.
	 */
	public static final String SETTING_DEVICE_NAME		 = "TTYSuffix";
	public static final String SETTING_BAUDRATE          = "BaudRate";
	public static final String SETTING_MACADDRESS        = "MACAddress";
	/**
	 * Distinct from SETTING_DEVICE_NAME above, which is keyed TTYSuffix, not DeviceName.
	 */
	public static final String SETTING_DEVICENAME		 = "DeviceName";
	public static final String SETTING_OPCODE_CLOSE_DAY  = "OpcodeCloseDay";
	public static final String SETTING_OPCODE_PRINT_JOURNAL =   "OpcodePrintJournal";
	public static final String SETTING_SERIALKEY_NUMBER  = "SerialKeyNumber";
	public static final String SETTING_PROXY_PORT        = "ProxyPort";
	public static final String SETTING_PROXY_SERVER      = "ProxyServer";
	public static final String SETTING_POINT_CODE        = "PointCode"; 
	public static final String SETTING_URL               = "URL";    
	public static final String SETTING_USE_PROXY         = "UseProxy";
	public static final String SETTING_KEY_LOAD_PWD      = "KeyLoadPwd";
	public static final String SETTING_DEALER_CODE       = "DealerCode";
	/**
	 * CheckTimeout and the Timeout key below are separate settings with separate keys.
	 */
	public static final String SETTING_CHECK_TIMEOUT     = "CheckTimeout";
	public static final String SETTING_TIMEOUT			= "Timeout";
	public static final String SETTING_PATH_AC			= "PathAC";
	/**
	 * The constant is spelled CARRD, but the key is HideCard, so any matching must be done on the
	 * string.
	 */
	public static final String SETTING_HIDE_CARRD		= "HideCard";
	public static final String SETTING_HEADER			= "Header";
	public static final String SETTING_FOOTER			= "Footer";
	
	// настройки операторов:
	public static final String SETTING_OPERATOR = "Operator";
	/**
	 * The keys below line up one-to-one with the get_CurrentOperator* getters further down. For
	 * example, Code pairs with get_CurrentOperatorCode, MinSum with get_CurrentOperatorMinSum and
	 * Gateway with get_CurrentOperatorGateway. Unlike the device keys above, these names carry no
	 * prefix.
	 */
	public static final String SETTING_OPERATOR_ADD_REQ_SUM = "AddReqSum";
	public static final String SETTING_OPERATOR_CODE = "Code";
	/**
	 * The commission keys are spelled Comission, with one m, in the string. Only the string value
	 * is the key, so code that builds or matches key names by hand must use that spelling, not the
	 * constant's.
	 */
	public static final String SETTING_OPERATOR_COMMISSION = "Comission";
	public static final String SETTING_OPERATOR_COMMISSION_ADDITION = "ComissionAddition";
	public static final String SETTING_OPERATOR_COMMISSION_TYPE = "ComissionType";
	public static final String SETTING_OPERATOR_COMMISSION_WARE_CODE = "ComissionWareCode";
	/**
	 * Rounding is read back by get_CurrentOperatorCommissionRounding as a String, not a number.
	 */
	public static final String SETTING_OPERATOR_COMMISSION_ROUNDING = "ComissionRounding";
	public static final String SETTING_OPERATOR_GATEWAY = "Gateway";
	/**
	 * Mask1 and Mask2 go with Param1 and Param2 and are read back through get_CurrentOperatorMask1
	 * and get_CurrentOperatorMask2 as strings, while the params come back as int.
	 */
	public static final String SETTING_OPERATOR_MASK1 = "Mask1";
	public static final String SETTING_OPERATOR_MASK2 = "Mask2";
	/**
	 * The max and min sums come back from their getters as double, so fractional amounts survive
	 * the round trip; with MinSum 10.5 and MaxSum 15000, get_CurrentOperatorMinSum returns 10.5.
	 */
	public static final String SETTING_OPERATOR_MAX_SUM = "MaxSum";
	public static final String SETTING_OPERATOR_MIN_SUM = "MinSum";
	public static final String SETTING_OPERATOR_NAME = "Name";
	public static final String SETTING_OPERATOR_PARAM_1 = "Param1";
	public static final String SETTING_OPERATOR_PARAM_2 = "Param2";
	public static final String SETTING_OPERATOR_SUM_WARE_CODE = "SumWareCode";

	/**
     * 	Создание экземпляра драйвера
     */
	void create(Context context) throws NullPointerException;
	
	/**
     * 	Закрытие экземпляра драйвера
     */
	void destroy();
	
	/**
     * 	Версия драйвера
     */
	String get_Version();
	
	/**
     * 	Имя драйвера
     */
	String get_DriverName();
		
	/**
     * 	Код результата последней операции
     */
	int get_ResultCode();
	
	/**
     * 	Описание результата последней операции
     */
	String get_ResultDescription();

	/**
     * 	Номер неверного параметра
     */
	int get_BadParam();
	
	/**
     * 	Описание неверного параметра
     */
	String get_BadParamDescription();
	
	/**
     * 	Позволяет прочитать настройки устройства
     */
	String get_DeviceSettings();
	
	/**
     * 	Позволяет задать настройки устройства
     */
	int put_DeviceSettings(String Settings);
	
	/**
     * 	Позволяет прочитать значение одной настройки
     * @param Name - имя настройки
     */
	String get_DeviceSingleSetting(String Name);
	
	/**
     * 	Позволяет получить маппинг настройки
     * @param Name - имя настройки
     */
	String get_DeviceSingleSettingMapping(String Name);
	
	/**
     * 	Позволяет задать одну настройку строкой
     * @param Name - имя настройки
     */
	int put_DeviceSingleSetting(String Name, String Value);
	
	/**
     * 	Позволяет задать одну настройку целым числом
     * @param Name - имя настройки
     */
	int put_DeviceSingleSetting(String Name, int Value);
	
	/**
     * 	Позволяет задать одну настройку числом double
     * @param Name - имя настройки
     */
	int put_DeviceSingleSetting(String Name, double Value);
	
	/**
     * 	Включение или выключение устройства
     */
	int put_DeviceEnabled(boolean enable);
	
	/**
     * 	Состояние устройства (включено или выключено)
     */
	boolean get_DeviceEnabled();
	
	/**
     * 	Применить параметры, заданные через put_DeviceSingleSetting
     * <returns>Код результата операции</returns>
     */
	int ApplySingleSettings();
	
	/**
     * 	Сбросить параметры, заданные через put_DeviceSingleSetting
     * <returns>Код результата операции</returns>
     */
	int ResetSingleSettings();
	
	/**
     * 	Номер платежного терминала
     */
	int get_TerminalNumber();
	
	/**
     * 	Номер платежного терминала
     */
	int put_TerminalNumber(int TerminalNumber);
		
	/**
     * 	Тип операции
     */
	int get_OperationType();
	
	/**
     * 	Тип операции
     */
	int put_OperationType(int type);
	
	/**
     * 	Тип сервисной операции
     */
	int get_ServiceOperationType();
	
	/**
     * 	Тип сервисной операции
     */
	int put_ServiceOperationType(int type);
	
	/**
     * 	Способ авторизации
     */
	int get_AuthorizationType();
	
	/**
     * 	Способ авторизации
     */
	int put_AuthorizationType(int type);
	
	/**
     * 	Денежная сумма
     */
	double get_Sum();
	
	/**
     * 	Денежная сумма
     */
	int put_Sum(double sum);
	
	/**
     * 	Имя
     */
	String get_Name();
	
	/**
     * 	Имя
     */
	int put_Name(String Name);
	
	/**
     * 	Номер телефона
     */
	String get_PhoneNumber();
	
	/**
     * 	Номер телефона
     */
	int put_PhoneNumber(String PhoneNumber);
		
	/**
     * 	Номер карты
     */
	String get_CardNumber();
		
	/**
     * 	Номер карты
     */
	int put_CardNumber(String CardNumber);
	
	/**
     * 	Тип карты
     */
	String get_CardType();
	
	/**
     * 	Срок действия карты
     */
	String get_CardExpDate();
		
	/**
     * 	Срок действия карты
     */
	int put_CardExpDate(String CardExpDate);
	
	/**
     * 	Имя на карте
     */
	String get_CardHolderName();
	
	/**
     * 	Имя на карте
     */
	int put_CardHolderName(String CardHolderName);
	
	/**
     * 	Данные дорожек
     */
	String get_DataTracks();
	
	/**
     * 	Данные дорожек
     */
	int put_DataTracks(String DataTracks);
	
	/**
     * 	Данные с дорожки 2
     */
	String get_DataTrack2();
		
	/**
     * 	Данные с дорожки 2
     */
	int put_DataTrack2(String Track2Data);
	
	/**
     * 	Ссылочный номер
     */
	String get_ReferenceNumber();
		
	/**
     * 	Ссылочный номер
     */
	int put_ReferenceNumber(String ReferenceNumber);
	
	/**
     * 	Количество символов в строке
     */
	int get_CharLineLength();
	
	/**
     * 	Количество символов в строке
     */
	int put_CharLineLength(int CharLineLength);
		
	/**
     * 	Номер сессии
     */
	int get_ECRSessionNumber();
		
	/**
     * 	Номер сессии
     */
	int put_ECRSessionNumber(int ECRSessionNumber);
	
	/**
     * 	Номер чека
     */
	int get_ECRReceiptNumber();
		
	/**
     * 	Номер чека
     */
	int put_ECRReceiptNumber(int ECRReceiptNumber);

	/**
     * 	Валюта
     */
	String get_Currency();
	
	/**
     * 	Валюта
     */
	int put_Currency(String Currency);
	
	/**
     * 	Код ответа платежного сервиса
     */
	int get_ResponseCode();
	
	/**
     * 	Код типа операции
     */
	int get_TransType();
	
	/**
     * 	Дата
     */
	String get_TransDate();

	/**
     * 	Время
     */
	String get_TransTime();
	
	/**
     * 	ID транзакции
     */
	String get_TransID();
	
	/**
     * 	Код авторизации
     */
	String get_AuthCode();
	
	/**
     * 	Код авторизации
     */
	int put_AuthCode(String AuthCode);
	
	/**
     * 	Код терминала
     */
	String get_TerminalID();
	
	/**
     * 	Номер сообщения
     */
	int get_MsgNumber();
	
	/**
     * 	Тип сообщения
     */
	String get_MessageType();
	
	/**
     * 	Номер предприятия
     */
	String get_MerchNumber();
	
	/**
     * 	Код категории предприятия
     */
	String get_MerchCategoryCode();
	
	/**
     * 	Имя предприятия
     */
	String get_MerchEngName();
	
	/**
     * 	Номер слипа
     */
	int get_SlipNumber();
	
	/**
     * 	Номер слипа
     */
	int put_SlipNumber(int SlipNumber);

	/**
     * 	Текст
     */
	String get_Text();
	
	/**
     * 	Сумма скидки
     */
	double get_Discount();
	
	/**
     * 	Сумма бонусов
     */
	double get_Bonus();
	
	/**
     * 	Код авторизации операции
     */
	String get_ReportAuthCode();
	
	/**
     * 	Код авторизации операции
     */
	int put_ReportAuthCode(String AuthCode);
	
	/**
     * 	Тип операции
     */
	int get_ReportOperationType();
	
	/**
     * 	Тип операции
     */
	int put_ReportOperationType(int OperationType);
	
	/**
     * 	Код типа операции
     */
	int get_ReportTransType();
	
	/**
     * 	Код типа операции
     */
	int put_ReportTransType(int TransType);
	
	/**
     * 	Сумма операции
     */
	int get_ReportSum();
	
	/**
     * 	Сумма операции
     */
	int put_ReportSum(double Sum);
	
	/**
     * 	Номер карты
     */
	String get_ReportCardNumber();
	
	/**
     * 	Номер карты
     */
	int put_ReportCardNumber(String CardNumber);
	
	/**
     * 	Срок действия карты
     */
	String get_ReportCardExpDate();
	
	/**
     * 	Срок действия карты
     */
	int put_ReportCardExpDate(String CardExpDate);
	
	/**
     * 	Номер слипа
     */
	int get_ReportSlipNumber();
	
	/**
     * 	Номер слипа
     */
	int put_ReportSlipNumber(int SlipNumber);
	
	/**
     * 	Дата
     */
	String get_ReportTransDate();
	
	/**
     * 	Дата
     */
	int put_ReportTransDate(String TransDate);
	
	/**
     * 	Время
     */
	String get_ReportTransTime();
	
	/**
     * 	Время
     */
	int put_ReportTransTime(String TransTime);
	
	/**
     * 	Номер сообщения
     */
	int get_ReportMsgNumber();
	
	/**
     * 	Номер сообщения
     */
	int put_ReportMsgNumber(int MsgNumber);
	
	/**
     * 	Код терминала
     */
	String get_ReportTerminalID();
	
	/**
     * 	Код терминала
     */
	int put_ReportTerminalID(String TerminalID);
	
	/**
     * 	Ссылочный номер
     */
	String get_ReportReferenceNumber();
	
	/**
     * 	Ссылочный номер
     */
	int put_ReportReferenceNumber(String ReferenceNumber);

	/**
     * 	Код ответа платежного сервиса
     */
	String get_ReportResponseCode();
	
	/**
     * 	Код ответа платежного сервиса
     */
	int put_ReportResponseCode(String ResponseCode);
			
	/**
     * 	Тип отчета
     */
	int get_ReportType();
	
	/**
     * 	Тип отчета
     */
	int put_ReportType(int ReportType);
	
	/**
     * 	Штрих коды товаров
     */
	String get_Barcode();
	
	/**
     * 	Штрих коды товаров
     */
	int put_Barcode(String Barcode);
	
	/**
     * 	Имя кассира
     */
	String get_Cashier();
	
	/**
     * 	Имя кассира
     */
	int put_Cashier(String Cashier);
	
	/**
     * 	Номер счета
     */
	String get_Account();
	
	/**
     * 	Номер счета
     */
	int put_Account(String Account);
	
	/**
     * 	Шаблон номера абонента
     */
	String get_Mask();
	
	/**
     * 	Комиссия
     */
	int get_Commission();
	

	/**
     * 	Поставщик услуги
     */
	String get_ServiceOperator();
	
	/**
     * 	Код товарной позиции для суммы платежа
     */
	String get_SumWareCode();
	
	/**
     * 	Код товарной позиции для комиссии
     */
	String get_CommissionWareCode();
			
	/**
     * 	Текущий оператор
     */
	int get_CurrentOperator();
	
	/**
     * 	Текущий оператор
     */
	int put_CurrentOperator(int CurrentOperator);
	
	/**
     * 	Возвращает наименование текущего оператора
     * <returns>Возвращает наименование текущего оператора</returns>
     */
	String get_CurrentOperatorName();
	
	/**
     * 	Возвращает код текущего оператора
     * <returns>Возвращает код текущего оператора</returns>
     */
	String get_CurrentOperatorCode();
	
	/**
     * 	Минимальная сумма платежа
     */
	double get_CurrentOperatorMinSum();
	
	/**
     * 	Максимальная сумма платежа
     */
	double get_CurrentOperatorMaxSum();
		
	/**
     * 	Возвращает тип комиссии
     * <returns>Возвращает тип комиссии</returns>
     */
	int get_CurrentOperatorCommissionType();
	
	/**
     * 	Возвращает прибавлять ли комиссию к сумме
     * <returns>Возвращает прибавлять ли комиссию к сумме</returns>
     */
	int get_CurrentOperatorCommissionAddition();
	
	/**
     * 	Возвращает размер комиссии
     * <returns>Возвращает размер комиссии</returns>
     */
	int get_CurrentOperatorCommission();
	/**
     * 	Возвращает признак запроса суммы
     * <returns>Возвращает признак запроса суммы</returns>
     */
	int get_CurrentOperatorAddReqSum();
	
	/**
     * 	Параметр Param1
     * <returns>Параметр Param1</returns>
     */
	int get_CurrentOperatorParam1();
	
	/**
     * 	Маска параметра Param1
     * <returns>Маска параметра Param1</returns>
     */
	String get_CurrentOperatorMask1();
	
	/**
     * 	Параметр Param2
     * <returns>Параметр Param2</returns>
     */
	int get_CurrentOperatorParam2();
	
	/**
     * 	Маска параметра Param2
     * <returns>Маска параметра Param2</returns>
     */
	String get_CurrentOperatorMask2();
	
	/**
     * 	Округление комиссии
     * <returns>Округление комиссии</returns>
     */
	String get_CurrentOperatorCommissionRounding();
	
	/**
     * 	Шлюз оператора
     * <returns>Шлюз оператора</returns>
     */
	String get_CurrentOperatorGateway();
	
	/**
     * 	Код позиции по которой проходит сумма оплаты
     * <returns>Код позиции по которой проходит сумма оплаты</returns>
     */
	String get_CurrentOperatorSumWareCode();
	
	/**
     * 	Код позиции на которой проходит комиссия
     * <returns>Код позиции на которой проходит комиссия</returns>
     */
	String get_CurrentOperatorCommissionWareCode();
	
	/**
     * 	Выбор пинпада
     */
	int put_PinPadDevice(long pinpad);
	
	/**
     * 	Выбор модема
     */
	int put_ModemDevice(long modem);
	
	/**
     * 	Сброс
     */
	int Reset();
			
	/**
     * 	Выполнить операцию на платежном устройстве
     */
	int Execute();
	
	/**
     * 	Выполнить авторизацию
     */
	int Authorization();
		
	/**
     * 	Подготовить авторизацию
     */
	int PrepareAuthorization();
	
	/**
     * 	Начать формирование отчета
     */
	int BeginReport();
	
	/**
     * 	Сбросить все входные данные
     */
	int ResetState();
	
	/**
     * 	Добавить данные в отчет
     */
	int AddToReport();
		
	/**
     * 	Завершить формирование отчета
     */
	int EndReport();
}
