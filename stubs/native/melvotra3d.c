/* Stand-in for the native 3D renderer library (libmelvotra3d) behind melvotra.io.nativexfer.NativeManager,
 * RenderComponent, RenderBuffer and NativeImage: it walks every command of the stream, keeps its peer table
 * and answers the read-backs (echoing what was set), but draws nothing. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef unsigned char u8;

/* value tags, as in ABufferedNativeStream */
enum { T_NULL, T_BOOLEAN, T_BYTE, T_SHORT, T_INT, T_LONG, T_FLOAT, T_DOUBLE, T_STRING, T_OBJECT,
       T_BYTES, T_INTS, T_FLOATS, T_DOUBLES, T_ARRAY, T_CUSTOM };

typedef struct Slot { int cls, idx, len; u8 *data; struct Slot *next; } Slot;
typedef struct {
    int cls, key;          /* key 0: no Java peer */
    Slot *slots;           /* last arguments per (declaring class, method) */
    int hasb; double b[6]; /* own bounds */
    int *kids, nk, ck;     /* scene members */
    void *pix; int stride; /* RenderBuffer target */
    int hascam; double cam[6]; /* camera location, reference point */
} Obj;

static Obj *objs; static int nobjs, cobjs;          /* handle = index + 1 */
static int *hk, *hv, hcap, hused;                   /* key -> handle; hv 0 empty, -1 removed */
static char *cname[4096];                           /* class key -> simple name */
static pthread_mutex_t cmutex = PTHREAD_MUTEX_INITIALIZER;
static u8 *pend; static int npend, cpend, havepend; /* command split across flushes */
typedef struct { char *name; int h; } Res;
static Res *res; static int nres;                   /* NativeImageMgr resources */

typedef struct { u8 *buf; long pos, cap; } Out;
static const char *err;

/* ---- key table ---- */
static unsigned hsh(int k) { return (unsigned)k * 2654435761u; }
static int kget(int k) {
    if (!hcap) return 0;
    for (unsigned i = hsh(k) & (hcap - 1);; i = (i + 1) & (hcap - 1)) {
        if (hv[i] == 0) return 0;
        if (hv[i] > 0 && hk[i] == k) return hv[i];
    }
}
static void kdel(int k) {
    if (!hcap) return;
    for (unsigned i = hsh(k) & (hcap - 1); hv[i]; i = (i + 1) & (hcap - 1))
        if (hv[i] > 0 && hk[i] == k) { hv[i] = -1; return; }
}
static void kput(int k, int h) {
    kdel(k);
    if ((hused + 1) * 2 >= hcap) {
        int oc = hcap, *ok = hk, *ov = hv;
        hcap = oc ? oc * 2 : 1024; hused = 0;
        hk = calloc(hcap, sizeof(int)); hv = calloc(hcap, sizeof(int));
        for (int i = 0; i < oc; i++) if (ov[i] > 0) kput(ok[i], ov[i]);
        free(ok); free(ov);
    }
    unsigned i = hsh(k) & (hcap - 1);
    while (hv[i] > 0) i = (i + 1) & (hcap - 1);
    hk[i] = k; hv[i] = h; hused++;
}

static Obj *obj(int h) { return (h > 0 && h <= nobjs) ? &objs[h - 1] : NULL; }
static void setkey(int h, int key) {
    int old = kget(key);
    if (old && obj(old)) obj(old)->key = 0;
    if (objs[h - 1].key) kdel(objs[h - 1].key);
    kput(key, h); objs[h - 1].key = key;
}
static const char *cls(int c) {
    pthread_mutex_lock(&cmutex);
    const char *n = (c >= 0 && c < 4096) ? cname[c] : NULL;
    pthread_mutex_unlock(&cmutex);
    return n ? n : "";
}

/* ---- reading the write buffer ---- */
static int rdi(const u8 *p) { int v; memcpy(&v, p, 4); return v; }
static double rdd(const u8 *p) { double v; memcpy(&v, p, 8); return v; }
static float rdf(const u8 *p) { float v; memcpy(&v, p, 4); return v; }

