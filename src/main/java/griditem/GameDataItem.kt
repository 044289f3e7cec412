package griditem

import com.mibelor.dualaid.RecommendAppInfo

/** A recommended app's cell (type 1). */
class GameDataItem(private val recommendApp: RecommendAppInfo) : AdapterItem(1) {

    /**
     * The recommended app this cell stands for, fixed when the cell is made.
     */
    fun getRecommendApp(): RecommendAppInfo = recommendApp
}
