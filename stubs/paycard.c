/*
 * ЗАГЛУШКА нативного ядра драйвера (libpaycard.so) вместо настоящего ядра и платёжного терминала,
 * которых нет в этом репозитории. Реализует все native-методы IPaycardNative: хранит то, что
 * задал вызывающий, и «проводит» операции сама, без пинпада и процессинга.
 *
 * Коды результата: 0 - ошибок нет, 1 - неверный параметр (заданы BadParam и BadParamDescription),
 * 2 - в настройках не хватает протокола или связи, 3 - устройство не подключено.
 * Операторы услуг берутся из настроек в виде Operator<N>.<поле>, например Operator1.Name,
 * Operator1.MinSum, Operator1.Comission (поля - имена SETTING_OPERATOR_* из IPaycard).
 * ComissionType 0 - комиссия Comission в рублях, 1 - в процентах от суммы.
 * Журнал смены и балансы карт живут, пока жив экземпляр драйвера.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FN(name) JNICALL Java_com_obvonex_drivers_paycard_IPaycardNative_##name
#define P ((Paycard *) (intptr_t) h)

/* строки: до S_INPUTS - входные данные операции, которые сбрасывает ResetState */
enum { S_NAME, S_PHONE, S_CARD, S_EXP, S_HOLDER, S_TRACKS, S_TRACK2, S_REF, S_CURRENCY, S_AUTH, S_BARCODE, S_ACCOUNT,
	S_RAUTH, S_RCARD, S_REXP, S_RDATE, S_RTIME, S_RTERM, S_RREF, S_RRESP, S_INPUTS,
	S_CASHIER = S_INPUTS, S_CARDTYPE, S_DATE, S_TIME, S_TRANSID, S_TERMID, S_MSGTYPE, S_MERCHNUM, S_MERCHCAT, S_MERCHNAME,
	S_TEXT, S_MASK, S_SERVOP, S_SUMWARE, S_COMMWARE, S_RESULT, S_BAD, S_COUNT };
enum { I_OPTYPE, I_SERVOPTYPE, I_AUTHTYPE, I_SLIP, I_ROPTYPE, I_RTRANS, I_RSLIP, I_RMSG, I_RTYPE, I_INPUTS,
	I_TERMNUM = I_INPUTS, I_LINELEN, I_SESSION, I_RECEIPT, I_RESPONSE, I_TRANSTYPE, I_MSGNUM, I_COMMISSION, I_OPERATOR,
	I_RESULT, I_BAD, I_COUNT };
enum { D_SUM, D_RSUM, D_INPUTS, D_DISCOUNT = D_INPUTS, D_BONUS, D_COUNT };

/* номера неверных параметров (BadParam), описание - имя параметра */
enum { B_NONE, B_OPTYPE, B_AUTHTYPE, B_SUM, B_CARD, B_REF, B_RTYPE, B_OPERATOR, B_TRACK2, B_NAME };
static const char *bad_names[] = { "", "OperationType", "AuthorizationType", "Sum", "CardNumber", "ReferenceNumber",
	"ReportType", "CurrentOperator", "DataTrack2", "Name" };

/* операции OPERATION_*: название на слипе и знак суммы в итогах смены (0 - деньги не движутся) */
#define OPERATIONS 11
static const char *op_names[OPERATIONS] = { "ОПЛАТА", "ВОЗВРАТ", "ОТМЕНА ОПЛАТЫ", "ОТМЕНА ВОЗВРАТА", "АКТИВАЦИЯ",
	"АКТИВАЦИЯ С СУММОЙ", "БОНУСЫ И СКИДКИ", "ПРЕДОПЛАТА", "БАЛАНС", "ОПЛАТА УСЛУГИ", "ОПЛАТА УСЛУГИ КАРТОЙ" };
static const int op_signs[OPERATIONS] = { 1, -1, -1, 1, 0, 1, 0, 1, 0, 1, 1 };
enum { OP_SUB, OP_ADD, OP_CANCEL_SUB, OP_CANCEL_ADD, OP_ACTIVATION, OP_ACTIVATION_SUM, OP_BONUS, OP_PREPAY, OP_BALANCE,
	OP_SERVICE, OP_SERVICE_CARD };

typedef struct { int n; char **names, **values; } Map;
typedef struct { int type, cancelled; double sum; char card[32], auth[8], ref[32]; } Op;

typedef struct {
	char *s[S_COUNT];
	int i[I_COUNT];
	double d[D_COUNT];
	jlong pinpad, modem;
	int enabled;
	Map settings, pending, balances;
	Op *journal;
	int ops;
	char *report;
} Paycard;

static int log_lvl = 0;
static char log_path[1024] = "";

