/*
 * Plays one exercise video page from a page list passed between activities and tracks the time
 * left on a circular progress bar. onCreate sizes the video frame, starts a five-second ready
 * countdown and initializes the YouTube player; playback is held paused until that countdown ends
 * and the progress bar is shown. While playing, a CountDownTimer built from remindTime drains the
 * bar once per second, and pausing stores the time left so the next play resumes from it. The next
 * button posts an exercise record to the server and only moves on after a statOK reply; the
 * previous button returns to the matching intro page.
 */
package com.fenretec.jihun.kinicare

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.model.ExerciseModel
import com.fenretec.jihun.kinicare.model.exerciseList

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.Timer
import java.util.TimerTask

import kotlin.concurrent.schedule

import kotlinx.android.synthetic.main.activity_exer_content.*

class ExerContentActivity : BaseActivity() {
    var fragmentYoutube: YouTubePlayerSupportFragment? = null
    // Pages shared by the exercise activities; currentIdx selects this page and is passed on as an
    // index into the same list.
    var exerpageList: ArrayList<exerciseList>? = null
    var currentIdx: Int = 0
    // Forwarded unchanged to the next activity and sent to the server as exercise_Total_Cnt.
    var exerciseNum: String? = null
    // Set only on the first successful initialization; nulled before leaving so later callbacks'
    // safe calls do nothing.
    var youtubePlayer: YouTubePlayer? = null
    // Counts down from 5 in firstReadyTimer; when it reaches 0, the progress bar is shown and
    // playback begins.
    var firstTimerCount: Int = 5
    // Video length in seconds, set in onLoaded; stays 0 until the video has loaded.
    var exerTotTime:Float = 0.0f
    // Seconds still to play: reset to exerTotTime on load and stop, recomputed on pause, and used
    // as the start of every new countdown.
    var remindTime:Float = 0.0f
    // Built by progressTime, started in onPlaying, then cancelled and cleared in onPaused.
    var cdtimer:CountDownTimer? = null
    // The repeating ready-countdown task; cancelled when moving to the next page.
    var firstTimer:TimerTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorBlackBtn)
        setContentView(R.layout.activity_exer_content)

        // A missing extra falls back to the first page.
        currentIdx = intent.getIntExtra("currentIdx", 0)
        exerciseNum = intent.getStringExtra("exerciseNum")

        exerpageList = intent.getParcelableArrayListExtra("exerpageList")
        // Null and empty titles both give an empty title bar.
        val title = if (exerpageList?.get(currentIdx)?.title.isNullOrEmpty()) "" else exerpageList?.get(currentIdx)?.title!!
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing ExerciseMainActivity and removes the
        // activities stacked above it.
        createTitleBar(title, object: View.OnClickListener {
            override fun onClick(v: View?) {
                val intentMain = Intent(this@ExerContentActivity, ExerciseMainActivity::class.java)
                intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intentMain)
                finish()
            }
        })
        // The frame is sized before the countdown starts, so the video area has its final size
        // from the first frame.
        videoSizeMatch()
        firstReadyTimer()
        progressbar.rightToLeft = false
        // Tapping the bar toggles playback; a pause lands in onPaused, which saves the time left.
        progressbar.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(youtubePlayer?.isPlaying == true){
                    youtubePlayer?.pause()
                }
                else{
                    youtubePlayer?.play()
                }

                Log.d("trace","Progressbar click event")
            }

        })

        // The previous page's index is this page's index minus one, as text: "4" gives "3". The
        // index must be numeric text, because parseInt throws otherwise.
        var preIdx:String? = null
        if(exerpageList?.get(currentIdx)?.index != null){
            preIdx = exerpageList?.get(currentIdx)?.index!!
            preIdx = (Integer.parseInt(preIdx)-1).toString()
        }

        // Only an Exer_Intro page with that index counts. If none is found, the button stays
        // unselected and its click does nothing.
        val exerPrePage = exerpageList?.firstOrNull { it.type == "Exer_Intro" && it.index == preIdx }

        // The selected state doubles as the enabled flag that the click handler checks.
        btn_pre.isSelected = exerPrePage != null

        btn_pre.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(v!!.isSelected){
                    youtubePlayer = null
                    //move to previous page
                    val idx = exerpageList?.indexOf(exerPrePage)
                    val intent = Intent(this@ExerContentActivity, ExerIntroActivity::class.java)
                    intent.putExtra("currentIdx", idx as Serializable?)
                    intent.putExtra("exerciseNum", exerciseNum)
                    intent.putParcelableArrayListExtra("exerpageList", exerpageList)
                    startActivity(intent)
                    finish()
                    overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                }
            }

        })

        // Next does not navigate by itself; nextPageMove runs only after the server answers
        // statOK.
        btn_next.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                sendExerRecord()
            }
        })

        // The page's url field is handed to loadVideo as the YouTube video id.
        val videoID:String? = exerpageList?.get(currentIdx)?.url

        Log.d("trace","videoID:"+videoID)

        fragmentYoutube = YouTubePlayerSupportFragment.newInstance()
        if (fragmentYoutube != null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_youtube, fragmentYoutube!!).commit()
        }

        val onStateHandler = object :YouTubePlayer.PlayerStateChangeListener {
            override fun onAdStarted() {

            }
            override fun onError(p0: YouTubePlayer.ErrorReason?) {
                Log.d("trace","errorReason:"+p0)
            }
            override fun onLoaded(p0: String?) {
                // Converts milliseconds to seconds, e.g. 90000 ms gives 90.0; a null player gives
                // 0.
                exerTotTime = (youtubePlayer?.getDurationMillis()?.toFloat()?.div(1000)) ?: 0.0f
                remindTime = exerTotTime

                Log.d("trace","onLoaded:")
            }
            override fun onLoading() {

            }
            override fun onVideoEnded() {

            }
            override fun onVideoStarted() {
                Log.d("trace","started")
            }
        }
        val playback = object :YouTubePlayer.PlaybackEventListener{
            override fun onBuffering(p0: Boolean) {
                Log.d("trace","buffering")
            }
            override fun onPlaying() {
                // The bar stays GONE while the ready countdown runs, so autoplay from loadVideo is
                // paused at once. After that, each play rebuilds the countdown from remindTime.
                if(progressbar.visibility == View.GONE) {
                    youtubePlayer?.pause()
                }
                else{
                    progressTime()
                    cdtimer?.start()
                    Log.d("trace","onPlaying:"+youtubePlayer?.durationMillis)
                }

            }
            override fun onPaused() {
                cdtimer?.cancel()
                cdtimer = null
                // Time left is duration minus position: 90 s total at 30000 ms gives 60.0, which
                // the next progressTime resumes from.
                youtubePlayer?.let { remindTime = exerTotTime - it.getCurrentTimeMillis().toFloat().div(1000) }
                Log.d("trace","onPaused:"+remindTime)
            }
            override fun onStopped() {
                // A stop puts the bar back to a full duration for the next play.
                remindTime = exerTotTime
                Log.d("trace","onStopped:"+youtubePlayer?.durationMillis)
            }
            override fun onSeekTo(p0: Int) {
                Log.d("trace","onSeekTo:"+p0)

            }

        }


        fragmentYoutube?.initialize(resources.getString(R.string.developerkey), object:YouTubePlayer.OnInitializedListener{

            override fun onInitializationSuccess(p0: YouTubePlayer.Provider?, p1: YouTubePlayer?, p2: Boolean) {
                // The third argument is the wasRestored flag, so the listeners are attached and
                // the video loaded only once.
                if (!p2 && youtubePlayer==null) { //youtubePlayer가 null이 아닌경우에는 실행하지 않음
                    youtubePlayer = p1
                    youtubePlayer?.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL)
                    youtubePlayer?.setPlayerStateChangeListener(onStateHandler);
                    youtubePlayer?.setPlaybackEventListener(playback);
                    // loadVideo also starts playback, which onPlaying pauses if the ready
                    // countdown is still running.
                    youtubePlayer?.loadVideo(videoID);
                }
            }

            override fun onInitializationFailure(p0: YouTubePlayer.Provider?, p1: YouTubeInitializationResult?) {
                //오류 출력 메세지

                Log.d("trace","youtube errorMsg:"+p1)
                // An error dialog, with request code 2000, is shown only for errors the user can
                // resolve; other failures are only logged.
                if (p1 != null) {
                    var isUserRecoverable = p1.isUserRecoverableError
                    if(isUserRecoverable){
                        p1.getErrorDialog(this@ExerContentActivity, 2000)?.show();
                    }
                    Log.d("trace","isUserRecoverable:"+isUserRecoverable)
                }

            }

        })
    }
    // Sets the frame height to the screen width, giving a square video area: a 1080 px wide screen
    // gets a 1080 px tall frame.
    private fun videoSizeMatch(){
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        val frameParam = fragment_youtube.getLayoutParams()

        frameParam.height = dm.widthPixels
        fragment_youtube.setLayoutParams(frameParam)
    }
    private fun firstReadyTimer(){



        // Shrinks the number from full size to nothing around its centre over 1 s, matching the 1
        // s tick period.
        var anim = ScaleAnimation(
            1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        anim.duration = 1000
        txv_first_ready.setText(firstTimerCount.toString())
        txv_first_ready.startAnimation(anim)
        var timer = Timer()
        // The first tick comes after 1 s, and five ticks bring the count from 5 to 0. Ticks run on
        // the Timer's thread, so view changes are posted to the UI thread.
        firstTimer = timer.schedule(1000,1000){
            runOnUiThread {
                firstTimerCount--
                txv_first_ready.setText(firstTimerCount.toString())
                if(firstTimerCount == 0){
                    // Cancelling the Timer stops further ticks and ends its thread.
                    timer.cancel()
                    // Showing the bar lets onPlaying stop pausing. If the player is still null
                    // here, the later loadVideo autoplay starts the video instead.
                    txv_first_ready.visibility = View.GONE
                    progressbar.visibility = View.VISIBLE
                    youtubePlayer?.play()

                }else{
                    txv_first_ready.startAnimation(anim)

                }

            }

        }
    }
    // Sets the bar's range and current value, then builds, but does not start, a countdown that
    // animates the bar down; onPlaying starts it.
    public fun progressTime(){
        Log.d("trace","progressTime()")
        progressbar.setProgressMax(exerTotTime)
        progressbar.setProgress(remindTime)
        Log.d("trace","objectanimator:"+progressbar.progressmax)

        // remindTime is in seconds, so 60.0 becomes a 60000 ms countdown ticking once per second.
        // A countdown still running, as when play goes on after buffering, is stopped first.
        cdtimer?.cancel()
        cdtimer = object : CountDownTimer((remindTime*1000).toLong(),1000){


            override fun onFinish() {
                Log.d("trace","finished")
                // Drains the bar to 0 over 1 s when the countdown ends.
                progressbar.setProgressWithAnimation(0.0f,1000)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Animates to the remaining seconds over one tick, e.g. 59000 ms gives 59.0.
                progressbar.setProgressWithAnimation((millisUntilFinished.toFloat() / 1000),1000)

            }

        }


    }

    // Builds the record from the EXERCISE preferences, this page's index and the exercise count.
    // The request runs on the io scheduler and the reply is handled on the main thread.
    private fun sendExerRecord(){


        val connection = HttpSendService.PortFactory.create()
        val pref = getSharedPreferences("EXERCISE", Context.MODE_PRIVATE)
        val sendData = ExerciseModel().apply {
            exer_Total_Level = pref.getString("exerciseLevel", "")
            exer_Num = exerpageList?.get(currentIdx)?.index
            if (exerciseNum != null) {
                exercise_Total_Cnt = exerciseNum!!
            }
            // Qualified with this@ExerContentActivity to read the activity's own pref, not the
            // local EXERCISE preferences.
            custIdx = this@ExerContentActivity.pref.getString("CustIdx", "")
            sessionKey = this@ExerContentActivity.pref.getString("SessionKey", "")
        }
        connection.sendExerciseRecord(sendData)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ returnData ->
                if (returnData.statusCode == null) {
                    // A reply without a status code shows a toast and stops here.
                    Toast.makeText(
                        this@ExerContentActivity,
                        "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT
                    ).show()
                    return@subscribe
                }
                try {
                    // Only statOK moves on; the other listed codes show a toast or leave through
                    // BaseActivity helpers, and unlisted codes do nothing.
                    when (returnData.statusCode) {
                        "statOK" -> {
                            //if receive return like this, go for next page
                            nextPageMove()
                        }
                        "dataOK" -> {
                            //if this code send to you something's wrong
                            Toast.makeText(
                                this@ExerContentActivity,
                                "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT
                            ).show()
                        }
                        "ERROR" -> {
                            //if this type, server return error message
                            Toast.makeText(
                                this@ExerContentActivity,
                                returnData.statusValue as String, Toast.LENGTH_SHORT
                            ).show()
                        }
                        "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> {
                            introMoveOut(this@ExerContentActivity)
                        }
                        "ERROR_SESSION_KEY" -> {
                            sessionErrorOut(this@ExerContentActivity)
                        }
                    }
                } catch (e: Exception) {
                    // Catches exceptions thrown while handling the reply, such as statusValue not
                    // being a String, and shows the message in a toast.
                    Log.d("trace + ", "Exception")
                    Toast.makeText(this@ExerContentActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }, { error ->
                Log.d("trace","Communication Error")
                // Network or parsing failures from the request arrive here and show the error
                // message.
                Toast.makeText(this@ExerContentActivity, error.message.toString(), Toast.LENGTH_SHORT).show()
            })

    }

    private fun nextPageMove() {
        // The next page's type decides the activity to open. Any other type leaves this page open.
        when (exerpageList?.get(currentIdx+1)?.type) {
            "Check" -> {
                // Clears the player reference and cancels both timers so no tick or callback acts
                // on this page after it is finished.
                youtubePlayer = null
                firstTimer?.cancel()
                cdtimer?.cancel()

                val intent = Intent(this, ExerCheckActivity::class.java)
                intent.putExtra("currentIdx", currentIdx+1)
                intent.putExtra("exerciseNum", exerciseNum)
                intent.putParcelableArrayListExtra("exerpageList", exerpageList)
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
            }

            "Exer_Intro" -> {
                youtubePlayer = null
                firstTimer?.cancel()
                cdtimer?.cancel()
                val intent = Intent(this, ExerIntroActivity::class.java)
                intent.putExtra("currentIdx", currentIdx+1)
                intent.putExtra("exerciseNum", exerciseNum)
                intent.putParcelableArrayListExtra("exerpageList", exerpageList)
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
            }


        }

    }

    override fun onDestroy() {
        // Cleared before super.onDestroy so player callbacks arriving during teardown find no
        // player.
        youtubePlayer = null
        super.onDestroy()
    }

}
