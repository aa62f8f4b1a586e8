/*
 * Carries an HTTP status code, with the response body as message.
 */
package ai.torrelin.alchemy.data

class ApiException(val code: Int, message: String) : Exception(message)
