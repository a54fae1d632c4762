/*
 * Stand-in for the Vuser runtime's web engine, the native library "jaswebvu" behind solmetia.web.
 * The engine is not rebuilt and sends nothing: each request, check and setting is logged on
 * standard output with its arguments. A request fails (1) where its address, link text or options
 * are missing, find fails where no attribute is given; everything else passes (0). The URL codec
 * is the JDK's, called back through JNI; base64 is computed here.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* 1 where the argument is null, an empty String or an empty array */
static int empty(JNIEnv *env, jobject arg) {
	if (arg == NULL)
		return 1;
	if ((*env)->IsInstanceOf(env, arg, (*env)->FindClass(env, "java/lang/String")))
		return (*env)->GetStringUTFLength(env, arg) == 0;
	return (*env)->GetArrayLength(env, arg) == 0;
}

static void print_arg(JNIEnv *env, jobject arg) {
	const char *s;
	int i, n;
	if (arg == NULL) {
		printf("null");
	} else if ((*env)->IsInstanceOf(env, arg, (*env)->FindClass(env, "java/lang/String"))) {
		s = (*env)->GetStringUTFChars(env, arg, NULL);
		printf("\"%s\"", s);
		(*env)->ReleaseStringUTFChars(env, arg, s);
	} else if ((*env)->IsInstanceOf(env, arg, (*env)->FindClass(env, "[Ljava/lang/Object;"))) {
		n = (*env)->GetArrayLength(env, arg);
		printf("{");
		for (i = 0; i < n; i++) {
			printf(i ? ", " : "");
			print_arg(env, (*env)->GetObjectArrayElement(env, arg, i));
		}
		printf("}");
	} else {
		printf("%d bytes", (*env)->GetArrayLength(env, arg));
	}
}

/*
 * Logs the call as web_name(arg, ...), its name taken from the JNI one (jweb_1url is web_url);
 * returns 1 where the argument at position need (from 1) is empty, else 0.
 */
static jint step(JNIEnv *env, const char *fn, int need, int n, ...) {
	va_list args;
	jobject arg;
	int i, failed = 0;
	for (fn++; *fn; fn++)
		if (*fn != '1' || fn[-1] != '_')
			putchar(*fn);
	putchar('(');
	va_start(args, n);
	for (i = 0; i < n; i++) {
		printf(i ? ", " : "");
		print_arg(env, arg = va_arg(args, jobject));
		if (i + 1 == need)
			failed = empty(env, arg);
	}
	va_end(args);
	printf(")\n");
	fflush(stdout);
	return failed;
}

