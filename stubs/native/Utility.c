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
 * The digest is the JVM's own java.security.MessageDigest, reached through JNI.
 */
#include <jni.h>

#define NOT_A_KEY "unavailable"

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
	jclass stringClass, digestClass;
	jobject digest;
	jbyteArray utf8;

	(void) cls;
	if (str == NULL) {
		return NULL;
	}

	/* String.getBytes("UTF-8") gives standard UTF-8 (GetStringUTFChars would give modified UTF-8). */
	stringClass = (*env)->GetObjectClass(env, str);
	utf8 = (jbyteArray) (*env)->CallObjectMethod(env, str,
			(*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B"),
			(*env)->NewStringUTF(env, "UTF-8"));
	if ((*env)->ExceptionCheck(env)) {
		return NULL;
	}

	/* MessageDigest.getInstance("SHA-256").digest(utf8) */
	digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
	digest = (*env)->CallStaticObjectMethod(env, digestClass,
			(*env)->GetStaticMethodID(env, digestClass, "getInstance",
					"(Ljava/lang/String;)Ljava/security/MessageDigest;"),
			(*env)->NewStringUTF(env, "SHA-256"));
	if ((*env)->ExceptionCheck(env)) {
		return NULL;
	}
	return (jbyteArray) (*env)->CallObjectMethod(env, digest,
			(*env)->GetMethodID(env, digestClass, "digest", "([B)[B"), utf8);
}
