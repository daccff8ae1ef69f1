/*
 * IOException that also gives catch sites an integer status code.
 */
package site.fenratix.app.core.auth

import java.io.IOException

class MobileAuthHttpException(val code: Int, message: String) : IOException(message)
