/*
 * Pairs a time string with a reason string, both null by default.
 */
package com.fenretec.jihun.kinicare.model

data class ServerCheckModel(
    var time: String? = null,
    var reason: String? = null
)
