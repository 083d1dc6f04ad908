/*
 * Serializable session whose id, username and role default to null, so input lacking any of them
 * still decodes.
 */
package com.callerix.close

import kotlinx.serialization.Serializable

@Serializable
data class Sesion(val id: Long? = null, val username: String? = null, val role: String? = null)