static void set(char **dst, const char *value)
{
	free(*dst);
	*dst = strdup(value ? value : "");
}

static const char *map_get(Map *m, const char *name)
{
	for (int k = 0; k < m->n; k++)
		if (strcmp(m->names[k], name) == 0)
			return m->values[k];
	return NULL;
}

static void map_set(Map *m, const char *name, const char *value)
{
	for (int k = 0; k < m->n; k++)
		if (strcmp(m->names[k], name) == 0) {
			set(&m->values[k], value);
			return;
		}
	m->names = realloc(m->names, (m->n + 1) * sizeof(char *));
	m->values = realloc(m->values, (m->n + 1) * sizeof(char *));
	m->names[m->n] = strdup(name);
	m->values[m->n] = NULL;
	set(&m->values[m->n++], value);
}

static void map_clear(Map *m)
{
	for (int k = 0; k < m->n; k++) {
		free(m->names[k]);
		free(m->values[k]);
	}
	free(m->names);
	free(m->values);
	memset(m, 0, sizeof(Map));
}

/* строка, которую можно дописывать */
static void append(char **buf, const char *fmt, ...)
{
	va_list args;
	va_start(args, fmt);
	int len = *buf ? strlen(*buf) : 0, add = vsnprintf(NULL, 0, fmt, args);
	va_end(args);
	*buf = realloc(*buf, len + add + 1);
	va_start(args, fmt);
	vsnprintf(*buf + len, add + 1, fmt, args);
	va_end(args);
}

static void write_log(const char *fmt, ...)
{
	if (log_lvl <= 0 || !log_path[0])
		return;
	char file[1100];
	snprintf(file, sizeof(file), "%s/paycard.log", log_path);
	FILE *f = fopen(file, "a");
	if (!f)
		return;
	time_t now = time(NULL);
	char stamp[32];
	strftime(stamp, sizeof(stamp), "%Y-%m-%d %H:%M:%S ", localtime(&now));
	fputs(stamp, f);
	va_list args;
	va_start(args, fmt);
	vfprintf(f, fmt, args);
	va_end(args);
	fputc('\n', f);
	fclose(f);
}

static int result(Paycard *p, int code, int bad, const char *description)
{
	p->i[I_RESULT] = code;
	p->i[I_BAD] = bad;
	set(&p->s[S_RESULT], code ? description : "Ошибок нет");
	set(&p->s[S_BAD], bad_names[bad]);
	return code;
}

#define OK(p) result(p, 0, B_NONE, NULL)

static const char *setting(Paycard *p, const char *name)
{
	const char *value = map_get(&p->settings, name);
	return value ? value : "";
}

static const char *operator_field(Paycard *p, int number, const char *field)
{
	char name[128];
	snprintf(name, sizeof(name), "Operator%d.%s", number, field);
	return setting(p, name);
}

/* ---------- Java <-> C ---------- */

static char *jstr(JNIEnv *env, jstring value)
{
	if (!value)
		return strdup("");
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return copy;
}

static jstring to_java(JNIEnv *env, const char *value)
{
	return (*env)->NewStringUTF(env, value ? value : "");
}

/* ---------- настройки: XML как у DeviceSettings.toXML ---------- */

static void unescape(char *s)
{
	static const char *entities[][2] = { { "&amp;", "&" }, { "&lt;", "<" }, { "&gt;", ">" }, { "&quot;", "\"" }, { "&apos;", "'" } };
	char *out = s;
	while (*s) {
		int done = 0;
		for (int k = 0; k < 5 && !done; k++)
			if (strncmp(s, entities[k][0], strlen(entities[k][0])) == 0) {
				*out++ = entities[k][1][0];
				s += strlen(entities[k][0]);
				done = 1;
			}
		if (!done)
			*out++ = *s++;
	}
	*out = 0;
}

static void escape(char **buf, const char *s)
{
	for (; *s; s++)
		switch (*s) {
		case '&': append(buf, "&amp;"); break;
		case '<': append(buf, "&lt;"); break;
		case '>': append(buf, "&gt;"); break;
		case '"': append(buf, "&quot;"); break;
		default: append(buf, "%c", *s);
		}
}

static void read_xml(Map *m, const char *xml)
{
	const char *at = xml;
	while ((at = strstr(at, "<value name=\"")) != NULL) {
		at += strlen("<value name=\"");
		const char *name_end = strchr(at, '"');
		if (!name_end)
			return;
		char *name = strndup(at, name_end - at), *value;
		const char *body = strchr(name_end, '>');
		if (body && body[-1] == '/') {
			value = strdup("");
		} else {
			const char *end = body ? strstr(body, "</value>") : NULL;
			if (!end) {
				free(name);
				return;
			}
			value = strndup(body + 1, end - body - 1);
		}
		unescape(name);
		unescape(value);
		map_set(m, name, value);
		free(name);
		free(value);
		at = name_end;
	}
}

