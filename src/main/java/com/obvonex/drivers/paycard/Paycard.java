/*
 * Wraps one native payment-card driver instance behind the IPaycard interface. create asks
 * IPaycardNative for a native handle, which is kept in ptr; every other accessor and operation
 * passes that handle to the matching IPaycardNative call and returns its result unchanged. Callers
 * must call create successfully before anything else and call destroy when done; finalize calls
 * destroy as a fallback. Apart from the static log settings, the only state is ptr and context.
 * Each forwarding method passes ptr as it stands, even when it is 0.
 */
package com.obvonex.drivers.paycard;

import android.content.Context;

public class Paycard implements IPaycard {
	/**
	 * Interface version handed to createInterface in create, so the native side is asked for an
	 * instance of this exact version.
	 */
	private static final int IPAYCARD_VER = 3;
	/**
	 * Set only after create has obtained a non-zero handle, so it stays null if creation threw.
	 */
	private Context context = null;
	/**
	 * Native handle: 0 means no live native instance. create sets it, destroy frees it and resets
	 * it to 0, and every forwarding method passes it as the first argument.
	 */
	private long ptr = 0;
	/**
	 * One bridge object per Paycard. Handle-based calls go through this instance, while the log
	 * settings use static methods on the same class.
	 */
	private IPaycardNative paycardNative = new IPaycardNative();

	/**
	 * Does no setup; the object has no native instance until create returns normally.
	 */
	public Paycard() {
	}


	/**
	 * Static, so it can be called before any Paycard is created, and it does not depend on a
	 * handle.
	 */
	public static void setLogLvl(int logLvl){
		IPaycardNative.setLogLvl(logLvl);
	}

	/**
	 * Called only from create, where it points native logging at the app's external files
	 * directory.
	 */
	private static void setLogPath(String path){
		IPaycardNative.setLogPath(path);
	}


	/**
	 * Creates the native instance for the given context. The log directory is prepared first, so
	 * logging has a path before createInterface runs. The method throws NullPointerException when
	 * createInterface returns 0, and it throws the same exception if cnt itself is null, because
	 * createInterface would then get null. That second case depends on native behaviour, so
	 * callers should treat any NullPointerException as a failed create.
	 */
	@Override
	public void create(Context cnt) throws NullPointerException {
		// getExternalFilesDir returns null when shared storage is unavailable, and both calls
		// below would then throw NullPointerException. The exception is caught and printed so
		// creation still goes ahead, just without setting a log path.
		try {
			// Makes sure the directory exists before its path is given to the native logger.
			cnt.getExternalFilesDir("drivers9").mkdirs();
			// Looks the directory up a second time rather than reusing the first result. Each
			// lookup could return null, and either null lands in the same catch.
			setLogPath(cnt.getExternalFilesDir("drivers9").getAbsolutePath());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// The version and the Android context go to the native side, and a non-zero handle comes
		// back on success.
		ptr = paycardNative.createInterface(IPAYCARD_VER, cnt);
		// A 0 handle means creation failed. ptr stays 0 and context is left as it was, so destroy
		// remains a no-op for this object.
		if (ptr == 0) {
			throw new NullPointerException();
		}

		// Reached only with a valid handle, so a non-null context always pairs with a successful
		// create.
		context = cnt;
	}

	/**
	 * Fallback cleanup when the object is garbage-collected. Because destroy resets ptr to 0, an
	 * earlier explicit destroy makes this call do nothing.
	 */
	@Override
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}

	/**
	 * Can be called repeatedly: the first call frees the native instance, and later calls see ptr
	 * == 0 and return without touching the native side.
	 */
	@Override
	public void destroy() {
		if (ptr != 0) {
			paycardNative.destroyInterface(ptr);
			// Resetting to 0 keeps finalize, or a second destroy, from freeing the same native
			// instance twice.
			ptr = 0;
		}
	}

	@Override
	public String get_Version() {
		return paycardNative.getVersion(ptr);
	}

	@Override
	public String get_DriverName() {
		return paycardNative.getDriverName(ptr);
	}

	/**
	 * Returns whatever result code the native instance currently holds, with no interpretation on
	 * the Java side.
	 */
	@Override
	public int get_ResultCode() {
		return paycardNative.getResultCode(ptr);
	}

	@Override
	public String get_ResultDescription() {
		return paycardNative.getResultDescription(ptr);
	}

	/**
	 * The bad-parameter code and its description come from two separate native calls with the same
	 * handle, so they describe the same native state only if nothing runs in between.
	 */
	@Override
	public int get_BadParam() {
		return paycardNative.getBadParam(ptr);
	}

