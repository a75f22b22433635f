/*
 * Lets callers ask whether a page index exists and which spread is currently shown.
 */
package com.velrotor.reader

import com.velrotor.reader.model.content.Spread

interface SpreadNavigationInterface {
    fun hasPage(pageIndex: Int): Boolean

    fun getCurrentSpread(): Spread
}
