/*
 * Stand-in for the native topology library libNMTopo and the topology server it talks to.
 * It implements the native methods of com.hp.ov.nmtopology.NmosNative over a topology file,
 * $NMTOPO_DIR/<host>.topo (NMTOPO_DIR defaults to the current folder), which every query reads
 * again, so an edited file acts as a changed topology. The README gives the file format.
 * It keeps no native cache.
 */
#include <jni.h>
#include <errno.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define PKG "com/hp/ov/nmtopology/"
#define MAXF 11
#define ERRLEN 1024

/* The codes NmosTopoAPI.init expects from initNmos. */
enum { INIT_FAILURE, INIT_SUCCESS, INIT_DUPLICATE };

enum { NODE, IFACE, ATM, CAP, CONN, VLAN, MEMBER, NKINDS };

/* Per kind of line: its keyword; its fixed fields and what each names ('N' a node, 'I' an
   interface of the node named just before it, 'V' a VLAN object ID, '.' a value); whether the
   rest of the line is a description; the field holding the name that isValid looks for (-1:
   none). The timestamp is field 2 wherever there is one. */
static const struct { const char *word, *fields; int descr, name; } kinds[NKINDS] = {
    {"node", "......", 1, 3},
    {"iface", "...N......", 1, 4},
    {"atm", "NI..", 0, -1},
    {"cap", "N.", 0, -1},
    {"conn", "NINI", 0, -1},
    {"vlan", "....", 1, 3},
    {"member", "VNI", 0, -1},
};

/* One line of the file: its fields, and for a field that names a record, that record's index. */
typedef struct { int kind; char *buf, *f[MAXF]; int ref[MAXF]; } rec;
typedef struct { rec *r; int n; long long mtime; } topo;

static char host[256];           /* the host whose file loaded in initNmos, queried since */
static char status_text[ERRLEN]; /* what the last initNmos did, or why it failed */
static int vlans_read;           /* getVlans ran since initNmos ... */
static long long vlans_mtime;    /* ... when the file had this modification time */

/* Status codes of NmosTopoStatus with what their comments there say. */
#define DB_NOT_READY "NMOS_API_DB_NOT_READY", "Populate not finished yet"
#define NBR_INVALID_HOP "NMOS_API_NBR_INVALID_HOP", "Invalid number of hops specified"
#define NBR_INVALID_NODE "NMOS_API_NBR_INVALID_NODE", "A node with the supplied name doesn't exist"
#define CONN_INVALID_IDLIST "NMOS_API_CONN_INVALID_IDLIST", \
    "Either the source or destination ID list are invalid"
#define CONN_INVALID_NODE "NMOS_API_CONN_INVALID_NODE", "The source or destination nodes don't exist"
#define VLAN_INVALID_VLAN_ID "NMOS_API_VLAN_INVALID_VLAN_ID", "Invalid VLAN ID"
#define NODE_INVALID_ID "NMOS_API_NODE_INVALID_ID", \
    "Node does not exist with the supplied nnmObjectID"

static void topo_free(topo *t) {
    for (int i = 0; i < t->n; i++)
        free(t->r[i].buf);
    free(t->r);
}

/* The record of a kind whose field holds val, and for an interface, that is on node owner. */
static int find(topo *t, int kind, int field, const char *val, int owner) {
    for (int i = 0; i < t->n; i++)
        if (t->r[i].kind == kind && !strcmp(t->r[i].f[field], val)
            && (kind != IFACE || t->r[i].ref[3] == owner))
            return i;
    return -1;
}

/* The record of a kind whose field holds the number id. */
static int find_id(topo *t, int kind, int field, jlong id) {
    for (int i = 0; i < t->n; i++)
        if (t->r[i].kind == kind && atoll(t->r[i].f[field]) == id)
            return i;
    return -1;
}

