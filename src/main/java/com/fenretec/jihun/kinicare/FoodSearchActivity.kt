/*
 * Lets the user search a server's food list, filter it by food and suggestion categories, and
 * write one or several foods with eaten amounts into a diary entry for a date and meal time. Every
 * server call goes through HttpSendService with custIdx and the stored session key, runs on the io
 * scheduler and handles its reply on the main thread by switching on statusCode. Checked foods
 * live in parallel lists shared with FoodListAdapter; the register button fetches their details,
 * steps through them one by one in FoodAmountDialog, then asks for a meal time if the intent gave
 * none, and posts the entry. Tapping a single row takes a shorter path that stores one pending
 * code and amount instead.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.FoodListAdapter
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.dialog.FoodAmountDialog
import com.fenretec.jihun.kinicare.dialog.Type1Dialog
import com.fenretec.jihun.kinicare.dialog.Type2Dialog
import com.fenretec.jihun.kinicare.model.CategoryModel
import com.fenretec.jihun.kinicare.model.FoodSearchModel
import com.fenretec.jihun.kinicare.model.NutritionModel
import com.fenretec.jihun.kinicare.utils.Constants
import com.fenretec.jihun.kinicare.utils.Ututils

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FoodSearchActivity : BaseActivity() {
    /**
     * Text of the search box at the last search; the single-food path sends it, and each checked
     * food records it in arrSelectedSearch.
     */
    private var searchName: String ? = null
    /**
     * Sent as suggestCategory on every search; 0 is the value restored when the suggestion dialog
     * is cleared or its first entry is picked, and it is also the default when the intent has no
     * "suggestIdx".
     */
    private var intSuggestIdx : Int = 0

    private var foodCatData: CategoryModel? = null
    private var suggeCatData : CategoryModel ? = null
    /**
     * Last search reply; the row callbacks in setSearchFood read it by position when building
     * NutritionModel.
     */
    private var foodSearchData : FoodSearchModel? = null
    private var foodResultData : FoodSearchModel? = null
    /**
     * Reply to getFoodPopupList holding the details of the checked foods; checkNext walks its
     * jsonValue by regPos.
     */
    private var foodSelectedData : FoodSearchModel? = null

    private var adtFoodlist : FoodListAdapter? = null

    lateinit var dialogTimeType: Type1Dialog
    private var dialogFoodCategory: Type2Dialog? = null
    private var dialogSuggestCategory : Type2Dialog? = null
    lateinit var dialogFoodAmt: FoodAmountDialog

    private var strFoodType : String? = null
    private var strFoodDate : String? = null
    private var strSuggestName : String? = null

    /**
     * Category indexes sent with each search as a comma list; empty until the category dialog is
     * first confirmed, after which a cleared choice becomes the single value 0.
     */
    private var arrFoodCatSelected = ArrayList<Int>()
    /**
     * arrSelectedCds and arrSelectedSearch are parallel: index i of both always belongs to the
     * same checked food, so every add and removeAt must touch both.
     */
    private var arrSelectedCds = ArrayList<String>()
    /**
     * Amounts confirmed in the multi-food dialog, appended in the order foods are accepted;
     * setDiaryFoodRegister pairs them with arrSelectedCds by index.
     */
    private var arrSelectedAmt = ArrayList<String>()
    private var arrSelectedSearch = ArrayList<String>()

    /**
     * Position in foodSelectedData.jsonValue of the food now shown in the multi-food amount
     * dialog.
     */
    private var regPos : Int = 0

    /**
     * Meal time picked in dialogTimeType; stays -1 until a choice is confirmed and is only used
     * when no "diaryType" extra was given.
     */
    private var timeTypeIdx : Int = -1

    /**
     * A non-null pair regFoodCd and regFoodAmt marks a pending single-food registration;
     * setDiaryFoodRegister falls back to the multi-food lists when either is null.
     */
    private var regFoodCd : String? = null
    private var regFoodAmt: String? = null
    /**
     * Filled in onResume, which runs after onCreate, so it is set before any button can start a
     * request.
     */
    private lateinit var custIdx : String

    /**
     * Kept as a field because the reply callback of setDiaryFoodRegister runs later and must know
     * which kind of registration it finishes.
     */
    private var isMultiple : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_food_search)
        setStatusBar()
        // The first listener goes back; the second clears the task and opens
        // NewMainMissionActivity as its new root, then finishes this screen.
        createTitleBar("검색", View.OnClickListener {
            this.onBackPressed()
        } , View.OnClickListener {
            val intent = Intent(this, NewMainMissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            this.finish()
        })

        // Both dialogs are built once here and reused; their callbacks are replaced each time
        // defaultSetting is called on them.
        dialogFoodAmt = FoodAmountDialog(this).create()
        dialogTimeType = Type1Dialog(this).create()

        // With no "diaryType" extra, strFoodType stays null and the meal time dialog is shown
        // before registering.
        strFoodType = intent.getStringExtra("diaryType")
        strFoodDate = intent.getStringExtra("diaryDate")
        intSuggestIdx = intent.getIntExtra("suggestIdx", 0)
        strSuggestName = intent.getStringExtra("suggestName")

        if(strSuggestName != null){
            val btn = findViewById<Button>(R.id.btn_suggest)
            btn.text = strSuggestName
        }
        // Without a "diaryDate" extra the entry goes to today, formatted with the pattern
        // yyyy-MM-dd.
        if(strFoodDate == null){
            strFoodDate = SimpleDateFormat("yyyy-MM-dd", Locale.KOREAN).format(Date())
        }

        findViewById<EditText>(R.id.edt_search).setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<Button>(R.id.btn_search).callOnClick()
                // Returning false for the done action lets the keyboard run its default handling
                // after the search is started; any other action is consumed by returning true.
                return@OnEditorActionListener false
            }
            true
        })

        findViewById<Button>(R.id.btn_search).setOnClickListener{
            getSearchFoodData()
        }

        // The category list is fetched from the server only while the dialog has not been built;
        // later taps reuse the built dialog.
        findViewById<Button>(R.id.btn_category).setOnClickListener {
            if(dialogFoodCategory == null){
                getFoodCategoryList()
            }else{
                foodcategoryShow()
            }

        }

        findViewById<Button>(R.id.btn_suggest).setOnClickListener {
            if(dialogSuggestCategory == null){
                getSuggestCategoryList()
            }else{
                SuggestCategoryShow()
            }

        }

        // Drops every checked food and its search text and amount, hides the bottom bar and asks
        // the adapter to clear its check marks.
        findViewById<Button>(R.id.btn_dismiss).setOnClickListener {
            arrSelectedCds.clear()
            arrSelectedAmt.clear()
            arrSelectedSearch.clear()
            val layout = findViewById<LinearLayout>(R.id.bottomBtn)
            layout.visibility = View.GONE
            adtFoodlist?.checkRemover()
        }

        findViewById<Button>(R.id.btn_register).setOnClickListener {
            if(arrSelectedCds.isEmpty()){
                val txt = "실제 등록할 음식이 없습니다."
                val toast: Toast = Toast.makeText(this,txt, Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }
            // Clears any single food left from an earlier amount dialog so setDiaryFoodRegister
            // takes the multi-food path, and the amounts of an earlier run left unfinished.
            this.regFoodCd = null
            this.regFoodAmt = null
            arrSelectedAmt.clear()

            // Registration continues asynchronously: the popup reply opens the multi-food amount
            // dialog, and setDiaryFoodRegister runs only after every food has been handled.
            getMultipleRegisterData()
        }

        // The adapter is attached later, in setSearchFood, once the first search reply arrives.
        val foodLayout = findViewById<RecyclerView>(R.id.list_food)
        foodLayout.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Runs a fresh search every time the screen returns, for example from the web page opened by a
     * row; the rebuilt adapter keeps check marks because it shares arrSelectedCds.
     */
    override fun onResume() {
        super.onResume()
        this.custIdx = pref.getString("CustIdx","")?: ""

        getSearchFoodData()
    }

    /**
     * Shows the bottom bar only while at least one food is checked and puts the count on the
     * register button.
     */
    private fun buttonBar(){
        if(arrSelectedCds.isEmpty()){
            val layout = findViewById<LinearLayout>(R.id.bottomBtn)
            layout.visibility = View.GONE
        }else {
            // The count appears only from two foods on: 3 checked gives "등록 ( 3 )", while 1
            // checked gives "등록 " with nothing after it.
            val count : String = if(arrSelectedCds.size >= 2){
                "( ${arrSelectedCds.size} )"
            }else{
                ""
            }

            val btn = findViewById<Button>(R.id.btn_register)
            btn.text = "등록 $count"

            val layout = findViewById<LinearLayout>(R.id.bottomBtn)
            layout.visibility = View.VISIBLE
        }
    }

    /**
     * Sends the search text, the selected categories and the suggestion index; a "dataOK" reply
     * rebuilds the list, other statuses show a message or leave the screen through introMoveOut or
     * sessionErrorOut.
     */
    private fun getSearchFoodData() {
        val apiService = HttpSendService.PortFactory.create()

        // ArrayList.toString gives "[2, 5]", so stripping the brackets sends "2, 5" with a space
        // after each comma; an empty list sends an empty string.
        val categorys = arrFoodCatSelected.toString()
        val fixedCategorys = categorys.replace("[", "").replace("]", "")

        val name = findViewById<EditText>(R.id.edt_search)
        searchName = name.text.toString()

        val jsonObj = FoodSearchModel()
        jsonObj.custIdx = this.custIdx
        jsonObj.sessionKey = pref.getString("SessionKey", "")
        jsonObj.searchName = searchName
        jsonObj.searchCategory = fixedCategorys
        jsonObj.suggestCategory = intSuggestIdx.toString()

        // observeOn moves the reply to the main thread so the handlers can touch views and show
        // toasts; subscribeOn puts the request on the io scheduler.
        apiService.getFoodListData(jsonObj)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({

                    foodSearchData = it
                    // A reply without statusCode stops here, before the when block.
                    if(foodSearchData?.statusCode == null){
                        val txt = "서버에 문제가 있습니다.서버관리자에 문의하세요."
                        val toast: Toast = Toast.makeText(this,txt, Toast.LENGTH_SHORT)
                        toast.show()
                        return@subscribe
                    }

                    try {
                        when(foodSearchData?.statusCode) {
                            "dataOK" -> setSearchFood()
                            "statOK" -> {
                                val txt = "서버 리턴타입이 잘못되었습니다."
                                val toast: Toast = Toast.makeText(this,txt, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "ERROR" -> {
                                val toast: Toast = Toast.makeText(this,foodSearchData?.statusValue as String, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> {
                                introMoveOut(this)
                            }
                            "ERROR_SESSION_KEY" -> sessionErrorOut(this)
                        }
                    }catch (e : Exception){
                        Log.d("hjh + ","Exception")

                        val toast: Toast = Toast.makeText(this,e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                },{
                    Log.d("hjh","Communication Error")

                    val toast: Toast = Toast.makeText(this,it.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                })
    }

    /**
     * Builds a new adapter over the latest search reply and wires its two row callbacks: toggling
     * a check mark and opening the single-food amount dialog.
     */
    private fun setSearchFood() {
        // An empty result hides the list and keeps the previous adapter; a null jsonValue does not
        // match this test and goes on to build the adapter.
        if(this.foodSearchData != null && this.foodSearchData?.jsonValue?.size == 0){
            val foodLayout = findViewById<RecyclerView>(R.id.list_food)
            foodLayout.visibility = View.GONE

            return
        }else{
            val foodLayout = findViewById<RecyclerView>(R.id.list_food)
            foodLayout.visibility = View.VISIBLE
        }

        adtFoodlist = FoodListAdapter(this,foodSearchData,arrSelectedCds,{btn , item  ->
            if(arrSelectedCds.contains(item)){
                val pos = arrSelectedCds.indexOf(item)
                arrSelectedCds.removeAt(pos)
                arrSelectedSearch.removeAt(pos)
                btn.isSelected = false
            }else{
                // The current search text is stored with the code, so each food remembers the
                // search it was found by, even after later searches.
                arrSelectedCds.add(item)
                arrSelectedSearch.add(searchName?: "")
                btn.isSelected = true
            }
            buttonBar()
        },{pos ->
            this.foodSearchData?.let {
                val nutdata = NutritionModel(it,pos)
                // The first dialog callback opens the food's web page when it has a non-blank
                // foodUrl; the second receives the chosen amount.
                dialogFoodAmt.defaultSetting(Constants.REGISTER_SINGLE_MODE, nutdata,{data ->
                    if(data.foodUrl?.isNotBlank() == true){
                        val intent = Intent(this, WebNotSubActivity::class.java)
                        intent.putExtra("contentUrl", Ututils.partUrl(data.foodUrl))
                        startActivity(intent)
                        overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                    }
                                        },
                        { data, amt ->
                    this.regFoodCd = data.foodCd
                    // Setting both fields marks the pending single food that setDiaryFoodRegister
                    // checks for.
                    this.regFoodAmt = amt
                    dialogFoodAmt.dismiss()
                    foodRegisterTime()
                })
            }
        })

        val foodLayout = findViewById<RecyclerView>(R.id.list_food)
        foodLayout.adapter = adtFoodlist
    }

    /**
     * Shared last step of both paths: asks for the meal time when the intent gave none, otherwise
     * registers at once.
     */
    fun foodRegisterTime(){
        if(strFoodType == null){
            val items = resources.getStringArray(R.array.timeType)
            // The picker reports -1 when confirmed without a choice; that keeps the dialog open
            // with a toast instead of registering.
            dialogTimeType.defaultSetting("식사 시각", items, {
                if(it == -1){
                    val toast: Toast = Toast.makeText(this,"식사시간을 선택해 주세요.", Toast.LENGTH_SHORT)
                    toast.show()
                }else{
                    dialogTimeType.dismiss()
                    timeTypeIdx = it
                    setDiaryFoodRegister()
                }
            },{
                // The second callback drops the pending single food, so a later register button
                // press is not taken for a single registration.
                this.regFoodCd = null
                this.regFoodAmt = null
            })
            dialogTimeType.show()
        }else{
            setDiaryFoodRegister()
        }
    }

    /**
     * Asks the server for the full details of every checked food, sending their codes as a comma
     * list, e.g. [12, 34] becomes "12, 34".
     */
    private fun getMultipleRegisterData(){
        val apiService = HttpSendService.PortFactory.create()

        val jsonObj = FoodSearchModel()
        jsonObj.custIdx = this.custIdx

        val cds = arrSelectedCds.toString()
        jsonObj.foodCds = cds.replace("[", "").replace("]", "")

        jsonObj.sessionKey = pref.getString("SessionKey", "")

        apiService.getFoodPopupList(jsonObj)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({

                    foodSelectedData = it
                    if(foodSelectedData?.statusCode == null){
                        val txt = "서버에 문제가 있습니다.서버관리자에 문의하세요."
                        val toast: Toast = Toast.makeText(this,txt, Toast.LENGTH_SHORT)
                        toast.show()
                        return@subscribe
                    }

                    try {
                        // Only "dataOK" continues, into foodMultiplePopup; the other statuses end
                        // the flow with a message or a screen change.
                        when(foodSelectedData?.statusCode) {
                            "dataOK" -> foodMultiplePopup()
                            "statOK" -> {
                                val txt = "서버 리턴타입이 잘못되었습니다."
                                val toast: Toast = Toast.makeText(this,txt, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "ERROR" -> {
                                val toast: Toast = Toast.makeText(this,foodSelectedData?.statusValue as String, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> {
                                introMoveOut(this)
                            }
                            "ERROR_SESSION_KEY" ->{
                                sessionErrorOut(this)
                            }
                        }
                    }catch (e : Exception){
                        Log.d("hjh + ","Exception")

                        val toast: Toast = Toast.makeText(this,e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                },{
                    Log.d("hjh","Communication Error")
                    Log.d("hjh",it.message.toString())

                    val toast: Toast = Toast.makeText(this,it.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                })
    }

    /**
     * Starts the one-by-one walk through the returned foods at position 0 in the multi-food amount
     * dialog.
     */
    private fun foodMultiplePopup(){

        // When the server finds none of the codes, the selection lists are cleared so the next
        // attempt starts empty.
        if(foodSelectedData != null && foodSelectedData?.jsonValue?.size == 0){
            val txt = "실제 등록할 음식을 서버에서 찾지못했어요. 죄송합니다."
            val toast: Toast = Toast.makeText(this,txt, Toast.LENGTH_SHORT)
            toast.show()

            arrSelectedCds.clear()
            arrSelectedSearch.clear()

            return
        }

        // Clearing the single-food fields makes setDiaryFoodRegister take the multi-food path at
        // the end of the walk.
        this.regFoodAmt = null
        this.regFoodCd = null
        this.regPos = 0

        foodSelectedData?.let { selected ->
            val nutdata = NutritionModel(selected, regPos)
            // The callbacks are installed only when switching into multi mode; while the dialog is
            // already in that mode it keeps the earlier callbacks and only loads the first food.
            if(dialogFoodAmt.iMenuType != Constants.REGISTER_MULTI_MODE){
                dialogFoodAmt.defaultSetting(Constants.REGISTER_MULTI_MODE, nutdata,{

                    // First callback skips a food: its code and search text are removed by index,
                    // so it is neither registered nor left checked, and the walk moves on.
                    val pos = arrSelectedCds.indexOf(it.foodCd)

                    arrSelectedCds.removeAt(pos)
                    arrSelectedSearch.removeAt(pos)

                    buttonBar()
                    adtFoodlist?.checkRemover()
                    regPos += 1
                    checkNext()
                },{ _, amt ->
                    arrSelectedAmt.add(amt)
                    // Second callback accepts the amount for the current food and moves on; the
                    // amount lines up with arrSelectedCds only if the reply lists foods in the
                    // order their codes were sent.
                    regPos += 1
                    checkNext()
                })
            }else{
                // Reusing the existing callbacks is enough because they read the activity's
                // fields, not values captured at setup.
                dialogFoodAmt.reloadData(nutdata)
            }
        }

    }

    /**
     * Called after each skip or accept: shows the next food or, once regPos reaches the reply
     * size, closes the dialog and finishes.
     */
    private fun checkNext(){
        this.foodSelectedData?.let {
            // Expects jsonValue to be non-null here, since foodMultiplePopup only runs after a
            // "dataOK" reply; e.g. with 3 foods, positions 0, 1 and 2 are shown and the fourth
            // call ends the walk.
            if(regPos < it.jsonValue!!.size) {
                val nutdata = NutritionModel(it, regPos)
                dialogFoodAmt.reloadData(nutdata)
            }else{
                dialogFoodAmt.dismiss()

                // Every food skipped leaves arrSelectedCds empty, so nothing is posted and the
                // bottom bar is hidden.
                if(arrSelectedCds.isEmpty()){
                    val toast: Toast = Toast.makeText(this,"등록할 음식이 없습니다.", Toast.LENGTH_SHORT)
                    toast.show()
                    buttonBar()
                }else{
                    Log.d("hjh","전문 넘기기전 arrSelected:${arrSelectedCds.toString()}")

                    foodRegisterTime()
                }
            }
        }
    }

    /**
     * Posts one diary entry for strFoodDate and the meal time, either for the pending single food
     * or for all checked foods with their amounts.
     */
    private fun setDiaryFoodRegister() {
        val apiService = HttpSendService.PortFactory.create()

        var foodCd : String? = null
        var foodEat : String? = null
        var searchName : String? = null

        // Once a meal time has been picked it is kept in strFoodType, so later registrations on
        // this screen skip the time dialog.
        if(strFoodType == null) {
            strFoodType = timeTypeIdx.toString()
        }

        // no single food pending: register every selected food at once
        if(this.regFoodCd == null || this.regFoodAmt == null){
            // Multi path example: codes [12, 34] and amounts ["1", "0.5"] send "12, 34" and "1,
            // 0.5".
            this.isMultiple = true

            val cds = arrSelectedCds.toString()
            foodCd = cds.replace("[", "").replace("]", "")

            val eats = arrSelectedAmt.toString()
            foodEat = eats.replace("[", "").replace("]", "")

            // Search texts are joined with "," and no space, unlike the codes and amounts, e.g.
            // ["rice", "soup"] gives "rice,soup".
            searchName = arrSelectedSearch.joinToString(",")
        }else{
            this.isMultiple = false

            foodCd = this.regFoodCd
            foodEat = this.regFoodAmt
            // The single path sends the text of the last search, not the per-food text kept in
            // arrSelectedSearch.
            searchName = this.searchName
        }
        Log.d("hjh","reg:${arrSelectedSearch}")

        val jsonObj = FoodSearchModel()
        jsonObj.custIdx = this.custIdx
        jsonObj.foodDate = strFoodDate
        jsonObj.foodTimeType = strFoodType
        jsonObj.foodCds = foodCd
        jsonObj.foodEats = foodEat
        jsonObj.searchName = searchName

        jsonObj.sessionKey = pref.getString("SessionKey", "")

        apiService.foodDiaryInput(jsonObj)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({

                    foodResultData = it

                    // The selections or pending single food are cleared as soon as any reply
                    // arrives, before the status is checked, so they are gone even when the server
                    // reports an error.
                    if(isMultiple){
                        arrSelectedCds.clear()
                        arrSelectedAmt.clear()
                        arrSelectedSearch.clear()
                        buttonBar()
                        adtFoodlist?.notifyDataSetChanged()
                    }else{
                        this.regFoodCd = null
                        this.regFoodAmt = null
                    }

                    if(foodResultData?.statusCode == null){
                        val txt = "서버에 문제가 있습니다.서버관리자에 문의하세요."
                        val toast: Toast = Toast.makeText(this,txt, Toast.LENGTH_SHORT)
                        toast.show()
                        return@subscribe
                    }

                    try {
                        // For this request "statOK" is the success status and "dataOK" counts as a
                        // wrong reply type, the reverse of the search and popup requests.
                        when(foodResultData?.statusCode) {
                            "dataOK" -> {
                                val txt = "서버 리턴타입이 잘못되었습니다."
                                val toast: Toast = Toast.makeText(this,txt, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "statOK" -> {
                                val txt = "정상적으로 다이어리에 적었습니다."
                                val toast: Toast = Toast.makeText(this,txt, Toast.LENGTH_SHORT)
                                toast.show()

                                // Success leaves the screen after the toast.
                                onBackPressed()
                            }
                            "ERROR" -> {
                                val toast: Toast = Toast.makeText(this,foodResultData?.statusValue as String, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> {
                                introMoveOut(this)
                            }
                            "ERROR_SESSION_KEY" -> sessionErrorOut(this)
                        }
                    }catch (e : Exception){
                        Log.d("hjh + ","Exception")

                        val toast: Toast = Toast.makeText(this,e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                },{
                    Log.d("hjh","Communication Error")
                    Log.d("hjh",it.message.toString())

                    val toast: Toast = Toast.makeText(this,it.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                })
    }

    /**
     * Fetches the food category names once; a "dataOK" reply builds and shows the category dialog.
     */
    private fun getFoodCategoryList() {
        val apiService = HttpSendService.PortFactory.create()

        val jsonObj = CategoryModel()
        jsonObj.custIdx = this.custIdx
        jsonObj.sessionKey = pref.getString("SessionKey", "")

        apiService.getFoodCategoryList(jsonObj)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({

                    foodCatData = it

                    if(foodCatData?.statusCode == null){
                        val txt = "서버에 문제가 있습니다.서버관리자에 문의하세요."
                        val toast: Toast = Toast.makeText(this,txt, Toast.LENGTH_SHORT)
                        toast.show()
                        return@subscribe
                    }

                    try {
                        when(foodCatData?.statusCode) {
                            "dataOK" -> foodcategoryShow()
                            "statOK" -> {
                                val txt = "서버 리턴타입이 잘못되었습니다."
                                val toast: Toast = Toast.makeText(this,txt, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "ERROR" -> {
                                val toast: Toast = Toast.makeText(this,foodCatData?.statusValue as String, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> {
                                introMoveOut(this)
                            }
                            "ERROR_SESSION_KEY" -> sessionErrorOut(this)
                        }
                    }catch (e : Exception){
                        Log.d("hjh + ","Exception")

                        val toast: Toast = Toast.makeText(this,e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                },{
                    Log.d("hjh","Communication Error")
                    Log.d("hjh",it.message.toString())

                    val toast: Toast = Toast.makeText(this,it.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                })
    }

    /**
     * Builds the category dialog on first use from foodCatData and shows it; later calls show the
     * same dialog with its earlier choices.
     */
    private fun foodcategoryShow(){
        if(dialogFoodCategory == null){
            dialogFoodCategory = Type2Dialog(this).create()

            val categoryList = foodCatData?.jsonValue?.foodCategoryList
            Log.d("hjh",categoryList?.get(0))

            categoryList?.let {
                // The confirm callback replaces arrFoodCatSelected with the chosen indexes and
                // reruns the search.
                dialogFoodCategory?.defaultSetting("카테고리 선택", it,true,true,{ list ->
                    arrFoodCatSelected.clear()

                    // An empty choice or one that includes index 0 is stored as the single value 0
                    // and the button text is reset.
                    if(list.isEmpty() || list.contains(0)){
                        arrFoodCatSelected.add(0)

                        val btn = findViewById<Button>(R.id.btn_category)
                        btn.text = "카테고리 선택"
                    }else{
                        for(data in list){
                            arrFoodCatSelected.add(data)
                        }

                        // E.g. choosing indexes [2, 5] stores them, labels the button "2 개" and
                        // the next search sends "2, 5".
                        val text = arrFoodCatSelected.size.toString()+ " 개"
                        val btn = findViewById<Button>(R.id.btn_category)
                        btn.text = text
                    }

                    // Clicking the search button runs getSearchFoodData with the new categories
                    // and the current search text.
                    this.findViewById<Button>(R.id.btn_search).callOnClick()
                })
            }
        }

        dialogFoodCategory?.show()
    }

    /**
     * Same request pattern as getFoodCategoryList, for the suggestion categories; a "dataOK" reply
     * builds and shows the suggestion dialog.
     */
    private fun getSuggestCategoryList() {
        val apiService = HttpSendService.PortFactory.create()

        val jsonObj = CategoryModel()
        jsonObj.custIdx = this.custIdx
        jsonObj.sessionKey = pref.getString("SessionKey", "")

        apiService.getSuggestCategoryList(jsonObj)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({

                    suggeCatData = it

                    if(suggeCatData?.statusCode == null){
                        val txt = "서버에 문제가 있습니다.서버관리자에 문의하세요."
                        val toast: Toast = Toast.makeText(this,txt, Toast.LENGTH_SHORT)
                        toast.show()
                        return@subscribe
                    }

                    try {
                        when(suggeCatData?.statusCode) {
                            "dataOK" -> SuggestCategoryShow()
                            "statOK" -> {
                                val txt = "서버 리턴타입이 잘못되었습니다."
                                val toast: Toast = Toast.makeText(this,txt, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "ERROR" -> {
                                val toast: Toast = Toast.makeText(this,suggeCatData?.statusValue as String, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> {
                                introMoveOut(this)
                            }
                            "ERROR_SESSION_KEY" -> sessionErrorOut(this)
                        }
                    }catch (e : Exception){
                        Log.d("hjh + ","Exception")

                        val toast: Toast = Toast.makeText(this,e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                },{
                    Log.d("hjh","Communication Error")
                    Log.d("hjh",it.message.toString())

                    val toast: Toast = Toast.makeText(this,it.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                })
    }

    /**
     * Builds the suggestion dialog once, preselecting intSuggestIdx as it is at that moment, and
     * shows it on every call.
     */
    private fun SuggestCategoryShow(){
        if(dialogSuggestCategory == null){
            dialogSuggestCategory = Type2Dialog(this).create()

            val categoryList = suggeCatData?.jsonValue?.suggestCategoryList
            Log.d("hjh",categoryList?.get(0))

            categoryList?.let {
                dialogSuggestCategory?.defaultSetting("추천 선택", it,false,true,{ list ->

                    if(list.isEmpty() || list.contains(0)){
                        // Clearing the choice or picking index 0 sends 0 as suggestCategory on the
                        // next search.
                        intSuggestIdx = 0

                        val btn = findViewById<Button>(R.id.btn_suggest)
                        btn.text = "추천 선택"
                    }else{
                        // Only the first chosen index is kept, and the button takes that entry's
                        // name from the same list, so the index is a position in
                        // suggestCategoryList.
                        intSuggestIdx = list[0]
                        val btn = findViewById<Button>(R.id.btn_suggest)
                        btn.text = suggeCatData?.jsonValue?.suggestCategoryList?.get(intSuggestIdx)
                    }

                    // Reruns the search so the list reflects the new suggestion index at once.
                    this.findViewById<Button>(R.id.btn_search).callOnClick()
                },arrayOf(intSuggestIdx))
            }
        }

        dialogSuggestCategory?.show()
    }
}
