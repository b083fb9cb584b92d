/*
 * Declares an AppGlideModule subclass with no overrides, so Glide's defaults apply.
 */
package com.fenretec.jihun.kinicare.component

import com.bumptech.glide.module.AppGlideModule

class MyGlideApp : AppGlideModule()
