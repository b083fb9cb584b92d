/*
 * A shared base activity for the app's screens. In onCreate it sets up the "ref" preferences, a
 * pretty-printing Gson and a server-check dialog, so subclasses must call super.onCreate before
 * touching pref, gson or serverCheckDialog. It also offers helpers for the status bar, a title
 * bar, a reusable progress dialog, and exits that clear the task and restart at the intro, login
 * or shop main screen. Permission requests go through permissionOK, which stores the permission
 * and callback so onRequestPermissionsResult can later report the outcome to that callback.
 */
package com.fenretec.jihun.kinicare

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.fenretec.jihun.kinicare.dialog.CheckServerDialog
import com.fenretec.jihun.kinicare.shopping.ShopMainActivity
import com.fenretec.jihun.kinicare.utils.Constants
import java.text.DecimalFormat
import org.jetbrains.anko.alert

open class BaseActivity : AppCompatActivity() {

    /**
     * Lateinit, so reading it before onCreate runs throws UninitializedPropertyAccessException.
     */
    lateinit var pref : SharedPreferences
    /**
     * Stays null until the first showProgress call builds it, then that one instance is reused.
     */
    var progressdialog : android.support.v7.app.AlertDialog? = null


    //참조변수
    lateinit var gson: Gson
    var serverCheckDialog:CheckServerDialog?=null


    //퍼미션관련 타입과 결과변수
    var permitKind:String?=null
    /**
     * Starts as a no-op and is replaced on each permissionOK call, so only the most recent
     * request's callback is notified.
     */
    var handler:((Boolean)->Unit) = {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)




        // This is the same "ref" file that sessionErrorOut wipes.
        pref = getSharedPreferences("ref",Context.MODE_PRIVATE)

        gson = GsonBuilder().setPrettyPrinting().create()