/* Cuts the next blank-separated field off *p; NULL at the end of the line. */
static char *token(char **p) {
    char *s = *p + strspn(*p, " \t");
    if (!*s)
        return NULL;
    *p = s + strcspn(s, " \t");
    if (**p)
        *(*p)++ = 0;
    return s;
}

/* Reads one line into r; returns 0, or -1 with the reason in err. */
static int parse(topo *t, rec *r, char *line, char *err) {
    char *p = r->buf = strdup(line), *word = token(&p);
    for (r->kind = 0; r->kind < NKINDS && strcmp(kinds[r->kind].word, word); r->kind++)
        ;
    if (r->kind == NKINDS)
        return snprintf(err, ERRLEN, "unknown keyword '%s'", word), -1;
    const char *spec = kinds[r->kind].fields;
    int nf = strlen(spec);
    for (int i = 0; i < nf; i++) {
        if (!(r->f[i] = token(&p)))
            return snprintf(err, ERRLEN, "too few fields for %s", word), -1;
        if (spec[i] == 'N' && (r->ref[i] = find(t, NODE, 3, r->f[i], -1)) < 0)
            return snprintf(err, ERRLEN, "no node '%s' above", r->f[i]), -1;
        if (spec[i] == 'I' && (r->ref[i] = find(t, IFACE, 4, r->f[i], r->ref[i - 1])) < 0)
            return snprintf(err, ERRLEN, "no interface '%s' on node '%s' above", r->f[i],
                            r->f[i - 1]), -1;
        if (spec[i] == 'V' && (r->ref[i] = find(t, VLAN, 0, r->f[i], -1)) < 0)
            return snprintf(err, ERRLEN, "no vlan '%s' above", r->f[i]), -1;
    }
    if (kinds[r->kind].descr)
        r->f[nf] = p + strspn(p, " \t");
    return 0;
}

/* Reads the topology file of host h; returns 0, or -1 with the reason in err. */
static int load(const char *h, topo *t, char *err) {
    char path[4096], where[ERRLEN], *line = NULL;
    const char *dir = getenv("NMTOPO_DIR");
    size_t cap = 0;
    struct stat st;
    FILE *fp;
    int no = 0, rc = 0;

    memset(t, 0, sizeof *t);
    if (!*h)
        return snprintf(err, ERRLEN, "no topology server initialised"), -1;
    snprintf(path, sizeof path, "%s/%s.topo", dir && *dir ? dir : ".", h);
    if (stat(path, &st) || !(fp = fopen(path, "r")))
        return snprintf(err, ERRLEN, "%s: %s", path, strerror(errno)), -1;
    t->mtime = st.st_mtim.tv_sec * 1000LL + st.st_mtim.tv_nsec / 1000000;
    while (!rc && getline(&line, &cap, fp) > 0) {
        no++;
        line[strcspn(line, "\r\n")] = 0;
        char *s = line + strspn(line, " \t");
        if (!*s || *s == '#')
            continue;
        t->r = realloc(t->r, (t->n + 1) * sizeof *t->r);
        memset(&t->r[t->n], 0, sizeof *t->r);
        if ((rc = parse(t, &t->r[t->n++], s, where)))
            snprintf(err, ERRLEN, "%s line %d: %s", path, no, where);
    }
    free(line);
    fclose(fp);
    if (rc)
        topo_free(t);
    return rc;
}

static jmethodID method(JNIEnv *env, const char *cls, const char *name, const char *sig) {
    jclass c = (*env)->FindClass(env, cls);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    (*env)->DeleteLocalRef(env, c);
    return m;
}

static jobject new_object(JNIEnv *env, const char *cls, const char *sig, ...) {
    va_list ap;
    va_start(ap, sig);
    jclass c = (*env)->FindClass(env, cls);
    jobject o = (*env)->NewObjectV(env, c, (*env)->GetMethodID(env, c, "<init>", sig), ap);
    va_end(ap);
    (*env)->DeleteLocalRef(env, c);
    return o;
}

static jstring jstr(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s);
}

