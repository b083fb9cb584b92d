/*
 * Shows the open-source license screen from a fixed layout. Its title bar's back button returns to
 * the previous screen, and its second button clears the task and restarts at
 * NewMainMissionActivity.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric

class OpenLicenseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar()
        setContentView(R.layout.activity_open_license)

        createTitleBar("오픈소스 라이선스", View.OnClickListener { onBackPressed() }, View.OnClickListener {
            val intent: Intent = Intent(this, NewMainMissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })
    }
}
