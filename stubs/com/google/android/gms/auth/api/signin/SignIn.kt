// Stand-in for Google Sign-In (play-services-auth: com.google.android.gms.auth.api.signin GoogleSignIn,
// GoogleSignInClient, GoogleSignInOptions, GoogleSignInAccount), whose service can't be had here.
// Written from the app's callers: the sign-in intent opens StandInSignInActivity, which comes back
// signed in as one local account; getLastSignedInAccount answers that account until signOut.
package com.google.android.gms.auth.api.signin

import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task

class GoogleSignInAccount internal constructor(
    val id: String?,
    val displayName: String?,
    val photoUrl: Uri?,
    val account: Account?
)

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        fun requestScopes(scope: Scope, vararg scopes: Scope): Builder = this
        fun requestEmail(): Builder = this
        fun build(): GoogleSignInOptions = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInClient internal constructor(private val context: Context) {
    fun getSignInIntent(): Intent = Intent(context, StandInSignInActivity::class.java)

    fun signOut(): Task<Void> {
        GoogleSignIn.store(context, null)
        return Task.completed(null)
    }
}

object GoogleSignIn {
    /** The one local account this stand-in signs in. */
    const val LOCAL_ACCOUNT_NAME = "local.user@localhost"
    private const val PREFS = "standin_google_sign_in"
    private const val KEY_ACCOUNT = "account"
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private const val SIGN_IN_CANCELLED = 12501

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(activity.applicationContext)

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? =
        signedInName(context)?.let { localAccount(it) }

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val name = data?.getStringExtra(KEY_ACCOUNT)
            ?: return Task.failed(ApiException(SIGN_IN_CANCELLED))
        return Task.completed(localAccount(name))
    }

    internal fun signedInName(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, null)

    internal fun store(context: Context, name: String?) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ACCOUNT, name).apply()
    }

    internal fun resultData(name: String): Intent = Intent().putExtra(KEY_ACCOUNT, name)

    private fun localAccount(name: String) =
        GoogleSignInAccount("local-user", "Local user", null, Account(name, "com.google"))
}

/**
 * The screen the sign-in intent opens: it signs the local account in and comes back with it at
 * once. The app's manifest declares it.
 */
class StandInSignInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GoogleSignIn.store(this, GoogleSignIn.LOCAL_ACCOUNT_NAME)
        setResult(RESULT_OK, GoogleSignIn.resultData(GoogleSignIn.LOCAL_ACCOUNT_NAME))
        finish()
    }
}