/* A NmosAddr; "-" in the file is an empty address. */
static jobject addr(JNIEnv *env, const char *ip, const char *phys) {
    return new_object(env, PKG "NmosAddr", "(Ljava/lang/String;Ljava/lang/String;)V",
                      strcmp(ip, "-") ? jstr(env, ip) : NULL,
                      strcmp(phys, "-") ? jstr(env, phys) : NULL);
}

static void vector_add(JNIEnv *env, jobject vector, jobject o) {
    (*env)->CallBooleanMethod(env, vector, method(env, "java/util/Vector", "add",
                                                  "(Ljava/lang/Object;)Z"), o);
}

/* Sets the API status of self, a NmosTopoAPI, through its private setAPIStatus. */
static void set_status(JNIEnv *env, jobject self, const char *code, const char *msg,
                       const char *aux) {
    jclass c = (*env)->FindClass(env, PKG "NmosTopoStatus");
    jint value = (*env)->GetStaticIntField(env, c, (*env)->GetStaticFieldID(env, c, code, "I"));
    jobject status = new_object(env, PKG "NmosTopoStatus",
                                "(ILjava/lang/String;Ljava/lang/String;)V", value,
                                jstr(env, msg), jstr(env, aux));
    (*env)->CallVoidMethod(env, self, method(env, PKG "NmosTopoAPI", "setAPIStatus",
                                             "(L" PKG "NmosTopoStatus;)V"), status);
}

static void set_status_id(JNIEnv *env, jobject self, const char *code, const char *msg,
                          const char *what, jlong id) {
    char aux[64];
    snprintf(aux, sizeof aux, "%s %lld", what, (long long)id);
    set_status(env, self, code, msg, aux);
}

/* Loads the file of the host initialised; on failure sets NMOS_API_DB_NOT_READY. */
static int open_topo(JNIEnv *env, jobject self, topo *t) {
    char err[ERRLEN];
    if (!load(host, t, err))
        return 0;
    set_status(env, self, DB_NOT_READY, err);
    return -1;
}

/* Empties the Java cache when the file changed since it was filled. */
static void sync_cache(JNIEnv *env, jobject cache, topo *t) {
    const char *cls = PKG "NmosTopoCache";
    if ((*env)->CallLongMethod(env, cache, method(env, cls, "getTimeStamp", "()J")) != t->mtime) {
        (*env)->CallVoidMethod(env, cache, method(env, cls, "clearCache", "()V"));
        (*env)->CallVoidMethod(env, cache, method(env, cls, "setTimeStamp", "(J)V"), t->mtime);
    }
}

static jobject conn_data(JNIEnv *env, rec *c) {
    return new_object(env, PKG "NmosConnData",
                      "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
                      jstr(env, c->f[0]), jstr(env, c->f[1]), jstr(env, c->f[2]),
                      jstr(env, c->f[3]));
}

