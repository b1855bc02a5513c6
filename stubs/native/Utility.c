/*
 * Stand-in for the app's native library "Utility", built with gcc for the JVM that runs the
 * tests. It serves jp.co.telvivio.smartpasslocknfc.utility.NFCLockNativeUtility:
 *
 *   waon()         the original hides the store's public key here. This stand-in holds no key:
 *                  it returns a fixed non-empty text that is not a key, so the app's signature
 *                  check still runs and fails for every purchase. (An empty or null answer would
 *                  make PurchaseTask skip the check.)
 *   encrypt(str)   a one-way transform of the passcode: SHA-256 of the UTF-8 bytes of str,
 *                  returned as a new 32-byte array. null in gives null out.
 *
 * SHA-256 is written out below (FIPS 180-4) so the library needs nothing but libc and jni.h.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#define NOT_A_KEY "unavailable"

typedef struct {
	uint32_t h[8];
	uint64_t length;
	uint8_t block[64];
	size_t used;
} sha256_ctx;

static const uint32_t K[64] = {
	0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
	0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
	0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
	0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
	0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
	0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
	0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
	0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2
};

#define ROTR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha256_block(sha256_ctx *c, const uint8_t *p)
{
	uint32_t w[64], a, b, d, e, f, g, h, cc, t1, t2;
	int i;

	for (i = 0; i < 16; i++) {
		w[i] = ((uint32_t) p[i * 4] << 24) | ((uint32_t) p[i * 4 + 1] << 16)
				| ((uint32_t) p[i * 4 + 2] << 8) | (uint32_t) p[i * 4 + 3];
	}
	for (i = 16; i < 64; i++) {
		uint32_t s0 = ROTR(w[i - 15], 7) ^ ROTR(w[i - 15], 18) ^ (w[i - 15] >> 3);
		uint32_t s1 = ROTR(w[i - 2], 17) ^ ROTR(w[i - 2], 19) ^ (w[i - 2] >> 10);
		w[i] = w[i - 16] + s0 + w[i - 7] + s1;
	}
	a = c->h[0]; b = c->h[1]; cc = c->h[2]; d = c->h[3];
	e = c->h[4]; f = c->h[5]; g = c->h[6]; h = c->h[7];
	for (i = 0; i < 64; i++) {
		t1 = h + (ROTR(e, 6) ^ ROTR(e, 11) ^ ROTR(e, 25)) + ((e & f) ^ (~e & g)) + K[i] + w[i];
		t2 = (ROTR(a, 2) ^ ROTR(a, 13) ^ ROTR(a, 22)) + ((a & b) ^ (a & cc) ^ (b & cc));
		h = g; g = f; f = e; e = d + t1;
		d = cc; cc = b; b = a; a = t1 + t2;
	}
	c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d;
	c->h[4] += e; c->h[5] += f; c->h[6] += g; c->h[7] += h;
}

static void sha256_init(sha256_ctx *c)
{
	static const uint32_t init[8] = {
		0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19
	};
	memcpy(c->h, init, sizeof(init));
	c->length = 0;
	c->used = 0;
}

static void sha256_update(sha256_ctx *c, const uint8_t *data, size_t len)
{
	while (len > 0) {
		size_t n = 64 - c->used;
		if (n > len) {
			n = len;
		}
		memcpy(c->block + c->used, data, n);
		c->used += n;
		c->length += n;
		data += n;
		len -= n;
		if (c->used == 64) {
			sha256_block(c, c->block);
			c->used = 0;
		}
	}
}

static void sha256_final(sha256_ctx *c, uint8_t out[32])
{
	uint64_t bits = c->length * 8;
	uint8_t pad = 0x80, zero = 0, len[8];
	int i;

	sha256_update(c, &pad, 1);
	while (c->used != 56) {
		sha256_update(c, &zero, 1);
	}
	for (i = 0; i < 8; i++) {
		len[i] = (uint8_t) (bits >> (56 - i * 8));
	}
	sha256_update(c, len, 8);
	for (i = 0; i < 32; i++) {
		out[i] = (uint8_t) (c->h[i / 4] >> (24 - (i % 4) * 8));
	}
}

JNIEXPORT jstring JNICALL
Java_jp_co_telvivio_smartpasslocknfc_utility_NFCLockNativeUtility_waon(JNIEnv *env, jclass cls)
{
	(void) cls;
	return (*env)->NewStringUTF(env, NOT_A_KEY);
}

JNIEXPORT jbyteArray JNICALL
Java_jp_co_telvivio_smartpasslocknfc_utility_NFCLockNativeUtility_encrypt(JNIEnv *env, jclass cls,
		jstring str)
{
	jclass stringClass;
	jmethodID getBytes;
	jstring charset;
	jbyteArray utf8, result;
	jbyte *bytes;
	jsize len;
	sha256_ctx ctx;
	uint8_t digest[32];

	(void) cls;
	if (str == NULL) {
		return NULL;
	}

	/* String.getBytes("UTF-8") gives standard UTF-8 (GetStringUTFChars would give modified UTF-8). */
	stringClass = (*env)->GetObjectClass(env, str);
	getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
	if (getBytes == NULL) {
		return NULL;
	}
	charset = (*env)->NewStringUTF(env, "UTF-8");
	if (charset == NULL) {
		return NULL;
	}
	utf8 = (jbyteArray) (*env)->CallObjectMethod(env, str, getBytes, charset);
	if ((*env)->ExceptionCheck(env) || utf8 == NULL) {
		return NULL;
	}

	len = (*env)->GetArrayLength(env, utf8);
	bytes = (*env)->GetByteArrayElements(env, utf8, NULL);
	if (bytes == NULL) {
		return NULL;
	}
	sha256_init(&ctx);
	sha256_update(&ctx, (const uint8_t *) bytes, (size_t) len);
	(*env)->ReleaseByteArrayElements(env, utf8, bytes, JNI_ABORT);
	sha256_final(&ctx, digest);

	result = (*env)->NewByteArray(env, 32);
	if (result != NULL) {
		(*env)->SetByteArrayRegion(env, result, 0, 32, (const jbyte *) digest);
	}
	return result;
}