	@Override
	public String get_BadParamDescription() {
		return paycardNative.getBadParamDescription(ptr);
	}

	/**
	 * Device settings are read and written as a single String, and put_DeviceSettings returns the
	 * native int status unchanged.
	 */
	@Override
	public String get_DeviceSettings() {
		return paycardNative.getDeviceSettings(ptr);
	}

	@Override
	public int put_DeviceSettings(String Value) {
		return paycardNative.putDeviceSettings(ptr, Value);
	}

	/**
	 * Reads one named setting. Its mapping is read through a separate native call with the same
	 * name.
	 */
	@Override
	public String get_DeviceSingleSetting(String Name) {
		return paycardNative.getDeviceSingleSetting(ptr, Name);
	}

	@Override
	public String get_DeviceSingleSettingMapping(String Name) {
		return paycardNative.getDeviceSingleSettingMapping(ptr, Name);
	}

	/**
	 * These three overloads are chosen by the Java compile-time type of Value. For example,
	 * put_DeviceSingleSetting("P", "5") reaches putDeviceSingleSettingString, ("P", 5) reaches
	 * putDeviceSingleSettingInt, and ("P", 5.0) reaches putDeviceSingleSettingDouble.
	 */
	@Override
	public int put_DeviceSingleSetting(String Name, String Value) {
		return paycardNative.putDeviceSingleSettingString(ptr, Name, Value);
	}

	@Override
	public int put_DeviceSingleSetting(String Name, int Value) {
		return paycardNative.putDeviceSingleSettingInt(ptr, Name, Value);
	}

	@Override
	public int put_DeviceSingleSetting(String Name, double Value) {
		return paycardNative.putDeviceSingleSettingDouble(ptr, Name, Value);
	}

	/**
	 * The enabled flag goes straight to the native instance, and the int it returns is passed back
	 * to the caller.
	 */
	@Override
	public int put_DeviceEnabled(boolean Value) {
		return paycardNative.putDeviceEnabled(ptr, Value);
	}

	@Override
	public boolean get_DeviceEnabled() {
		return paycardNative.getDeviceEnabled(ptr);
	}

	/**
	 * Apply and reset for single settings are separate native calls. This class does not track
	 * whether any single settings are pending.
	 */
	@Override
	public int ApplySingleSettings() {
		return paycardNative.ApplySingleSettings(ptr);
	}

	@Override
	public int ResetSingleSettings() {
		return paycardNative.ResetSingleSettings(ptr);
	}

	@Override
	public int get_TerminalNumber() {
		return paycardNative.getTerminalNumber(ptr);
	}

	@Override
	public int put_TerminalNumber(int Value) {
		return paycardNative.putTerminalNumber(ptr, Value);
	}

	@Override
	public int get_OperationType() {
		return paycardNative.getOperationType(ptr);
	}

	@Override
	public int put_OperationType(int Value) {
		return paycardNative.putOperationType(ptr, Value);
	}

	@Override
	public int get_ServiceOperationType() {
		return paycardNative.getServiceOperationType(ptr);
	}

	@Override
	public int put_ServiceOperationType(int Value) {
		return paycardNative.putServiceOperationType(ptr, Value);
	}

	@Override
	public int get_AuthorizationType() {
		return paycardNative.getAuthorizationType(ptr);
	}

	@Override
	public int put_AuthorizationType(int Value) {
		return paycardNative.putAuthorizationType(ptr, Value);
	}

	/**
	 * The amount crosses the bridge as a double in both directions, so no rounding or scaling is
	 * done here.
	 */
	@Override
	public double get_Sum() {
		return paycardNative.getSum(ptr);
	}

	@Override
	public int put_Sum(double Value) {
		return paycardNative.putSum(ptr, Value);
	}

	@Override
	public String get_Name() {
		return paycardNative.getName(ptr);
	}

	@Override
	public int put_Name(String Value) {
		return paycardNative.putName(ptr, Value);
	}

	@Override
	public String get_PhoneNumber() {
		return paycardNative.getPhoneNumber(ptr);
	}

	@Override
	public int put_PhoneNumber(String Value) {
		return paycardNative.putPhoneNumber(ptr, Value);
	}

	/**
	 * The card data accessors below pass Strings unchanged to and from the native instance. No
	 * formatting or validation happens in Java.
	 */
	@Override
	public String get_CardNumber() {
		return paycardNative.getCardNumber(ptr);
	}