/* The node of record n: the cache's, or built with its interfaces and added to the cache. */
static jobject build_node(JNIEnv *env, topo *t, int n, jobject cache) {
    const char *cc = PKG "NmosTopoCache", *nc = PKG "NmosNode", *ic = PKG "NmosInterface";
    char **f = t->r[n].f;

    (*env)->PushLocalFrame(env, 16);
    jobject node = (*env)->CallObjectMethod(env, cache, method(env, cc, "hasNode",
                                            "(Ljava/lang/String;)L" PKG "NmosNode;"),
                                            jstr(env, f[3]));
    if (node)
        return (*env)->PopLocalFrame(env, node);
    node = new_object(env, nc, "(JLjava/lang/String;L" PKG "NmosAddr;Ljava/lang/String;JJ)V",
                      (jlong)atoll(f[0]), jstr(env, f[3]), addr(env, f[4], f[5]), jstr(env, f[6]),
                      (jlong)atoll(f[1]), (jlong)atoll(f[2]));
    for (int i = 0; i < t->n; i++) {
        rec *r = &t->r[i];
        if (r->kind == CAP && r->ref[0] == n)
            (*env)->CallVoidMethod(env, node, method(env, nc, "addCapability",
                                                     "(Ljava/lang/String;)V"), jstr(env, r->f[1]));
        if (r->kind != IFACE || r->ref[3] != n)
            continue;
        (*env)->PushLocalFrame(env, 16);
        jobject iface = new_object(env, ic,
            "(JJLjava/lang/String;L" PKG "NmosAddr;Ljava/lang/String;IIIJJ)V",
            (jlong)atoll(r->f[0]), (jlong)atoll(f[0]), jstr(env, r->f[4]),
            addr(env, r->f[8], r->f[9]), jstr(env, r->f[10]),
            (jint)atoi(r->f[5]), (jint)atoi(r->f[6]), (jint)atoi(r->f[7]),
            (jlong)atoll(r->f[1]), (jlong)atoll(r->f[2]));
        for (int j = 0; j < t->n; j++) {
            rec *o = &t->r[j];
            if (o->kind == ATM && o->ref[1] == i)
                (*env)->CallVoidMethod(env, iface, method(env, ic, "setATMInfo", "(IIZ)V"),
                                       (jint)atoi(o->f[2]), (jint)atoi(o->f[3]), JNI_TRUE);
            if (o->kind == CONN && (o->ref[1] == i || o->ref[3] == i))
                (*env)->CallBooleanMethod(env, iface, method(env, ic, "addConnData",
                                          "(L" PKG "NmosConnData;)Z"), conn_data(env, o));
        }
        (*env)->CallVoidMethod(env, node, method(env, nc, "addInterface",
                                                 "(L" PKG "NmosInterface;)V"), iface);
        (*env)->PopLocalFrame(env, NULL);
    }
    for (int v = 0; v < t->n; v++) {
        if (t->r[v].kind != VLAN)
            continue;
        (*env)->PushLocalFrame(env, 16);
        jobject names = new_object(env, "java/util/Vector", "()V");
        int count = 0;
        for (int i = 0; i < t->n; i++)
            if (t->r[i].kind == MEMBER && t->r[i].ref[0] == v && t->r[i].ref[1] == n && ++count)
                vector_add(env, names, jstr(env, t->r[i].f[2]));
        if (count) {
            jlong id = atoll(t->r[v].f[0]);
            (*env)->CallVoidMethod(env, node, method(env, nc, "addVlanData",
                                                     "(JLjava/util/List;)V"), id, names);
            (*env)->CallVoidMethod(env, node, method(env, nc, "addVlanID", "(JI)V"), id,
                                   (jint)atoi(t->r[v].f[1]));
        }
        (*env)->PopLocalFrame(env, NULL);
    }
    (*env)->CallVoidMethod(env, cache, method(env, cc, "addNode", "(L" PKG "NmosNode;)V"), node);
    return (*env)->PopLocalFrame(env, node);
}

/* A Vector of NmosConnection for the connections, in file order, with an end (both: both ends)
   at a node marked in in. */
static jobject connections(JNIEnv *env, topo *t, jobject cache, const int *in, int both) {
    jobject list = new_object(env, "java/util/Vector", "()V");
    sync_cache(env, cache, t);
    for (int i = 0; i < t->n; i++) {
        rec *c = &t->r[i];
        if (c->kind != CONN || (both ? !(in[c->ref[0]] && in[c->ref[2]])
                                     : !(in[c->ref[0]] || in[c->ref[2]])))
            continue;
        (*env)->PushLocalFrame(env, 16);
        vector_add(env, list, new_object(env, PKG "NmosConnection",
                                         "(L" PKG "NmosNode;L" PKG "NmosNode;L" PKG "NmosConnData;)V",
                                         build_node(env, t, c->ref[0], cache),
                                         build_node(env, t, c->ref[2], cache), conn_data(env, c)));
        (*env)->PopLocalFrame(env, NULL);
    }
    return list;
}

