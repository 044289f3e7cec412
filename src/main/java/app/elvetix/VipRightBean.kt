/*
 * Holds one VIP right entry: a drawable resource ID, its text and an optional description, empty
 * by default.
 */
package app.elvetix

data class VipRightBean(
    val drawableRes: Int,
    val vipRight: String,
    val vipRightDescription: String = "",
)
