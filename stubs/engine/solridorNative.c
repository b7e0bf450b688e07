/*
 * Stand-in for the native game engine libsolridorNative. It implements every native method of the
 * Java layer; each writes one line with its name and arguments to stderr and, when the environment
 * variable SOLRIDOR_ENGINE_LOG names a file, appends it there too. It draws, plays and computes
 * nothing: populateAudioBuffer gives silence (0 samples), and render and audio, which repeat every
 * frame, are recorded only for their first few calls (render also whenever touches come with it).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define FEW_CALLS 3

static void say(const char *fmt, ...)
{
	char line[1024];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	fprintf(stderr, "engine: %s\n", line);
	const char *path = getenv("SOLRIDOR_ENGINE_LOG");
	FILE *log = path ? fopen(path, "a") : NULL;
	if (log) {
		fprintf(log, "%s\n", line);
		fclose(log);
	}
}

/* Copies a Java string for printing; "null" stands for a null reference. */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (!s)
		return "null";
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

#define ACTIVITY(name) Java_com_solridor_PoptheFrog_CEActivity_##name

JNIEXPORT void JNICALL ACTIVITY(setDisplayResolution)(JNIEnv *env, jclass c, jfloat w, jfloat h)
{
	say("setDisplayResolution %.0f %.0f", w, h);
}

JNIEXPORT void JNICALL ACTIVITY(setHardwareIds)(JNIEnv *env, jclass c, jstring arch, jstring device,
		jstring model, jstring product, jstring os, jint vfp, jint vfpv3, jint neon, jint mhz, jint bogomips)
{
	char a[128], d[128], m[128], p[128], o[128];
	say("setHardwareIds arch=%s device=%s model=%s product=%s os=%s vfp=%d vfpv3=%d neon=%d mhz=%d bogomips=%d",
		text(env, arch, a, sizeof a), text(env, device, d, sizeof d), text(env, model, m, sizeof m),
		text(env, product, p, sizeof p), text(env, os, o, sizeof o), vfp, vfpv3, neon, mhz, bogomips);
}

JNIEXPORT void JNICALL ACTIVITY(setAPKPath)(JNIEnv *env, jclass c, jstring path)
{
	char p[512];
	say("setAPKPath %s", text(env, path, p, sizeof p));
}

JNIEXPORT void JNICALL ACTIVITY(setStoragePath)(JNIEnv *env, jclass c, jstring path)
{
	char p[512];
	say("setStoragePath %s", text(env, path, p, sizeof p));
}

JNIEXPORT void JNICALL ACTIVITY(nativePauseGame)(JNIEnv *env, jclass c)
{
	say("nativePauseGame");
}

JNIEXPORT void JNICALL ACTIVITY(batteryStatus)(JNIEnv *env, jclass c, jint level, jint scale, jint temp, jint voltage)
{
	say("batteryStatus %d %d %d %d", level, scale, temp, voltage);
}

JNIEXPORT void JNICALL ACTIVITY(nativeKeyAction)(JNIEnv *env, jclass c, jint key, jint action)
{
	say("nativeKeyAction %d %d", key, action);
}

JNIEXPORT void JNICALL ACTIVITY(nativeOnDestroy)(JNIEnv *env, jclass c)
{
	say("nativeOnDestroy");
}

JNIEXPORT void JNICALL Java_com_solridor_CEGLSurfaceView_nativePause(JNIEnv *env, jclass c)
{
	say("nativePause");
}

JNIEXPORT void JNICALL Java_com_solridor_CEGLSurfaceView_nativeResume(JNIEnv *env, jclass c)
{
	say("nativeResume");
}

JNIEXPORT void JNICALL Java_com_solridor_CERenderer_nativeInit(JNIEnv *env, jclass c)
{
	say("nativeInit");
}

JNIEXPORT void JNICALL Java_com_solridor_CERenderer_nativeResize(JNIEnv *env, jclass c, jint w, jint h)
{
	say("nativeResize %d %d", w, h);
}

JNIEXPORT void JNICALL Java_com_solridor_CERenderer_nativeDone(JNIEnv *env, jclass c)
{
	say("nativeDone");
}

/* Touches come as (id, state, x, y) per event. */
JNIEXPORT void JNICALL Java_com_solridor_CERenderer_nativeRender(JNIEnv *env, jclass c, jint count, jfloatArray touches)
{
	static int calls;
	if (calls++ >= FEW_CALLS && count == 0)
		return;
	char line[900];
	int at = snprintf(line, sizeof line, "nativeRender %d", count);
	jfloat *t = (*env)->GetFloatArrayElements(env, touches, NULL);
	for (int i = 0; i < count && at < (int)sizeof line - 60; i++)
		at += snprintf(line + at, sizeof line - at, " (%.0f,%.0f,%g,%g)", t[i * 4], t[i * 4 + 1], t[i * 4 + 2], t[i * 4 + 3]);
	(*env)->ReleaseFloatArrayElements(env, touches, t, JNI_ABORT);
	say("%s", line);
}

JNIEXPORT void JNICALL Java_com_solridor_TouchHandler_reportTouch(JNIEnv *env, jclass c, jint id, jint action, jfloat x, jfloat y)
{
	say("reportTouch %d %d %g %g", id, action, x, y);
}

JNIEXPORT void JNICALL Java_com_solridor_HttpHelper_nativeDelivertHttpData(JNIEnv *env, jclass c, jint id, jint result, jbyteArray data, jint size)
{
	char body[256];
	int n = size < (int)sizeof body - 1 ? size : (int)sizeof body - 1;
	(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)body);
	body[n] = 0;
	for (int i = 0; i < n; i++)
		if (body[i] == '\n' || body[i] == '\r')
			body[i] = ' ';
	say("nativeDelivertHttpData %d %d %d %s", id, result, size, body);
}

JNIEXPORT jint JNICALL Java_com_solridor_NativeAudioTrack_populateAudioBuffer(JNIEnv *env, jclass c, jint size, jshortArray buf)
{
	static int calls;
	if (calls++ < FEW_CALLS)
		say("populateAudioBuffer %d", size);
	return 0;
}

JNIEXPORT void JNICALL Java_com_solridor_virtualGoods_tapjoy_tapjoyHandler_reportGoldStatus(JNIEnv *env, jclass c, jint gold)
{
	say("reportGoldStatus %d", gold);
}

JNIEXPORT void JNICALL Java_com_solridor_virtualGoods_tapjoy_tapjoyHandler_reportTransaction(JNIEnv *env, jclass c, jint amount)
{
	say("reportTransaction %d", amount);
}

JNIEXPORT void JNICALL Java_com_solridor_PoptheFrog_iap_GoogleMarketManager_reportResult(JNIEnv *env, jclass c,
		jint request, jint error, jstring transaction, jint amount)
{
	char t[256];
	say("reportResult %d %d %s %d", request, error, text(env, transaction, t, sizeof t), amount);
}
