package com.android.app.pay.union

/**
 * One joint-membership order of the user. status: 0 not bound yet (can be bound), 999 something
 * went wrong (contact support), others done; statusText is the server's label for the status.
 */
class UnionOrderBean {
    var name: String = ""
    var orderNumber: String = ""
    var status: Int = 0
    var statusText: String = ""

    override fun toString(): String =
        "UnionOrderBean(name=$name, orderNumber=$orderNumber, status=$status, statusText=$statusText)"
}
