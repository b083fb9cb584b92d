/*
 * Application subclass that starts Branch's automatic instance after BranchApp's own startup.
 */
package com.fenretec.jihun.kinicare.component

import io.branch.referral.Branch
import io.branch.referral.BranchApp

class CustomApplication : BranchApp() {

    override fun onCreate() {
        super.onCreate()
        Branch.getAutoInstance(this)
    }
}