	@Override
	public int put_CardNumber(String Value) {
		return paycardNative.putCardNumber(ptr, Value);
	}

	@Override
	public String get_CardType() {
		return paycardNative.getCardType(ptr);
	}

	@Override
	public String get_CardExpDate() {
		return paycardNative.getCardExpDate(ptr);
	}

	@Override
	public int put_CardExpDate(String Value) {
		return paycardNative.putCardExpDate(ptr, Value);
	}

	@Override
	public String get_CardHolderName() {
		return paycardNative.getCardHolderName(ptr);
	}

	@Override
	public int put_CardHolderName(String Value) {
		return paycardNative.putCardHolderName(ptr, Value);
	}

	@Override
	public String get_DataTracks() {
		return paycardNative.getDataTracks(ptr);
	}

	@Override
	public int put_DataTracks(String Value) {
		return paycardNative.putDataTracks(ptr, Value);
	}

	@Override
	public String get_DataTrack2() {
		return paycardNative.getDataTrack2(ptr);
	}

	@Override
	public int put_DataTrack2(String Value) {
		return paycardNative.putDataTrack2(ptr, Value);
	}

	@Override
	public String get_ReferenceNumber() {
		return paycardNative.getReferenceNumber(ptr);
	}

	@Override
	public int put_ReferenceNumber(String Value) {
		return paycardNative.putReferenceNumber(ptr, Value);
	}

	@Override
	public int get_CharLineLength() {
		return paycardNative.getCharLineLength(ptr);
	}

	@Override
	public int put_CharLineLength(int Value) {
		return paycardNative.putCharLineLength(ptr, Value);
	}

	@Override
	public int get_ECRSessionNumber() {
		return paycardNative.getECRSessionNumber(ptr);
	}

	@Override
	public int put_ECRSessionNumber(int Value) {
		return paycardNative.putECRSessionNumber(ptr, Value);
	}

	@Override
	public int get_ECRReceiptNumber() {
		return paycardNative.getECRReceiptNumber(ptr);
	}

	@Override
	public int put_ECRReceiptNumber(int Value) {
		return paycardNative.putECRReceiptNumber(ptr, Value);
	}

	@Override
	public String get_Currency() {
		return paycardNative.getCurrency(ptr);
	}

	@Override
	public int put_Currency(String Value) {
		return paycardNative.putCurrency(ptr, Value);
	}

	/**
	 * The transaction result fields from here on are mostly read-only in this class; only auth
	 * code and slip number have setters below.
	 */
	@Override
	public int get_ResponseCode() {
		return paycardNative.getResponseCode(ptr);
	}

	@Override
	public int get_TransType() {
		return paycardNative.getTransType(ptr);
	}

	@Override
	public String get_TransDate() {
		return paycardNative.getTransDate(ptr);
	}

	@Override
	public String get_TransTime() {
		return paycardNative.getTransTime(ptr);
	}

	@Override
	public String get_TransID() {
		return paycardNative.getTransID(ptr);
	}

	@Override
	public String get_AuthCode() {
		return paycardNative.getAuthCode(ptr);
	}

	@Override
	public int put_AuthCode(String Value) {
		return paycardNative.putAuthCode(ptr, Value);
	}

	@Override
	public String get_TerminalID() {
		return paycardNative.getTerminalID(ptr);
	}

	@Override
	public int get_MsgNumber() {
		return paycardNative.getMsgNumber(ptr);
	}

	@Override
	public String get_MessageType() {
		return paycardNative.getMessageType(ptr);
	}

	@Override
	public String get_MerchNumber() {
		return paycardNative.getMerchNumber(ptr);
	}

	@Override
	public String get_MerchCategoryCode() {
		return paycardNative.getMerchCategoryCode(ptr);
	}

	@Override
	public String get_MerchEngName() {
		return paycardNative.getMerchEngName(ptr);
	}

	@Override
	public int get_SlipNumber() {
		return paycardNative.getSlipNumber(ptr);
	}

	@Override
	public int put_SlipNumber(int Value) {
		return paycardNative.putSlipNumber(ptr, Value);
	}

	@Override
	public String get_Text() {
		return paycardNative.getText(ptr);
	}

	@Override
	public double get_Discount() {
		return paycardNative.getDiscount(ptr);
	}

	@Override
	public double get_Bonus() {
		return paycardNative.getBonus(ptr);
	}

	/**
	 * The Report-prefixed accessors read and write a separate set of native fields from the
	 * non-report ones above, for example put_ReportCardNumber versus put_CardNumber.
	 */
	@Override
	public String get_ReportAuthCode() {
		return paycardNative.getReportAuthCode(ptr);
	}

