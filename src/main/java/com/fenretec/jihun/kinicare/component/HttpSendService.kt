/*
 * Declares the app's JSON POST endpoints as a Retrofit interface and builds clients for them. Each
 * method sends its body model as JSON and returns an RxJava 2 Observable that emits the decoded
 * reply. The request is made only when the Observable is subscribed. Two factories build the same
 * interface against two bases, serverUrlWithOutPort and serverUrl, through retrofitService, which
 * ShopMallService shares.
 */
package com.fenretec.jihun.kinicare.component

import com.fenretec.jihun.kinicare.model.*
import com.fenretec.jihun.kinicare.utils.Constants
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Paths are relative ("api/..."), so they resolve under the base URL's path. That only works
 * because retrofitService adds the trailing slash.
 */
interface HttpSendService {
    /**
     * The reply is parsed into the same class as the request, so each model class must hold both
     * the fields sent and the fields the server returns.
     */
    @POST("api/getDeviceTok") fun getDeviceTok(@Body body: CustomerModel): Observable<CustomerModel>
    @POST("api/getAgreeMent") fun getAgreeMent(@Body body: AgreementModel): Observable<AgreementModel>
    @POST("api/getAgreeMentSearch") fun getAgreeMentSearch(@Body body: AgreementModel): Observable<AgreementModel>
    @POST("api/getInstituteAuthCheck") fun getInstituteAuthCheck(@Body body: InstituteModel): Observable<InstituteModel>
    @POST("api/getAllergyDiseaseInfo") fun getAllergyDiseaseInfo(@Body body: AllergyDiseaseModel): Observable<AllergyDiseaseModel>
    /**
     * The join, sync, personal-info, modify, resign and shop-check calls send and receive
     * CipherModel, not a screen-specific model.
     */
    @POST("api/getCustomerJoin") fun getCustomerJoin(@Body body: CipherModel): Observable<CipherModel>
    @POST("api/sendSync") fun sendSync(@Body body: CipherModel): Observable<CipherModel>
    @POST("api/getPersonalInfo") fun getPersonalInfo(@Body body: CipherModel): Observable<CipherModel>
    @POST("api/personalModify") fun personalModify(@Body body: CipherModel): Observable<CipherModel>
    @POST("api/diseaseModify") fun diseaseModify(@Body body: CipherModel): Observable<CipherModel>
    @POST("api/sendResign") fun sendResign(@Body body: CipherModel): Observable<CipherModel>
    @POST("api/getWeightUpDate") fun getWeightUpDate(@Body body: CustomerModel): Observable<CustomerModel>
    @POST("api/versionCheck") fun versionCheck(@Body body: CustomerModel): Observable<CustomerModel>
    @POST("api/sendShopCheck") fun sendShopCheck(@Body body: CipherModel): Observable<CipherModel>

    @POST("api/reqMainMission") fun reqMainMission(@Body body: MissionModel): Observable<MissionModel>
    @POST("api/getCustomerMain") fun getCustomerMain(@Body body: DiaryModel): Observable<DiaryModel>
    @POST("api/getCustomerMain2") fun getCustomerMain2(@Body body: DiaryModel): Observable<DiaryModel>
    @POST("api/getAdvertiseInfo") fun getAdvertiseInfo(@Body body: AdvertiseModel): Observable<AdvertiseModel>
    @POST("api/getPreferEducate") fun getPreferEducate(@Body body: PreferEduModel): Observable<PreferEduModel>
    @POST("api/getTodayScore") fun getTodayScore(@Body body: ScoreModel): Observable<ScoreModel>
    @POST("api/getTodayLevel") fun getTodayLevel(@Body body: ScoreModel): Observable<ScoreModel>

