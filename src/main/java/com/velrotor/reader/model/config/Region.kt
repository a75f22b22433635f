/*
 * Holds a region identified by an integer id, built either from a title and URL or from a
 * timestamp. The constructor chain leaves the unused fields at 0 or at empty strings. Equality and
 * hashing use only the id, so two regions with the same id but different titles or timestamps
 * count as one, for example inside a set.
 */
package com.velrotor.reader.model.config

class Region {

    // ---------------------------------------------------------------------------------------------
    // Properties
    // ---------------------------------------------------------------------------------------------

    val id: Int

    val timestamp: Long

    var title : String = ""
        private set

    var url : String = ""
        private set

    // ---------------------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------------------

    internal constructor(id: Int, title: String, url: String) : this(id, 0) {
        this.title = title
        this.url = url
    }

    internal constructor(id: Int, timestamp: Long) {
        this.id = id
        this.timestamp = timestamp
    }

    // ---------------------------------------------------------------------------------------------
    // Overrides
    // ---------------------------------------------------------------------------------------------

    override fun toString(): String {
        // This is empty for regions built from an id and a timestamp.
        return title
    }

    override fun equals(other: Any?): Boolean {
        return other is Region && this.id == other.id
    }

    override fun hashCode(): Int {
        // From the id alone, as equals is.
        return id
    }
}
