package storage

import android.os.ParcelFileDescriptor
import java.io.FileOutputStream
import java.io.RandomAccessFile

/** A file opened for writing by AppUtils.openForWrite: a plain file or a content descriptor. */
interface WritableFile

/** A descriptor from the content resolver and the stream that writes into it. */
class ParcelFileWritable(val output: FileOutputStream, val descriptor: ParcelFileDescriptor) : WritableFile

/** A local file opened read-write. */
class RandomAccessWritable(val file: RandomAccessFile) : WritableFile
