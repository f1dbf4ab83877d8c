/* Stand-in for the CrypKey licensing library (libcrypkey) behind melvotra.license2.crypkey.CrypKeyAPI: no licence is present, so every call refuses. */
#include <jni.h>
#include <stdio.h>

typedef struct { int code; const char *text; } Expl;

static const Expl s_common[] = {
	{-100, "Problem with file info"}, {-101, "Could not connect to Network Server"},
	{-102, "Could not execute CKSERVE program"}, {-103, "Protocol error between CKSERVE and lm"},
	{-104, "Did not initialize"}, {-105, "Could not load thunking dll"}, {-106, "Bad thunking dll"},
	{-107, "Out of memory"}, {-108, "Thunking dll too old"}, {-109, "Thunking blocked"}, {0, NULL}};
static const Expl s_auth[] = {
	{0, "Authorized"}, {-1, "CrypKey was not initialized"}, {-2, "Floppy not allowed"}, {-3, "Bad path"},
	{-4, "No license is present"}, {-5, "License belongs to a different computer"}, {-6, "Bad master key"},
	{-7, "Site key CRC failure"}, {-8, "Too early: license not yet valid"}, {-9, "Clock was set back"},
	{-10, "License has run out"}, {-11, "Runs restricted"}, {-12, "Not enough runs left"},
	{-13, "Missing restriction file"}, {-14, "Restriction file CRC failure"}, {-15, "Bad restriction file location"},
	{-16, "Entry check failed"}, {-17, "Network table file failure"}, {-18, "Maximum network users exceeded"},
	{-19, "Network use not allowed"}, {-20, "Restriction file is write protected"}, {-21, "Clock tampering detected"}, {0, NULL}};
static const Expl s_sitecode[] = {{-1, "CrypKey was not initialized"}, {-2, "Could not open entry file"}, {0, NULL}};
static const Expl s_sitekey[] = {
	{-1, "Invalid site key (entry check failed)"}, {-2, "Invalid site key (CRC failure)"},
	{-3, "Could not write site key file"}, {-4, "No license to add to"}, {0, NULL}};
static const Expl s_init[] = {
	{-1, "License file not found"}, {-2, "Master key CRC failure"}, {-3, "Bad product name"},
	{-4, "Could not create key file"}, {-5, "Network version not purchased"}, {-6, "NT version not purchased"},
	{-7, "NT 32-bit version not purchased"}, {-8, "Win95 version not purchased"}, {-9, "Win32s version not purchased"},
	{-10, "CrypKey initialized twice"}, {-11, "Thunking library not found"}, {0, NULL}};
static const Expl s_kill[] = {
	{-1, "CrypKey was not initialized"}, {-2, "CrypKey is not authorized"}, {-3, "License is write protected"}, {0, NULL}};
static const Expl s_fls[] = {
	{-1, "No network license"}, {-2, "Network table not found"}, {-3, "Could not open user table file"},
	{-4, "Buffer too small"}, {0, NULL}};

static const char *find(const Expl *t, int code) {
	for (; t && t->text; t++) if (t->code == code) return t->text;
	return NULL;
}

JNIEXPORT jint JNICALL Java_melvotra_license2_crypkey_CrypKeyAPI_initCrypkey(JNIEnv *env, jclass c, jstring product, jstring regNum, jstring path, jint online, jint dos) {
	return -1; /* INIT_FILE_NOT_FOUND */
}
JNIEXPORT void JNICALL Java_melvotra_license2_crypkey_CrypKeyAPI_endCrypkey(JNIEnv *env, jclass c) {}
JNIEXPORT jint JNICALL Java_melvotra_license2_crypkey_CrypKeyAPI_getAuthorization2(JNIEnv *env, jclass c, jint slot) {
	return -1; /* AUTH_INIT_FAIL */
}
JNIEXPORT jstring JNICALL Java_melvotra_license2_crypkey_CrypKeyAPI_explainErr(JNIEnv *env, jclass c, jint expl, jint err) {
	static const char *names[] = {"", "Authorization", "Get site code", "Save site key", "Register", "Transfer out",
		"Transfer in", "Direct transfer", "Initialization", "Ready to try", "Kill license", "Add license", "Network users"};
	const Expl *t = expl == 1 ? s_auth : expl == 2 ? s_sitecode : expl == 3 ? s_sitekey : expl == 8 ? s_init
		: expl == 10 ? s_kill : expl == 12 ? s_fls : NULL;
	const char *text = err <= -100 ? find(s_common, err) : find(t, err);
	char buf[160];
	snprintf(buf, sizeof buf, "%s error %d: %s", expl >= 1 && expl <= 12 ? names[expl] : "CrypKey", err,
		text ? text : (err == 0 ? "no error" : "unknown error"));
	return (*env)->NewStringUTF(env, buf);
}
JNIEXPORT jint JNICALL Java_melvotra_license2_crypkey_CrypKeyAPI_getOption(JNIEnv *env, jclass c, jint width, jint pos) {
	return -1; /* OPTION_UNAUTHORIZED */
}
JNIEXPORT jint JNICALL Java_melvotra_license2_crypkey_CrypKeyAPI_getLevel(JNIEnv *env, jclass c, jint width) {
	return -104; /* INIT_NOT_SUCCEEDED */
}
JNIEXPORT jint JNICALL Java_melvotra_license2_crypkey_CrypKeyAPI_readyToTryDays(JNIEnv *env, jclass c, jint method, jshort fw, jshort reg, jshort rst) {
	return -104; /* INIT_NOT_SUCCEEDED */
}
JNIEXPORT jstring JNICALL Java_melvotra_license2_crypkey_CrypKeyAPI_getSiteCode2(JNIEnv *env, jclass c) {
	return NULL; /* GSC_CRYPKEY_NOT_INITIALIZED: no site code */
}
JNIEXPORT jint JNICALL Java_melvotra_license2_crypkey_CrypKeyAPI_saveSiteKey(JNIEnv *env, jclass c, jstring key) {
	return -4; /* SITE_KEY_NO_LICENSE_TO_ADD_TO */
}
JNIEXPORT jint JNICALL Java_melvotra_license2_crypkey_CrypKeyAPI_getAuthOpt(JNIEnv *env, jclass c) {
	return -104; /* INIT_NOT_SUCCEEDED */
}
JNIEXPORT jint JNICALL Java_melvotra_license2_crypkey_CrypKeyAPI_getNumAllowed(JNIEnv *env, jclass c) {
	return -1; /* GNC_CRYPKEY_NOT_INITIALIZED */
}
JNIEXPORT jint JNICALL Java_melvotra_license2_crypkey_CrypKeyAPI_getNumUsed(JNIEnv *env, jclass c) {
	return -1; /* GNC_CRYPKEY_NOT_INITIALIZED */
}
JNIEXPORT jobject JNICALL Java_melvotra_license2_crypkey_CrypKeyAPI_killLicense(JNIEnv *env, jclass c) {
	jclass cls = (*env)->FindClass(env, "melvotra/license2/crypkey/LMReturn");
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(I)V");
	return (*env)->NewObject(env, cls, ctor, -1); /* KL_CRYPKEY_NOT_INITIALIZED */
}
JNIEXPORT jint JNICALL Java_melvotra_license2_crypkey_CrypKeyAPI_getNumMultiUsers(JNIEnv *env, jclass c) {
	return -1; /* FLS_NO_NETWORK_LICENSE */
}
