/*
 * Keeps a list of items in a random-access file, with each item and its byte offset also cached in
 * memory. Construction creates or reads the header, loads every entry, and rewrites the data
 * region compactly when the serializer's item version differs or deleted entries remain. Adding
 * appends entries at the end of the file and then rewrites the count. Removing flips each entry's
 * one-byte flag in place and truncates only trailing deleted entries. Entry positions are relative
 * to DATA_POSITION, and every helper seeks the one shared RandomAccessFile before using it.
 */
package ixlavik.utils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.DataInput
import java.io.DataOutput
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.nio.channels.Channels

// All data is big-endian
private const val STORAGE_FORMAT_VERSION = 1

/**
 * A collection that stores its entries in a file.
 *
 * All changes are immediately persisted (when the method returns).
 *
 * File structure:
 *
 * - 8-byte metadata header
 *   - 4-byte storage metadata format version
 *   - 4-byte item metadata format version (user-defined)
 * - 4-byte entry count (N)
 * - padding up to byte 64, where the entries start
 * - N entries
 *   - 1-byte deletion flag (0 - exists, 1 - deleted)
 *   - 4-byte length
 *   - serialized data (length bytes)
 */
class StoredCollection<T>(storageFile: File, private val serializer: Serializer<T>, typicalMaxItemSizeBytes: Int = 8192) {
	private val file = RandomAccessFile(storageFile, "rw")
	private val entries: MutableList<Entry<T>>
	/**
	 * Reused for every write: each item is serialized here first, so its byte length is known
	 * before the entry header is written.
	 */
	private val buffer = outputBuffer(typicalMaxItemSizeBytes)

	init {
		if(file.length() == 0L) {
			file.initializeFile(serializer.itemFormatVersion)
		}

		val metadata = file.readMetadata()
		if(metadata.storageFormatVersion < STORAGE_FORMAT_VERSION) {
			file.upgrade(metadata.storageFormatVersion)
		}
		// Entries are read back to back, each starting where the previous one ended, beginning at
		// the first byte after the padded header.
		val input = inputAt(DATA_POSITION)
		entries = ArrayList(metadata.entryCount)
		repeat(metadata.entryCount) {
			entries.add(input.readEntry(serializer, metadata.itemFormatVersion))
		}

		// All entries are already in memory, so live items can be written over the old bytes from
		// the start. For example, [A, deleted B, C] leaves A at 0, moves C to B's old offset,
		// truncates after C and writes count 2.
		if(metadata.itemFormatVersion != serializer.itemFormatVersion || entries.any { it.isDeleted() }) {
			val output = outputAt(DATA_POSITION)
			var remainingEntryCount = 0
			for(index in entries.indices) {
				val item = entries[index].item ?: continue
				entries[remainingEntryCount++] = output.writeEntry(item, serializer, buffer)
			}
			output.flush()
			// The channel stream shares the file pointer, so after the flush it sits just past the
			// last rewritten entry.
			file.setLength(file.filePointer)
			entries.removeTailFrom(remainingEntryCount)
			file.writeMetadata(Metadata(
				storageFormatVersion = STORAGE_FORMAT_VERSION,
				itemFormatVersion = serializer.itemFormatVersion,
				entryCount = entries.size
			))
		}
	}

	fun items(): Sequence<T> = entries.asSequence().map { it.item }.filterNotNull()

	fun add(items: Sequence<T>) {
		// Appending at file.length() relies on the file ending exactly at the last entry, which
		// the truncations in init and removeMatching maintain.
		val output = outputAt(file.length())
		for(item in items) {
			entries.add(output.writeEntry(item, serializer, buffer))
		}
		output.flush()
		// The count is rewritten only after all new entries are flushed.
		file.writeEntryCount(entries.size)
	}

	fun add(vararg items: T) {
		add(items.asSequence())
	}

	fun removeMatching(maxRemoveCount: Int = Int.MAX_VALUE, predicate: (T) -> Boolean): Int {
		// The sequence is lazy. The loop below only replaces elements, so the list size stays
		// fixed while it is iterated.
		val matchingIndices = sequence {
			for((index, entry) in entries.withIndex()) {
				val item = entry.item
				if(item != null) {
					if(predicate(item)) {
						yield(index)
					}
				}
			}
		}
		var deletedCount = 0
		for(index in matchingIndices) {
			// Checked before each removal, so maxRemoveCount 0 removes nothing and returns 0.
			if(deletedCount >= maxRemoveCount) {
				break
			}
			val entry = entries[index]
			entries[index] = entry.deleted()
			// The deletion flag is the first byte of an entry, so seeking to the entry start
			// positions the write on it.
			file.seek(DATA_POSITION + entry.position)
			file.markEntryDeleted()
			deletedCount++
		}
		if(entries.isNotEmpty()) {
			// Only trailing deleted entries are dropped. For [A, deleted B, deleted C], the last
			// live index is 0, so the file is cut at B's start and the count becomes 1. If all are
			// deleted, indexOfLast gives -1 and the data region is emptied. Deleted entries in the
			// middle stay counted until the next construction compacts them.
			val firstTailIndex = entries.indexOfLast { !it.isDeleted() } + 1
			if(firstTailIndex < entries.size) {
				file.setLength(DATA_POSITION + entries[firstTailIndex].position)
				entries.removeTailFrom(firstTailIndex)
				file.writeEntryCount(entries.size)
			}
		}
		return deletedCount
	}