JNIEXPORT jint JNICALL Java_com_hp_ov_nmtopology_NmosNative_initNmos(JNIEnv *env, jclass cls,
                                                                      jint port, jstring jhost) {
    const char *h = (*env)->GetStringUTFChars(env, jhost, NULL);
    topo t;
    jint rc = INIT_FAILURE;

    if (!load(h, &t, status_text)) {
        rc = strcmp(host, h) ? INIT_SUCCESS : INIT_DUPLICATE;
        snprintf(host, sizeof host, "%s", h);
        snprintf(status_text, sizeof status_text, rc == INIT_SUCCESS
                 ? "Topology of %s loaded" : "Already initialised for %s", h);
        vlans_read = 0;
        topo_free(&t);
    }
    (*env)->ReleaseStringUTFChars(env, jhost, h);
    return rc;
}

JNIEXPORT jstring JNICALL Java_com_hp_ov_nmtopology_NmosNative_getTopoQueryStatus(JNIEnv *env,
                                                                                  jclass cls) {
    return jstr(env, status_text);
}

/* The file is read on every query, so there is no native cache to size. */
JNIEXPORT void JNICALL Java_com_hp_ov_nmtopology_NmosNative_initNativeCache(JNIEnv *env,
                                                                            jclass cls,
                                                                            jint size,
                                                                            jint sessions) {
}

JNIEXPORT jobject JNICALL Java_com_hp_ov_nmtopology_NmosNative_getNodeNative(JNIEnv *env,
                                                                             jobject self,
                                                                             jlong id,
                                                                             jobject cache) {
    topo t;
    jobject node = NULL;
    if (open_topo(env, self, &t))
        return NULL;
    int n = find_id(&t, NODE, 1, id);
    if (n < 0) {
        set_status_id(env, self, NODE_INVALID_ID, "nnmObjectID", id);
    } else {
        sync_cache(env, cache, &t);
        node = build_node(env, &t, n, cache);
    }
    topo_free(&t);
    return node;
}

JNIEXPORT jobject JNICALL Java_com_hp_ov_nmtopology_NmosNative_getNodeNeighbors(JNIEnv *env,
                                                                                jobject self,
                                                                                jlong id,
                                                                                jint depth,
                                                                                jobject cache) {
    topo t;
    jobject list = NULL;
    int n;
    if (open_topo(env, self, &t))
        return NULL;
    if (depth < 1) {
        set_status_id(env, self, NBR_INVALID_HOP, "depth", depth);
    } else if ((n = find_id(&t, NODE, 1, id)) < 0) {
        set_status_id(env, self, NBR_INVALID_NODE, "nnmObjectID", id);
    } else {
        /* in[i]: 1 + hops from the start node to node i, 0 for one not reached */
        int *in = calloc(t.n, sizeof *in), grew = 1;
        in[n] = 1;
        for (int hop = 1; hop < depth && grew; hop++) {
            grew = 0;
            for (int i = 0; i < t.n; i++) {
                rec *c = &t.r[i];
                for (int end = 0; c->kind == CONN && end <= 2; end += 2)
                    if (in[c->ref[end]] == hop && !in[c->ref[2 - end]])
                        in[c->ref[2 - end]] = hop + 1, grew = 1;
            }
        }
        list = connections(env, &t, cache, in, 0);
        free(in);
    }
    topo_free(&t);
    return list;
}

JNIEXPORT jobject JNICALL Java_com_hp_ov_nmtopology_NmosNative_getConnectivityNative(
        JNIEnv *env, jobject self, jlongArray ids, jboolean isEx, jobject cache) {
    topo t;
    jobject list = NULL;
    if (open_topo(env, self, &t))
        return NULL;
    jsize count = ids ? (*env)->GetArrayLength(env, ids) : 0;
    if (count == 0) {
        set_status(env, self, CONN_INVALID_IDLIST, ids ? "empty ID list" : "null ID list");
        topo_free(&t);
        return NULL;
    }
    jlong *id = (*env)->GetLongArrayElements(env, ids, NULL);
    int *in = calloc(t.n, sizeof *in), k, n = 0;
    for (k = 0; k < count && (n = find_id(&t, NODE, 1, id[k])) >= 0; k++)
        in[n] = 1;
    if (n < 0)
        set_status_id(env, self, CONN_INVALID_NODE, "nnmObjectID", id[k]);
    else
        list = connections(env, &t, cache, in, isEx);
    (*env)->ReleaseLongArrayElements(env, ids, id, JNI_ABORT);
    free(in);
    topo_free(&t);
    return list;
}

