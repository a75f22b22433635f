/*
 * A Zone built with null as its first argument, whose images are read from its article on each
 * call.
 */
package com.velrotor.reader.model.content

open class IconZone(val article: Article, path: String, sourceWidth: Int, sourceHeight: Int) : Zone(null, path, sourceWidth, sourceHeight) {

    fun getImages(): List<Image> {
        return article.images
    }

}