        serverCheckDialog=CheckServerDialog(this).create()


    }


    //스테이터스바를 블록컬러로 하는 메소드 정의
    fun setStatusBar(colors : Int = R.color.colorSelectedSky) {
        // Below API 21 the method changes nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            // Passing android.R.color.transparent keeps the window translucent so content draws
            // under the status bar. Any other color clears that flag so the color shows.
            if (colors != android.R.color.transparent) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (Build.VERSION.SDK_INT >= 23) {
                // setSystemUiVisibility replaces the whole visibility flag set with this single
                // flag, which gives dark icons for a white bar.
                if (colors == R.color.colorWhite) {
                    val decor = window.decorView
                    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                }
                window.setStatusBarColor(resources.getColor(colors, null))
            } else {
                // getColor with a Theme argument exists only from API 23, so older versions use
                // the one-argument form.
                window.setStatusBarColor(resources.getColor(colors))
            }
        }
    }

    /**
     * The current content view must contain txv_title, btn_first and btn_second, or the lookups
     * below fail with a null view.
     */
    fun createTitleBar(title:String,btn1:View.OnClickListener?,btn2:View.OnClickListener?=null){

        findViewById<TextView>(R.id.txv_title).text=title
        if(btn1!=null){
            findViewById<ImageButton>(R.id.btn_first).setOnClickListener(btn1)
        }else{
            //버튼이 보이지는 않고 자리만 차지하도록
            findViewById<ImageButton>(R.id.btn_first).visibility= View.INVISIBLE
        }

        // btn2 defaults to null, so a call with one listener hides the second button.
        if(btn2!=null){
            findViewById<ImageButton>(R.id.btn_second).setOnClickListener(btn2)
        }else{
            findViewById<ImageButton>(R.id.btn_second).visibility= View.INVISIBLE
        }
    }

    fun titleBarName(title:String){
        findViewById<TextView>(R.id.txv_title).text=title
    }

    fun showProgress(){

        // The dialog is built lazily, and its window background is made transparent so only the
        // custom layout shows.
        if(progressdialog ==null){
            var v = layoutInflater.inflate(R.layout.bar_customeprogress,null)
            progressdialog = AlertDialog.Builder(this)
                    .setView(v).create()
                    .apply {
                        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    }
        }


        progressdialog?.show()
    }

   fun dismiss(){
       // Does nothing if showProgress was never called.
       progressdialog?.dismiss()
    }


   //액티비티 전환시 왼쪽에서 나오는 애니메이션으로 설정
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.page_left_in,R.anim.page_right_out)

    }



    //인트로 화면으로 이동
    fun introMoveOut(con:Context){
        val i = Intent(con, IntroActivity::class.java)

        //기존 액티비티 모두 제거
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // NEW_TASK together with CLEAR_TASK empties the task before the target starts, so Back
        // cannot return to earlier screens.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        finish()

        startActivity(i)
        overridePendingTransition(R.anim.page_left_in,R.anim.page_right_out)

    }

    fun sessionErrorOut(con:Context){


        //pref clear처리
        var editor = getSharedPreferences("ref", Context.MODE_PRIVATE).edit()
        // Removes every key in "ref", not only session data. apply() writes asynchronously.
        editor.clear()
        editor.apply()


        var i= Intent(con, LoginActivity::class.java)

        //기존 액티비티 모두 제거
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i.putExtra("strMsg","[세션알림] 로그아웃하였습니다.")



        finish()
        startActivity(i)
        overridePendingTransition(R.anim.page_left_in,R.anim.page_right_out)

    }


    //상품몰에서 세션이 끊겼을시 상품몰 메인으로 이동함.
    fun shopSessionOut(con:Context){

        //pref clear처리
        var editor = getSharedPreferences("ShopData", Context.MODE_PRIVATE).edit()
        // Only "ShopData" is cleared here, and "ref" is left untouched.
        editor.clear()
        editor.apply()


        var i= Intent(con, ShopMainActivity::class.java)

        //기존 액티비티 모두 제거
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i.putExtra("strMsg","[세션알림] 쇼핑몰 세션이 만료되었습니다.")



        finish()
        startActivity(i)
        overridePendingTransition(R.anim.page_left_in,R.anim.page_right_out)


    }




    /**
     * =================== 퍼미션 핸들링 정의 ===========================================
     * 매개변수로 받은 퍼미션에 대해서 체크 -> 이미 퍼미션이 승인됐는지 체크하고 실행
     * 승인된 경우 => 인자로 받은 onResult()함수를 즉시 실행(true)
     * 승인되지 않은 경우 => 퍼미션을 요청하고 결과는 onRequestPermissionsResult에서 처리
     */
    fun permissionOK(permission: String, onResult: (Boolean)->Unit){

        permitKind=permission
        handler=onResult

        //퍼미션승인여부에 따라분기
        if(ContextCompat.checkSelfPermission(this,permission)!= PackageManager.PERMISSION_GRANTED){
            // The pair was just stored above, so requestPermit's equality check passes and the
            // request is always sent from this path.
            requestPermit(permission, onResult)

        }else{
            //승인됨
            onResult(true)

        }


    }

    //저장된 퍼미션과 핸들러가 일치할 때만 퍼미션 요청
    fun requestPermit(permission: String, onResult: (Boolean)->Unit){
        // Function values compare by reference. A lambda not registered through permissionOK
        // triggers neither a request nor a callback.
        if(permission == permitKind && onResult == handler){
            // The request code must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, arrayOf(permission), Constants.PERMISSION_REQ)
        }

    }

    //퍼미션 요청 결과를 받았을 때!!
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        //요청코드가 30인것만 처리
        if(requestCode==Constants.PERMISSION_REQ){
            // For example, permissions [CAMERA] with grantResults [GRANTED] gives index 0 and
            // true. A cancelled request arrives with empty arrays, so index is -1 and the result
            // is false.
            val index = permissions.indexOf(permitKind)
            handler(index >= 0 && grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED)
        }


    }




    //업데이트 알림 AlertDialog 띄우기
    fun updateAlert(){
        // Non-cancelable with only a positive button, so the user cannot close it with Back or an
        // outside tap.
        alert("새로운 업데이트 버젼이 있습니다.\n앱스토어로 이동할까요?\n업데이트를 하지 않으시면 서비스이용이 불가능 합니다.","[알림]업데이트 버전") {
            positiveButton(android.R.string.yes) {
                // When the user clicks OK button
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse("market://details?id=$packageName")
                startActivity(i)
                // This resolves to BaseActivity.dismiss, which closes any progress dialog before
                // the activity finishes.
                dismiss()
                finish()

            }
            isCancelable = false
        }.show()
    }



     /**
      * Extension for subclasses, for example imageView.load(url) { fit() }. The lambda configures
      * the Picasso RequestCreator and must return it before into(this) runs. Logging is switched
      * on for the shared Picasso instance on every call.
      */
     inline fun ImageView.load(path:String, request:RequestCreator.()->RequestCreator){
           val picasso = Picasso.with(context)


         picasso.setLoggingEnabled(true)
        val rc = Picasso.with(context).load(path)
        request(rc).into(this)
        
    }


    /**
     * For example, "1234567".price() gives "1,234,567", using the default locale's grouping
     * separator. toInt throws NumberFormatException for "", "12.5" or values outside the Int
     * range.
     */
    fun String.price(): String {
        val df = DecimalFormat("#,###")
        return df.format(this.toInt())

    }
}