	fun remove(item: T): Boolean {
		// Matching uses equals, and at most the first matching live entry is removed.
		val count = removeMatching(maxRemoveCount = 1) { it == item }
		return count == 1
	}

	fun close() {
		file.close()
	}

	private fun outputAt(position: Long): PositionDataOutputStream {
		file.seek(position)
		val stream = Channels.newOutputStream(file.channel)
		return (if(stream is BufferedOutputStream) {
			stream
		} else {
			BufferedOutputStream(stream)
		}).dataWithPosition(position - DATA_POSITION)
	}

	private fun inputAt(position: Long): PositionDataInputStream {
		file.seek(position)
		val stream = Channels.newInputStream(file.channel)
		return (if(stream is BufferedInputStream) {
			stream
		} else {
			BufferedInputStream(stream)
		}).dataWithPosition(file.filePointer - DATA_POSITION)
	}

	interface Serializer<T> {
		/**
		 * Increment when the output of [writeItem] changes (requiring migration of old items).
		 */
		val itemFormatVersion: Int

		fun readItem(input: DataInput, formatVersion: Int): T

		fun writeItem(output: DataOutput, item: T)
	}
}

private const val METADATA_POSITION = 0L
private const val ENTRY_COUNT_POSITION = 8L
private const val DATA_POSITION = 64L

private fun RandomAccessFile.initializeFile(itemFormatVersion: Int) {
	writeMetadata(Metadata(
		storageFormatVersion = STORAGE_FORMAT_VERSION,
		itemFormatVersion = itemFormatVersion,
		entryCount = 0
	))
	// Extends the file to 64 bytes, so the padding after the count exists and entries start at
	// DATA_POSITION.
	setLength(DATA_POSITION)
}

private fun RandomAccessFile.writeMetadata(metadata: Metadata) {
	seek(METADATA_POSITION)
	writeInt(metadata.storageFormatVersion)
	writeInt(metadata.itemFormatVersion)
	assert(filePointer <= ENTRY_COUNT_POSITION)
	writeEntryCount(metadata.entryCount)
}

private fun RandomAccessFile.writeEntryCount(count: Int) {
	seek(ENTRY_COUNT_POSITION)
	writeInt(count)
}

private fun RandomAccessFile.readMetadata(): Metadata {
	seek(METADATA_POSITION)
	return Metadata(
		storageFormatVersion = readInt(),
		itemFormatVersion = readInt(),
		entryCount = readInt()
	)
}

fun RandomAccessFile.upgrade(fromVersion: Int) {
}

private fun <T> PositionDataInputStream.readEntry(serializer: StoredCollection.Serializer<T>, itemFormatVersion: Int): Entry<T> {
	val position = this.position
	val isDeleted = readBoolean()
	val length = readInt()
	if(length < 0) {
		throw CorruptedStoredCollection("Read negative item length")
	}
	val entryStartPosition = this.position
	val entry: Entry<T>
	if(isDeleted) {
		// Deleted entries are skipped without deserializing and get a null item, which items()
		// filters out.
		skipNBytes(length.toLong())
		entry = Entry(
			item = null,
			position = position,
			length = length
		)
	} else {
		val item = serializer.readItem(this, itemFormatVersion)
		entry = Entry(
			item = item,
			position = position,
			length = length
		)
	}
	// The serializer must consume exactly the stored length; any mismatch is reported as
	// corruption.
	val readBytes = (this.position - entryStartPosition).toInt()
	if(readBytes != length) {
		throw CorruptedStoredCollection("Entry ${entry.item} has length $length but read $readBytes bytes")
	}
	return entry
}

private fun <T> PositionDataOutputStream.writeEntry(item: T, serializer: StoredCollection.Serializer<T>, buffer: OutputBuffer): Entry<T> {
	val position = this.position
	buffer.reset()
	serializer.writeItem(buffer, item)
	val length = buffer.size()
	writeBoolean(false)
	writeInt(length)
	buffer.writeTo(this)
	return Entry(
		item = item,
		position = position,
		length = length
	)
}

private fun RandomAccessFile.markEntryDeleted() {
	// Writes at the current file pointer, so the caller must seek to the entry's start first.
	writeBoolean(true)
}

private fun InputStream.dataWithPosition(initialPosition: Long = 0L): PositionDataInputStream {
	return PositionDataInputStream(PositionInputStream(this, initialPosition))
}

private fun OutputStream.dataWithPosition(initialPosition: Long = 0L): PositionDataOutputStream {
	return PositionDataOutputStream(PositionOutputStream(this, initialPosition))
}

private fun outputBuffer(initialSize: Int): OutputBuffer {
	return OutputBuffer(ByteArrayOutputStream(initialSize))
}
