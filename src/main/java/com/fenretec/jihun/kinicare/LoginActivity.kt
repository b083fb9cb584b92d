/*
 * Runs a three-page intro ViewPager whose single button either moves to the next page or, on the
 * last page, opens AuthenActivity. Swipes are blocked, so the button is the only way forward. Each
 * page change calls indicatorChanger, which relabels the button and swaps its click handler.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.widget.Button

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.PageIntroAdpater

import io.fabric.sdk.android.Fabric

class LoginActivity : BaseActivity() {

    var adtPageIntro : PageIntroAdpater? = null
    lateinit var arrImgName : ArrayList<String>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar(android.R.color.transparent)
        setContentView(R.layout.activity_login)

        arrImgName = arrayListOf("img_intro_01", "img_intro_02", "img_intro_03")
        // Sets up the button for page 0 in advance, since onPageSelected does not fire for the
        // initial page.
        indicatorChanger(0)
        adtPageIntro = PageIntroAdpater(this, arrImgName)
        findViewById<ViewPager>(R.id.view_page).adapter = adtPageIntro
        // A fake drag that is never ended makes the ViewPager consume touch events, so users
        // cannot swipe between pages.
        findViewById<ViewPager>(R.id.view_page).beginFakeDrag()
        findViewById<ViewPager>(R.id.view_page).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                indicatorChanger(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    private fun indicatorChanger(pos: Int) {
        // True only at the final index; for example, with three images pos 2 gives 3 == 3.
        val bLast = arrImgName.size == pos+1
        if (bLast) {
            findViewById<Button>(R.id.btn_next).text = "시작하기"
            // Each call replaces the previous click listener, so the button always acts for the
            // current page.
            findViewById<Button>(R.id.btn_next).setOnClickListener {
                val intent = Intent(this, AuthenActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
                overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
            }
        } else{
            findViewById<Button>(R.id.btn_next).text = "다음"
            findViewById<Button>(R.id.btn_next).setOnClickListener {
                // The smooth scroll fires onPageSelected, which calls indicatorChanger again for
                // the new page.
                findViewById<ViewPager>(R.id.view_page).setCurrentItem(findViewById<ViewPager>(R.id.view_page).getCurrentItem()+1, true)
            }
        }
    }
}
