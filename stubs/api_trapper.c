/*
 * Stand-in for the Vuser runtime's API hook, the native library "api_trapper" behind
 * solmetia.trapper. The hook is not rebuilt: it keeps the hook flag of each thread, the trap flag
 * and the nesting flag of each thread id, and logs the API events on standard output.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>

static __thread int hook_enabled = 0;
static int trap_flag = 0;

/* the nesting flag of each thread id */
struct nesting {
	jlong thread_id;
	jboolean flag;
	struct nesting *next;
};
static struct nesting *nestings = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jboolean JNICALL Java_solmetia_trapper_jhook_1isActive(JNIEnv *env, jclass c) {
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_solmetia_trapper_jhook_1isHookEnabled(JNIEnv *env, jclass c) {
	return hook_enabled ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_solmetia_trapper_jhook_1enableCurrentThreadHook(JNIEnv *env, jclass c) {
	hook_enabled = 1;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_solmetia_trapper_jhook_1disableCurrentThreadHook(JNIEnv *env, jclass c) {
	hook_enabled = 0;
	return JNI_TRUE;
}

static void log_event(JNIEnv *env, const char *way, jlong thread_id, jstring cls, jstring method) {
	const char *c = cls ? (*env)->GetStringUTFChars(env, cls, NULL) : NULL;
	const char *m = method ? (*env)->GetStringUTFChars(env, method, NULL) : NULL;
	printf("API %s: thread %lld %s.%s", way, (long long) thread_id, c ? c : "null", m ? m : "null");
	if (c)
		(*env)->ReleaseStringUTFChars(env, cls, c);
	if (m)
		(*env)->ReleaseStringUTFChars(env, method, m);
}

JNIEXPORT jboolean JNICALL Java_solmetia_trapper_jhook_1notifyInApiEventThrd(JNIEnv *env, jclass c,
		jlong thread_id, jstring cls, jstring method, jobjectArray arguments) {
	log_event(env, "in", thread_id, cls, method);
	printf("\n");
	fflush(stdout);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_solmetia_trapper_jhook_1notifyOutApiEventThrd(JNIEnv *env, jclass c,
		jlong thread_id, jstring cls, jstring method, jobjectArray arguments, jobject return_value) {
	jstring text = NULL;
	const char *t;
	if (return_value != NULL)
		text = (*env)->CallObjectMethod(env, return_value, (*env)->GetMethodID(env,
			(*env)->FindClass(env, "java/lang/Object"), "toString", "()Ljava/lang/String;"));
	log_event(env, "out", thread_id, cls, method);
	t = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
	printf(" returned %s\n", t ? t : "null");
	fflush(stdout);
	if (t)
		(*env)->ReleaseStringUTFChars(env, text, t);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_solmetia_trapper_jhook_1prologue(JNIEnv *env, jclass c) {
}

JNIEXPORT void JNICALL Java_solmetia_trapper_jhook_1epilogue(JNIEnv *env, jclass c) {
}

JNIEXPORT jboolean JNICALL Java_solmetia_trapper_jhook_1bbhookSetTrapFlag(JNIEnv *env, jclass c, jboolean is_hook) {
	trap_flag = is_hook;
	return JNI_TRUE;
}

/* the entry of thread_id, made when create is set; call with lock held */
static struct nesting *find(jlong thread_id, int create) {
	struct nesting *n;
	for (n = nestings; n != NULL; n = n->next)
		if (n->thread_id == thread_id)
			return n;
	if (!create)
		return NULL;
	n = calloc(1, sizeof(struct nesting));
	n->thread_id = thread_id;
	n->next = nestings;
	nestings = n;
	return n;
}

JNIEXPORT jboolean JNICALL Java_solmetia_trapper_jhook_1isThreadNestingException(JNIEnv *env, jclass c,
		jlong thread_id) {
	struct nesting *n;
	jboolean flag;
	pthread_mutex_lock(&lock);
	n = find(thread_id, 0);
	flag = n ? n->flag : JNI_FALSE;
	pthread_mutex_unlock(&lock);
	return flag;
}

JNIEXPORT jboolean JNICALL Java_solmetia_trapper_jhook_1setThreadNettingException(JNIEnv *env, jclass c,
		jlong thread_id, jboolean flag) {
	pthread_mutex_lock(&lock);
	find(thread_id, 1)->flag = flag;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_solmetia_trapper_jhook_1sendRecordingLogMessage(JNIEnv *env, jclass c,
		jstring message, jstring details) {
	const char *m = message ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
	const char *d = details ? (*env)->GetStringUTFChars(env, details, NULL) : NULL;
	printf("Recording log: %s %s\n", m ? m : "", d ? d : "");
	fflush(stdout);
	if (m)
		(*env)->ReleaseStringUTFChars(env, message, m);
	if (d)
		(*env)->ReleaseStringUTFChars(env, details, d);
	return JNI_TRUE;
}
