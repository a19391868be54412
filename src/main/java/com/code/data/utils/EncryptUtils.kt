/*
 * Encrypts and decrypts text with AES. A password and salt go through PBKDF2 with HMAC-SHA1 and 10
 * rounds to a 128-bit key, which is used in CBC mode with PKCS5 padding and a fixed IV, with
 * Base64 on the ciphertext side. A null password falls back to the native getEncK and a null salt
 * to a built-in salt. Every failure is logged through Timber and returned as an empty string
 * instead of being thrown. The object-level functions and the companion all go through the one
 * shared cipher instance.
 */
package com.code.data.utils

import android.util.Base64
import timber.log.Timber
import java.nio.charset.Charset
import java.security.spec.KeySpec
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object EncryptUtils {
    val cipher = AesCipher()
    /**
     * The 16 UTF-8 bytes of this string match the AES block size, which is the IV length CBC mode
     * requires.
     */
    private val iv: String
        get() = "8119745113154120"

    class AesCipher {
        fun encrypt(text: String?, password: String?, salt: String?): String {
            return try {
                val key =
                    deriveKey(password ?: getEncK(), salt ?: "ryGzdgZOMRqOweo0RH1ZRfSr")
                val spec: SecretKey = SecretKeySpec(key, "AES")
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                cipher.init(
                    Cipher.ENCRYPT_MODE,
                    spec,
                    IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
                )

                val encryptedTextBytes = cipher.doFinal(text?.toByteArray(Charsets.UTF_8))
                // Flag 0 is Base64.DEFAULT, which wraps long output with line breaks; decrypt
                // reads the same flag back.
                if (encryptedTextBytes != null) Base64.encodeToString(
                    encryptedTextBytes,
                    0
                ) else ""
            } catch (e: Throwable) {
                Timber.e(e)
                ""
            }
        }

        fun decrypt(
            textToDecrypt: String,
            password: String?,
            salt: String?
        ): String {
            return try {
                val encryptedTextBytes =
                    Base64.decode(textToDecrypt, 0)
                val key =
                    deriveKey(password ?: getEncK(), salt ?: "ryGzdgZOMRqOweo0RH1ZRfSr")
                val aesKey: SecretKey = SecretKeySpec(key, "AES")
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                cipher.init(
                    Cipher.DECRYPT_MODE,
                    aesKey,
                    IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
                )

                // A wrong key or damaged input typically fails here as a padding error, which the
                // catch turns into an empty string.
                val decryptedTextBytes = cipher.doFinal(encryptedTextBytes)
                if (decryptedTextBytes != null) String(
                    decryptedTextBytes,
                    Charset.defaultCharset()
                ) else ""
            } catch (e: Throwable) {
                Timber.e(e)
                ""
            }
        }

        /**
         * Returns an empty array on failure; SecretKeySpec then throws on the empty key in the
         * caller, so encrypt and decrypt still end in their own empty-string catch.
         */
        fun deriveKey(password: String, salt: String): ByteArray {
            return try {
                val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                val spec: KeySpec = PBEKeySpec(
                    password.toCharArray(),
                    salt.toByteArray(Charsets.UTF_8),
                    10,
                    128
                )
                factory.generateSecret(spec).encoded
            } catch (e: Throwable) {
                Timber.e(e)
                ByteArray(0)
            }
        }

        /**
         * Both nulls select the native password and the built-in salt.
         */
        fun decryptDefault(textToDecrypt: String): String {
            return cipher.decrypt(textToDecrypt, null, null)
        }

        companion object {
            /**
             * Lets callers reach the shared cipher without an instance, and maps null input to an
             * empty string first.
             */
            fun decryptDefault(textToDecrypt: String?) = cipher.decryptDefault(textToDecrypt ?: "")
        }
    }

    // The forms in which the callers use the cipher.
    fun decrypt(textToDecrypt: String, password: String?, salt: String?) = cipher.decrypt(textToDecrypt, password, salt)

    fun decryptDefault(textToDecrypt: String?) = cipher.decryptDefault(textToDecrypt ?: "")

    /**
     * Resolved through JNI, so its native library has to be loaded before any call with a null
     * password; an unresolved link throws, and inside encrypt or decrypt that is caught and yields
     * an empty string.
     */
    external fun getEncK(): String
}
