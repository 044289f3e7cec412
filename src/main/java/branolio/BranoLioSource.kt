/*
 * Immutable value tying a source file to its metadata and ordered part list.
 */
package branolio

import java.io.File

internal data class BranoLioSource(
	val file: File,
	val metadata: BranoLioMetadata,
	val parts: List<BranoLioPart>,
)