/* XML строкой Java */
static jstring write_xml(JNIEnv *env, Map *m, const char *root)
{
	char *xml = NULL;
	append(&xml, "<%s>", root);
	for (int k = 0; k < m->n; k++) {
		append(&xml, "<value name=\"");
		escape(&xml, m->names[k]);
		append(&xml, "\">");
		escape(&xml, m->values[k]);
		append(&xml, "</value>");
	}
	append(&xml, "</%s>", root);
	jstring value = to_java(env, xml);
	free(xml);
	return value;
}

/* ---------- создание, имя, результат ---------- */

JNIEXPORT jlong FN(createInterface)(JNIEnv *env, jobject self, jint version, jobject context)
{
	Paycard *p = calloc(1, sizeof(Paycard));
	for (int k = 0; k < S_COUNT; k++)
		p->s[k] = strdup("");
	p->i[I_SESSION] = 1;
	OK(p);
	return (jlong) (intptr_t) p;
}

JNIEXPORT void FN(destroyInterface)(JNIEnv *env, jobject self, jlong h)
{
	for (int k = 0; k < S_COUNT; k++)
		free(P->s[k]);
	map_clear(&P->settings);
	map_clear(&P->pending);
	map_clear(&P->balances);
	free(P->journal);
	free(P->report);
	free(P);
}

JNIEXPORT void FN(setLogLvl)(JNIEnv *env, jclass cls, jint lvl)
{
	log_lvl = lvl;
}

JNIEXPORT void FN(setLogPath)(JNIEnv *env, jclass cls, jstring path)
{
	char *value = jstr(env, path);
	snprintf(log_path, sizeof(log_path), "%s", value);
	free(value);
}

JNIEXPORT jstring FN(getVersion)(JNIEnv *env, jobject self, jlong h)
{
	return to_java(env, "9.10.1-stub");
}

JNIEXPORT jstring FN(getDriverName)(JNIEnv *env, jobject self, jlong h)
{
	return to_java(env, "Paycard (заглушка без терминала)");
}

/* ---------- поля: get/put одинаковые для всех ---------- */

