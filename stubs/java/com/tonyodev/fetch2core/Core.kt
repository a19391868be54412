/*
 * Stand-in for the core types of the Fetch2 download library (com.tonyodev.fetch2core), which no
 * registry serves: callbacks, extras, the HTTP downloader contract, the output of a download and
 * the storage resolver that opens it. Only the members the app calls, written from its callers.
 */
package com.tonyodev.fetch2core

import android.content.Context
import android.net.Uri
import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile

/** A result callback. */
fun interface Func<R> {
    fun call(result: R)
}

/** A result callback whose result may be null. */
fun interface Func2<R> {
    fun call(result: R?)
}

/** String values kept with a request and its download. */
open class Extras(protected val data: Map<String, String>) {
    val map: Map<String, String> get() = data.toMap()

    fun getString(key: String, defaultValue: String): String = data[key] ?: defaultValue

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = data[key]?.toBoolean() ?: defaultValue

    fun getLong(key: String, defaultValue: Long): Long = data[key]?.toLongOrNull() ?: defaultValue

    fun toMutableExtras(): MutableExtras = MutableExtras(LinkedHashMap(data))

    companion object {
        @JvmField
        val emptyExtras = Extras(emptyMap())
    }
}

class MutableExtras(private val mutableData: MutableMap<String, String> = LinkedHashMap()) : Extras(mutableData) {
    fun putString(key: String, value: String) {
        mutableData[key] = value
    }

    fun putBoolean(key: String, value: Boolean) {
        mutableData[key] = value.toString()
    }

    fun putLong(key: String, value: Long) {
        mutableData[key] = value.toString()
    }
}

/** One part of a download split over several connections (this stand-in downloads in one part). */
interface DownloadBlock

/** Opens the server connection of a download. */
interface Downloader : Closeable {
    val fileDownloaderType: FileDownloaderType

    /** Sends the request; the caller reads and closes the response. */
    fun execute(request: ServerRequest): Response

    enum class FileDownloaderType { SEQUENTIAL, PARALLEL }

    class ServerRequest(
        val id: Int,
        val url: String,
        val headers: Map<String, String>,
        val file: String,
        val fileUri: Uri,
        val extras: Extras,
    )

    class Response(
        val code: Int,
        val isSuccessful: Boolean,
        val contentLength: Long,
        val byteStream: InputStream?,
        val responseHeaders: Map<String, List<String>>,
        private val closeable: Closeable?,
    ) : Closeable {
        val acceptsRanges: Boolean get() = code == 206

        override fun close() {
            closeable?.close()
        }
    }
}

/** Where the bytes of a download are written, from a position that can be moved. */
abstract class OutputResourceWrapper : Closeable {
    abstract fun write(byteArray: ByteArray, offSet: Int, length: Int)
    abstract fun setWriteOffset(offset: Long)
    abstract fun flush()
}

interface StorageResolver {
    fun getRequestOutputResourceWrapper(request: Downloader.ServerRequest): OutputResourceWrapper
    fun deleteFile(file: String): Boolean
    fun renameFile(oldFile: String, newFile: String): Boolean
}

/**
 * Writes to a file path or to a file:// or content:// Uri; renames and deletes plain files and
 * file:// Uris.
 */
open class DefaultStorageResolver(val context: Context, val defaultTempDir: String) : StorageResolver {

    override fun getRequestOutputResourceWrapper(request: Downloader.ServerRequest): OutputResourceWrapper {
        if (isUriPath(request.file) && Uri.parse(request.file).scheme == "content") {
            val descriptor = context.contentResolver.openFileDescriptor(Uri.parse(request.file), "rw")
                ?: throw java.io.FileNotFoundException(request.file)
            val stream = java.io.FileOutputStream(descriptor.fileDescriptor)
            return object : OutputResourceWrapper() {
                override fun write(byteArray: ByteArray, offSet: Int, length: Int) = stream.write(byteArray, offSet, length)
                override fun setWriteOffset(offset: Long) {
                    stream.channel.position(offset)
                }
                override fun flush() = stream.flush()
                override fun close() {
                    stream.close()
                    descriptor.close()
                }
            }
        }
        val file = localFile(request.file)!!
        file.parentFile?.mkdirs()
        val output = RandomAccessFile(file, "rw")
        return object : OutputResourceWrapper() {
            override fun write(byteArray: ByteArray, offSet: Int, length: Int) = output.write(byteArray, offSet, length)
            override fun setWriteOffset(offset: Long) = output.seek(offset)
            override fun flush() = Unit
            override fun close() = output.close()
        }
    }

    override fun deleteFile(file: String): Boolean {
        val local = localFile(file) ?: return context.contentResolver.delete(Uri.parse(file), null, null) > 0
        return local.delete()
    }

    override fun renameFile(oldFile: String, newFile: String): Boolean {
        val from = localFile(oldFile) ?: return false
        val to = localFile(newFile) ?: return false
        return from.exists() && !to.exists() && from.renameTo(to)
    }
}

/** The local file a path or a file:// Uri names; null for other Uris. */
fun localFile(path: String): File? = when {
    !isUriPath(path) -> File(path)
    Uri.parse(path).scheme == "file" -> File(Uri.parse(path).path!!)
    else -> null
}

/** True when the string is a Uri with a scheme rather than a plain file path. */
fun isUriPath(path: String): Boolean = path.isNotEmpty() && (path.startsWith("content://") || path.startsWith("file://"))
