/*
 * Encrypts and decrypts whole packets with AES in ECB mode with PKCS7 padding, using the 16-byte
 * key that B2ppSender and B2ppReceiver store. Each call creates a fresh Cipher, so no cipher state
 * carries over between packets.
 */
package io.quabevan.zoovble.service.b2pp

import android.annotation.SuppressLint
import io.quabevan.zoovble.util.log.ZoovLog
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

internal object EncryptionHelper {

    private const val B2PP_ENCRYPTION_TRANSFORMATION = "AES/ECB/PKCS7Padding"
    private const val B2PP_ENCRYPTION_ALGORITHM = "AES"

    @SuppressLint("GetInstance")
    internal fun encrypt(packet: ByteArray, encryptionKey: ByteArray): ByteArray {
        // A key of any other length yields an empty array instead of an exception.
        if (encryptionKey.size != 16) {
            ZoovLog.B2PP.d("Unable to encrypt, key is not 16 char")
            return byteArrayOf()
        }
        val secretKey = SecretKeySpec(encryptionKey, B2PP_ENCRYPTION_ALGORITHM)
        val cipher = Cipher.getInstance(B2PP_ENCRYPTION_TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        // getOutputSize reserves room for the padding. A 20-byte packet gives 32: update writes
        // the first full block of 16 and doFinal writes the padded last 16.
        val encryptedPacket = ByteArray(cipher.getOutputSize(packet.size))
        val encryptedBytes = cipher.update(packet, 0, packet.size, encryptedPacket, 0)
        cipher.doFinal(encryptedPacket, encryptedBytes)
        return encryptedPacket
    }

    @SuppressLint("GetInstance")
    internal fun decrypt(packet: ByteArray, encryptionKey: ByteArray): ByteArray {
        val secretKey = SecretKeySpec(encryptionKey, B2PP_ENCRYPTION_ALGORITHM)
        val cipher = Cipher.getInstance(B2PP_ENCRYPTION_TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey)
        // For decryption getOutputSize returns the ciphertext length. Once padding is removed, the
        // returned array can be longer than the plaintext, with trailing zero bytes.
        val decryptedPacket = ByteArray(cipher.getOutputSize(packet.size))
        val decryptedBytes = cipher.update(packet, 0, packet.size, decryptedPacket, 0)
        // If doFinal fails, the input is logged in decimal and hex form and the partly filled
        // array is still returned.
        try {
            cipher.doFinal(decryptedPacket, decryptedBytes)
        } catch (e: Exception) {
            ZoovLog.B2PP.e(e, "decrypt problem: input=${packet.contentToString()}")
            ZoovLog.B2PP.e(e, "decrypt problem HEX: input=${packet.toHex()}")
        }
        return decryptedPacket
    }

    private fun ByteArray.toHex(): String =
        joinToString(separator = "") { eachByte -> "%02x".format(eachByte) }
}
