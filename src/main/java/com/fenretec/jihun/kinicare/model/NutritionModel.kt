/*
 * Builds one food entry's display data from either a diary record or a food-search result, picked
 * by position in that source's list. Both constructors fill the same fields in the same way. Each
 * one copies the identifying and amount fields, then collects the non-zero food-group amounts into
 * two paired lists. It then copies 18 nutrient values into a list whose order is fixed. If the
 * source's jsonValue (or diaryList) is null, every field stays null, the group lists stay empty,
 * and the nutrient list still gets 18 null entries.
 */
package com.fenretec.jihun.kinicare.model

class NutritionModel {
    /**
     * Only the diary constructor sets this; an entry built from a search result keeps it null.
     */
    var diaryCd : String? = null
    var foodCd : String? = null
    var foodName : String? = null
    var foodUrl : String? = null
    var foodImg : String? = null
    /**
     * From a diary record this is the logged diaryEat value; from a search result it is always
     * "1".
     */
    var foodAmt : String? = null
    var foodAmountPerson : String? = null
    var foodAmountPersonMent : String? = null

    var foodFromText : String? = null

    /**
     * Paired with arrNutritionName by index: both constructors add to the two lists together, so
     * entry i of one always belongs with entry i of the other.
     */
    var arrNutrition = ArrayList<String>()
    var arrNutritionName = ArrayList<String>()
    /**
     * Always holds exactly 18 entries after construction, nulls included, so readers can rely on
     * fixed positions: 0 calories, 1 carbohydrate, 2 protein, 3 fat, 4 sodium, 5 sugar, through 17
     * niacin.
     */
    var arrNutritionStandard = ArrayList<String?>()

