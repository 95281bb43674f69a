/*
 * Integer codes for spot categories, 0 through 4, plus a separate code 100 for ad spots.
 */
package com.fenrovo.android.models

object SpotType {
    // 普通点
    const val NORMAL = 0

    // 0普通点。1机场。2交通趣点(车站）3.美食 4. 酒店
    const val AIRPORT = 1

    const val TRANSIT = 2

    const val RESTAURANT = 3

    const val HOTEL = 4

    // 广告点特殊类型
    const val AD = 100

}
