/*
 * Holds the season tick list response: a data wrapper with a count and an item list, where each
 * item has a kind, changed expiry time, duration and creation time.
 */
package com.renladex.bike.model

import com.bratarel.loginlib.model.response.ResponseModel
import org.joda.time.DateTime

class SeasonTickList : ResponseModel() {
    var data = SeasonTickInfos()

    class SeasonTickInfos {
        var count: Int = 0
        var items = arrayListOf<SeasonTickInfo>()
    }

    class SeasonTickInfo {
        var kind = ""
        var changedExpiryTime = ""
        var duration: Double? = null
        var createdAt: DateTime? = null

    }


}