#define GET_S(Name, k) JNIEXPORT jstring FN(get##Name)(JNIEnv *env, jobject self, jlong h) { return to_java(env, P->s[k]); }
#define GET_I(Name, k) JNIEXPORT jint FN(get##Name)(JNIEnv *env, jobject self, jlong h) { return P->i[k]; }
#define GET_D(Name, k) JNIEXPORT jdouble FN(get##Name)(JNIEnv *env, jobject self, jlong h) { return P->d[k]; }
#define STR(Name, k) GET_S(Name, k) \
	JNIEXPORT jint FN(put##Name)(JNIEnv *env, jobject self, jlong h, jstring v) { free(P->s[k]); P->s[k] = jstr(env, v); return OK(P); }
#define INT(Name, k) GET_I(Name, k) \
	JNIEXPORT jint FN(put##Name)(JNIEnv *env, jobject self, jlong h, jint v) { P->i[k] = v; return OK(P); }
#define DBL(Name, k) GET_D(Name, k) \
	JNIEXPORT jint FN(put##Name)(JNIEnv *env, jobject self, jlong h, jdouble v) { P->d[k] = v; return OK(P); }

GET_I(ResultCode, I_RESULT) GET_S(ResultDescription, S_RESULT) GET_I(BadParam, I_BAD) GET_S(BadParamDescription, S_BAD)
INT(TerminalNumber, I_TERMNUM) INT(OperationType, I_OPTYPE) INT(ServiceOperationType, I_SERVOPTYPE)
INT(AuthorizationType, I_AUTHTYPE) DBL(Sum, D_SUM) STR(Name, S_NAME) STR(PhoneNumber, S_PHONE) STR(CardNumber, S_CARD)
GET_S(CardType, S_CARDTYPE) STR(CardExpDate, S_EXP) STR(CardHolderName, S_HOLDER) STR(DataTracks, S_TRACKS)
STR(DataTrack2, S_TRACK2) STR(ReferenceNumber, S_REF) INT(CharLineLength, I_LINELEN) INT(ECRSessionNumber, I_SESSION)
INT(ECRReceiptNumber, I_RECEIPT) STR(Currency, S_CURRENCY) GET_I(ResponseCode, I_RESPONSE) GET_I(TransType, I_TRANSTYPE)
GET_S(TransDate, S_DATE) GET_S(TransTime, S_TIME) GET_S(TransID, S_TRANSID) STR(AuthCode, S_AUTH) GET_S(TerminalID, S_TERMID)
GET_I(MsgNumber, I_MSGNUM) GET_S(MessageType, S_MSGTYPE) GET_S(MerchNumber, S_MERCHNUM) GET_S(MerchCategoryCode, S_MERCHCAT)
GET_S(MerchEngName, S_MERCHNAME) INT(SlipNumber, I_SLIP) GET_S(Text, S_TEXT) GET_D(Discount, D_DISCOUNT) GET_D(Bonus, D_BONUS)
STR(ReportAuthCode, S_RAUTH) INT(ReportOperationType, I_ROPTYPE) INT(ReportTransType, I_RTRANS) STR(ReportCardNumber, S_RCARD)
STR(ReportCardExpDate, S_REXP) INT(ReportSlipNumber, I_RSLIP) STR(ReportTransDate, S_RDATE) STR(ReportTransTime, S_RTIME)
INT(ReportMsgNumber, I_RMSG) STR(ReportTerminalID, S_RTERM) STR(ReportReferenceNumber, S_RREF)
STR(ReportResponseCode, S_RRESP) INT(ReportType, I_RTYPE) STR(Barcode, S_BARCODE) STR(Cashier, S_CASHIER)
STR(Account, S_ACCOUNT) GET_S(Mask, S_MASK) GET_I(Commission, I_COMMISSION) GET_S(ServiceOperator, S_SERVOP)
GET_S(SumWareCode, S_SUMWARE) GET_S(CommissionWareCode, S_COMMWARE) GET_I(CurrentOperator, I_OPERATOR)

/* сумма отчёта задаётся double, а читается int */
JNIEXPORT jint FN(getReportSum)(JNIEnv *env, jobject self, jlong h)
{
	return (jint) P->d[D_RSUM];
}

JNIEXPORT jint FN(putReportSum)(JNIEnv *env, jobject self, jlong h, jdouble v)
{
	P->d[D_RSUM] = v;
	return OK(P);
}

JNIEXPORT jint FN(putPinPadDevice)(JNIEnv *env, jobject self, jlong h, jlong device)
{
	P->pinpad = device;
	return OK(P);
}

JNIEXPORT jint FN(putModemDevice)(JNIEnv *env, jobject self, jlong h, jlong device)
{
	P->modem = device;
	return OK(P);
}

/* ---------- настройки устройства ---------- */

JNIEXPORT jstring FN(getDeviceSettings)(JNIEnv *env, jobject self, jlong h)
{
	jstring value = write_xml(env, &P->settings, "settings");
	OK(P);
	return value;
}

JNIEXPORT jint FN(putDeviceSettings)(JNIEnv *env, jobject self, jlong h, jstring xml)
{
	char *text = jstr(env, xml);
	map_clear(&P->settings);
	read_xml(&P->settings, text);
	free(text);
	return OK(P);
}

JNIEXPORT jstring FN(getDeviceSingleSetting)(JNIEnv *env, jobject self, jlong h, jstring name)
{
	char *key = jstr(env, name);
	jstring value = to_java(env, setting(P, key));
	free(key);
	OK(P);
	return value;
}

/* значения, которые принимает настройка, там, где их называют константы IPaycard */
JNIEXPORT jstring FN(getDeviceSingleSettingMapping)(JNIEnv *env, jobject self, jlong h, jstring name)
{
	static const char *ports[] = { "USB", "USB", "TTY", "TTY", "TCPIP", "TCPIP", "BLUETOOTH", "BLUETOOTH", NULL };
	static const char *modes[] = { "0", "TCPIP", "1", "ECR", NULL };
	static const char *protocols[] = { "0", "ИНПАС", "1", "ОСМП", "2", "СиберПлат", "3", "Е-порт", "4", "Сбербанк",
		"5", "Р-ЛАЙН", "6", "АРКОМ/АРКУС", "7", "Газпромбанк", "8", "ИНПАС(FPrintPay)", "9", "АРКОМ/АРКУС(FPrintPay)",
		"10", "Сбербанк(FPrintPay)", "11", "Сбербанк(ATOL)", "12", "ИНПАС(ATOL)", "13", "Арком/Аркус 2(ATOL)", "14", "ICMP", NULL };
	char *key = jstr(env, name);
	const char **pairs = strcmp(key, "Port") == 0 ? ports : strcmp(key, "ModemMode") == 0 ? modes
		: strcmp(key, "Protocol") == 0 ? protocols : NULL;
	free(key);
	if (!pairs) {
		result(P, 1, B_NAME, "Для этой настройки нет списка значений");
		return to_java(env, "");
	}
	Map mapping = { 0 };
	for (int k = 0; pairs[k]; k += 2)
		map_set(&mapping, pairs[k], pairs[k + 1]);
	jstring value = write_xml(env, &mapping, "mapping");
	map_clear(&mapping);
	OK(P);
	return value;
}

static jint put_single(JNIEnv *env, jlong h, jstring name, const char *value)
{
	char *key = jstr(env, name);
	map_set(&P->pending, key, value);
	free(key);
	return OK(P);
}

JNIEXPORT jint FN(putDeviceSingleSettingString)(JNIEnv *env, jobject self, jlong h, jstring name, jstring value)
{
	char *text = jstr(env, value);
	jint code = put_single(env, h, name, text);
	free(text);
	return code;
}

JNIEXPORT jint FN(putDeviceSingleSettingInt)(JNIEnv *env, jobject self, jlong h, jstring name, jint value)
{
	char text[16];
	snprintf(text, sizeof(text), "%d", value);
	return put_single(env, h, name, text);
}

JNIEXPORT jint FN(putDeviceSingleSettingDouble)(JNIEnv *env, jobject self, jlong h, jstring name, jdouble value)
{
	char text[32];
	snprintf(text, sizeof(text), "%.15g", value);
	return put_single(env, h, name, text);
}

JNIEXPORT jint FN(ApplySingleSettings)(JNIEnv *env, jobject self, jlong h)
{
	for (int k = 0; k < P->pending.n; k++)
		map_set(&P->settings, P->pending.names[k], P->pending.values[k]);
	map_clear(&P->pending);
	return OK(P);
}

JNIEXPORT jint FN(ResetSingleSettings)(JNIEnv *env, jobject self, jlong h)
{
	map_clear(&P->pending);
	return OK(P);
}

/* ---------- подключение ---------- */

JNIEXPORT jint FN(putDeviceEnabled)(JNIEnv *env, jobject self, jlong h, jboolean enable)
{
	/* порт и настройки, которые нужны для связи с терминалом через него */
	static const char *links[][3] = { { "TCPIP", "IPAddress", "IPPort" }, { "USB", "Vid", "Pid" },
		{ "TTY", "TTYSuffix", NULL }, { "BLUETOOTH", "MACAddress", NULL } };
	char message[256];
	P->enabled = 0;
	if (!enable)
		return OK(P);
	const char *protocol = setting(P, "Protocol"), *port = setting(P, "Port");
	char *end;
	long code = strtol(protocol, &end, 10);
	if (!*protocol || *end || code < 0 || code > 14)
		return result(P, 2, B_NONE, "Не задан протокол (Protocol)");
	if (code < 8 || code > 10) {
		int k = 0;
		while (k < 4 && strcmp(links[k][0], port) != 0)
			k++;
		if (k == 4)
			return result(P, 2, B_NONE, "Не задан порт (Port)");
		for (int n = 1; n < 3; n++)
			if (links[k][n] && !*setting(P, links[k][n])) {
				snprintf(message, sizeof(message), "Не задана настройка %s для порта %s", links[k][n], port);
				return result(P, 2, B_NONE, message);
			}
	}
	P->enabled = 1;
	write_log("Подключение: протокол %s", protocol);
	return OK(P);
}

JNIEXPORT jboolean FN(getDeviceEnabled)(JNIEnv *env, jobject self, jlong h)
{
	return P->enabled ? JNI_TRUE : JNI_FALSE;
}

/* ---------- операции ---------- */

static void reset_inputs(Paycard *p)
{
	for (int k = 0; k < S_INPUTS; k++)
		set(&p->s[k], "");
	memset(p->i, 0, I_INPUTS * sizeof(int));
	memset(p->d, 0, D_INPUTS * sizeof(double));
}

JNIEXPORT jint FN(Reset)(JNIEnv *env, jobject self, jlong h)
{
	reset_inputs(P);
	return OK(P);
}

JNIEXPORT jint FN(ResetState)(JNIEnv *env, jobject self, jlong h)
{
	reset_inputs(P);
	return OK(P);
}

static const char *card_type(const char *card)
{
	if (card[0] == '4')
		return "VISA";
	if (strncmp(card, "220", 3) == 0)
		return "МИР";
	if ((card[0] == '5' && card[1] >= '1' && card[1] <= '5') || (card[0] == '2' && card[1] >= '2' && card[1] <= '7'))
		return "MasterCard";
	if (strncmp(card, "34", 2) == 0 || strncmp(card, "37", 2) == 0)
		return "American Express";
	if (strncmp(card, "62", 2) == 0)
		return "UnionPay";
	return "Неизвестная карта";
}

static void mask_card(char *out, size_t size, const char *card)
{
	int len = strlen(card);
	snprintf(out, size, "%s", card);
	for (int k = 0; k < len - 4 && k < (int) size - 1; k++)
		out[k] = '*';
}

/* кладёт строки текста, обрезая каждую до CharLineLength символов (UTF-8) */
static void add_line(Paycard *p, char **text, const char *line)
{
	int width = p->i[I_LINELEN];
	while (*line) {
		const char *end = strchr(line, '\n'), *cut = line;
		if (!end)
			end = line + strlen(line);
		for (int chars = 0; cut < end && (width <= 0 || chars < width); chars++)
			do
				cut++;
			while (cut < end && (*cut & 0xC0) == 0x80);
		append(text, "%.*s\n", (int) (cut - line), line);
		line = *end ? end + 1 : end;
	}
}

static void add_linef(Paycard *p, char **text, const char *fmt, ...)
{
	char line[512];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof(line), fmt, args);
	va_end(args);
	add_line(p, text, line);
}

/* операция смены, которую отменяют: по ReferenceNumber, а без него по AuthCode */
static Op *find_operation(Paycard *p, int cancel)
{
	const char *ref = p->s[S_REF], *auth = p->s[S_AUTH];
	for (int k = 0; k < p->ops; k++) {
		Op *op = &p->journal[k];
		int kind = op->type == OP_ADD ? OP_CANCEL_ADD : op_signs[op->type] > 0 ? OP_CANCEL_SUB : -1;
		if (kind == cancel && (*ref ? strcmp(op->ref, ref) == 0 : *auth && strcmp(op->auth, auth) == 0))
			return op;
	}
	return NULL;
}

static double balance(Paycard *p, const char *card)
{
	const char *value = map_get(&p->balances, card);
	return value ? atof(value) : 0;
}

static int operation(Paycard *p, const char *what)
{
	int type = p->i[I_OPTYPE];
	double sum = p->d[D_SUM];
	const char *card = p->s[S_CARD];
	int service = type == OP_SERVICE || type == OP_SERVICE_CARD, cancel = type == OP_CANCEL_SUB || type == OP_CANCEL_ADD;
	char amount[64];
	Op *original = NULL;

	if (!p->enabled)
		return result(p, 3, B_NONE, "Устройство не подключено");
	if (type < 0 || type >= OPERATIONS)
		return result(p, 1, B_OPTYPE, "Неизвестный тип операции");
	if (p->i[I_AUTHTYPE] < 0 || p->i[I_AUTHTYPE] > 4)
		return result(p, 1, B_AUTHTYPE, "Неизвестный способ авторизации");
	if (op_signs[type] != 0 && !cancel && sum <= 0)
		return result(p, 1, B_SUM, "Сумма должна быть больше 0");
	if (cancel) {
		if (!(original = find_operation(p, type)))
			return result(p, 1, B_REF, "Операция для отмены не найдена");
		if (original->cancelled)
			return result(p, 1, B_REF, "Операция уже отменена");
		sum = original->sum;
	} else if (type != OP_SERVICE && !*card) {
		return result(p, 1, B_CARD, "Карта не считана");
	}
	if (service) {
		int current = p->i[I_OPERATOR];
		double min = atof(operator_field(p, current, "MinSum")), max = atof(operator_field(p, current, "MaxSum"));
		if (!*operator_field(p, current, "Name"))
			return result(p, 1, B_OPERATOR, "Не выбран оператор услуги");
		if (sum < min || (max > 0 && sum > max))
			return result(p, 1, B_SUM, "Сумма вне пределов оператора");
		int commission = atoi(operator_field(p, current, "Comission"));
		p->i[I_COMMISSION] = atoi(operator_field(p, current, "ComissionType")) == 1 ? (int) (sum * commission / 100 + 0.5) : commission;
		set(&p->s[S_MASK], operator_field(p, current, "Mask1"));
		set(&p->s[S_SERVOP], operator_field(p, current, "Name"));
		set(&p->s[S_SUMWARE], operator_field(p, current, "SumWareCode"));
		set(&p->s[S_COMMWARE], operator_field(p, current, "ComissionWareCode"));
	}

	/* одобрено: данные ответа считаются из номера сообщения, суммы и карты */
	Op op = { type, 0, sum };
	int number = ++p->i[I_MSGNUM];
	long cents = (long) (sum * 100 + 0.5);
	time_t now = time(NULL);
	struct tm *tm = localtime(&now);
	char date[16], clock[16], day[16], id[32];
	mask_card(op.card, sizeof(op.card), original ? original->card : card);
	snprintf(op.auth, sizeof(op.auth), "%06ld", (number * 7919L + cents * 31 + atol(card + (strlen(card) > 4 ? strlen(card) - 4 : 0))) % 1000000);
	strftime(date, sizeof(date), "%d.%m.%Y", tm);
	strftime(clock, sizeof(clock), "%H:%M:%S", tm);
	strftime(day, sizeof(day), "%y%m%d", tm);
	snprintf(op.ref, sizeof(op.ref), "%s%06d", day, number);
	snprintf(id, sizeof(id), "%d%06d", p->i[I_SESSION], number);
	if (original)
		original->cancelled = 1;
	if (type == OP_ACTIVATION || type == OP_ACTIVATION_SUM) {
		snprintf(amount, sizeof(amount), "%.2f", balance(p, card) + (type == OP_ACTIVATION_SUM ? sum : 0));
		map_set(&p->balances, card, amount);
	}
	if (type == OP_BONUS) {
		p->d[D_BONUS] = balance(p, card);
		p->d[D_DISCOUNT] = sum < p->d[D_BONUS] ? sum : p->d[D_BONUS];
	}
	set(&p->s[S_AUTH], op.auth);
	set(&p->s[S_REF], op.ref);
	set(&p->s[S_TRANSID], id);
	set(&p->s[S_DATE], date);
	set(&p->s[S_TIME], clock);
	set(&p->s[S_TERMID], setting(p, "TerminalID"));
	set(&p->s[S_CARDTYPE], *card ? card_type(card) : "");
	p->i[I_SLIP]++;
	p->i[I_RESPONSE] = 0;
	p->i[I_TRANSTYPE] = type;
	p->journal = realloc(p->journal, (p->ops + 1) * sizeof(Op));
	p->journal[p->ops++] = op;

	/* слип */
	char *slip = NULL;
	const char *currency = *p->s[S_CURRENCY] ? p->s[S_CURRENCY] : "RUB";
	if (*setting(p, "Header"))
		add_line(p, &slip, setting(p, "Header"));
	add_line(p, &slip, op_names[type]);
	add_linef(p, &slip, "Терминал: %s", p->s[S_TERMID]);
	add_linef(p, &slip, "Дата: %s %s", date, clock);
	if (op.card[0])
		add_linef(p, &slip, "Карта: %s %s", p->s[S_CARDTYPE], op.card);
	if (service)
		add_linef(p, &slip, "Оператор: %s, комиссия %d", p->s[S_SERVOP], p->i[I_COMMISSION]);
	if (op_signs[type] != 0)
		add_linef(p, &slip, "Сумма: %.2f %s", sum, currency);
	if (type == OP_ACTIVATION || type == OP_ACTIVATION_SUM || type == OP_BALANCE || type == OP_BONUS)
		add_linef(p, &slip, "Баланс: %.2f %s", balance(p, card), currency);
	add_linef(p, &slip, "Код авторизации: %s", op.auth);
	add_linef(p, &slip, "Ссылка: %s", op.ref);
	add_line(p, &slip, "ОДОБРЕНО");
	if (*setting(p, "Footer"))
		add_line(p, &slip, setting(p, "Footer"));
	set(&p->s[S_TEXT], slip);
	free(slip);
	write_log("%s: %s %.2f, ссылка %s", what, op_names[type], sum, op.ref);
	return OK(p);
}

JNIEXPORT jint FN(Execute)(JNIEnv *env, jobject self, jlong h)
{
	return operation(P, "Execute");
}

JNIEXPORT jint FN(Authorization)(JNIEnv *env, jobject self, jlong h)
{
	return operation(P, "Authorization");
}

/* номер карты и срок (ММГГ) из дорожки 2: ;PAN=YYMM... */
JNIEXPORT jint FN(PrepareAuthorization)(JNIEnv *env, jobject self, jlong h)
{
	const char *tracks = *P->s[S_TRACK2] ? P->s[S_TRACK2] : P->s[S_TRACKS];
	const char *track2 = strchr(tracks, ';') ? strchr(tracks, ';') + 1 : tracks;
	const char *separator = strchr(track2, '=');
	if (!separator || separator == track2 || strlen(separator) < 5)
		return result(P, 1, B_TRACK2, "Нет данных дорожки 2");
	char card[32], exp[8];
	snprintf(card, sizeof(card), "%.*s", (int) (separator - track2), track2);
	snprintf(exp, sizeof(exp), "%.2s%.2s", separator + 3, separator + 1);
	set(&P->s[S_CARD], card);
	set(&P->s[S_EXP], exp);
	set(&P->s[S_CARDTYPE], card_type(card));
	return OK(P);
}

/* ---------- отчёты ---------- */

JNIEXPORT jint FN(BeginReport)(JNIEnv *env, jobject self, jlong h)
{
	if (!P->enabled)
		return result(P, 3, B_NONE, "Устройство не подключено");
	if (P->i[I_RTYPE] != 0 && P->i[I_RTYPE] != 1)
		return result(P, 1, B_RTYPE, "Неизвестный тип отчёта");
	free(P->report);
	P->report = NULL;
	return OK(P);
}

JNIEXPORT jint FN(AddToReport)(JNIEnv *env, jobject self, jlong h)
{
	int type = P->i[I_ROPTYPE];
	add_linef(P, &P->report, "%s %.2f %s %s %s %s %s код %s ссылка %s слип %d сообщение %d ответ %s",
		type >= 0 && type < OPERATIONS ? op_names[type] : "?", P->d[D_RSUM], P->s[S_RCARD], P->s[S_REXP], P->s[S_RDATE],
		P->s[S_RTIME], P->s[S_RTERM], P->s[S_RAUTH], P->s[S_RREF], P->i[I_RSLIP], P->i[I_RMSG], P->s[S_RRESP]);
	return OK(P);
}

JNIEXPORT jint FN(EndReport)(JNIEnv *env, jobject self, jlong h)
{
	char *text = NULL;
	if (!P->enabled)
		return result(P, 3, B_NONE, "Устройство не подключено");
	if (P->i[I_RTYPE] == 1) {
		add_linef(P, &text, "ЖУРНАЛ СМЕНЫ %d", P->i[I_SESSION]);
		for (int k = 0; k < P->ops; k++) {
			Op *op = &P->journal[k];
			add_linef(P, &text, "%d. %s %.2f %s %s %s%s", k + 1, op_names[op->type], op->sum, op->card, op->auth, op->ref,
				op->cancelled ? " (отменена)" : "");
		}
		if (P->report)
			append(&text, "%s", P->report);
	} else {
		double total = 0;
		add_linef(P, &text, "ЗАКРЫТИЕ СМЕНЫ %d", P->i[I_SESSION]);
		for (int type = 0; type < OPERATIONS; type++) {
			int count = 0;
			double sum = 0;
			for (int k = 0; k < P->ops; k++)
				if (P->journal[k].type == type) {
					count++;
					sum += P->journal[k].sum;
				}
			if (count)
				add_linef(P, &text, "%s: %d на %.2f", op_names[type], count, sum);
			total += op_signs[type] * sum;
		}
		add_linef(P, &text, "ИТОГО: %.2f", total);
		free(P->journal);
		P->journal = NULL;
		P->ops = 0;
		P->i[I_SESSION]++;
	}
	set(&P->s[S_TEXT], text ? text : "");
	free(text);
	write_log("Отчёт %d", P->i[I_RTYPE]);
	return OK(P);
}

/* ---------- операторы услуг ---------- */

JNIEXPORT jint FN(putCurrentOperator)(JNIEnv *env, jobject self, jlong h, jint number)
{
	if (!*operator_field(P, number, "Name"))
		return result(P, 1, B_OPERATOR, "Нет такого оператора");
	P->i[I_OPERATOR] = number;
	return OK(P);
}

#define OPER_S(Name, field) JNIEXPORT jstring FN(getCurrentOperator##Name)(JNIEnv *env, jobject self, jlong h) \
	{ return to_java(env, operator_field(P, P->i[I_OPERATOR], field)); }
#define OPER_I(Name, field) JNIEXPORT jint FN(getCurrentOperator##Name)(JNIEnv *env, jobject self, jlong h) \
	{ return atoi(operator_field(P, P->i[I_OPERATOR], field)); }
#define OPER_D(Name, field) JNIEXPORT jdouble FN(getCurrentOperator##Name)(JNIEnv *env, jobject self, jlong h) \
	{ return atof(operator_field(P, P->i[I_OPERATOR], field)); }

OPER_S(Name, "Name") OPER_S(Code, "Code") OPER_D(MinSum, "MinSum") OPER_D(MaxSum, "MaxSum")
OPER_I(CommissionType, "ComissionType") OPER_I(CommissionAddition, "ComissionAddition") OPER_I(Commission, "Comission")
OPER_I(AddReqSum, "AddReqSum") OPER_I(Param1, "Param1") OPER_S(Mask1, "Mask1") OPER_I(Param2, "Param2")
OPER_S(Mask2, "Mask2") OPER_S(CommissionRounding, "ComissionRounding") OPER_S(Gateway, "Gateway")
OPER_S(SumWareCode, "SumWareCode") OPER_S(CommissionWareCode, "ComissionWareCode")