/* size of the tagged value at p, or -1 */
static long vsize(const u8 *p, const u8 *e) {
    static const int fixed[] = { 1, 2, 2, 3, 5, 9, 5, 9 };
    if (p >= e) return -1;
    if (*p < T_STRING) return p + fixed[*p] <= e ? fixed[*p] : -1;
    if (*p == T_OBJECT) return p + 5 <= e ? 5 : -1;
    if (p + 5 > e || *p > T_CUSTOM) return -1;
    long n = rdi(p + 1), s;
    if (n < 0) return -1;
    switch (*p) {
    case T_STRING: case T_BYTES: case T_CUSTOM: s = 5 + n; break;
    case T_INTS: case T_FLOATS: s = 5 + 4 * n; break;
    case T_DOUBLES: s = 5 + 8 * n; break;
    default: /* T_ARRAY */
        s = 5;
        for (long i = 0; i < n; i++) { long z = vsize(p + s, e); if (z < 0) return -1; s += z; }
    }
    return p + s <= e ? s : -1;
}
/* count + values: fills av (malloc'd) with pointers to the values; returns the end, or NULL */
static const u8 *args(const u8 *p, const u8 *e, const u8 ***av, int *n) {
    if (p + 4 > e || rdi(p) < 0) return NULL;
    *n = rdi(p); p += 4;
    *av = malloc(sizeof(u8 *) * (*n + 1));
    for (int i = 0; i < *n; i++) {
        long z = vsize(p, e);
        if (z < 0) { free(*av); *av = NULL; return NULL; }
        (*av)[i] = p; p += z;
    }
    return p;
}
static int ival(const u8 *v) {
    switch (*v) { case T_BOOLEAN: case T_BYTE: return (signed char)v[1]; case T_SHORT: { short s; memcpy(&s, v + 1, 2); return s; }
    case T_INT: return rdi(v + 1); default: return 0; }
}
static double dval(const u8 *v) {
    return *v == T_DOUBLE ? rdd(v + 1) : *v == T_FLOAT ? rdf(v + 1) : ival(v);
}
static char *sval(const u8 *v) { /* malloc'd copy or NULL */
    if (*v != T_STRING) return NULL;
    int n = rdi(v + 1); char *s = malloc(n + 1);
    memcpy(s, v + 5, n); s[n] = 0; return s;
}
static int handle(const u8 *v) { return *v == T_OBJECT ? kget(rdi(v + 1)) : 0; }

/* ---- answers (read buffer) ---- */
static void put(Out *o, const void *d, long n) {
    if (o->pos + n > o->cap) { err = "read buffer overflow"; return; }
    memcpy(o->buf + o->pos, d, n); o->pos += n;
}
static void puti(Out *o, int v) { put(o, &v, 4); }
static void putf(Out *o, float v) { put(o, &v, 4); }
static void putd(Out *o, double v) { put(o, &v, 8); }
static void putb(Out *o, int v) { u8 b = v != 0; put(o, &b, 1); }
static void puts_(Out *o, const char *s) { puti(o, (int)strlen(s)); put(o, s, strlen(s)); }
static void putobj(Out *o, int h) {
    Obj *x = obj(h); jlong n = x ? h : 0;
    puti(o, x ? x->cls : -1); puti(o, x ? x->key : 0); put(o, &n, 8);
}

/* stored values keep native objects as handles (tag T_OBJECT, handle instead of key) */
static void conv(const u8 *v, u8 *d) {
    long z = vsize(v, v + 0x7fffffff);
    memcpy(d, v, z);
    if (*v == T_OBJECT) { int h = handle(v); memcpy(d + 1, &h, 4); }
    else if (*v == T_ARRAY) {
        long s = 5;
        for (int i = 0, n = rdi(v + 1); i < n; i++) { conv(v + s, d + s); s += vsize(v + s, v + 0x7fffffff); }
    }
}
/* writes a stored value the way the Java side reads it */
static void emit(Out *o, const u8 *v) {
    int n = rdi(v + 1);
    switch (*v) {
    case T_NULL: putobj(o, 0); break;
    case T_BOOLEAN: case T_BYTE: put(o, v + 1, 1); break;
    case T_SHORT: put(o, v + 1, 2); break;
    case T_INT: case T_FLOAT: put(o, v + 1, 4); break;
    case T_LONG: case T_DOUBLE: put(o, v + 1, 8); break;
    case T_STRING: put(o, v + 1, 4 + n); break;
    case T_OBJECT: putobj(o, n); break;
    case T_BYTES: case T_CUSTOM: put(o, v + 5, n); break;
    case T_INTS: case T_FLOATS: put(o, v + 5, 4L * n); break;
    case T_DOUBLES: put(o, v + 5, 8L * n); break;
    case T_ARRAY: { long s = 5; for (int i = 0; i < n; i++) { emit(o, v + s); s += vsize(v + s, v + 0x7fffffff); } }
    }
}

