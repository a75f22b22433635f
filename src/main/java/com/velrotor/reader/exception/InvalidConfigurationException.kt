/*
 * An unchecked exception, since it extends RuntimeException, that carries only a detail message.
 */
package com.velrotor.reader.exception

class InvalidConfigurationException(detailMessage: String) : RuntimeException(detailMessage)
