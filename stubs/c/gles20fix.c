/*
 * Stand-in for the renderer's native library libGLES20Fix (mesh loading, mesh/texture/section
 * drawing) and its unzip function. Loaded with System.loadLibrary("GLES20Fix").
 *
 * - readMeshes checks the mesh records of a model's meshes file and reports how many can be
 *   read, so the Java side knows which meshes have data.
 * - The drawing calls (meshRender, pickMeshRender, renderTexture, renderProfile, compute...)
 *   draw nothing: there is no GL context behind this library.
 * - LocalFolder.unzipGlovius really extracts a zip archive (stored or deflated entries) with zlib.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <zlib.h>

/* ---- com.melrilix.opengl.NativeAPIs ---- */

static long file_size(FILE *f)
{
    long size;
    fseek(f, 0, SEEK_END);
    size = ftell(f);
    fseek(f, 0, SEEK_SET);
    return size;
}

static int read_int(FILE *f, long at, long size, int *value)
{
    unsigned char b[4];
    if (at < 0 || at + 4 > size || fseek(f, at, SEEK_SET) != 0 || fread(b, 1, 4, f) != 4)
        return 0;
    *value = (int)(b[0] | (b[1] << 8) | (b[2] << 16) | ((unsigned)b[3] << 24));
    return 1;
}

/*
 * A mesh record at an offset: int a; a*6 floats; int b; b*10 floats; int c; c*8 floats.
 * Returns 1 when the whole record lies inside the file.
 */
static int mesh_record_ok(FILE *f, long at, long size)
{
    static const int floats_per_vertex[3] = {6, 10, 8};
    int i, count;
    for (i = 0; i < 3; i++) {
        if (!read_int(f, at, size, &count) || count < 0)
            return 0;
        at += 4 + (long)count * floats_per_vertex[i] * 4;
        if (at > size)
            return 0;
    }
    return 1;
}

/*
 * Opens <folder>meshes, or <folder>meshes<fileIndex> when there is no single meshes file, the
 * same choice the Java mesh parsers make. Returns the index of the last offset up to which every
 * mesh record can be read, or -1.
 */
JNIEXPORT jlong JNICALL Java_com_melrilix_opengl_NativeAPIs_readMeshes(JNIEnv *env, jclass cls, jstring fileIndex, jlongArray offsets, jstring folder)
{
    const char *index = (*env)->GetStringUTFChars(env, fileIndex, NULL);
    const char *dir = (*env)->GetStringUTFChars(env, folder, NULL);
    char path[4096];
    FILE *f;
    jlong last = -1;

    snprintf(path, sizeof(path), "%smeshes", dir);
    f = fopen(path, "rb");
    if (f == NULL) {
        snprintf(path, sizeof(path), "%smeshes%s", dir, index);
        f = fopen(path, "rb");
    }
    if (f != NULL && offsets != NULL) {
        long size = file_size(f);
        jsize n = (*env)->GetArrayLength(env, offsets);
        jlong *values = (*env)->GetLongArrayElements(env, offsets, NULL);
        jsize i;
        for (i = 0; i < n && mesh_record_ok(f, (long)values[i], size); i++)
            last = i;
        (*env)->ReleaseLongArrayElements(env, offsets, values, JNI_ABORT);
    }
    if (f != NULL)
        fclose(f);
    (*env)->ReleaseStringUTFChars(env, fileIndex, index);
    (*env)->ReleaseStringUTFChars(env, folder, dir);
    return last;
}

JNIEXPORT void JNICALL Java_com_melrilix_opengl_NativeAPIs_renderProfile(JNIEnv *env, jclass cls, jint vertexPos)
{
}