/* ---- per object memory ---- */
static Slot *slot(Obj *x, int c, int idx) {
    for (Slot *s = x->slots; s; s = s->next) if (s->cls == c && s->idx == idx) return s;
    return NULL;
}
static void unstore(Obj *x, int c, int idx) {
    for (Slot **s = &x->slots; *s; s = &(*s)->next)
        if ((*s)->cls == c && (*s)->idx == idx) { Slot *d = *s; *s = d->next; free(d->data); free(d); return; }
}
/* keeps values av[0..n) under (c, idx), as count + values */
static void store(Obj *x, int c, int idx, const u8 **av, int n) {
    long len = 4;
    for (int i = 0; i < n; i++) len += vsize(av[i], av[i] + 0x7fffffff);
    Slot *s = slot(x, c, idx);
    if (!s) { s = calloc(1, sizeof(Slot)); s->cls = c; s->idx = idx; s->next = x->slots; x->slots = s; }
    free(s->data); s->data = malloc(len); s->len = (int)len;
    memcpy(s->data, &n, 4);
    for (long i = 0, p = 4; i < n; i++) { conv(av[i], s->data + p); p += vsize(av[i], av[i] + 0x7fffffff); }
}
static void emitslot(Out *o, Slot *s) {
    long p = 4;
    for (int i = 0, n = rdi(s->data); i < n; i++) { emit(o, s->data + p); p += vsize(s->data + p, s->data + s->len); }
}

/* ---- bounds ---- */
static void grow(double *b, int *has, double x, double y, double z, double X, double Y, double Z) {
    if (!*has) { b[0] = x; b[1] = y; b[2] = z; b[3] = X; b[4] = Y; b[5] = Z; *has = 1; return; }
    b[0] = fmin(b[0], x); b[1] = fmin(b[1], y); b[2] = fmin(b[2], z);
    b[3] = fmax(b[3], X); b[4] = fmax(b[4], Y); b[5] = fmax(b[5], Z);
}
static void bounds(int h, double *b, int *has, int depth) {
    Obj *x = obj(h);
    if (!x || depth > 64) return;
    if (x->hasb) grow(b, has, x->b[0], x->b[1], x->b[2], x->b[3], x->b[4], x->b[5]);
    for (int i = 0; i < x->nk; i++) bounds(x->kids[i], b, has, depth + 1);
}
static void addkid(Obj *x, int h, int add) {
    int i = 0;
    while (i < x->nk && x->kids[i] != h) i++;
    if (add && i == x->nk && h) {
        if (x->nk == x->ck) { x->ck = x->ck ? 2 * x->ck : 16; x->kids = realloc(x->kids, x->ck * sizeof(int)); }
        x->kids[x->nk++] = h;
    }
    if (!add && i < x->nk) x->kids[i] = x->kids[--x->nk];
}

/* a blank 24-bit BMP of w x h, for RenderFile */
static void writefile(const char *fname, int w, int h) {
    FILE *f = fopen(fname, "wb");
    if (!f) { err = "cannot write render file"; return; }
    int row = (w * 3 + 3) & ~3, size = 54 + row * h;
    u8 hd[54] = { 'B', 'M' };
    int v[] = { size, 0, 54, 40, w, h }; short pl[] = { 1, 24 };
    memcpy(hd + 2, v, 24); memcpy(hd + 26, pl, 4); v[0] = row * h;
    memcpy(hd + 34, v, 4);
    fwrite(hd, 1, 54, f);
    u8 *line = calloc(1, row);
    for (int i = 0; i < h; i++) fwrite(line, 1, row, f);
    free(line); fclose(f);
}

static const struct { const char *cls; int get, set, def; } echo[] = {
    /* def: 0 false, 1 true, 2 null object, 3 two zero ints, 4 empty string */
    { "ARenderComponent", 1, 0, 1 }, { "ARenderSurface", 2, 1, 2 }, { "ARenderSurface", 4, 3, 3 },
    { "ARenderSurface", 10, 9, 1 }, { "RenderFile", 3, 2, 4 }, { "RenderPanel", 1, 0, 2 },
    { "RenderPanel", 3, 2, 1 }, { "Object3D", 2, 1, 1 }, { "Scene", 1, 0, 2 },
    { "ModelScene", 10, 9, 2 }, { "ModelScene", 12, 11, 0 },
};

static void sroprop(Out *o, Obj *x, int c, int key) {
    Slot *s = slot(x, c, 0x10000 + key);
    if (s) emitslot(o, s);
    else if (key == 0) puti(o, 1);
    else if (key == 9 || key == 10) { putf(o, key == 9); putf(o, key == 9); }
    else putb(o, key >= 4);
}

