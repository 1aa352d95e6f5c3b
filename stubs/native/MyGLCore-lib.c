/* Stand-in for libMyGLCore-lib, the engine's native GL renderer core (see /work/shared/NATIVE.md).
 * Draws nothing; keeps sprite/shard, font and string sizes; HSV conversion; result payload encoding (cda). */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define F(ret, name) JNIEXPORT ret JNICALL Java_mobi_teldebex_gamelib_GLView_##name
#define P(h, T) ((T *)(intptr_t)(h))

typedef struct { float w, h, scale; } Obj;	/* sprites and shards */
typedef struct { float fontH, spaceW, spacing; int n; float gw[]; } Font;
typedef struct { float fontH, lineSp, scale; int rows; float w[]; } Str;

static jlong objNew(void) { Obj *o = calloc(1, sizeof(Obj)); if (o) o->scale = 1; return (jlong)(intptr_t)o; }

/* w, h = bounding box of up to maxPairs (x,y) pairs of a; null keeps the sizes */
static void bbox(JNIEnv *e, jlong h, jfloatArray a, jsize maxPairs) {
	Obj *o = P(h, Obj);
	if (!a) return;
	jsize n = (*e)->GetArrayLength(e, a) / 2;
	if (n > maxPairs) n = maxPairs;
	float x0 = 0, y0 = 0, x1 = 0, y1 = 0;
	jfloat *v = (*e)->GetFloatArrayElements(e, a, NULL);
	for (jsize i = 0; i < n; i++) {
		float x = v[2 * i], y = v[2 * i + 1];
		if (!i || x < x0) x0 = x;
		if (!i || x > x1) x1 = x;
		if (!i || y < y0) y0 = y;
		if (!i || y > y1) y1 = y;
	}
	(*e)->ReleaseFloatArrayElements(e, a, v, JNI_ABORT);
	o->w = x1 - x0; o->h = y1 - y0;
}

static float adv(const Font *f, int c) { return (c >= 1 && c <= f->n ? f->gw[c - 1] : f->spaceW) + f->spacing; }

F(jstring, stringFromJNI)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "MyGLCore-lib stand-in"); }

/* uppercase hex of data[i] ^ key[i % keylen]; key = s1, data = s2 */
F(jbyteArray, cda)(JNIEnv *e, jclass c, jstring s1, jstring s2) {
	static const char hex[] = "0123456789ABCDEF";
	const char *k = s1 ? (*e)->GetStringUTFChars(e, s1, NULL) : NULL, *d = s2 ? (*e)->GetStringUTFChars(e, s2, NULL) : NULL;
	size_t kl = k ? strlen(k) : 0, dl = d ? strlen(d) : 0;
	jbyte *out = malloc(2 * dl + 1);
	for (size_t i = 0; i < dl; i++) {
		unsigned char b = (unsigned char)d[i] ^ (kl ? (unsigned char)k[i % kl] : 0);
		out[2 * i] = hex[b >> 4]; out[2 * i + 1] = hex[b & 15];
	}
	jbyteArray r = (*e)->NewByteArray(e, (jsize)(2 * dl));
	if (r) (*e)->SetByteArrayRegion(e, r, 0, (jsize)(2 * dl), out);
	free(out);
	if (k) (*e)->ReleaseStringUTFChars(e, s1, k);
	if (d) (*e)->ReleaseStringUTFChars(e, s2, d);
	return r;
}
F(jstring, cds)(JNIEnv *e, jclass c, jstring s1, jstring s2) { return (*e)->NewStringUTF(e, ""); }

F(void, ProgramSetTime)(JNIEnv *e, jclass c, jfloat t) {}
F(void, ProgramInitMatrixVP)(JNIEnv *e, jclass c, jfloatArray m) {}
F(void, ProgramResetLastBindedTextureID)(JNIEnv *e, jclass c) {}
F(void, ProgramInitShadersProgram)(JNIEnv *e, jclass c, jint a, jint b, jint d, jint f, jint g, jint h, jint i, jint j, jint k, jint l) {}
F(void, ProgramSetVertexesTrans)(JNIEnv *e, jclass c, jfloatArray m) {}

F(void, Line2DDraw)(JNIEnv *e, jclass c, jlong h, jfloat x, jfloat y) {}
F(jlong, Line2DNew)(JNIEnv *e, jclass c, jfloat w) { return objNew(); }
F(void, Line2DSetLine)(JNIEnv *e, jclass c, jlong h, jfloat x0, jfloat y0, jfloat x1, jfloat y1) {}
F(void, Line2DSetLineWidth)(JNIEnv *e, jclass c, jlong h, jfloat w) {}
F(void, Line2DSetColorOne)(JNIEnv *e, jclass c, jlong h, jint argb) {}