	@Override
	public int put_ReportAuthCode(String Value) {
		return paycardNative.putReportAuthCode(ptr, Value);
	}

	@Override
	public int get_ReportOperationType() {
		return paycardNative.getReportOperationType(ptr);
	}

	@Override
	public int put_ReportOperationType(int Value) {
		return paycardNative.putReportOperationType(ptr, Value);
	}

	@Override
	public int get_ReportTransType() {
		return paycardNative.getReportTransType(ptr);
	}

	@Override
	public int put_ReportTransType(int Value) {
		return paycardNative.putReportTransType(ptr, Value);
	}

	@Override
	public int get_ReportSum() {
		return paycardNative.getReportSum(ptr);
	}

	@Override
	public int put_ReportSum(double Value) {
		return paycardNative.putReportSum(ptr, Value);
	}

	@Override
	public String get_ReportCardNumber() {
		return paycardNative.getReportCardNumber(ptr);
	}

	@Override
	public int put_ReportCardNumber(String Value) {
		return paycardNative.putReportCardNumber(ptr, Value);
	}

	@Override
	public String get_ReportCardExpDate() {
		return paycardNative.getReportCardExpDate(ptr);
	}

	@Override
	public int put_ReportCardExpDate(String Value) {
		return paycardNative.putReportCardExpDate(ptr, Value);
	}

	@Override
	public int get_ReportSlipNumber() {
		return paycardNative.getReportSlipNumber(ptr);
	}

	@Override
	public int put_ReportSlipNumber(int Value) {
		return paycardNative.putReportSlipNumber(ptr, Value);
	}

	@Override
	public String get_ReportTransDate() {
		return paycardNative.getReportTransDate(ptr);
	}

	@Override
	public int put_ReportTransDate(String Value) {
		return paycardNative.putReportTransDate(ptr, Value);
	}

	@Override
	public String get_ReportTransTime() {
		return paycardNative.getReportTransTime(ptr);
	}

	@Override
	public int put_ReportTransTime(String Value) {
		return paycardNative.putReportTransTime(ptr, Value);
	}

	@Override
	public int get_ReportMsgNumber() {
		return paycardNative.getReportMsgNumber(ptr);
	}

	@Override
	public int put_ReportMsgNumber(int Value) {
		return paycardNative.putReportMsgNumber(ptr, Value);
	}

	@Override
	public String get_ReportTerminalID() {
		return paycardNative.getReportTerminalID(ptr);
	}

	@Override
	public int put_ReportTerminalID(String Value) {
		return paycardNative.putReportTerminalID(ptr, Value);
	}

	@Override
	public String get_ReportReferenceNumber() {
		return paycardNative.getReportReferenceNumber(ptr);
	}

	@Override
	public int put_ReportReferenceNumber(String Value) {
		return paycardNative.putReportReferenceNumber(ptr, Value);
	}

	@Override
	public String get_ReportResponseCode() {
		return paycardNative.getReportResponseCode(ptr);
	}

	@Override
	public int put_ReportResponseCode(String Value) {
		return paycardNative.putReportResponseCode(ptr, Value);
	}

	@Override
	public int get_ReportType() {
		return paycardNative.getReportType(ptr);
	}

	@Override
	public int put_ReportType(int Value) {
		return paycardNative.putReportType(ptr, Value);
	}

	@Override
	public String get_Barcode() {
		return paycardNative.getBarcode(ptr);
	}

	@Override
	public int put_Barcode(String Value) {
		return paycardNative.putBarcode(ptr, Value);
	}

	@Override
	public String get_Cashier() {
		return paycardNative.getCashier(ptr);
	}

	@Override
	public int put_Cashier(String Value) {
		return paycardNative.putCashier(ptr, Value);
	}

	@Override
	public String get_Account() {
		return paycardNative.getAccount(ptr);
	}

	@Override
	public int put_Account(String Value) {
		return paycardNative.putAccount(ptr, Value);
	}

	/**
	 * The remaining getters up to the operator block only read values held by the native instance.
	 */
	@Override
	public String get_Mask() {
		return paycardNative.getMask(ptr);
	}

	@Override
	public int get_Commission() {
		return paycardNative.getCommission(ptr);
	}

	@Override
	public String get_ServiceOperator() {
		return paycardNative.getServiceOperator(ptr);
	}

	@Override
	public String get_SumWareCode() {
		return paycardNative.getSumWareCode(ptr);
	}

