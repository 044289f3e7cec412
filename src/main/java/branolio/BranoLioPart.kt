/*
 * Immutable value grouping a file with its entry name, size and hashes.
 */
package branolio

import java.io.File

internal data class BranoLioPart(
	val file: File,
	val entryName: String,
	val size: Long,
	val modified: Long,
	val sha256: String,
	val crc32: Long,
)