#define E0(fn) JNIEXPORT jint JNICALL Java_solmetia_web_##fn(JNIEnv *env, jclass c) \
	{ return step(env, #fn, 0, 0); }
#define E1(fn, need) JNIEXPORT jint JNICALL Java_solmetia_web_##fn(JNIEnv *env, jclass c, jobject a) \
	{ return step(env, #fn, need, 1, a); }
#define E2(fn, need) JNIEXPORT jint JNICALL Java_solmetia_web_##fn(JNIEnv *env, jclass c, jobject a, \
	jobject b) { return step(env, #fn, need, 2, a, b); }
#define E3(fn, need) JNIEXPORT jint JNICALL Java_solmetia_web_##fn(JNIEnv *env, jclass c, jobject a, \
	jobject b, jobject d) { return step(env, #fn, need, 3, a, b, d); }
#define E4(fn, need) JNIEXPORT jint JNICALL Java_solmetia_web_##fn(JNIEnv *env, jclass c, jobject a, \
	jobject b, jobject d, jobject e) { return step(env, #fn, need, 4, a, b, d, e); }

/* requests: the address or link text, else the options, must be given */
E1(jweb_1old_1url, 1)
E2(jweb_1old_1formSubmit, 1)
E3(jweb_1url, 2)
E3(jweb_1link, 2)
E2(jweb_1image, 2)
E3(jweb_1submit_1form, 2)
E4(jweb_1submit_1data, 2)
E3(jweb_1custom_1request, 2)
E4(jweb_1custom_1request2, 2)

/* text check: fails where no attribute is given */
E3(jweb_1web_1find, 2)

/* engine, settings, correlation, checks, cookies, headers, connections, cache and options */
E0(jweb_1initialize)
E0(jweb_1terminate)
E3(jweb_1setUser, 0)
E3(jweb_1create_1html_1param, 0)
E4(jweb_1create_1html_1param_1ex, 0)
E1(jweb_1set_1max_1html_1param_1len, 0)
E1(jweb_1set_1proxy, 0)
E1(jweb_1set_1secure_1proxy, 0)
E1(jweb_1set_1proxy_1bypass, 0)
E3(jweb_1set_1user, 0)
E1(jweb_1set_1connections_1limit, 0)
E2(jweb_1set_1timeout, 0)
E1(jweb_1add_1cookie, 0)
E1(jweb_1remove_1cookie, 0)
E0(jweb_1cleanup_1cookies)
E2(jweb_1add_1header, 0)
E2(jweb_1add_1auto_1header, 0)
E0(jweb_1cleanup_1auto_1headers)
E0(jweb_1disable_1keep_1alive)
E0(jweb_1enable_1keep_1alive)
E1(jweb_1set_1certificate, 0)
E2(jweb_1save_1header, 0)
E2(jweb_1concurrent_1end, 0)
E3(jweb_1concurrent_1start, 0)
E2(jweb_1image_1check, 0)
E2(jweb_1java_1check, 0)
E2(jweb_1global_1verification, 0)
E2(jweb_1reg_1find, 0)
E2(jweb_1reg_1save_1param, 0)
E2(jweb_1remove_1auto_1header, 0)
E1(jweb_1revert_1auto_1header, 0)
E1(jweb_1set_1certificate_1ex, 0)
E1(jweb_1set_1max_1retries, 0)
E2(jweb_1set_1sockets_1option, 0)
E1(jweb_1set_1proxy_1bypass_1local, 0)
E0(jweb_1cache_1cleanup)
E2(jweb_1create_1html_1query, 0)
E3(jweb_1create_1radio_1button_1param, 0)
E3(jweb_1set_1option, 0)

/* no response was received */
JNIEXPORT jint JNICALL Java_solmetia_web_jweb_1get_1int_1property(JNIEnv *env, jclass c, jint type) {
	return 0;
}

/* form encoding by java.net.URLEncoder / URLDecoder, in UTF-8 */
static jstring url_codec(JNIEnv *env, const char *codec, const char *method, jstring message) {
	jclass cls = (*env)->FindClass(env, codec);
	jmethodID m = (*env)->GetStaticMethodID(env, cls, method,
		"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (*env)->CallStaticObjectMethod(env, cls, m, message, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jstring JNICALL Java_solmetia_web_jweb_1util_1url_1encode(JNIEnv *env, jclass c, jstring message) {
	return url_codec(env, "java/net/URLEncoder", "encode", message);
}

JNIEXPORT jstring JNICALL Java_solmetia_web_jweb_1util_1url_1decode(JNIEnv *env, jclass c, jstring message) {
	return url_codec(env, "java/net/URLDecoder", "decode", message);
}

static const char alphabet[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

JNIEXPORT jstring JNICALL Java_solmetia_web_jweb_1util_1base64encode(JNIEnv *env, jclass c, jstring message) {
	const unsigned char *in = (const unsigned char *) (*env)->GetStringUTFChars(env, message, NULL);
	size_t len = strlen((const char *) in), i, o = 0;
	char *out = malloc(len / 3 * 4 + 5);
	jstring result;
	for (i = 0; i < len; i += 3) {
		unsigned long v = (unsigned long) in[i] << 16 | (i + 1 < len ? in[i + 1] << 8 : 0) | (i + 2 < len ? in[i + 2] : 0);
		out[o++] = alphabet[v >> 18 & 63];
		out[o++] = alphabet[v >> 12 & 63];
		out[o++] = i + 1 < len ? alphabet[v >> 6 & 63] : '=';
		out[o++] = i + 2 < len ? alphabet[v & 63] : '=';
	}
	out[o] = '\0';
	(*env)->ReleaseStringUTFChars(env, message, (const char *) in);
	result = (*env)->NewStringUTF(env, out);
	free(out);
	return result;
}

JNIEXPORT jstring JNICALL Java_solmetia_web_jweb_1util_1base64decode(JNIEnv *env, jclass c, jstring message) {
	const char *in = (*env)->GetStringUTFChars(env, message, NULL), *p, *pos;
	char *out = malloc(strlen(in) + 1);
	unsigned long v = 0;
	int bits = 0;
	size_t o = 0;
	jstring result;
	for (p = in; *p && *p != '='; p++) {
		if ((pos = strchr(alphabet, *p)) == NULL)
			continue;
		v = v << 6 | (pos - alphabet);
		bits += 6;
		if (bits >= 8) {
			bits -= 8;
			out[o++] = (char) (v >> bits & 255);
		}
	}
	out[o] = '\0';
	(*env)->ReleaseStringUTFChars(env, message, in);
	result = (*env)->NewStringUTF(env, out);
	free(out);
	return result;
}
