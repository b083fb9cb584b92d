package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet

class SquareButton : ConstraintLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defstyleAttr: Int) : super(context, attributeSet, defstyleAttr)



    // the width spec is used for both dimensions to keep the view square
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height spec is ignored, so any layout height is overridden and the height always
        // follows the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
