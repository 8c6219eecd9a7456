/*
 * Wraps a single integer progress value, matching eventContrastObject's only parameter.
 */
package com.solladex.notebook.sticky

class ContrastObject (progress: Int) {
    val progress = progress
}
