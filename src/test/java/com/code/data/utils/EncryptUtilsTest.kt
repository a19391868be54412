package com.code.data.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EncryptUtilsTest {

    @Test
    fun encryptThenDecryptGivesTheTextBackOnlyUnderTheSameKey() {
        val cipher = EncryptUtils.cipher
        val sealed = cipher.encrypt("https://example.test/video.mp4", "pass-1", "salt-1")

        assertNotEquals("https://example.test/video.mp4", sealed)
        assertEquals("https://example.test/video.mp4", cipher.decrypt(sealed, "pass-1", "salt-1"))
        // A wrong password fails the padding check, and the error gives "" instead of a throw.
        assertEquals("", cipher.decrypt(sealed, "pass-2", "salt-1"))
    }
}
