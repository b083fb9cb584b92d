/*
 * Shows an advertisement screen: each time it resumes, it sends the stored customer index,
 * institution code and session key to the server and renders the first entry of the reply. The
 * reply is kept in adverData, which setMain3Data and the confirm button's click listener both read
 * later. The reply's statusCode decides whether the screen is filled, a toast is shown, or
 * sessionErrorOut is called. Touches pass through a SwipeGesture filter in dispatchTouchEvent, so
 * a swipe moves forward to NewMainPreferEduActivity or goes back.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.component.SwipeGesture
import com.fenretec.jihun.kinicare.model.AdvertiseModel
import com.fenretec.jihun.kinicare.utils.Ututils

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewMainAdvertiseActivity : MainActivity() {
    /**
     * Reread from preferences on every onResume and sent as the customer index in each request.
     */
    var custIdx : String? = null
    var adverData : AdvertiseModel? = null
    /**
     * Assigned in onCreate and used by every dispatchTouchEvent call, so it must be set before
     * touches arrive.
     */
    lateinit var gesturefilter : SwipeGesture
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_main_advertise)

        setStatusBar()

        val txt =pref.getString("InstName","")
        createTitleBar(txt ?: "", View.OnClickListener { bottomMenu.show() })

        // Direction 1 opens NewMainPreferEduActivity and direction 2 goes back; both hide the
        // swipe hint first, and any other value does nothing.
        gesturefilter = SwipeGesture(this, { dir ->
            if(dir == 1)
            {
                val image = findViewById<ImageView>(R.id.img_swipe)
                image.visibility = View.INVISIBLE
                val intent = Intent(this,NewMainPreferEduActivity::class.java)
                startActivity(intent)
            }
            else if(dir == 2)
            {
                val image = findViewById<ImageView>(R.id.img_swipe)
                image.visibility = View.INVISIBLE
                onBackPressed()
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // The value is reread here rather than in onCreate, so each return to this screen sends
        // the current stored value.
        custIdx = pref.getString("CustIdx","")
        val lay = findViewById<ConstraintLayout>(R.id.lay_content)
        lay.visibility = View.VISIBLE
        val image = findViewById<ImageView>(R.id.img_swipe)
        // A swipe hid this hint before leaving, so it is made visible again on return.
        image.visibility = View.VISIBLE
        getMain3Data()
    }

    private fun getMain3Data() {
        val commservice = HttpSendService.create()
        val body = AdvertiseModel()
        body.custIdx = custIdx
        body.instCd = pref.getString("InstCd","")
        body.sessionKey = pref.getString("SessionKey","")
        val data3Observer = commservice.getAdvertiseInfo(body)
        // subscribeOn runs the request on the io scheduler, and observeOn delivers the result on
        // the main thread, where toasts and view updates are allowed.
        data3Observer.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {res ->
                            adverData = res
                            // A reply without a statusCode is treated as a server fault, so a
                            // toast is shown and nothing is rendered.
                            if(adverData?.statusCode == null)
                            {

                                val toast = Toast.makeText(this,"서버에 문제가 있습니다.서버관리자에 문의하세요.",Toast.LENGTH_SHORT)
                                toast.show()
                                return@subscribe
                            }

                            try{
                                // Only "dataOK" renders the screen. Any code not listed here is
                                // silently ignored.
                                when (adverData?.statusCode) {
                            "dataOK" -> {
                                setMain3Data()
                            }
                            "statOK" -> {
                                val toast = Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "ERROR" -> {
                                // The `as String` cast throws if statusValue is null or not a
                                // String; the catch below then shows the exception message
                                // instead.
                                val toast = Toast.makeText(this, adverData?.statusValue as String, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "ERROR_SESSION_KEY" -> {
                                sessionErrorOut(this)
                            }
                            else -> {
                            }
                        }} catch (excep : Exception)
                            {
                                // This catch also covers failures inside setMain3Data, such as an
                                // empty jsonValue list.
                                Log.d("hjh + ","Exception")
                                val toast = Toast.makeText(this,excep.message.toString(),Toast.LENGTH_SHORT)
                                toast.show()
                            }
                },
                        {error ->
                               Log.d("hjh","Communication Error")
                               // This is the error path of the request itself, for example a
                               // network failure; it shows the throwable's message.
                               val toast = Toast.makeText(this,error.message.toString(),Toast.LENGTH_SHORT)
                               toast.show()

                        }
                )
    }


    fun setMain3Data()
    {
        // Only entry 0 of jsonValue is read, here and in every lookup below.
        val bgImg = adverData?.jsonValue?.get(0)?.bgImg
        if(bgImg != null)
        {
            val partUrl = Ututils.partUrl(bgImg)
            Log.d("hjh",partUrl)
            val backimg = findViewById<ImageView>(R.id.imgv_back)
            backimg.load(partUrl) { this }
        }
        val button = findViewById<Button>(R.id.btnConfirm)

        if(adverData?.jsonValue?.get(0)?.advUrl != null)
            // The selected state only reflects whether advUrl exists; the click listener below is
            // attached either way.
            button.isSelected = true
        else
            button.isSelected = false

        if("Y" == adverData?.jsonValue?.get(0)?.mentYN)
        {
            val custName = pref.getString("CustName","")
            val txv = findViewById<TextView>(R.id.txvment)
            txv.visibility = View.VISIBLE
            txv.text = "$custName 님께 추천"
        }
        else
            findViewById<TextView>(R.id.txvment).visibility = View.INVISIBLE


        // The listener reads adverData when it is clicked, so it uses the latest reply even if
        // another arrives after this call.
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {

            // If advUrl is null, the null is still passed to Ututils.partUrl.
            val partUrl = Ututils.partUrl(adverData?.jsonValue?.get(0)?.advUrl)
            val intent = Intent(this,WebNotSubActivity::class.java)
            intent.putExtra("contentUrl",partUrl)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)

        }

        // 업데이트 내용 표시
        val isNewReport = adverData?.jsonValue?.get(0)?.isNewReport == 1
        // Each flag is true only when the value equals 1, so null or any other number counts as
        // not new.
        val isNewMemo = adverData?.jsonValue?.get(0)?.isNewPushMemo == 1
        val isNewNotice = adverData?.jsonValue?.get(0)?.isNewNotice == 1
        newStateShow(isNewReport, isNewMemo, isNewNotice)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // While the bottom menu is open, the swipe filter is skipped and touches reach the views
        // as usual.
        if(bottomMenu.isShowing() == true)
            return super.dispatchTouchEvent(ev)

        // a recognized swipe is consumed and cancelled for the child views
        if(gesturefilter.onTouchEvent(ev))
        {
            ev?.action = MotionEvent.ACTION_CANCEL
            return  true
        }
        else {
            // For an unrecognised touch, the views get the event first. The filter is then called
            // again on the same event, and its result becomes the return value.
            super.dispatchTouchEvent(ev)
            return gesturefilter.onTouchEvent(ev)
        }

    }
}