static void exec(int c, Obj *x, int idx, const u8 **av, int n, Out *o) {
    const char *cn = cls(c);
    for (unsigned i = 0; i < sizeof echo / sizeof *echo; i++) {
        if (strcmp(echo[i].cls, cn) || echo[i].get != idx) continue;
        Slot *s = slot(x, c, echo[i].set);
        int d = echo[i].def;
        if (s) emitslot(o, s);
        else if (d <= 1) putb(o, d);
        else if (d == 2) putobj(o, 0);
        else if (d == 3) { puti(o, 0); puti(o, 0); }
        else puts_(o, "");
        return;
    }
    if (!strcmp(cn, "ARenderSurface") && idx == 6) {
        puts_(o, "melvotra"); puts_(o, "renderer stand-in");
        puts_(o, "4.6 stand-in"); puti(o, 4); puti(o, 6); puti(o, 0); puts_(o, "stand-in");
        puts_(o, "4.60 stand-in"); puti(o, 4); puti(o, 60); puti(o, 0); puts_(o, "stand-in");
        puti(o, -1);
    } else if (!strcmp(cn, "ARenderSurface") && idx == 7) {
        puti(o, 3); /* UNKNOWN */
    } else if (!strcmp(cn, "ARenderSurface") && idx == 8) {
        putb(o, 1); putb(o, 1); putf(o, NAN); puti(o, -1);
    } else if (!strcmp(cn, "ConcreteRenderSurface") && idx == 1) {
        putf(o, 1.0f);
    } else if (!strcmp(cn, "RenderFile") && (idx == 0 || idx == 1) && n == 2 - idx) {
        const u8 *vp = av[1 - idx];
        Slot *s = slot(x, c, 2);
        char *f = idx == 0 ? sval(av[0]) : (s && rdi(s->data) == 1 ? sval(s->data + 4) : NULL);
        if (f && *f && *vp == T_CUSTOM && rdi(vp + 1) == 16) writefile(f, rdi(vp + 13), rdi(vp + 17));
        free(f);
    } else if (!strcmp(cn, "Camera") && idx <= 2) {
        if (!x->hascam) { memset(x->cam, 0, sizeof x->cam); x->cam[2] = 1; x->hascam = 1; }
        if (idx > 0) for (int i = 0; i < 3; i++) putd(o, x->cam[3 * (idx - 1) + i]);
        else if (n == 2 && *av[0] == T_CUSTOM && rdi(av[0] + 1) == 24)
            for (int i = 0; i < 6; i++) x->cam[i] += (i < 3 || ival(av[1])) ? rdd(av[0] + 5 + 8 * (i % 3)) : 0;
    } else if (!strcmp(cn, "BoundsCalculator") && idx <= 1) {
        for (int i = 0; i < 3; i++) putd(o, x->hasb ? x->b[3 * idx + i] : (idx ? -INFINITY : INFINITY));
    } else if (!strcmp(cn, "BoundsCalculator") && idx == 2) {
        x->hasb = 0;
    } else if (!strcmp(cn, "BoundsCalculator") && (idx == 3 || idx == 4) && n == 3 * (idx - 2)) {
        int k = idx == 4 ? 3 : 0;
        grow(x->b, &x->hasb, dval(av[0]), dval(av[1]), dval(av[2]), dval(av[k]), dval(av[k + 1]), dval(av[k + 2]));
    } else if (!strcmp(cn, "BoundsCalculator") && idx == 5 && n == 2 && *av[1] == T_ARRAY) {
        const u8 *e = av[1] + 5;
        for (int i = 0, m = rdi(av[1] + 1); i < m; i++, e += vsize(e, e + 0x7fffffff))
            bounds(handle(e), x->b, &x->hasb, 0);
    } else if (!strcmp(cn, "Object3D") && idx == 0 && n == 1 && obj(handle(av[0]))) {
        Obj *calc = obj(handle(av[0]));
        bounds((int)(x - objs) + 1, calc->b, &calc->hasb, 0);
    } else if (!strcmp(cn, "ModelScene") && idx <= 3 && n == 2 && *av[1] == T_ARRAY) {
        const u8 *e = av[1] + 5;
        int m = ival(av[0]) < rdi(av[1] + 1) ? ival(av[0]) : rdi(av[1] + 1);
        for (int i = 0; i < m; i++, e += vsize(e, e + 0x7fffffff)) addkid(x, handle(e), !(idx & 1));
    } else if (!strcmp(cn, "ModelScene") && idx == 4) {
        x->nk = 0;
    } else if (!strcmp(cn, "GenericActor") && idx == 0) {
        x->hasb = 0;
    } else if (!strcmp(cn, "GenericActor") && idx >= 7 && idx <= 10) {
        for (int i = idx < 9 ? 1 : 4; i + 2 < n; i += 3) {
            double a = dval(av[i]), b = dval(av[i + 1]), d = dval(av[i + 2]);
            grow(x->b, &x->hasb, a, b, d, a, b, d);
        }
    } else if (!strcmp(cn, "SceneRenderOptions") && idx == 0 && n == 2) {
        store(x, c, 0x10000 + ival(av[0]), av + 1, 1);
    } else if (!strcmp(cn, "SceneRenderOptions") && idx == 1 && n == 1) {
        sroprop(o, x, c, ival(av[0]));
    } else if (!strcmp(cn, "SceneRenderOptions") && idx == 2 && n == 1) {
        unstore(x, c, 0x10000 + ival(av[0]));
    } else if (!strcmp(cn, "SceneRenderOptions") && idx == 3 && n == 1) {
        putb(o, slot(x, c, 0x10000 + ival(av[0])) != NULL);
    } else {
        store(x, c, idx, av, n);
    }
}

