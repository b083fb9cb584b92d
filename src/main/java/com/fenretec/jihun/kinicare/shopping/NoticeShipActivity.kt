/*
 * Shows a static shipping-notice screen from its layout, with a title bar whose back button
 * performs the normal back navigation.
 */
package com.fenretec.jihun.kinicare.shopping

import android.os.Bundle
import android.view.View

import com.fenretec.jihun.kinicare.BaseActivity
import com.fenretec.jihun.kinicare.R

class NoticeShipActivity : BaseActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_ship)

        createTitleBar("배송 안내", View.OnClickListener {
            onBackPressed()
        })
    }
}
