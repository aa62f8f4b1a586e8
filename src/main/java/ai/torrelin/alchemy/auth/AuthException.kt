/*
 * Exception with a message and optional cause, thrown when silent sign-in fails.
 */
package ai.torrelin.alchemy.auth

class AuthException(message: String, cause: Throwable? = null) : Exception(message, cause)
