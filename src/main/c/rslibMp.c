/*
 * rslibMp: JNI natives of rs.lib.android.bitmap.ByteBufferUtil.
 * Decodes PNG images (from a file path or an AssetManager stream) with libpng into
 * malloc'd 8-bit RGBA buffers handed to Java as direct ByteBuffers; releaseBuffer frees them.
 */
#include <jni.h>
#include <png.h>
#include <errno.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct mem { const unsigned char *data; size_t len, off; };
struct err { jmp_buf jmp; char msg[200]; };

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c) (*env)->ThrowNew(env, c, msg);
}

static void throw_io(JNIEnv *env, const char *what, const char *path, const char *detail) {
    char msg[1024];
    snprintf(msg, sizeof msg, "%s: %s%s%s", what, path, detail ? " (" : "", detail ? detail : "");
    if (detail) strncat(msg, ")", sizeof msg - strlen(msg) - 1);
    throw_new(env, "java/io/IOException", msg);
}

static void on_error(png_structp png, png_const_charp msg) {
    struct err *e = png_get_error_ptr(png);
    snprintf(e->msg, sizeof e->msg, "%s", msg);
    longjmp(e->jmp, 1);
}

static void on_warning(png_structp png, png_const_charp msg) { (void)png; (void)msg; }

static void read_mem(png_structp png, png_bytep out, png_size_t n) {
    struct mem *m = png_get_io_ptr(png);
    if (n > m->len - m->off) png_error(png, "unexpected end of data");
    memcpy(out, m->data + m->off, n);
    m->off += n;
}

/* Decodes from fp or, when fp is NULL, from m. Returns the RGBA pixels or NULL with e->msg set. */
static unsigned char *decode(FILE *fp, struct mem *m, int *w, int *h, struct err *e) {
    unsigned char *volatile pixels = NULL;
    png_bytep *volatile rows = NULL;
    png_infop info = NULL;
    png_structp png = png_create_read_struct(PNG_LIBPNG_VER_STRING, e, on_error, on_warning);
    if (!png || !(info = png_create_info_struct(png))) {
        snprintf(e->msg, sizeof e->msg, "out of memory");
        png_destroy_read_struct(png ? &png : NULL, NULL, NULL);
        return NULL;
    }
    if (setjmp(e->jmp)) {
        free(pixels);
        free(rows);
        png_destroy_read_struct(&png, &info, NULL);
        return NULL;
    }
    if (fp) png_init_io(png, fp); else png_set_read_fn(png, m, read_mem);
    png_read_info(png, info);
    png_uint_32 width = png_get_image_width(png, info), height = png_get_image_height(png, info);
    int type = png_get_color_type(png, info);
    png_set_expand(png);                       /* palette -> RGB, low-bit gray -> 8 bit, tRNS -> alpha */
    png_set_strip_16(png);
    if (!(type & PNG_COLOR_MASK_COLOR)) png_set_gray_to_rgb(png);
    if (!(type & PNG_COLOR_MASK_ALPHA) && !png_get_valid(png, info, PNG_INFO_tRNS))
        png_set_add_alpha(png, 0xff, PNG_FILLER_AFTER);
    png_set_interlace_handling(png);
    png_read_update_info(png, info);
    size_t stride = (size_t)width * 4;
    if (png_get_rowbytes(png, info) != stride) png_error(png, "unsupported pixel layout");
    if (!(pixels = malloc(stride * height)) || !(rows = malloc(height * sizeof *rows)))
        png_error(png, "out of memory");
    for (png_uint_32 y = 0; y < height; y++) rows[y] = pixels + y * stride;
    png_read_image(png, rows);
    png_read_end(png, NULL);
    free(rows);
    png_destroy_read_struct(&png, &info, NULL);
    *w = (int)width;
    *h = (int)height;
    return pixels;
}

/* Wraps pixels in a direct ByteBuffer and stores the size in output[0..1]; frees pixels on failure. */
static jobject wrap(JNIEnv *env, unsigned char *pixels, int w, int h, jintArray output) {
    jint dims[2] = { w, h };
    if (output) {
        (*env)->SetIntArrayRegion(env, output, 0, 2, dims);
        if ((*env)->ExceptionCheck(env)) { free(pixels); return NULL; }
    }
    jobject buf = (*env)->NewDirectByteBuffer(env, pixels, (jlong)w * h * 4);
    if (!buf) free(pixels);
    return buf;
}

