// Stand-in for com.google.android.gms.auth.GoogleAuthUtil and its exceptions (play-services-auth-base,
// which can't be had here), as the served google-api-client-android's GoogleAccountCredential calls
// them: the token for the signed-in local account is this stand-in's own; the Drive replacement
// (standin.DriveServer) keeps one appDataFolder per token.
package com.google.android.gms.auth

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn

object GoogleAuthUtil {
    @JvmStatic
    @Throws(GoogleAuthException::class)
    fun getToken(context: Context, accountName: String?, scope: String): String {
        if (accountName == null || accountName != GoogleSignIn.getLastSignedInAccount(context)?.account?.name) {
            throw GoogleAuthException("account not signed in: $accountName")
        }
        return "standin-token.$accountName"
    }

    @JvmStatic
    fun clearToken(context: Context, token: String) {
    }
}

open class GoogleAuthException(message: String?) : Exception(message)

open class UserRecoverableAuthException(message: String?) : GoogleAuthException(message)

class GooglePlayServicesAvailabilityException(message: String?) : UserRecoverableAuthException(message)
