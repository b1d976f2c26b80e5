/*
 * Stand-in for hbci4j's native DDV library (libhbci4java-card), used by the tests and the example (see README).
 * It implements the native methods of org.kapott.hbci.passport.HBCIPassportDDV (hbci4j-core 3.1.88) by handing
 * each call on to de.lorviza.standinbank.DdvLibrary, which talks to the stand-in DDV card in the stand-in card
 * reader. No CT-API driver is loaded: client.passport.DDV.libname.ctapi, port and ctnumber are not used.
 * Built by the test build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 */
#include <jni.h>

static jobject forward(JNIEnv *env, jobject passport, const char *name, jobject data)
{
	jclass library = (*env)->FindClass(env, "de/lorviza/standinbank/DdvLibrary");
	if (library == NULL)
		return NULL;
	jmethodID call = (*env)->GetStaticMethodID(env, library, "call",
			"(Ljava/lang/String;Lorg/kapott/hbci/passport/HBCIPassportDDV;[B)Ljava/lang/Object;");
	if (call == NULL)
		return NULL;
	return (*env)->CallStaticObjectMethod(env, library, call, (*env)->NewStringUTF(env, name), passport, data);
}

#define NATIVE(name) Java_org_kapott_hbci_passport_HBCIPassportDDV_##name

JNIEXPORT void JNICALL NATIVE(initCT)(JNIEnv *env, jobject self) { forward(env, self, "initCT", NULL); }
JNIEXPORT void JNICALL NATIVE(ctReadBankData)(JNIEnv *env, jobject self) { forward(env, self, "ctReadBankData", NULL); }
JNIEXPORT void JNICALL NATIVE(ctReadKeyData)(JNIEnv *env, jobject self) { forward(env, self, "ctReadKeyData", NULL); }
JNIEXPORT void JNICALL NATIVE(ctEnterPIN)(JNIEnv *env, jobject self) { forward(env, self, "ctEnterPIN", NULL); }
JNIEXPORT void JNICALL NATIVE(ctSaveBankData)(JNIEnv *env, jobject self) { forward(env, self, "ctSaveBankData", NULL); }
JNIEXPORT void JNICALL NATIVE(ctSaveSigId)(JNIEnv *env, jobject self) { forward(env, self, "ctSaveSigId", NULL); }
JNIEXPORT jbyteArray JNICALL NATIVE(ctSign)(JNIEnv *env, jobject self, jbyteArray data) { return forward(env, self, "ctSign", data); }
JNIEXPORT jobjectArray JNICALL NATIVE(ctEncrypt)(JNIEnv *env, jobject self) { return forward(env, self, "ctEncrypt", NULL); }
JNIEXPORT jbyteArray JNICALL NATIVE(ctDecrypt)(JNIEnv *env, jobject self, jbyteArray key) { return forward(env, self, "ctDecrypt", key); }
JNIEXPORT void JNICALL NATIVE(closeCT)(JNIEnv *env, jobject self) { forward(env, self, "closeCT", NULL); }
