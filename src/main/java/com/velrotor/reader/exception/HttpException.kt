/*
 * An IOException that also carries an integer HTTP status code alongside its message.
 */
package com.velrotor.reader.exception

import java.io.IOException

class HttpException(val statusCode: Int, message: String) : IOException(message) {
}
