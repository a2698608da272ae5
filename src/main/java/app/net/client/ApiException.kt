/*
 * Unchecked exception carrying a numeric code and a replaceable message.
 */
package app.net.client

class ApiException(var code: Int, override var message: String) : RuntimeException()
