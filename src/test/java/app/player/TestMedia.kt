package app.player

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Writes an MP3 file of silent frames (MPEG-1 layer III, 128 kbit/s, 44.1 kHz). No decoder is
 * installed under Robolectric, so the player plays it on its own clock: time passes as the test
 * lets the looper's clock run.
 */
fun writeMp3(file: File, seconds: Int): File {
    val frames = seconds * 44100 / 1152 + 1
    val frame = ByteArray(417).apply { this[0] = 0xFF.toByte(); this[1] = 0xFB.toByte(); this[2] = 0x90.toByte(); this[3] = 0x64 }
    file.outputStream().use { out -> repeat(frames) { out.write(frame) } }
    return file
}

/**
 * Lets the main looper and the player's threads run until the condition holds, with the clock
 * running 10 ms a step, or standing still when the test wants positions to stay put.
 */
fun waitFor(what: String, clock: Boolean = true, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (clock) 10L else 0L))
        Thread.sleep(5)
    }
}
