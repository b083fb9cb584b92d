/*
 * Main screen activity that turns a bottom menu dialog into navigation. Each numbered menu choice
 * either opens another activity with a slide transition or, for choices 4 and 7, first asks the
 * server through HttpSendService whether to proceed. Both server checks send the CustIdx and
 * SessionKey stored in pref, run the request on an IO thread, handle the reply on the main thread
 * and branch on its status code. The animation helpers fade lay_content in or out, and the exit
 * animations run a callback once they finish. The "new" badge state is computed in newStateShow,
 * saved under isNewHidden, and restored by loadStateNew when setStatusBar runs.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.dialog.MainMenuDialog
import com.fenretec.jihun.kinicare.model.CipherModel
import com.fenretec.jihun.kinicare.model.ExerciseModel
import com.fenretec.jihun.kinicare.shopping.ShopMainActivity

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

open class MainActivity : BaseActivity() {
    /**
     * Assigned in onCreate; any use before that (for example newStateShow called too early) throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bottomMenu : MainMenuDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Crashlytics is registered with Fabric before the layout is set, so crashes during layout
        // inflation are also reported.
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_main)

        bottomMenu = MainMenuDialog(this).create()
        // The dialog calls back with a menu code: 1, 2, 3, 5, 6, 8 and 9 open a screen directly, 4
        // and 7 go through a server check, and any other code is ignored.
        bottomMenu.defaultSetting {
            when(it) {
                1-> {
                    val intent = Intent(this, ReportActivity::class.java)
                    startActivity(intent)
                    bottomMenu.dismiss()
                    // Called right after startActivity so the slide-in and slide-out animations
                    // replace the default transition for this launch.
                    overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                }

                2-> {
                    val intent = Intent(this, FoodSearchActivity::class.java)
                    startActivity(intent)
                    bottomMenu.dismiss()
                    overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                }

                3-> {
                    val intent = Intent(this, EducationActivity::class.java)
                    startActivity(intent)
                    bottomMenu.dismiss()
                    overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                }

                4-> {
                    // The menu is not dismissed here; it stays open until the server replies and
                    // is closed inside sendShopCheck's callbacks.
                    sendShopCheck()
                }

                5-> {
                    val intent = Intent(this, NoticeActivity::class.java)
                    startActivity(intent)
                    bottomMenu.dismiss()
                    overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                }

                6-> {
                    val intent = Intent(this, MyPushActivity::class.java)
                    startActivity(intent)
                    bottomMenu.dismiss()
                    overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                }

                7-> {
                    sendExerciseCheck()
                }

                8-> { // Individual page
                    val intent = Intent(this, PersonalInfoActivity::class.java)
                    startActivity(intent)
                    bottomMenu.dismiss()
                    overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                }

                9-> {
                    val intent = Intent(this, SettingActivity::class.java)
                    startActivity(intent)
                    bottomMenu.dismiss()
                    overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                }

                else-> {}
            }
        }
    }

    /**
     * Ends the activity directly instead of running the base back-press handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun sendShopCheck() {
        // Reads the session fields as stored; if a key is missing, null goes into the request
        // model.
        val service = HttpSendService.PortFactory.create()
        val model = CipherModel()
        model.custIdx = pref.getString("CustIdx", null)
        model.sessionKey = pref.getString("SessionKey", null)

        // subscribeOn moves the network call onto the IO scheduler, and observeOn delivers both
        // callbacks on the main thread so Toast and startActivity run on the UI thread.
        service.sendShopCheck(model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // A reply without a status code shows a fixed server-problem toast and returns
                    // early, leaving the menu open.
                    if (it.statusCode == null) {
                        Toast.makeText(this, "서버에 문제가 있습니다. 서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                        return@subscribe
                    }

                    // Any reply that has a status code closes the menu before branching, whichever
                    // branch is taken next.
                    bottomMenu.dismiss()

                    try {
                        when (it.statusCode) {
                            "statOK" -> {
                                val intent = Intent(this, ShopMainActivity::class.java)
                                startActivity(intent)
                                bottomMenu.dismiss()
                                overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                            }

                            "dataOK" -> {
                                Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                            }

                            "ERROR" -> {
                                // statusValue is cast to String; if it holds another type, the
                                // ClassCastException is caught below and its message is shown
                                // instead.
                                Toast.makeText(this, it.statusValue as String, Toast.LENGTH_SHORT).show()
                            }

                            "ERROR_SESSION_KEY" -> {
                                sessionErrorOut(this)
                            }

                            else -> {}
                        }
                    } catch (e: Exception) {
                        Log.d("hjh + ", "Exception")
                        Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                }, {
                    // Error callback for a failed request, such as no connection or an unparseable
                    // body: it shows the throwable's message and closes the menu.
                    Log.d("hjh", "Communication Error")
                    Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT).show()
                    bottomMenu.dismiss()
                })
    }

    private fun sendExerciseCheck() {
        val service = HttpSendService.PortFactory.create()
        val model = ExerciseModel()
        model.custIdx = pref.getString("CustIdx", null)
        model.sessionKey = pref.getString("SessionKey", null)

        service.getExerciseCheck(model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Same null guard as in sendShopCheck: the menu stays open and only a toast is
                    // shown.
                    if (it.statusCode == null) {
                        Toast.makeText(this, "서버에 문제가 있습니다. 서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                        return@subscribe
                    }

                    bottomMenu.dismiss()

                    try {
                        when (it.statusCode) {
                            "statOK" -> {
                                Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                            }

                            "dataOK" -> { // 정상
                                // Each field is read with safe calls, so a missing jsonValue or
                                // exerciseSet puts null extras instead of throwing. The cast of
                                // isFirst to Serializable? selects the Serializable overload of
                                // putExtra.
                                val intent = Intent(this, ExerciseSetActivity::class.java).apply {
                                    putExtra("isFirst", it.jsonValue?.exerciseSet?.isFirst as Serializable?)
                                    putExtra("patDiseaseName", it.jsonValue?.exerciseSet?.patDiseaseName)
                                    putExtra("progCd", it.jsonValue?.exerciseSet?.progCd)
                                    putExtra("exerciseLevel", it.jsonValue?.exerciseSet?.exer_Total_Level)
                                }
                                startActivity(intent)
                                overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                            }

                            "ERROR" -> {
                                Toast.makeText(this, it.statusValue as String, Toast.LENGTH_SHORT).show()
                            }

                            "ERROR_SESSION_KEY" -> {
                                sessionErrorOut(this)
                            }

                            else -> {}
                        }
                    } catch (e: Exception) {
                        Log.d("hjh + ", "Exception")
                        Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                }, {
                    Log.d("hjh", "Communication Error")
                    Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT).show()
                    bottomMenu.dismiss()
                })
    }

    fun setStatusBar() {
        // Applies the black status bar colour through BaseActivity, then restores the saved badge
        // state.
        super.setStatusBar(R.color.colorBlack)
        loadStateNew()
    }

    /**
     * The handler runs only in onAnimationEnd, after lay_content has been made INVISIBLE, so the
     * next screen or step starts once the view is already hidden.
     */
    fun animBackDownOut(handler :() -> Unit) {
        AnimationUtils.loadAnimation(this, R.anim.ani_back_fade_up_out).also {
            findViewById<ConstraintLayout>(R.id.lay_content).startAnimation(it)
            it.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationRepeat(p0: Animation?) {}
                override fun onAnimationStart(p0: Animation?) {}
                override fun onAnimationEnd(p0: Animation?) {
                    findViewById<ConstraintLayout>(R.id.lay_content).visibility = View.INVISIBLE
                    handler()
                }
            })
        }
    }

    /**
     * Makes lay_content VISIBLE as soon as the animation starts, which undoes the INVISIBLE state
     * left by an exit animation.
     */
    fun animBackUpIn() {
        AnimationUtils.loadAnimation(this, R.anim.ani_back_fade_up_in).also {
            findViewById<ConstraintLayout>(R.id.lay_content).startAnimation(it)
            it.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationRepeat(p0: Animation?) {}
                override fun onAnimationEnd(p0: Animation?) {}
                override fun onAnimationStart(p0: Animation?) {
                    findViewById<ConstraintLayout>(R.id.lay_content).visibility = View.VISIBLE
                }
            })
        }
    }

    /**
     * Works like animBackDownOut with the next-direction exit animation: hide on end, then call
     * the handler.
     */
    fun animNextUpOut(handler :() -> Unit) {
        AnimationUtils.loadAnimation(this, R.anim.ani_next_fade_down_out).also {
            findViewById<ConstraintLayout>(R.id.lay_content).startAnimation(it)
            it.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationRepeat(p0: Animation?) {}
                override fun onAnimationStart(p0: Animation?) {}
                override fun onAnimationEnd(p0: Animation?) {
                    findViewById<ConstraintLayout>(R.id.lay_content).visibility = View.INVISIBLE
                    handler()
                }
            })
        }
    }

    /**
     * Unlike animBackUpIn, this leaves visibility untouched, so lay_content keeps whatever
     * visibility it already has.
     */
    fun animNextDownIn() {
        AnimationUtils.loadAnimation(this, R.anim.ani_next_fade_down_in).also {
            findViewById<ConstraintLayout>(R.id.lay_content).startAnimation(it)
            it.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationRepeat(p0: Animation?) {}
                override fun onAnimationEnd(p0: Animation?) {}
                override fun onAnimationStart(p0: Animation?) {}
            })
        }
    }

    private fun loadStateNew() {
        // Defaults to true, so the badge stays hidden until newStateShow has saved a value.
        val state = pref.getBoolean("isNewHidden", true)
        findViewById<ImageView>(R.id.img_new).visibility = if(state) View.GONE else View.VISIBLE
    }

    fun newStateShow(isReportNew: Boolean, isPushMemoNew: Boolean, isNoticeNew: Boolean) {
        Log.d("hjh", "isReportNew:$isReportNew ..isPushNew:$isPushMemoNew..isNoticeNew:$isNoticeNew")
        // True only when all three flags are false. For example, (false, true, false) gives false,
        // so the badge is shown and false is saved.
        val result = isReportNew.not() && isPushMemoNew.not() && isNoticeNew.not()
        findViewById<ImageView>(R.id.img_new).visibility = if (result) View.GONE else View.VISIBLE
        // Passes the same three flags to the menu dialog so it can mark the matching entries.
        bottomMenu.isMenuNew(isReportNew, isPushMemoNew, isNoticeNew)

        // apply writes asynchronously; loadStateNew later reads this value as isNewHidden.
        pref.edit().also {
            it.putBoolean("isNewHidden", result)
            it.apply()
        }
    }
}
