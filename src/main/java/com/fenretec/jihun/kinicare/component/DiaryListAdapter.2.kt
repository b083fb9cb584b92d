package com.fenretec.jihun.kinicare.component

/**
 * Two header view-type codes; each needs its own distinct value.
 */
const val TYPE_HEADER_NOTHING = 1
const val TYPE_HEADER_WITHIN = 2
