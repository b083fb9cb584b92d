/*
 * Shows a fixed layout and does nothing beyond inflating it in onCreate.
 */
package com.fenretec.jihun.kinicare

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class TextAcvitivy : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_acvitivy)
    }
}
