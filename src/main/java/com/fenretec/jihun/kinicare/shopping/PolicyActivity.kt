/*
 * Shows a static policy screen from its layout, starts Crashlytics reporting through Fabric, uses
 * a white status bar, and gives the title bar a back button that navigates back.
 */
package com.fenretec.jihun.kinicare.shopping

import android.os.Bundle
import android.view.View

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.BaseActivity
import com.fenretec.jihun.kinicare.R

import io.fabric.sdk.android.Fabric

class PolicyActivity : BaseActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)

        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorWhite)
        createTitleBar("정책 안내", View.OnClickListener {
            onBackPressed()
        })
    }
}