    /**
     * foodDiaryInput is the call AppRunner.record makes through PortFactory, checking that the
     * reply's status code is "statOK".
     */
    @POST("api/getFoodListData") fun getFoodListData(@Body body: FoodSearchModel): Observable<FoodSearchModel>
    @POST("api/getFoodPopupList") fun getFoodPopupList(@Body body: FoodSearchModel): Observable<FoodSearchModel>
    @POST("api/foodDiaryInput") fun foodDiaryInput(@Body body: FoodSearchModel): Observable<FoodSearchModel>
    @POST("api/getFoodCategoryList") fun getFoodCategoryList(@Body body: CategoryModel): Observable<CategoryModel>
    @POST("api/getSuggestCategoryList") fun getSuggestCategoryList(@Body body: CategoryModel): Observable<CategoryModel>
    @POST("api/getDayDiaryData") fun getDayDiaryData(@Body body: DiaryModel): Observable<DiaryModel>
    @POST("api/foodDiaryUpdate") fun foodDiaryUpdate(@Body body: DiaryModel): Observable<DiaryModel>
    @POST("api/foodDiaryDelete") fun foodDiaryDelete(@Body body: DiaryModel): Observable<DiaryModel>

    @POST("api/getScheduleListData") fun getScheduleListData(@Body body: ScheduleModel): Observable<ScheduleModel>
    @POST("api/getEatFoodListData") fun getEatFoodListData(@Body body: ScheduleModel): Observable<ScheduleModel>
    @POST("api/getProgramListData") fun getProgramListData(@Body body: ProgramModel): Observable<ProgramModel>
    @POST("api/scheduleRegister") fun scheduleRegister(@Body body: ScheduleModel): Observable<ScheduleModel>
    @POST("api/scheduleDelete") fun scheduleDelete(@Body body: ScheduleModel): Observable<ScheduleModel>

    @POST("api/getEducationData") fun getEducationData(@Body body: EducateModel): Observable<EducateModel>
    @POST("api/getNoticeList") fun getNoticeList(@Body body: NoticeModel): Observable<NoticeModel>
    @POST("api/getNoticeDetail") fun getNoticeDetail(@Body body: NoticeModel): Observable<NoticeModel>
    @POST("api/getPushRequest") fun getPushRequest(@Body body: PushViewModel): Observable<PushViewModel>
    @POST("api/getHospMemo") fun getHospMemo(@Body body: HospMemoModel): Observable<HospMemoModel>
    @POST("api/pushSetting") fun pushSetting(@Body body: PushInfoModel): Observable<PushInfoModel>
    @POST("api/setPushDataRequest") fun setPushDataRequest(@Body body: PushInfoModel): Observable<PushInfoModel>

    @POST("api/getExerciseCheck") fun getExerciseCheck(@Body body: ExerciseModel): Observable<ExerciseModel>
    @POST("api/getExerciseAgree") fun getExerciseAgree(@Body body: ExerciseModel): Observable<ExerciseModel>
    @POST("api/sendSymptomInfo") fun sendSymptomInfo(@Body body: ExerciseModel): Observable<ExerciseModel>
    @POST("api/getExerciseMain") fun getExerciseMain(@Body body: ExerciseModel): Observable<ExerciseModel>
    @POST("api/sendExerciseRecord") fun sendExerciseRecord(@Body body: ExerciseModel): Observable<ExerciseModel>
    @POST("api/sendPainData") fun sendPainData(@Body body: ExerPainModel): Observable<ExerPainModel>

    /**
     * A named companion: Kotlin callers write HttpSendService.create(), Java callers
     * HttpSendService.Factory.create(). This one targets serverUrlWithOutPort.
     */
    companion object Factory {
        // Each call builds a new Retrofit instance with its own converter and adapter. Callers
        // that keep the returned service avoid rebuilding it.
        fun create(): HttpSendService = retrofitService(Constants.serverUrlWithOutPort, HttpSendService::class.java)
    }

    /**
     * A nested object rather than a second companion, so Java reaches it as
     * HttpSendService.PortFactory.INSTANCE.create(), as AppRunner does. It targets serverUrl, the
     * base AuthenActivity loads its page from.
     */
    object PortFactory {
        fun create(): HttpSendService = retrofitService(Constants.serverUrl, HttpSendService::class.java)
    }
}

/**
 * "/" is appended because Retrofit's baseUrl rejects a URL with a path that does not end in a
 * slash. Example: with serverUrl ending in "/app", getDeviceTok posts to
 * ".../app/api/getDeviceTok". Gson encodes and decodes the bodies, and the RxJava 2 adapter is
 * what allows the Observable return types.
 */
internal fun <T> retrofitService(baseUrl: String, service: Class<T>): T = Retrofit.Builder()
        .baseUrl("$baseUrl/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(service)
