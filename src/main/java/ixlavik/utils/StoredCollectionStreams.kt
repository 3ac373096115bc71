package ixlavik.utils

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * An entry of a [StoredCollection]; [item] is null once deleted. [position] is relative to the data start.
 */
internal class Entry<T>(val item: T?, val position: Long, val length: Int) {
	fun isDeleted() = item == null

	/**
	 * Keeps position and length, so the deleted entry's bytes are still accounted for.
	 */
	fun deleted() = Entry<T>(null, position, length)
}

class CorruptedStoredCollection(message: String) : IOException(message)

/**
 * Counts the bytes read or skipped, starting from [position].
 */
internal class PositionInputStream(private val input: InputStream, var position: Long) : InputStream() {
	/**
	 * The -1 returned at end of stream is not counted.
	 */
	override fun read(): Int = input.read().also { if(it >= 0) position++ }

	/**
	 * Results of -1 or 0 are not counted.
	 */
	override fun read(b: ByteArray, off: Int, len: Int): Int = input.read(b, off, len).also { if(it > 0) position += it }

	/**
	 * Adds the count actually skipped, which can be less than n.
	 */
	override fun skip(n: Long): Long = input.skip(n).also { position += it }

	override fun available(): Int = input.available()

	override fun close() = input.close()
}

/**
 * Counts the bytes written, starting from [position].
 */
internal class PositionOutputStream(private val output: OutputStream, var position: Long) : OutputStream() {
	override fun write(b: Int) {
		output.write(b)
		// Counted only after the delegate's write returns, so a throwing write leaves position
		// unchanged.
		position++
	}

	override fun write(b: ByteArray, off: Int, len: Int) {
		output.write(b, off, len)
		position += len
	}

	override fun flush() = output.flush()

	override fun close() = output.close()
}

/**
 * DataInputStream reads straight through without buffering, so position equals the bytes consumed
 * so far.
 */
internal class PositionDataInputStream(private val input: PositionInputStream) : DataInputStream(input) {
	val position: Long get() = input.position
}

internal class PositionDataOutputStream(private val output: PositionOutputStream) : DataOutputStream(output) {
	val position: Long get() = output.position
}

/**
 * A reusable in-memory [DataOutputStream]; [reset] empties it, so [size] is the length of what was written since.
 */
internal class OutputBuffer(private val bytes: ByteArrayOutputStream) : DataOutputStream(bytes) {
	fun reset() {
		bytes.reset()
		// written is DataOutputStream's own counter behind size(), so both must be reset together.
		written = 0
	}

	/**
	 * Copies the buffered bytes without emptying the buffer. Call reset before reusing it.
	 */
	fun writeTo(out: OutputStream) = bytes.writeTo(out)
}