	@Override
	public String get_CommissionWareCode() {
		return paycardNative.getCommissionWareCode(ptr);
	}

	/**
	 * put_CurrentOperator takes an int and sends it unchanged. The CurrentOperator getters that
	 * follow each read their value from the native side on every call, with nothing cached in
	 * Java.
	 */
	@Override
	public int get_CurrentOperator() {
		return paycardNative.getCurrentOperator(ptr);
	}

	@Override
	public int put_CurrentOperator(int Value) {
		return paycardNative.putCurrentOperator(ptr, Value);
	}

	@Override
	public String get_CurrentOperatorName() {
		return paycardNative.getCurrentOperatorName(ptr);
	}

	@Override
	public String get_CurrentOperatorCode() {
		return paycardNative.getCurrentOperatorCode(ptr);
	}

	@Override
	public double get_CurrentOperatorMinSum() {
		return paycardNative.getCurrentOperatorMinSum(ptr);
	}

	@Override
	public double get_CurrentOperatorMaxSum() {
		return paycardNative.getCurrentOperatorMaxSum(ptr);
	}

	@Override
	public int get_CurrentOperatorCommissionType() {
		return paycardNative.getCurrentOperatorCommissionType(ptr);
	}

	@Override
	public int get_CurrentOperatorCommissionAddition() {
		return paycardNative.getCurrentOperatorCommissionAddition(ptr);
	}

	@Override
	public int get_CurrentOperatorCommission() {
		return paycardNative.getCurrentOperatorCommission(ptr);
	}

	@Override
	public int get_CurrentOperatorAddReqSum() {
		return paycardNative.getCurrentOperatorAddReqSum(ptr);
	}

	@Override
	public int get_CurrentOperatorParam1() {
		return paycardNative.getCurrentOperatorParam1(ptr);
	}

	@Override
	public String get_CurrentOperatorMask1() {
		return paycardNative.getCurrentOperatorMask1(ptr);
	}

	@Override
	public int get_CurrentOperatorParam2() {
		return paycardNative.getCurrentOperatorParam2(ptr);
	}

	@Override
	public String get_CurrentOperatorMask2() {
		return paycardNative.getCurrentOperatorMask2(ptr);
	}

	@Override
	public String get_CurrentOperatorCommissionRounding() {
		return paycardNative.getCurrentOperatorCommissionRounding(ptr);
	}

	@Override
	public String get_CurrentOperatorGateway() {
		return paycardNative.getCurrentOperatorGateway(ptr);
	}

	@Override
	public String get_CurrentOperatorSumWareCode() {
		return paycardNative.getCurrentOperatorSumWareCode(ptr);
	}

	@Override
	public String get_CurrentOperatorCommissionWareCode() {
		return paycardNative.getCurrentOperatorCommissionWareCode(ptr);
	}

	/**
	 * Device values are passed as a long and forwarded unchanged. This class has setters but no
	 * getters for them.
	 */
	@Override
	public int put_PinPadDevice(long Value) {
		return paycardNative.putPinPadDevice(ptr, Value);
	}

	@Override
	public int put_ModemDevice(long Value) {
		return paycardNative.putModemDevice(ptr, Value);
	}


	/**
	 * Reset and the operations below each return the native int result directly. The detail for a
	 * call can then be read through get_ResultCode and get_ResultDescription.
	 */
	@Override
	public int Reset() {
		return paycardNative.Reset(ptr);
	}


	@Override
	public int Execute() {
		return paycardNative.Execute(ptr);
	}


	@Override
	public int Authorization() {
		return paycardNative.Authorization(ptr);
	}


	/**
	 * PrepareAuthorization and Authorization are independent forwards; this class does not enforce
	 * calling one before the other.
	 */
	@Override
	public int PrepareAuthorization() {
		return paycardNative.PrepareAuthorization(ptr);
	}


	/**
	 * BeginReport, AddToReport and EndReport each forward a single call. Any sequencing between
	 * them is not checked in this class.
	 */
	@Override
	public int BeginReport() {
		return paycardNative.BeginReport(ptr);
	}


	/**
	 * ResetState is a separate native call from Reset, and each simply forwards with the current
	 * handle.
	 */
	@Override
	public int ResetState() {
		return paycardNative.ResetState(ptr);
	}


	@Override
	public int AddToReport() {
		return paycardNative.AddToReport(ptr);
	}


	@Override
	public int EndReport() {
		return paycardNative.EndReport(ptr);
	}
}
