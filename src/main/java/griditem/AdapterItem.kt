package griditem

/**
 * A cell of the main list's grids: its type picks the holder (0 an app, 1 a recommended or cloud
 * app, 2 the list before its data, 3 a blank cell that fills the last row).
 */
open class AdapterItem(val type: Int)
