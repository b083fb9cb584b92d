/*
 * Shows a horizontally paged list of preferred education items loaded from the server, with a
 * bottom banner image that opens EducationActivity. onCreate builds the title bar, tutorial
 * dialog, swipe filter and a horizontal layout manager. Each onResume reloads data: the request
 * runs on the io scheduler and its result is handled on the main thread, branching on statusCode.
 * Only "dataOK" reaches listPrefereduSet, which attaches the snap helper and spacing decoration
 * once and sets a fresh adapter each time. Every touch passes through the swipe filter in
 * dispatchTouchEvent before normal dispatch.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.squareup.picasso.Picasso
import com.fenretec.jihun.kinicare.component.HorizonSnapHelper
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.component.PreferEduAdapter
import com.fenretec.jihun.kinicare.component.SpaceItemDecoration
import com.fenretec.jihun.kinicare.component.SwipeGesture
import com.fenretec.jihun.kinicare.dialog.TutorialDialog
import com.fenretec.jihun.kinicare.model.PreferEduModel
import com.fenretec.jihun.kinicare.utils.Ututils

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_prefer_edu.*

class NewMainPreferEduActivity : MainActivity(){
    // Replaced by each server response and read by listPrefereduSet.
    var preferEduData: PreferEduModel? = null
    var adtPreferEdu : PreferEduAdapter? = null
    // Assigned in onCreate, before any touch can reach dispatchTouchEvent.
    private lateinit var gesturefilter: SwipeGesture
    // This and spaceDeco stay null until the first successful load, so the null checks attach them
    // only once even though every resume reloads.
    var snapHorizon: HorizonSnapHelper? = null
    var spaceDeco : SpaceItemDecoration?= null

    private lateinit var tutorialMenu: TutorialDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_prefer_edu)
        setStatusBar()
        tutorialMenu = TutorialDialog(this).create()
        tutorialMenu.contentSet(4)
        // A missing InstName gives an empty title; the first listener opens bottomMenu and the
        // second the tutorial.
        createTitleBar(pref.getString("InstName","")?:"",
                View.OnClickListener{
                    bottomMenu.show()
                },
                View.OnClickListener{
                    tutorialMenu.show()
                })

        // 1: swipe toward the next page (none left), 2: swipe back
        gesturefilter = SwipeGesture(this){
            when(it){
                1 -> {
                    val toast = Toast.makeText(this,"마지막 페이지 입니다.",Toast.LENGTH_SHORT)
                    toast.show()
                }
                2-> {
                    // The hint is hidden before leaving; onResume makes it visible again.
                    img_swipe.visibility = View.INVISIBLE
                    onBackPressed()
                }
            }
        }
        list_prefer_edu.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        list_prefer_edu.setHasFixedSize(true)
    }

    override fun onBackPressed() {
        // super.onBackPressed runs only from the animation's callback.
        animBackDownOut { super.onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        lay_content.visibility = View.VISIBLE
        img_swipe.visibility = View.VISIBLE

        // Reloading here means returning from EducationActivity fetches the list again.
        loadPreferEduData()
    }

    private fun loadPreferEduData(){
        val service = HttpSendService.Factory.create()
        val pre = PreferEduModel()
        pre.sessionKey = pref.getString("SessionKey" ,"")
        pre.custIdx = pref.getString("CustIdx","")
        pre.instCd = pref.getString("InstCd","")

        // subscribeOn moves the request off the main thread, and observeOn brings callbacks back
        // to it so they can touch views and show toasts.
        service.getPreferEducate(pre).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(
                        { it ->
                            preferEduData = it

                // A response without statusCode counts as a server failure and stops here.
                if(preferEduData?.statusCode==null){
                    Toast.makeText(this,"서버에 문제가 있습니다."+"서버관리자에 문의하세요.",Toast.LENGTH_SHORT).show()
                    return@subscribe
                }
                try {
                    // Status values not listed below are ignored without feedback.
                    when(preferEduData?.statusCode){
                        "dataOK" -> {
                            listPrefereduSet()
                        }
                        "statOK"-> {
                            Toast.makeText(this,"서버 리턴타입이 잘못되었습니다.",Toast.LENGTH_SHORT).show()
                            return@subscribe
                        }
                        "ERROR_NEEDED_UPDATE","UPDATE_SERVER"->{
                            introMoveOut(this)
                        }

                        "ERROR"-> Toast.makeText(this, preferEduData?.statusValue as String,Toast.LENGTH_SHORT).show()
                        "ERROR_SESSION_KEY"-> sessionErrorOut(this)
                    }
                }catch (e:Exception){
                    Log.d("kc + ","Exception")
                    Toast.makeText(this, e.message.toString(),Toast.LENGTH_SHORT).show()
                }
            },{
                Log.d("kc","Communication Error")
                Toast.makeText(this, it.message.toString(),Toast.LENGTH_SHORT).show()
            })
    }
    private fun listPrefereduSet(){
        val location  = intArrayOf(0,0)
        txv_page_title.getLocationInWindow(location)
        // Example: title x of 100 px at density 2 gives 100 - 10 = 90.
        val pageSize : Int = location[0]-(5*resources.displayMetrics.density).toInt()
        Log.d("tester", "location x: "+location[0]+", location y : "+location[1])
        Log.d("kc","pageSize:"+location[0])

        if(snapHorizon == null){
            // The snap helper gets the raw title x, not the reduced pageSize.
            snapHorizon = HorizonSnapHelper(location[0])
            snapHorizon?.attachToRecyclerView(list_prefer_edu)
        }
        if(spaceDeco==null){
            // The item count passed is the education list size plus one, or null if the list is
            // absent.
            spaceDeco = SpaceItemDecoration(this,"prefEduList",pageSize,preferEduData?.jsonValue?.educationList?.size?.plus(1))
            spaceDeco?.let { list_prefer_edu.addItemDecoration(it) }
        }

        // A new adapter is built on each load, replacing the previous one.
        adtPreferEdu = PreferEduAdapter(this,preferEduData)
        list_prefer_edu.adapter = adtPreferEdu

        txv_bottom_title.text = preferEduData?.jsonValue?.contentSub

        img_bottom.run {
            // Before the page's first layout the width is still 0, which Picasso refuses; the
            // screen width stands in for it then.
            val imgWidth = if (width > 0) width else resources.displayMetrics.widthPixels
            // Keeps a 15:4 ratio, e.g. width 1080 gives 1080 / 15 * 4 = 288.
            val imgHeight = (imgWidth / 15f * 4).toInt()
            Picasso.with(this@NewMainPreferEduActivity).load(Ututils.partUrl(preferEduData?.jsonValue?.contentImg)).resize(imgWidth,imgHeight).into(img_bottom)
        }

        img_bottom.setOnClickListener {
            val intent = Intent(this, EducationActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }
        // Reads the first three isNews entries; a shorter list throws, which the caller's catch
        // turns into a toast.
        newStateShow(preferEduData?.jsonValue?.isNews?.get(0) == 1,preferEduData?.jsonValue?.isNews?.get(1) == 1,preferEduData?.jsonValue?.isNews?.get(2) == 1)

    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A consumed gesture returns false without dispatching to views; otherwise the touch is
        // dispatched normally.
        return when(gesturefilter.onTouchEvent(ev)){
            true-> false
            false-> super.dispatchTouchEvent(ev)
        }
    }
}