JNIEXPORT void JNICALL Java_com_melrilix_opengl_NativeAPIs_resetProfileData(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_melrilix_opengl_NativeAPIs_meshRender(JNIEnv *env, jclass cls, jint vertexPos, jint vertexNormal, jint startVertex, jint meshSize, jint uvSize, jint textureCoord, jlong mesh, jstring fileIndex, jstring folder)
{
}

JNIEXPORT void JNICALL Java_com_melrilix_opengl_NativeAPIs_pickMeshRender(JNIEnv *env, jclass cls, jint vertexPos, jint startVertex, jint meshSize, jlong mesh, jstring fileIndex, jstring folder)
{
}

JNIEXPORT void JNICALL Java_com_melrilix_opengl_NativeAPIs_meshRenderFromFile(JNIEnv *env, jclass cls, jint a, jint b, jint c, jint d, jlong mesh, jint cleanup)
{
}

JNIEXPORT void JNICALL Java_com_melrilix_opengl_NativeAPIs_addGLMeshOffsets(JNIEnv *env, jclass cls)
{
}

/* readMeshes keeps nothing, so there is nothing to forget. */
JNIEXPORT void JNICALL Java_com_melrilix_opengl_NativeAPIs_reset(JNIEnv *env, jclass cls)
{
}

/* Returns a new texture number for an image file that can be opened, else -1. */
JNIEXPORT jlong JNICALL Java_com_melrilix_opengl_NativeAPIs_createTextureBuffer(JNIEnv *env, jclass cls, jstring fileName)
{
    static jlong textures = 0;
    const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
    FILE *f = fopen(name, "rb");
    jlong result = -1;
    if (f != NULL) {
        fclose(f);
        result = ++textures;
    }
    (*env)->ReleaseStringUTFChars(env, fileName, name);
    return result;
}

JNIEXPORT void JNICALL Java_com_melrilix_opengl_NativeAPIs_renderTexture(JNIEnv *env, jclass cls, jint material, jint textureFlag, jint sampler)
{
}

JNIEXPORT void JNICALL Java_com_melrilix_opengl_NativeAPIs_compute(JNIEnv *env, jclass cls, jint mesh, jfloatArray plane, jfloatArray transform)
{
}

/* ---- com.melrilix.utils.LocalFolder ---- */

static unsigned rd16(const unsigned char *p) { return p[0] | (p[1] << 8); }
static unsigned long rd32(const unsigned char *p) { return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned long)p[3] << 24); }

/* Creates every folder on the way to path, which ends with the file or folder name. */
static void make_parents(char *path)
{
    char *p;
    for (p = path + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(path, 0755);
            *p = '/';
        }
    }
}

static int extract(const unsigned char *zip, long size, const char *dest)
{
    long eocd = size - 22, cd;
    unsigned entries, e;
    while (eocd >= 0 && rd32(zip + eocd) != 0x06054b50UL)
        eocd--;
    if (eocd < 0)
        return 0;
    entries = rd16(zip + eocd + 10);
    cd = (long)rd32(zip + eocd + 16);
    for (e = 0; e < entries; e++) {
        const unsigned char *h = zip + cd, *local;
        unsigned method, nameLen;
        unsigned long csize, usize;
        char path[4096];
        unsigned char *out;
        FILE *f;
        if (cd + 46 > size || rd32(h) != 0x02014b50UL)
            return 0;
        method = rd16(h + 10);
        csize = rd32(h + 20);
        usize = rd32(h + 24);
        nameLen = rd16(h + 28);
        if ((long)rd32(h + 42) + 30 > size)
            return 0;
        local = zip + rd32(h + 42);
        snprintf(path, sizeof(path), "%s%.*s", dest, (int)nameLen, (const char *)(h + 46));
        cd += 46 + nameLen + rd16(h + 30) + rd16(h + 32);
        make_parents(path);
        if (nameLen > 0 && h[46 + nameLen - 1] == '/') {
            mkdir(path, 0755);
            continue;
        }
        local += 30 + rd16(local + 26) + rd16(local + 28);
        if (local + csize > zip + size)
            return 0;
        out = malloc(usize + 1);
        if (method == 0) {
            memcpy(out, local, usize);
        } else if (method == 8) {
            z_stream zs;
            memset(&zs, 0, sizeof(zs));
            zs.next_in = (unsigned char *)local;
            zs.avail_in = (uInt)csize;
            zs.next_out = out;
            zs.avail_out = (uInt)usize;
            inflateInit2(&zs, -MAX_WBITS);
            inflate(&zs, Z_FINISH);
            inflateEnd(&zs);
        } else {
            free(out);
            continue;
        }
        f = fopen(path, "wb");
        if (f != NULL) {
            fwrite(out, 1, usize, f);
            fclose(f);
        }
        free(out);
    }
    return 1;
}

/* Called as (archive path, destination folder ending with "/"). */
JNIEXPORT void JNICALL Java_com_melrilix_utils_LocalFolder_unzipGlovius(JNIEnv *env, jobject self, jstring zipPath, jstring destFolder)
{
    const char *src = (*env)->GetStringUTFChars(env, zipPath, NULL);
    const char *dest = (*env)->GetStringUTFChars(env, destFolder, NULL);
    FILE *f = fopen(src, "rb");
    if (f != NULL) {
        long size = file_size(f);
        unsigned char *zip = malloc(size > 0 ? size : 1);
        if (fread(zip, 1, size, f) == (size_t)size) {
            char folder[4096];
            snprintf(folder, sizeof(folder), "%sx", dest);
            make_parents(folder);
            if (!extract(zip, size, dest))
                fprintf(stderr, "unzipGlovius: %s is not a readable zip archive\n", src);
        }
        free(zip);
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, zipPath, src);
    (*env)->ReleaseStringUTFChars(env, destFolder, dest);
}