/* standard HSV: h degrees (mod 360), s and v percent; 0x00RRGGBB */
F(jint, HSV2RGB)(JNIEnv *e, jclass c, jfloat h, jfloat s, jfloat v) {
	if (h != h) h = 0;
	h -= 360.0f * (float)(long)(h / 360.0f);
	if (h < 0) h += 360;
	s = s < 0 ? 0 : s > 100 ? 1 : s / 100; v = v < 0 ? 0 : v > 100 ? 1 : v / 100;
	int i = (int)(h / 60) % 6;
	float f = h / 60 - (int)(h / 60), p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f)), r, g, b;
	switch (i) {
	case 0: r = v; g = t; b = p; break;
	case 1: r = q; g = v; b = p; break;
	case 2: r = p; g = v; b = t; break;
	case 3: r = p; g = q; b = v; break;
	case 4: r = t; g = p; b = v; break;
	default: r = v; g = p; b = q;
	}
	return (jint)((int)(r * 255 + 0.5f) << 16 | (int)(g * 255 + 0.5f) << 8 | (int)(b * 255 + 0.5f));
}

F(void, Sprite2DSetColors)(JNIEnv *e, jclass c, jlong h, jfloatArray xy, jintArray cols, jfloat rot) { bbox(e, h, xy, 2); }
F(void, Sprite2DSetColorOneVerts)(JNIEnv *e, jclass c, jlong h, jfloatArray xy, jint argb) { bbox(e, h, xy, 2); }
F(void, Sprite2DSetTextureAtlasFlip)(JNIEnv *e, jclass c, jlong h, jint tex, jint msk, jboolean fh, jboolean fv, jfloatArray xy, jint tw, jint th) { bbox(e, h, xy, 2); }
F(void, Sprite2DSetTextureAtlas)(JNIEnv *e, jclass c, jlong h, jint tex, jint msk, jfloatArray xy, jint tw, jint th) { bbox(e, h, xy, 2); }
F(void, Sprite2DSetColorOne)(JNIEnv *e, jclass c, jlong h, jint argb) {}
F(jlong, Sprite2DNew)(JNIEnv *e, jclass c, jfloat x, jfloat y) { return objNew(); }
F(void, Sprite2DFree)(JNIEnv *e, jclass c, jlong h) { free(P(h, Obj)); }
F(void, Sprite2DDraw)(JNIEnv *e, jclass c, jlong h, jfloat x, jfloat y) {}
F(void, Sprite2DDrawRot)(JNIEnv *e, jclass c, jlong h, jfloat x, jfloat y, jfloat rot) {}

F(void, Shard2DSetColors)(JNIEnv *e, jclass c, jlong h, jfloatArray xy, jintArray cols, jfloat rot) { bbox(e, h, xy, 4); }
F(void, Shard2DSetColorOneVerts)(JNIEnv *e, jclass c, jlong h, jfloatArray xy, jint argb) { bbox(e, h, xy, 4); }
F(void, Shard2DSetColorOneNVerts)(JNIEnv *e, jclass c, jlong h, jint n, jfloatArray xy, jint argb) { bbox(e, h, xy, n); }
F(void, Shard2DSetTextureAtlasFlip)(JNIEnv *e, jclass c, jlong h, jint tex, jint msk, jboolean fh, jboolean fv, jfloatArray xy, jint tw, jint th) { bbox(e, h, xy, 4); }
F(void, Shard2DSetTextureAtlas)(JNIEnv *e, jclass c, jlong h, jint tex, jint msk, jfloatArray xy, jint tw, jint th) { bbox(e, h, xy, 4); }
F(void, Shard2DSetTextureAtlasNVerts)(JNIEnv *e, jclass c, jlong h, jint tex, jint msk, jint n, jfloatArray xy, jint tw, jint th) { bbox(e, h, xy, n); }
F(void, Shard2DSetScale)(JNIEnv *e, jclass c, jlong h, jfloat s) { P(h, Obj)->scale = s; }
F(void, Shard2DSetColorOne)(JNIEnv *e, jclass c, jlong h, jint argb) {}
F(jlong, Shard2DNew)(JNIEnv *e, jclass c, jfloat x, jfloat y) { return objNew(); }
F(void, Sprite2DSetScale)(JNIEnv *e, jclass c, jlong h, jfloat s) { P(h, Obj)->scale = s; }
F(jfloat, Shard2DHeight)(JNIEnv *e, jclass c, jlong h) { return P(h, Obj)->h; }
F(jfloat, Shard2DWidth)(JNIEnv *e, jclass c, jlong h) { return P(h, Obj)->w; }
F(jfloat, Shard2DGetHeightScaled)(JNIEnv *e, jclass c, jlong h) { return P(h, Obj)->h * P(h, Obj)->scale; }
F(jfloat, Shard2DGetWidthScaled)(JNIEnv *e, jclass c, jlong h) { return P(h, Obj)->w * P(h, Obj)->scale; }
F(jfloat, Sprite2DGetScale)(JNIEnv *e, jclass c, jlong h) { return P(h, Obj)->scale; }
F(jfloat, Sprite2DHeight)(JNIEnv *e, jclass c, jlong h) { return P(h, Obj)->h; }
F(jfloat, Sprite2DWidth)(JNIEnv *e, jclass c, jlong h) { return P(h, Obj)->w; }
F(jfloat, Sprite2DGetHeightScaled)(JNIEnv *e, jclass c, jlong h) { return P(h, Obj)->h * P(h, Obj)->scale; }
F(jfloat, Sprite2DGetWidthScaled)(JNIEnv *e, jclass c, jlong h) { return P(h, Obj)->w * P(h, Obj)->scale; }