    /**
     * pos must be a valid index into diaryData.jsonValue.diaryList; no bounds check is done here.
     * The record is looked up again for every field rather than being held in a local.
     */
    constructor(diaryData : DiaryModel, pos : Int){
        diaryCd = diaryData.jsonValue?.diaryList?.get(pos)?.diaryCd
        foodCd = diaryData.jsonValue?.diaryList?.get(pos)?.foodCd
        foodName = diaryData.jsonValue?.diaryList?.get(pos)?.foodName
        foodUrl = diaryData.jsonValue?.diaryList?.get(pos)?.foodUrl
        foodImg = diaryData.jsonValue?.diaryList?.get(pos)?.foodImg
        foodAmt = diaryData.jsonValue?.diaryList?.get(pos)?.diaryEat
        foodAmountPerson = diaryData.jsonValue?.diaryList?.get(pos)?.foodAmount
        foodAmountPersonMent = diaryData.jsonValue?.diaryList?.get(pos)?.foodAmountText

        // Only food groups with a non-zero amount are listed
        var nutri = diaryData.jsonValue?.diaryList?.get(pos)?.diaryCereals
        // The zero test is an exact string match, so "0.00" is skipped but "0" or "0.0" would
        // still be listed. Example: cereals "1.50", low-fat fish "0.00" and milk "0.5" give two
        // names, cereals then milk, and the values ["1.50", "0.5"]. Groups are always checked in
        // the same order: cereals, fish low/mid/high, vegetables, fat, milk, fruit, sugar.
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("곡류군")
            arrNutrition.add(nutri)
        }
        nutri = diaryData.jsonValue?.diaryList?.get(pos)?.diaryFishLow
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("어육저지방")
            arrNutrition.add(nutri)
        }
        nutri = diaryData.jsonValue?.diaryList?.get(pos)?.diaryFishMid
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("어육군")
            arrNutrition.add(nutri)
        }
        nutri = diaryData.jsonValue?.diaryList?.get(pos)?.diaryFishHigh
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("어육고지방")
            arrNutrition.add(nutri)
        }
        nutri = diaryData.jsonValue?.diaryList?.get(pos)?.diaryVerdure
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("채소군")
            arrNutrition.add(nutri)
        }
        nutri = diaryData.jsonValue?.diaryList?.get(pos)?.diarySteatocele
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("지방군")
            arrNutrition.add(nutri)
        }
        nutri = diaryData.jsonValue?.diaryList?.get(pos)?.diaryMilk
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("우유군")
            arrNutrition.add(nutri)
        }
        nutri = diaryData.jsonValue?.diaryList?.get(pos)?.diaryFruits
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("과일군")
            arrNutrition.add(nutri)
        }
        nutri = diaryData.jsonValue?.diaryList?.get(pos)?.diaryGlucide
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("당류군")
            arrNutrition.add(nutri)
        }

        // Values are added without a null check, unlike the group amounts above, so that each
        // nutrient keeps its position even when the source has no value for it.
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryCalory)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryCarbon)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryProtein)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryFat)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryNatrium)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diarySugar)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryTotalFiber)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryCalcium)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryPhosphorus)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryIron)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryPotassium)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryVitaminA)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryRetinol)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryB_Carotene)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryVitaminC)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryVitaminB1)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryVitaminB2)
        arrNutritionStandard.add(diaryData.jsonValue?.diaryList?.get(pos)?.diaryNiacin)

        // Set after the lists are built; it does not depend on them.
        foodFromText = diaryData.jsonValue?.diaryList?.get(pos)?.foodFrom
    }

    /**
     * Mirrors the diary constructor field for field, but reads from foodData.jsonValue directly,
     * with pos indexing that list. diaryCd is not assigned. The same order of group checks and
     * nutrient appends keeps the lists laid out the same for both sources.
     */
    constructor(foodData : FoodSearchModel, pos : Int){
        foodCd = foodData.jsonValue?.get(pos)?.foodCd
        foodName = foodData.jsonValue?.get(pos)?.foodName
        foodUrl = foodData.jsonValue?.get(pos)?.foodUrl
        foodImg = foodData.jsonValue?.get(pos)?.foodImg
        // A search result has no logged amount, so one serving is assumed as the starting
        // quantity.
        foodAmt = "1"
        foodAmountPerson = foodData.jsonValue?.get(pos)?.foodAmount
        foodAmountPersonMent = foodData.jsonValue?.get(pos)?.foodAmountText

        // Only food groups with a non-zero amount are listed
        var nutri = foodData.jsonValue?.get(pos)?.foodCereals
        // Same exact "0.00" string test and the same group order as in the diary constructor, so
        // equal source values produce identical name and value lists.
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("곡류군")
            arrNutrition.add(nutri)
        }
        nutri = foodData.jsonValue?.get(pos)?.foodFishLow
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("어육저지방")
            arrNutrition.add(nutri)
        }
        nutri = foodData.jsonValue?.get(pos)?.foodFishMid
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("어육군")
            arrNutrition.add(nutri)
        }
        nutri = foodData.jsonValue?.get(pos)?.foodFishHigh
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("어육고지방")
            arrNutrition.add(nutri)
        }
        nutri = foodData.jsonValue?.get(pos)?.foodVerdure
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("채소군")
            arrNutrition.add(nutri)
        }
        nutri = foodData.jsonValue?.get(pos)?.foodSteatocele
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("지방군")
            arrNutrition.add(nutri)
        }
        nutri = foodData.jsonValue?.get(pos)?.foodMilk
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("우유군")
            arrNutrition.add(nutri)
        }
        nutri = foodData.jsonValue?.get(pos)?.foodFruits
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("과일군")
            arrNutrition.add(nutri)
        }
        nutri = foodData.jsonValue?.get(pos)?.foodGlucide
        if(nutri != null && nutri != "0.00"){
            arrNutritionName.add("당류군")
            arrNutrition.add(nutri)
        }

        // These are added in the same 18 positions as in the diary constructor; changing the order
        // in one constructor but not the other would shift what each index means for one source
        // only.
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodCalory)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodCarbon)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodProtein)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodFat)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodNatrium)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodSugar)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodTotalFiber)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodCalcium)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodPhosphorus)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodIron)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodPotassium)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodVitaminA)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodRetinol)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodB_Carotene)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodVitaminC)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodVitaminB1)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodVitaminB2)
        arrNutritionStandard.add(foodData.jsonValue?.get(pos)?.foodNiacin)

        // Copied as-is and may be null if the search result has no foodFrom value.
        foodFromText = foodData.jsonValue?.get(pos)?.foodFrom
    }
}
