/* Stand-in for the native non-manifold topology kernel (libnmt) behind melvotra.nmt: a model is a list of vertices with locations. */
#include <jni.h>
#include <stdlib.h>
#include <stdint.h>

typedef struct { double loc[3]; } Vtx;
typedef struct { Vtx **v; int n, cap; } Model;
typedef struct { Model *m; int i; jobject owner; } Iter;

static jfieldID peer(JNIEnv *env, jobject obj) {
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "d_peerObj", "J");
}
static void *get(JNIEnv *env, jobject obj) { return (void *)(intptr_t)(*env)->GetLongField(env, obj, peer(env, obj)); }
static void set(JNIEnv *env, jobject obj, void *p) { (*env)->SetLongField(env, obj, peer(env, obj), (jlong)(intptr_t)p); }

JNIEXPORT void JNICALL Java_melvotra_nmt_NmtModel_jniInit(JNIEnv *env, jobject self) {
	set(env, self, calloc(1, sizeof(Model)));
}
JNIEXPORT void JNICALL Java_melvotra_nmt_NmtModel_jniDelete(JNIEnv *env, jobject self) {
	Model *m = get(env, self);
	if (!m) return;
	for (int i = 0; i < m->n; i++) free(m->v[i]);
	free(m->v); free(m);
	set(env, self, NULL);
}
JNIEXPORT void JNICALL Java_melvotra_nmt_NmtModel_addVertex(JNIEnv *env, jobject self, jdoubleArray loc) {
	Model *m = get(env, self);
	Vtx *v = calloc(1, sizeof(Vtx));
	(*env)->GetDoubleArrayRegion(env, loc, 0, 3, v->loc);
	if (m->n == m->cap) { m->cap = m->cap ? 2 * m->cap : 8; m->v = realloc(m->v, m->cap * sizeof(Vtx *)); }
	m->v[m->n++] = v;
}

/* Shells and loops hold no vertices in this stand-in (none are ever made), so their iterators are empty. */
static void init(JNIEnv *env, jobject self, jobject obj) {
	Iter *it = calloc(1, sizeof(Iter));
	it->m = get(env, obj);
	it->owner = (*env)->NewGlobalRef(env, obj);
	set(env, self, it);
}
JNIEXPORT void JNICALL Java_melvotra_nmt_VertexIterator_jniInit__Lmelvotra_nmt_NmtModel_2(JNIEnv *env, jobject self, jobject obj) { init(env, self, obj); }
JNIEXPORT void JNICALL Java_melvotra_nmt_VertexIterator_jniInit__Lmelvotra_nmt_Loop_2(JNIEnv *env, jobject self, jobject obj) { init(env, self, obj); }
JNIEXPORT void JNICALL Java_melvotra_nmt_VertexIterator_jniInit__Lmelvotra_nmt_Shell_2(JNIEnv *env, jobject self, jobject obj) { init(env, self, obj); }
JNIEXPORT void JNICALL Java_melvotra_nmt_VertexIterator_jniDelete(JNIEnv *env, jobject self) {
	Iter *it = get(env, self);
	if (!it) return;
	(*env)->DeleteGlobalRef(env, it->owner);
	free(it);
	set(env, self, NULL);
}

static Vtx *cur(JNIEnv *env, jobject self) {
	Iter *it = get(env, self);
	return it->m && it->i < it->m->n ? it->m->v[it->i] : NULL;
}
JNIEXPORT void JNICALL Java_melvotra_nmt_VertexIterator_next(JNIEnv *env, jobject self) { ((Iter *)get(env, self))->i++; }
JNIEXPORT void JNICALL Java_melvotra_nmt_VertexIterator_reset(JNIEnv *env, jobject self) { ((Iter *)get(env, self))->i = 0; }
JNIEXPORT jboolean JNICALL Java_melvotra_nmt_VertexIterator_isValid(JNIEnv *env, jobject self) { return cur(env, self) != NULL; }
JNIEXPORT jobject JNICALL Java_melvotra_nmt_VertexIterator_getCurrent(JNIEnv *env, jobject self) {
	Vtx *v = cur(env, self);
	if (!v) return NULL;
	jclass cls = (*env)->FindClass(env, "melvotra/nmt/Vertex");
	jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	set(env, obj, v);
	return obj;
}
JNIEXPORT void JNICALL Java_melvotra_nmt_VertexIterator_getCurrentLoc(JNIEnv *env, jobject self, jdoubleArray loc) {
	Vtx *v = cur(env, self);
	if (v) (*env)->SetDoubleArrayRegion(env, loc, 0, 3, v->loc);
}