JNIEXPORT jobject JNICALL Java_rs_lib_android_bitmap_ByteBufferUtil_loadFromPath(
        JNIEnv *env, jobject self, jstring jpath, jintArray output) {
    (void)self;
    if (!jpath) { throw_new(env, "java/lang/NullPointerException", "path"); return NULL; }
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    if (!path) return NULL;
    jobject result = NULL;
    unsigned char sig[8];
    struct err e;
    int w = 0, h = 0;
    FILE *fp = fopen(path, "rb");
    if (!fp) {
        throw_io(env, "Cannot open", path, strerror(errno));
    } else if (fread(sig, 1, 8, fp) != 8 || png_sig_cmp(sig, 0, 8)) {
        throw_io(env, "Not a PNG file", path, NULL);
    } else {
        rewind(fp);
        unsigned char *pixels = decode(fp, NULL, &w, &h, &e);
        if (pixels) result = wrap(env, pixels, w, h, output);
        else throw_io(env, "Cannot decode PNG", path, e.msg);
    }
    if (fp) fclose(fp);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return result;
}

/* Reads the whole InputStream into a malloc'd buffer; on failure a Java exception is pending. */
static unsigned char *read_stream(JNIEnv *env, jobject in, size_t *len) {
    jclass cls = (*env)->GetObjectClass(env, in);
    jmethodID read = (*env)->GetMethodID(env, cls, "read", "([B)I");
    jbyteArray chunk = read ? (*env)->NewByteArray(env, 16384) : NULL;
    unsigned char *data = NULL;
    size_t cap = 0;
    *len = 0;
    while (chunk) {
        jint n = (*env)->CallIntMethod(env, in, read, chunk);
        if ((*env)->ExceptionCheck(env)) break;
        if (n < 0) return data ? data : calloc(1, 1);
        if (*len + n > cap) {
            size_t ncap = cap ? cap * 2 : 65536;
            while (ncap < *len + n) ncap *= 2;
            unsigned char *p = realloc(data, ncap);
            if (!p) { throw_new(env, "java/lang/OutOfMemoryError", "asset buffer"); break; }
            data = p;
            cap = ncap;
        }
        (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *)data + *len);
        *len += n;
    }
    free(data);
    return NULL;
}

JNIEXPORT jobject JNICALL Java_rs_lib_android_bitmap_ByteBufferUtil_loadFromAsset(
        JNIEnv *env, jobject self, jobject assets, jstring jpath, jintArray output) {
    (void)self;
    if (!assets || !jpath) {
        throw_new(env, "java/lang/NullPointerException", assets ? "path" : "assetManager");
        return NULL;
    }
    jclass cls = (*env)->GetObjectClass(env, assets);
    jmethodID open = (*env)->GetMethodID(env, cls, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
    if (!open) return NULL;
    jobject in = (*env)->CallObjectMethod(env, assets, open, jpath);
    if ((*env)->ExceptionCheck(env)) return NULL;
    if (!in) { throw_new(env, "java/io/IOException", "AssetManager.open returned null"); return NULL; }

    size_t len;
    unsigned char *data = read_stream(env, in, &len);
    jthrowable pending = (*env)->ExceptionOccurred(env);
    (*env)->ExceptionClear(env);
    jclass in_cls = (*env)->GetObjectClass(env, in);
    jmethodID close = (*env)->GetMethodID(env, in_cls, "close", "()V");
    if (close) (*env)->CallVoidMethod(env, in, close);
    if (pending) {
        (*env)->ExceptionClear(env);
        (*env)->Throw(env, pending);
        return NULL;
    }
    if ((*env)->ExceptionCheck(env)) { free(data); return NULL; }  /* close() threw */

    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    if (!path) { free(data); return NULL; }
    jobject result = NULL;
    struct mem m = { data, len, 0 };
    struct err e;
    int w = 0, h = 0;
    if (len < 8 || png_sig_cmp(data, 0, 8)) {
        throw_io(env, "Not a PNG asset", path, NULL);
    } else {
        unsigned char *pixels = decode(NULL, &m, &w, &h, &e);
        if (pixels) result = wrap(env, pixels, w, h, output);
        else throw_io(env, "Cannot decode PNG asset", path, e.msg);
    }
    free(data);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return result;
}

JNIEXPORT void JNICALL Java_rs_lib_android_bitmap_ByteBufferUtil_releaseBuffer(
        JNIEnv *env, jobject self, jobject buffer) {
    (void)self;
    if (!buffer) return;
    void *addr = (*env)->GetDirectBufferAddress(env, buffer);
    if (addr) free(addr);
}