/* (charset size incl. space, glyph sprite handles, letter spacing, colour, space width) */
F(jlong, MyFontNew)(JNIEnv *e, jclass c, jint size, jlongArray glyphs, jfloat spacing, jint col, jint spaceW) {
	jsize n = glyphs ? (*e)->GetArrayLength(e, glyphs) : 0;
	Font *f = malloc(sizeof(Font) + (n + 1) * sizeof(float));
	if (!f) return 0;
	jlong *g = n ? (*e)->GetLongArrayElements(e, glyphs, NULL) : NULL;
	for (jsize i = 0; i < n; i++) f->gw[i] = g[i] ? P(g[i], Obj)->w : 0;
	f->fontH = n && g[0] ? P(g[0], Obj)->h : 0;
	if (g) (*e)->ReleaseLongArrayElements(e, glyphs, g, JNI_ABORT);
	f->n = n; f->spaceW = (float)spaceW; f->spacing = spacing;
	return (jlong)(intptr_t)f;
}
F(void, MyFontFree)(JNIEnv *e, jclass c, jlong h) { free(P(h, Font)); }
F(jfloat, MyFontGetSymbolWidth)(JNIEnv *e, jclass c, jlong h, jint code, jfloat scale) { return adv(P(h, Font), code) * scale; }
F(jfloat, MyFontGetHeight)(JNIEnv *e, jclass c, jlong h, jfloat scale) { return P(h, Font)->fontH * scale; }

/* (rows of charset indices, font, colour, scale, added line space, parse type); keeps unscaled row widths */
F(jlong, MyStringNew)(JNIEnv *e, jclass c, jobjectArray rows, jlong font, jint col, jfloat scale, jfloat lineSp, jint align) {
	jsize n = rows ? (*e)->GetArrayLength(e, rows) : 0;
	Str *s = malloc(sizeof(Str) + (n + 1) * sizeof(float));
	if (!s) return 0;
	const Font *f = P(font, Font);
	for (jsize i = 0; i < n; i++) {
		jintArray r = (*e)->GetObjectArrayElement(e, rows, i);
		jsize m = r ? (*e)->GetArrayLength(e, r) : 0;
		float w = 0;
		jint *v = m ? (*e)->GetIntArrayElements(e, r, NULL) : NULL;
		for (jsize k = 0; k < m && f; k++) w += adv(f, v[k]);
		if (v) (*e)->ReleaseIntArrayElements(e, r, v, JNI_ABORT);
		if (r) (*e)->DeleteLocalRef(e, r);
		s->w[i] = w;
	}
	s->rows = n; s->fontH = f ? f->fontH : 0; s->lineSp = lineSp; s->scale = scale;
	return (jlong)(intptr_t)s;
}
F(jfloat, MyStringGetWidthLine)(JNIEnv *e, jclass c, jlong h, jint row) { Str *s = P(h, Str); return row >= 0 && row < s->rows ? s->w[row] * s->scale : 0; }
F(jfloat, MyStringGetHeightLine)(JNIEnv *e, jclass c, jlong h) { Str *s = P(h, Str); return (s->fontH + s->lineSp) * s->scale; }
F(jfloat, MyStringGetHeightAll)(JNIEnv *e, jclass c, jlong h) { Str *s = P(h, Str); return s->rows * ((s->fontH + s->lineSp) * s->scale); }
F(jfloat, MyStringGetWidthMax)(JNIEnv *e, jclass c, jlong h) {
	Str *s = P(h, Str);
	float m = 0;
	for (int i = 0; i < s->rows; i++) if (s->w[i] > m) m = s->w[i];
	return m * s->scale;
}
F(void, MyStringDrawLinesAll)(JNIEnv *e, jclass c, jlong h, jfloat x, jfloat y, jint anchor) {}
F(void, MyStringDrawLine)(JNIEnv *e, jclass c, jlong h, jfloat x, jfloat y, jint row, jint anchor) {}
F(void, MyStringSetScale)(JNIEnv *e, jclass c, jlong h, jfloat s) { P(h, Str)->scale = s; }
F(void, MyStringFree)(JNIEnv *e, jclass c, jlong h) { free(P(h, Str)); }
F(void, MyStringSetColor)(JNIEnv *e, jclass c, jlong h, jint argb) {}