static void execstatic(int c, int idx, const u8 **av, int n, Out *o) {
    const char *cn = cls(c);
    if (!strcmp(cn, "RenderWindow") && idx == 0) {
        puti(o, 0);
    } else if (!strcmp(cn, "NativeImageMgr") && idx == 0 && n == 2) {
        res = realloc(res, (nres + 1) * sizeof(Res));
        res[nres].name = sval(av[0]); res[nres].h = handle(av[1]);
        if (res[nres].name) nres++;
    } else if (!strcmp(cn, "NativeImageMgr") && idx == 3 && n == 1) {
        char *s = sval(av[0]); int h = 0;
        for (int i = nres - 1; s && i >= 0 && !h; i--) if (!strcmp(res[i].name, s)) h = res[i].h;
        free(s); putobj(o, h);
    }
}

/* UPDATE payloads as GeomWriter writes them */
static const u8 *update(Obj *x, const u8 *p, const u8 *e) {
    if (!strcmp(cls(x->cls), "NativeMaterial")) {
        if (p + 4 > e) return NULL;
        int n = rdi(p); p += 4;
        for (int i = 0; i < n; i++) {
            if (p + 5 > e) return NULL;
            int k = p[4] ? 5 : 1; p += 5;
            while (k--) { long z = vsize(p, e); if (z < 0) return NULL; p += z; }
        }
        return p;
    }
    const u8 **av; int n;
    const u8 *q = args(p, e, &av, &n);
    if (!q) return NULL;
    x->hasb = 0;
    if (n > 0 && *av[0] == T_DOUBLES && rdi(av[0] + 1) == 6) {
        const u8 *b = av[0] + 5;
        grow(x->b, &x->hasb, rdd(b), rdd(b + 8), rdd(b + 16), rdd(b + 24), rdd(b + 32), rdd(b + 40));
    }
    free(av);
    return q;
}

static Obj *newobj(int c) {
    if (nobjs == cobjs) { cobjs = cobjs ? 2 * cobjs : 256; objs = realloc(objs, cobjs * sizeof(Obj)); }
    memset(&objs[nobjs], 0, sizeof(Obj));
    objs[nobjs].cls = c;
    return &objs[nobjs++];
}

/* runs the command at p; returns its end, or NULL if it is malformed */
static const u8 *command(const u8 *p, const u8 *e, Out *o) {
    if (p >= e) return NULL;
    u8 cid = *p++;
    int need[] = { 8, 4, 4, 12, 8, 16 };
    if (cid > 5 || p + need[cid] > e) return NULL;
    const u8 **av = NULL; int n = 0, h;
    switch (cid) {
    case 0: /* CREATE class, key */
        newobj(rdi(p)); setkey(nobjs, rdi(p + 4));
        return p + 8;
    case 1: /* DELETE key: the Java peer is gone; the native object stays while it may be referenced */
        if ((h = kget(rdi(p)))) { kdel(rdi(p)); objs[h - 1].key = 0; }
        return p + 4;
    case 2: /* UPDATE key, payload */
        if (!obj(kget(rdi(p)))) { err = "update of an unknown peer"; return NULL; }
        return update(obj(kget(rdi(p))), p + 4, e);
    case 3: /* EXEC class, key, method, args */
        if (!(h = kget(rdi(p + 4)))) { err = "call on an unknown peer"; return NULL; }
        if ((e = args(p + 12, e, &av, &n))) exec(rdi(p), obj(h), rdi(p + 8), av, n, o);
        free(av);
        return e;
    case 4: /* EXEC_STATIC class, method, args */
        if ((e = args(p + 8, e, &av, &n))) execstatic(rdi(p), rdi(p + 4), av, n, o);
        free(av);
        return e;
    default: { /* CONNECT class, key, native object */
        jlong objN; memcpy(&objN, p + 8, 8);
        if (!obj((int)objN)) { err = "connect to an unknown native object"; return NULL; }
        setkey((int)objN, rdi(p + 4));
        return p + 16;
    }
    }
}

