/*
 * hsv: JNI natives of yo.lib.skyeraser.colorkill.ColorKiller.
 * processHsv clears from a mask the pixels whose photo colour lies, in hue, saturation and value,
 * within a window around the colour at a tapped point. The bitmaps are read and written through
 * their Java methods getWidth, getHeight, getPixels and setPixels.
 */
#include <jni.h>
#include <stdlib.h>
#include <math.h>

/* The window around the picked colour: hue in degrees, saturation and value in percent
 * (updateHSVThresholds; tolerance 50 until it is called). */
static float hue_lower = -40, hue_upper = 40, sat_lower = -10, sat_upper = 10, val_lower = -10, val_upper = 10;
/* The widest hue window in degrees, and the saturation (0..1) and value (0..255) under which a
 * colour counts as grey or dark, so that its hue is not compared (updateThresholdValues). */
static float hue_max = 70, sat_grey = 0.15f, val_dark = 70;

struct hsv { float h, s, v; int chromatic; };

static struct hsv to_hsv(jint argb) {
    int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
    int max = r > g ? (r > b ? r : b) : (g > b ? g : b);
    int min = r < g ? (r < b ? r : b) : (g < b ? g : b);
    float d = (float)(max - min);
    struct hsv c;
    c.s = max == 0 ? 0 : d / max * 100;
    c.v = max / 255.0f * 100;
    if (d == 0) c.h = 0;
    else if (max == r) c.h = fmodf(60 * (g - b) / d + 360, 360);
    else if (max == g) c.h = 60 * (b - r) / d + 120;
    else c.h = 60 * (r - g) / d + 240;
    c.chromatic = c.s >= sat_grey * 100 && max >= val_dark;
    return c;
}

/* Hue is compared only when both colours have one: not grey, not dark. */
static int matches(const struct hsv *seed, const struct hsv *p) {
    float ds = p->s - seed->s, dv = p->v - seed->v;
    if (ds < sat_lower || ds > sat_upper || dv < val_lower || dv > val_upper) return 0;
    if (seed->chromatic && p->chromatic) {
        float dh = fmodf(p->h - seed->h + 540, 360) - 180;
        float lo = hue_lower > -hue_max ? hue_lower : -hue_max;
        float hi = hue_upper < hue_max ? hue_upper : hue_max;
        if (dh < lo || dh > hi) return 0;
    }
    return 1;
}

static jint call_int(JNIEnv *env, jobject bitmap, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    return (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, name, "()I"));
}

/* Calls getPixels or setPixels(int[] pixels, offset 0, stride w, x 0, y 0, w, h). */
static void call_pixels(JNIEnv *env, jobject bitmap, const char *name, jintArray array, jint w, jint h) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, m, array, 0, w, 0, 0, w, h);
}

/* The bitmap's ARGB pixels, row by row, in a malloc'd buffer; NULL with a Java exception pending. */
static jint *read_pixels(JNIEnv *env, jobject bitmap, jint *w, jint *h) {
    *w = call_int(env, bitmap, "getWidth");
    *h = call_int(env, bitmap, "getHeight");
    if ((*env)->ExceptionCheck(env)) return NULL;
    jsize n = *w * *h;
    jintArray array = (*env)->NewIntArray(env, n);
    if (!array) return NULL;
    call_pixels(env, bitmap, "getPixels", array, *w, *h);
    jint *pixels = (*env)->ExceptionCheck(env) ? NULL : malloc(sizeof(jint) * (n > 0 ? n : 1));
    if (pixels) (*env)->GetIntArrayRegion(env, array, 0, n, pixels);
    (*env)->DeleteLocalRef(env, array);
    return pixels;
}

static void write_pixels(JNIEnv *env, jobject bitmap, const jint *pixels, jint w, jint h) {
    jintArray array = (*env)->NewIntArray(env, w * h);
    if (!array) return;
    (*env)->SetIntArrayRegion(env, array, 0, w * h, pixels);
    call_pixels(env, bitmap, "setPixels", array, w, h);
    (*env)->DeleteLocalRef(env, array);
}

/*
 * Clears channel colorIndex (0 alpha, 1 red, 2 green, 3 blue) of the mask's pixels whose photo
 * colour matches the one at (row, column). A mask of another size than the photo is matched to it
 * by scaling. The overlay is not read: ColorKiller cuts it out of the mask itself.
 */
JNIEXPORT void JNICALL Java_yo_lib_skyeraser_colorkill_ColorKiller_processHsv(JNIEnv *env, jobject thiz,
        jobject source, jobject mask, jobject overlay, jint row, jint column, jint colorIndex) {
    (void)thiz; (void)overlay;
    jint sw, sh, mw, mh;
    jint *src = read_pixels(env, source, &sw, &sh);
    if (!src) return;
    jint *dst = read_pixels(env, mask, &mw, &mh);
    if (!dst) { free(src); return; }
    struct hsv seed = to_hsv(src[row * sw + column]);
    jint keep = (jint)~(0xFFu << (24 - 8 * colorIndex));
    for (jint y = 0; y < mh; y++) {
        jint sy = (jint)((long long)y * sh / mh);
        for (jint x = 0; x < mw; x++) {
            jint sx = (jint)((long long)x * sw / mw);
            struct hsv p = to_hsv(src[sy * sw + sx]);
            if (matches(&seed, &p)) dst[y * mw + x] &= keep;
        }
    }
    write_pixels(env, mask, dst, mw, mh);
    free(src);
    free(dst);
}

JNIEXPORT void JNICALL Java_yo_lib_skyeraser_colorkill_ColorKiller_updateHSVThresholds(JNIEnv *env, jobject thiz,
        jfloat hueLower, jfloat hueUpper, jfloat saturationLower, jfloat saturationUpper, jfloat valueLower, jfloat valueUpper) {
    (void)env; (void)thiz;
    hue_lower = hueLower; hue_upper = hueUpper;
    sat_lower = saturationLower; sat_upper = saturationUpper;
    val_lower = valueLower; val_upper = valueUpper;
}

JNIEXPORT void JNICALL Java_yo_lib_skyeraser_colorkill_ColorKiller_updateThresholdValues(JNIEnv *env, jobject thiz,
        jfloat hue, jfloat saturation, jfloat value) {
    (void)env; (void)thiz;
    hue_max = hue; sat_grey = saturation; val_dark = value;
}
