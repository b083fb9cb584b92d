/*
 * Base for the app's AlertDialog wrappers: a subclass supplies the builder and view, build()
 * creates the dialog from them, and show() then applies size and gravity.
 */
package com.fenretec.jihun.kinicare.dialog

import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.fenretec.jihun.kinicare.R

abstract class BaseDialogHelper{
    open var totalSize = false
    open var dialog:AlertDialog? = null
    open var cancelable = true
    /**
     * Gravity.CENTER already contains the horizontal bit, so this default equals Gravity.CENTER
     * and show() leaves gravity alone.
     */
    open var gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
    open var isbackGroundTransparent = true

    abstract val builder:AlertDialog.Builder
    abstract val dialogView:View

    fun build(){
        dialog = builder.setCancelable(cancelable).create()

        if(isbackGroundTransparent) dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The slide animation is used only when gravity is exactly BOTTOM.
        if(gravity == Gravity.BOTTOM) dialog?.window?.attributes?.windowAnimations = R.style.dialogAnim
    }
    open fun show(){
        // Every call does nothing until build() has set dialog, and size and gravity are applied
        // only after show().
        dialog?.show()
        if(totalSize) dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        if(!gravity.equals(Gravity.CENTER)) dialog?.window?.setGravity(gravity)
    }
    open fun dismiss() {
        dialog?.dismiss()
    }
    open fun isShowing() = dialog?.isShowing
}
