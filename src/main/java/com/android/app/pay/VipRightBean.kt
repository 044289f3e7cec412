/*
 * Immutable pair of a drawable resource id and a right's text.
 */
package com.android.app.pay

data class VipRightBean(
    private val drawableRes: Int,
    private val vipRight: String
) {

    fun getDrawableRes() = drawableRes

    fun getVipRight() = vipRight
}
