/*
 * Stand-in for the Matrix dongle driver library matrix32, for machines that have neither the
 * vendor's library nor a dongle. It is not the driver: it implements only the natives that
 * MatrixLicenceAuthenticator's public calls reach, and it never has a dongle attached, so every
 * dongle check refuses.
 */
#include <jni.h>

/* The API is always ready. */
JNIEXPORT jshort JNICALL Java_de_calratix_Matrix_Init_1MatrixAPI(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jshort JNICALL Java_de_calratix_Matrix_Release_1MatrixAPI(JNIEnv *env, jclass cls)
{
    return 0;
}

/* No dongle is ever attached, on any port. */
JNIEXPORT jshort JNICALL Java_de_calratix_Matrix_Dongle_1Count(JNIEnv *env, jclass cls, jshort port)
{
    return 0;
}
