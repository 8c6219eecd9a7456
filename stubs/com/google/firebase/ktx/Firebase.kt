// Stand-in for com.google.firebase.ktx.Firebase (firebase-common-ktx, not served here): only the
// receiver of the analytics extension.
package com.google.firebase.ktx

object Firebase
