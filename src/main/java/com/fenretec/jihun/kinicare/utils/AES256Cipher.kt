/*
 * Encrypts and decrypts UTF-8 text with AES/CBC/PKCS5Padding, carrying ciphertext as Base64, and
 * turns text into a lowercase hex SHA-256 digest. Both cipher methods share one fixed IV and use
 * the key string's UTF-8 bytes directly, so AES_Decode reverses AES_Encode only with the identical
 * key string. newSharedkey and loginKey cut Sha256 output to 32 hex characters, which gives a
 * 32-byte AES-256 key.
 */
package com.fenretec.jihun.kinicare.utils

import android.util.Base64
import java.security.MessageDigest
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AES256Cipher {
    private val ivBytes = byteArrayOf(0x61, 0x62, 0x63, 0x48, 0x38, 0x42, 0x67, 0x54, 0x69, 0x21, 0x6b, 0x45, 0x6d, 0x6e, 0x6f, 0x70)

    fun AES_Encode(plainText: String, key: String): String {
        val textBytes = plainText.toByteArray(charset("UTF-8"))
        val ivSpec = IvParameterSpec(ivBytes)
        // AES accepts only 16, 24 or 32 key bytes, so any other key length makes cipher.init
        // throw.
        val newKey = SecretKeySpec(key.toByteArray(charset("UTF-8")), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec)
        // Base64.DEFAULT wraps long output with line breaks, and decoding with the same flag
        // accepts them.
        return Base64.encodeToString(cipher.doFinal(textBytes), Base64.DEFAULT)
    }

    fun AES_Decode(encodedText: String, key: String): String {
        val textBytes = Base64.decode(encodedText, Base64.DEFAULT);
        val ivSpec = IvParameterSpec(ivBytes)
        val newKey = SecretKeySpec(key.toByteArray(charset("UTF-8")), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec)
        // A wrong key or damaged input usually fails the padding check, so doFinal throws instead
        // of returning text.
        return String(cipher.doFinal(textBytes), charset("UTF-8"))
    }

    fun Sha256(input: String): String {
        val allBytes = input.toByteArray(charset("UTF-8"))
        val messageDigest = MessageDigest.getInstance("SHA-256")
        val digestBytes = messageDigest.digest(allBytes)

        var output = "";

        for (i in 0..(digestBytes.size - 1)) {
            // %x prints a negative byte as its unsigned value, so -1 becomes ff, and 32 bytes give
            // 64 characters.
            var shaHex = String.format("%02x", digestBytes[i])
            output = output + shaHex
        }

        return output;
    }

    fun newSharedkey(): String {
        var tempkey: String = UUID.randomUUID().toString()

        return Sha256(tempkey).substring(0, 32)
    }

    fun loginKey(password: String, custID: String): String {
        val temp = StringBuilder()
        // The password hash is cut to 28 characters and custID is appended, so the same password
        // and ID always rebuild the same key.
        val beforings = Sha256(password).substring(0, 28)

        temp.append(beforings)
        temp.append(custID)
        val afterings = Sha256(temp.toString())

        return afterings.substring(0, 32)
    }
}
