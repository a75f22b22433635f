/*
 * A serializable pairing of a product id with a type, whose companion constants name three type
 * values and three key strings.
 */
package com.velrotor.reader.model.content

import java.io.Serializable

class Product(val productId: String, val type: String) : Serializable {
    companion object {
        const val SINGLE_ISSUE = "singleissue"
        const val MANAGE = "manage"
        const val SUBSCRIPTION = "subscription"

        const val IDENTIFIER: String = "identifier"
        const val TYPE: String = "type"
        const val PARENT: String = "_parent"
    }
}
