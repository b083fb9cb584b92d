package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

class CopyrightActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_copyright)
        setStatusBar()
        // The combined flags clear the current task before the main screen starts, so back does
        // not return here.
        createTitleBar("저작권 및 서비스 구성", View.OnClickListener { onBackPressed() }, View.OnClickListener {
            var intent = Intent(this, NewMainMissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })
    }
}
