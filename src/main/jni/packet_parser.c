/*
 * packet_parser: the framing of IP packets between VPNProxyServiceNio and the VPN server.
 * A frame is 0x60, a big-endian uint16 length, then that many bytes of one IP packet compressed
 * with LZO1X-1 (Debian's liblzo2).
 */
#include <jni.h>
#include <errno.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <lzo/lzo1x.h>

#define FRAME_MARKER 0x60
#define FRAME_HEADER 3
#define MAX_PACKET 65535

/* A ByteBuffer's bytes, direct or backed by an array. */
typedef struct {
    jbyteArray array;
    jbyte *elements;
} buffer_ref;

static unsigned char *acquire_buffer(JNIEnv *env, jobject buffer, buffer_ref *ref)
{
    ref->array = NULL;
    ref->elements = NULL;
    unsigned char *address = (*env)->GetDirectBufferAddress(env, buffer);
    if (address != NULL)
        return address;
    jclass cls = (*env)->FindClass(env, "java/nio/ByteBuffer");
    jmethodID array_method = (*env)->GetMethodID(env, cls, "array", "()[B");
    jmethodID offset_method = (*env)->GetMethodID(env, cls, "arrayOffset", "()I");
    ref->array = (jbyteArray) (*env)->CallObjectMethod(env, buffer, array_method);
    if (ref->array == NULL || (*env)->ExceptionCheck(env))
        return NULL;
    jint offset = (*env)->CallIntMethod(env, buffer, offset_method);
    ref->elements = (*env)->GetByteArrayElements(env, ref->array, NULL);
    if (ref->elements == NULL)
        return NULL;
    return (unsigned char *) ref->elements + offset;
}

static void release_buffer(JNIEnv *env, buffer_ref *ref, jint mode)
{
    if (ref->elements != NULL)
        (*env)->ReleaseByteArrayElements(env, ref->array, ref->elements, mode);
}

static jint buffer_capacity(JNIEnv *env, jobject buffer)
{
    jclass cls = (*env)->FindClass(env, "java/nio/Buffer");
    return (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, cls, "capacity", "()I"));
}

static int write_all(int fd, const unsigned char *data, size_t length)
{
    while (length > 0) {
        ssize_t written = write(fd, data, length);
        if (written < 0) {
            if (errno == EINTR)
                continue;
            return -1;
        }
        data += written;
        length -= written;
    }
    return 0;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    if (lzo_init() != LZO_E_OK)
        return JNI_ERR;
    return JNI_VERSION_1_6;
}

/*
 * Frames the first amt bytes of buf into tempBuf and returns tempBuf with position 0 and limit at
 * the frame's end; null when the packet cannot be framed.
 */
JNIEXPORT jobject JNICALL
Java_com_lorririo_vpn_VPNProxyServiceNio_compressPackets(JNIEnv *env, jobject self, jobject buf, jint amt, jobject tempBuf)
{
    if (amt <= 0 || amt > MAX_PACKET)
        return NULL;
    jint capacity = buffer_capacity(env, tempBuf);
    if (capacity < FRAME_HEADER + amt + amt / 16 + 64 + 3)
        return NULL;

    buffer_ref in_ref, out_ref;
    unsigned char *in = acquire_buffer(env, buf, &in_ref);
    unsigned char *out = acquire_buffer(env, tempBuf, &out_ref);
    void *work = malloc(LZO1X_1_MEM_COMPRESS);
    lzo_uint compressed = 0;
    int result = LZO_E_ERROR;
    if (in != NULL && out != NULL && work != NULL)
        result = lzo1x_1_compress(in, (lzo_uint) amt, out + FRAME_HEADER, &compressed, work);
    free(work);
    if (result == LZO_E_OK && compressed <= MAX_PACKET) {
        out[0] = FRAME_MARKER;
        out[1] = (unsigned char) (compressed >> 8);
        out[2] = (unsigned char) (compressed & 0xff);
    } else {
        result = LZO_E_ERROR;
    }
    if (in != NULL)
        release_buffer(env, &in_ref, JNI_ABORT);
    if (out != NULL)
        release_buffer(env, &out_ref, 0);
    if (result != LZO_E_OK)
        return NULL;

    jclass cls = (*env)->FindClass(env, "java/nio/Buffer");
    (*env)->CallObjectMethod(env, tempBuf, (*env)->GetMethodID(env, cls, "clear", "()Ljava/nio/Buffer;"));
    (*env)->CallObjectMethod(env, tempBuf, (*env)->GetMethodID(env, cls, "limit", "(I)Ljava/nio/Buffer;"),
                             (jint) (FRAME_HEADER + compressed));
    return tempBuf;
}

/*
 * Writes the packet of every whole frame in buf[0, limit) to fd, sets parent.numUsed to the bytes
 * of the whole frames (a partial frame at the end is left for the next read) and
 * parent.lastTimeRead to now when a packet was written. Bytes that do not start a frame cannot
 * be resynchronised, so all of them count as used.
 */
JNIEXPORT void JNICALL
Java_com_lorririo_vpn_VPNProxyServiceNio_decompressPackets(JNIEnv *env, jobject self, jobject buf, jint limit,
                                                          jobject parent, jint fd, jobject packetList)
{
    buffer_ref ref;
    unsigned char *data = acquire_buffer(env, buf, &ref);
    if (data == NULL)
        return;
    unsigned char *packet = malloc(MAX_PACKET);
    jint used = 0;
    int written = 0;

    while (packet != NULL && used + FRAME_HEADER <= limit) {
        if (data[used] != FRAME_MARKER) {
            used = limit;
            break;
        }
        jint length = (data[used + 1] << 8) | data[used + 2];
        if (used + FRAME_HEADER + length > limit)
            break;
        lzo_uint packet_length = MAX_PACKET;
        if (lzo1x_decompress_safe(data + used + FRAME_HEADER, (lzo_uint) length, packet, &packet_length, NULL) == LZO_E_OK
                && write_all(fd, packet, packet_length) == 0)
            written = 1;
        used += FRAME_HEADER + length;
    }
    free(packet);
    release_buffer(env, &ref, JNI_ABORT);

    jclass cls = (*env)->GetObjectClass(env, parent);
    (*env)->SetIntField(env, parent, (*env)->GetFieldID(env, cls, "numUsed", "I"), used);
    if (written)
        (*env)->SetLongField(env, parent, (*env)->GetFieldID(env, cls, "lastTimeRead", "J"), (jlong) time(NULL));
}