JNIEXPORT jboolean JNICALL Java_com_hp_ov_nmtopology_NmosNative_isValidNative(JNIEnv *env,
                                                                              jobject self,
                                                                              jstring jname,
                                                                              jlong tstamp) {
    topo t;
    jboolean valid = JNI_FALSE;
    if (open_topo(env, self, &t))
        return JNI_FALSE;
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    for (int i = 0; i < t.n && !valid; i++) {
        int field = kinds[t.r[i].kind].name;
        valid = field >= 0 && !strcmp(t.r[i].f[field], name) && atoll(t.r[i].f[2]) == tstamp;
    }
    (*env)->ReleaseStringUTFChars(env, jname, name);
    topo_free(&t);
    return valid;
}

JNIEXPORT jobject JNICALL Java_com_hp_ov_nmtopology_NmosNative_getVlans(JNIEnv *env, jobject self,
                                                                        jobject cache) {
    topo t;
    if (open_topo(env, self, &t))
        return NULL;
    jobject list = new_object(env, "java/util/Vector", "()V");
    for (int i = 0; i < t.n; i++) {
        if (t.r[i].kind != VLAN)
            continue;
        jobject id = new_object(env, "java/lang/Long", "(J)V", (jlong)atoll(t.r[i].f[0]));
        vector_add(env, list, id);
        (*env)->DeleteLocalRef(env, id);
    }
    vlans_read = 1;
    vlans_mtime = t.mtime;
    topo_free(&t);
    return list;
}

JNIEXPORT jboolean JNICALL Java_com_hp_ov_nmtopology_NmosNative_isLastGetVlansValid(JNIEnv *env,
                                                                                    jobject self) {
    topo t;
    if (open_topo(env, self, &t))
        return JNI_FALSE;
    topo_free(&t);
    return vlans_read && t.mtime == vlans_mtime;
}

JNIEXPORT jobject JNICALL Java_com_hp_ov_nmtopology_NmosNative_getVlanNative(JNIEnv *env,
                                                                             jobject self,
                                                                             jlong id,
                                                                             jobject cache) {
    topo t;
    jobject vlan = NULL;
    if (open_topo(env, self, &t))
        return NULL;
    int v = find_id(&t, VLAN, 0, id);
    if (v < 0) {
        set_status_id(env, self, VLAN_INVALID_VLAN_ID, "vlanObjectID", id);
    } else {
        char **f = t.r[v].f;
        int *added = calloc(t.n, sizeof *added);
        sync_cache(env, cache, &t);
        vlan = new_object(env, PKG "NmosVlan", "(JLjava/lang/String;Ljava/lang/String;IJ)V",
                          id, jstr(env, f[3]), jstr(env, f[4]), (jint)atoi(f[1]),
                          (jlong)atoll(f[2]));
        for (int i = 0; i < t.n; i++) {
            int n = t.r[i].ref[1];
            if (t.r[i].kind != MEMBER || t.r[i].ref[0] != v || added[n]++)
                continue;
            jobject node = build_node(env, &t, n, cache);
            (*env)->CallBooleanMethod(env, vlan, method(env, PKG "NmosVlan", "addNode",
                                                        "(L" PKG "NmosNode;)Z"), node);
            (*env)->DeleteLocalRef(env, node);
        }
        free(added);
    }
    topo_free(&t);
    return vlan;
}