static void keep(const u8 *p, long n) {
    if (npend + n > cpend) { cpend = 2 * (npend + n); pend = realloc(pend, cpend); }
    memcpy(pend + npend, p, n); npend += n; havepend = 1;
}

JNIEXPORT void JNICALL Java_melvotra_io_nativexfer_NativeManager_registerClassKey(JNIEnv *env, jobject self, jstring name, jint key) {
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    const char *dot = strrchr(s, '.');
    pthread_mutex_lock(&cmutex);
    if (key >= 0 && key < 4096) { free(cname[key]); cname[key] = strdup(dot ? dot + 1 : s); }
    pthread_mutex_unlock(&cmutex);
    (*env)->ReleaseStringUTFChars(env, name, s);
}

JNIEXPORT void JNICALL Java_melvotra_io_nativexfer_NativeManager_dispatch(JNIEnv *env, jobject self, jobject read, jobject write,
        jint ncmd, jbyte status, jint firstLen, jint lastLen) {
    jclass bc = (*env)->FindClass(env, "java/nio/Buffer");
    jint total = (*env)->CallIntMethod(env, write, (*env)->GetMethodID(env, bc, "position", "()I"));
    const u8 *p = (*env)->GetDirectBufferAddress(env, write), *e = p + total;
    Out o = { (*env)->GetDirectBufferAddress(env, read), 0, (*env)->GetDirectBufferCapacity(env, read) };
    err = NULL;
    if (havepend && ncmd > 0) {
        /* the first command continues the one cut off by the last flush */
        long n = ncmd == 1 ? lastLen : firstLen;
        if (n < 0 || p + n > e) n = 0, err = "bad command length";
        keep(p, n); p += n; ncmd--;
        if (!err && !(ncmd == 0 && status)) {
            const u8 *end = command(pend, pend + npend, &o);
            if (end != pend + npend && !err) err = "malformed command";
            npend = 0; havepend = 0;
        }
    }
    for (int i = 0; i < ncmd && !err; i++) {
        if (i == ncmd - 1 && status) { keep(p, e - p); break; }
        p = command(p, e, &o);
        if (!p && !err) err = "malformed command";
    }
    if (err) {
        npend = 0; havepend = 0;
        (*env)->ThrowNew(env, (*env)->FindClass(env, "melvotra/io/nativexfer/JNIException"), err);
    }
}

JNIEXPORT jboolean JNICALL Java_melvotra_scene3d_nativebuffered_RenderComponent_initResources(JNIEnv *env, jobject self,
        jint key, jint sharingKey, jint compType, jint multisamples, jint nSurfs, jintArray nColorBits,
        jint nAccumBitPlanes, jintArray nAccumColorBits, jint nDepthBits, jint nStencilBits) {
    return JNI_TRUE;
}
JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_RenderComponent_freeResources(JNIEnv *env, jobject self, jint key) {}
JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_RenderComponent_lock(JNIEnv *env, jobject self, jint key) {}
JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_RenderComponent_unlock(JNIEnv *env, jobject self, jint key) {}

JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_NativeImage_associateBuffer(JNIEnv *env, jobject self,
        jint key, jobject buf, jboolean encrypt, jboolean indirect) {}
JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_NativeImage_associateFilename(JNIEnv *env, jobject self,
        jint key, jstring fname, jboolean encrypt) {}

JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_RenderBuffer_setBuffer(JNIEnv *env, jobject self,
        jint key, jobject buf, jint stride) {
    Obj *x = obj(kget(key));
    if (x) { x->pix = (*env)->GetDirectBufferAddress(env, buf); x->stride = stride; }
}
