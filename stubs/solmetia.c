/*
 * Stand-in for the Vuser runtime's native library "solmetia", which implements the native
 * methods of solmetia.lr. The runtime itself is not rebuilt: this plain stand-in logs on standard
 * output (errors on standard error), keeps parameters and transactions in memory, reads
 * attributes from the environment, and throws solmetia.exceptions.Abort to stop a Vuser.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <unistd.h>

#define PASS 0
#define AUTO 2
#define MSG_CLASS_BRIEF_LOG 1

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int debug_level = MSG_CLASS_BRIEF_LOG;
static int action_status = PASS;
static int on_error_continue = 0;

/* a kept parameter or a transaction, by name */
struct entry {
	char *name;
	char *data;
	int len;
	int row;
	double start;
	double duration;
	struct entry *next;
};
static struct entry *params = NULL;
static struct entry *transactions = NULL;

static char *cstr(JNIEnv *env, jstring s) {
	const char *u;
	char *c;
	if (s == NULL)
		return NULL;
	u = (*env)->GetStringUTFChars(env, s, NULL);
	c = strdup(u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	return c;
}

static void logf_line(FILE *f, const char *fmt, const char *a, const char *b) {
	fprintf(f, fmt, a ? a : "", b ? b : "");
	fputc('\n', f);
	fflush(f);
}

static jint log_text(JNIEnv *env, FILE *f, jstring text) {
	char *t = cstr(env, text);
	logf_line(f, "%s%s", t, NULL);
	free(t);
	return 0;
}

static double now(void) {
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return tv.tv_sec + tv.tv_usec / 1e6;
}

/* the entry of that name in list, made when create is set; call with lock held */
static struct entry *find(struct entry **list, const char *name, int create) {
	struct entry *e;
	for (e = *list; e != NULL; e = e->next)
		if (strcmp(e->name, name) == 0)
			return e;
	if (!create)
		return NULL;
	e = calloc(1, sizeof(struct entry));
	e->name = strdup(name);
	e->row = 1;
	e->duration = -1;
	e->next = *list;
	*list = e;
	return e;
}

static const char *status_name(int status) {
	static const char *names[] = {"Pass", "Fail", "Auto", "Stop"};
	return status >= 0 && status <= 3 ? names[status] : "Unknown";
}

/* ---------- log ---------- */

JNIEXPORT jint JNICALL Java_solmetia_lr_message(JNIEnv *env, jclass c, jstring text) {
	return log_text(env, stdout, text);
}

JNIEXPORT jint JNICALL Java_solmetia_lr_log_1message(JNIEnv *env, jclass c, jstring text) {
	return log_text(env, stdout, text);
}

JNIEXPORT jint JNICALL Java_solmetia_lr_output_1message(JNIEnv *env, jclass c, jstring text) {
	return log_text(env, stdout, text);
}

JNIEXPORT jint JNICALL Java_solmetia_lr_vuser_1status_1message(JNIEnv *env, jclass c, jstring text) {
	return log_text(env, stdout, text);
}

JNIEXPORT jint JNICALL Java_solmetia_lr_error_1message(JNIEnv *env, jclass c, jstring text) {
	return log_text(env, stderr, text);
}

JNIEXPORT jint JNICALL Java_solmetia_lr_debug_1message(JNIEnv *env, jclass c, jint msg_class, jstring text) {
	if (debug_level & msg_class)
		log_text(env, stdout, text);
	return 0;
}

JNIEXPORT jint JNICALL Java_solmetia_lr_set_1debug_1message(JNIEnv *env, jclass c, jint mode, jint value) {
	if (value == 1)
		debug_level |= mode;
	else if (value == 0)
		debug_level &= ~mode;
	else
		debug_level = MSG_CLASS_BRIEF_LOG;
	return 0;
}

JNIEXPORT jint JNICALL Java_solmetia_lr_get_1debug_1message(JNIEnv *env, jclass c) {
	return debug_level;
}

JNIEXPORT void JNICALL Java_solmetia_lr_showErrorWindow(JNIEnv *env, jclass c, jstring message, jstring title) {
	char *m = cstr(env, message), *t = cstr(env, title);
	logf_line(stderr, "%s: %s", t, m);
	free(m);
	free(t);
}

JNIEXPORT void JNICALL Java_solmetia_lr_report_1line(JNIEnv *env, jclass c, jint line) {
	printf("Line %d\n", line);
	fflush(stdout);
}

/* ---------- attributes ---------- */

static const char *attrib(JNIEnv *env, jstring name) {
	char *n = cstr(env, name);
	const char *v = n ? getenv(n) : NULL;
	free(n);
	return v;
}

JNIEXPORT jstring JNICALL Java_solmetia_lr_get_1attrib_1string(JNIEnv *env, jclass c, jstring name) {
	const char *v = attrib(env, name);
	return v ? (*env)->NewStringUTF(env, v) : NULL;
}

JNIEXPORT jlong JNICALL Java_solmetia_lr_get_1attrib_1long(JNIEnv *env, jclass c, jstring name) {
	const char *v = attrib(env, name);
	return v ? strtoll(v, NULL, 10) : -1;
}

JNIEXPORT jdouble JNICALL Java_solmetia_lr_get_1attrib_1double(JNIEnv *env, jclass c, jstring name) {
	const char *v = attrib(env, name);
	return v ? strtod(v, NULL) : -1;
}

static jstring host_name(JNIEnv *env) {
	char host[256] = "";
	gethostname(host, sizeof(host) - 1);
	return (*env)->NewStringUTF(env, host);
}

JNIEXPORT jstring JNICALL Java_solmetia_lr_get_1host_1name(JNIEnv *env, jclass c) {
	return host_name(env);
}

JNIEXPORT jstring JNICALL Java_solmetia_lr_get_1master_1host_1name(JNIEnv *env, jclass c) {
	return host_name(env);
}

JNIEXPORT jint JNICALL Java_solmetia_lr_get_1vuser_1id(JNIEnv *env, jclass c) {
	const char *v = getenv("vuser_id");
	return v ? atoi(v) : -1;
}

JNIEXPORT jint JNICALL Java_solmetia_lr_get_1scenario_1id(JNIEnv *env, jclass c) {
	const char *v = getenv("scenario_id");
	return v ? atoi(v) : -1;
}

JNIEXPORT jstring JNICALL Java_solmetia_lr_get_1group_1name(JNIEnv *env, jclass c) {
	const char *v = getenv("group_name");
	return v ? (*env)->NewStringUTF(env, v) : NULL;
}

/* ---------- parameters ---------- */

static jint save(JNIEnv *env, jstring name, const char *data, int len) {
	char *n = cstr(env, name);
	struct entry *e;
	pthread_mutex_lock(&lock);
	e = find(&params, n, 1);
	free(e->data);
	e->data = malloc(len + 1);
	memcpy(e->data, data, len);
	e->data[len] = '\0';
	e->len = len;
	pthread_mutex_unlock(&lock);
	free(n);
	return 0;
}

JNIEXPORT jint JNICALL Java_solmetia_lr_save_1string(JNIEnv *env, jclass c, jstring value, jstring name) {
	char *v = cstr(env, value);
	jint rc = save(env, name, v ? v : "", v ? strlen(v) : 0);
	free(v);
	return rc;
}

JNIEXPORT jint JNICALL Java_solmetia_lr_save_1int(JNIEnv *env, jclass c, jint value, jstring name) {
	char v[16];
	snprintf(v, sizeof(v), "%d", value);
	return save(env, name, v, strlen(v));
}

JNIEXPORT jint JNICALL Java_solmetia_lr_save_1data(JNIEnv *env, jclass c, jbyteArray value, jstring name) {
	int len = value ? (*env)->GetArrayLength(env, value) : 0;
	char *v = malloc(len + 1);
	jint rc;
	if (len > 0)
		(*env)->GetByteArrayRegion(env, value, 0, len, (jbyte *) v);
	rc = save(env, name, v, len);
	free(v);
	return rc;
}

/* text with each {name} of a kept parameter replaced by its value; the caller frees it */
static char *substitute(const char *text) {
	size_t cap = strlen(text) + 1, len = 0;
	char *out = malloc(cap);
	const char *p = text;
	pthread_mutex_lock(&lock);
	while (*p) {
		const char *part = p, *close;
		size_t n = 1;
		struct entry *e = NULL;
		if (*p == '{' && (close = strchr(p, '}')) != NULL) {
			char *name = strndup(p + 1, close - p - 1);
			e = find(&params, name, 0);
			free(name);
			if (e != NULL) {
				part = e->data;
				n = e->len;
				p = close;
			}
		}
		if (len + n + 1 > cap) {
			cap = (len + n + 1) * 2;
			out = realloc(out, cap);
		}
		memcpy(out + len, part, n);
		len += n;
		p++;
	}
	pthread_mutex_unlock(&lock);
	out[len] = '\0';
	return out;
}

JNIEXPORT jstring JNICALL Java_solmetia_lr_eval_1string(JNIEnv *env, jclass c, jstring text) {
	char *t = cstr(env, text), *s;
	jstring result;
	if (t == NULL)
		return NULL;
	s = substitute(t);
	result = (*env)->NewStringUTF(env, s);
	free(s);
	free(t);
	return result;
}

JNIEXPORT jint JNICALL Java_solmetia_lr_eval_1int(JNIEnv *env, jclass c, jstring text) {
	char *t = cstr(env, text), *s;
	jint result;
	if (t == NULL)
		return 0;
	s = substitute(t);
	result = atoi(s);
	free(s);
	free(t);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_solmetia_lr_eval_1data(JNIEnv *env, jclass c, jstring name) {
	char *n = cstr(env, name);
	struct entry *e;
	jbyteArray result = NULL;
	pthread_mutex_lock(&lock);
	e = n ? find(&params, n, 0) : NULL;
	if (e != NULL) {
		result = (*env)->NewByteArray(env, e->len);
		(*env)->SetByteArrayRegion(env, result, 0, e->len, (jbyte *) e->data);
	}
	pthread_mutex_unlock(&lock);
	free(n);
	return result;
}

static jint param_row(JNIEnv *env, jstring name, int advance) {
	char *n = cstr(env, name);
	struct entry *e;
	jint row = -1;
	pthread_mutex_lock(&lock);
	e = n ? find(&params, n, 0) : NULL;
	if (e != NULL)
		row = advance ? e->row++ : e->row;
	pthread_mutex_unlock(&lock);
	free(n);
	return row;
}

JNIEXPORT jint JNICALL Java_solmetia_lr_advance_1param(JNIEnv *env, jclass c, jstring name) {
	return param_row(env, name, 1) < 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_solmetia_lr_next_1row(JNIEnv *env, jclass c, jstring name) {
	return param_row(env, name, 0);
}

/* ---------- transactions ---------- */

static jint start(JNIEnv *env, jstring name, const char *kind) {
	char *n = cstr(env, name);
	struct entry *e;
	pthread_mutex_lock(&lock);
	e = find(&transactions, n ? n : "", 1);
	e->start = now();
	e->duration = -1;
	pthread_mutex_unlock(&lock);
	logf_line(stdout, "%s\"%s\" started.", kind, n);
	free(n);
	return 0;
}

static jint end(JNIEnv *env, jstring name, jint status, const char *kind) {
	char *n = cstr(env, name);
	struct entry *e;
	char line[128];
	jint rc = -1;
	if (status == AUTO)
		status = action_status;
	pthread_mutex_lock(&lock);
	e = find(&transactions, n ? n : "", 0);
	if (e != NULL && e->start > 0) {
		e->duration = now() - e->start;
		e->start = 0;
		snprintf(line, sizeof(line), "\" ended with \"%s\" status (Duration: %.4f).",
			status_name(status), e->duration);
		rc = 0;
	} else {
		snprintf(line, sizeof(line), "\" was never started.");
	}
	pthread_mutex_unlock(&lock);
	fprintf(rc == 0 ? stdout : stderr, "%s\"%s%s\n", kind, n ? n : "", line);
	fflush(rc == 0 ? stdout : stderr);
	free(n);
	return rc;
}

JNIEXPORT jint JNICALL Java_solmetia_lr_start_1transaction(JNIEnv *env, jclass c, jstring name) {
	return start(env, name, "Transaction ");
}

JNIEXPORT jint JNICALL Java_solmetia_lr_end_1transaction(JNIEnv *env, jclass c, jstring name, jint status) {
	return end(env, name, status, "Transaction ");
}

JNIEXPORT jint JNICALL Java_solmetia_lr_start_1sub_1transaction(JNIEnv *env, jclass c, jstring name, jstring parent) {
	return start(env, name, "Sub-transaction ");
}

JNIEXPORT jint JNICALL Java_solmetia_lr_end_1sub_1transaction(JNIEnv *env, jclass c, jstring name, jint status) {
	return end(env, name, status, "Sub-transaction ");
}

JNIEXPORT jint JNICALL Java_solmetia_lr_start_1distributed_1transaction(JNIEnv *env, jclass c, jstring name,
		jstring correlator, jlong timeout) {
	return start(env, name, "Distributed transaction ");
}

JNIEXPORT jint JNICALL Java_solmetia_lr_end_1distributed_1transaction(JNIEnv *env, jclass c, jstring name, jint status) {
	return end(env, name, status, "Distributed transaction ");
}

JNIEXPORT jint JNICALL Java_solmetia_lr_set_1transaction_1status(JNIEnv *env, jclass c, jint status) {
	action_status = status;
	return 0;
}

JNIEXPORT jdouble JNICALL Java_solmetia_lr_get_1transaction_1duration(JNIEnv *env, jclass c, jstring name) {
	char *n = cstr(env, name);
	struct entry *e;
	double duration = -1;
	pthread_mutex_lock(&lock);
	e = n ? find(&transactions, n, 0) : NULL;
	if (e != NULL)
		duration = e->duration;
	pthread_mutex_unlock(&lock);
	free(n);
	return duration;
}

JNIEXPORT jint JNICALL Java_solmetia_lr_set_1transaction(JNIEnv *env, jclass c, jstring name, jdouble duration,
		jint status) {
	char *n = cstr(env, name);
	pthread_mutex_lock(&lock);
	find(&transactions, n ? n : "", 1)->duration = duration;
	pthread_mutex_unlock(&lock);
	printf("Transaction \"%s\" ended with \"%s\" status (Duration: %.4f).\n", n ? n : "",
		status_name(status == AUTO ? action_status : status), duration);
	fflush(stdout);
	free(n);
	return 0;
}

/* ---------- run control ---------- */

static void throw_abort(JNIEnv *env, const char *signature, jint exit_mode, jint return_code) {
	jclass abort = (*env)->FindClass(env, "solmetia/exceptions/Abort");
	jmethodID init;
	jobject e;
	if (abort == NULL)
		return;
	init = (*env)->GetMethodID(env, abort, "<init>", signature);
	e = signature[1] == ')' ? (*env)->NewObject(env, abort, init)
		: (*env)->NewObject(env, abort, init, exit_mode, return_code);
	if (e != NULL)
		(*env)->Throw(env, (jthrowable) e);
}

JNIEXPORT void JNICALL Java_solmetia_lr_exit(JNIEnv *env, jclass c, jint return_code, jint exit_mode) {
	throw_abort(env, "(II)V", exit_mode, return_code);
}

JNIEXPORT void JNICALL Java_solmetia_lr_abort(JNIEnv *env, jclass c) {
	throw_abort(env, "()V", 0, 0);
}

JNIEXPORT void JNICALL Java_solmetia_lr_think_1time(JNIEnv *env, jclass c, jint seconds) {
	if (seconds > 0)
		sleep(seconds);
}

JNIEXPORT void JNICALL Java_solmetia_lr_wasted_1time(JNIEnv *env, jclass c, jlong time) {
	printf("Wasted time: %lld\n", (long long) time);
	fflush(stdout);
}

JNIEXPORT jint JNICALL Java_solmetia_lr_rendezvous(JNIEnv *env, jclass c, jstring name) {
	char *n = cstr(env, name);
	logf_line(stdout, "Rendezvous \"%s\"%s", n, NULL);
	free(n);
	return 0;
}

JNIEXPORT jint JNICALL Java_solmetia_lr_user_1data_1point(JNIEnv *env, jclass c, jstring name, jdouble value) {
	char *n = cstr(env, name);
	printf("Data point \"%s\": %g\n", n ? n : "", value);
	fflush(stdout);
	free(n);
	return 0;
}

JNIEXPORT void JNICALL Java_solmetia_lr_peek_1events(JNIEnv *env, jclass c) {
}

JNIEXPORT void JNICALL Java_solmetia_lr_continue_1on_1error(JNIEnv *env, jclass c, jint on_off) {
	on_error_continue = on_off;
}

/* the stand-in holds no key: the text comes back as it is */
JNIEXPORT jstring JNICALL Java_solmetia_lr_decrypt(JNIEnv *env, jclass c, jstring encrypted) {
	return encrypted;
}

JNIEXPORT jstring JNICALL Java_solmetia_lr_generate_1uuid(JNIEnv *env, jclass c) {
	jclass uuid = (*env)->FindClass(env, "java/util/UUID");
	jobject u = (*env)->CallStaticObjectMethod(env, uuid,
		(*env)->GetStaticMethodID(env, uuid, "randomUUID", "()Ljava/util/UUID;"));
	return (jstring) (*env)->CallObjectMethod(env, u,
		(*env)->GetMethodID(env, uuid, "toString", "()Ljava/lang/String;"));
}
