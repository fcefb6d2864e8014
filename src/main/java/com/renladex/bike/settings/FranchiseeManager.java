/*
 * Holds the service-area list of city code to franchisee pairs and the franchisee of any ride in
 * progress, and answers lookups in both directions over that list. isJustOneFranchisee combines
 * them: a ride in progress wins outright, otherwise it counts the franchisees listed for the city
 * and caches the yes/no answer per city code. setFranchiseeInfo is the only way to replace the
 * list, and it also clears that cache so the two stay consistent.
 */
package com.renladex.bike.settings;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renladex.bike.api.volleyresponse.AreaResponse;
import com.renladex.bike.map.LocationInfo;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FranchiseeManager {
    /**
     * -1 means no ride in progress; isJustOneFranchisee treats any value above zero as a ride.
     */
    private long onGoingFranchiseeId = -1;
    private AreaResponse mAreaResponse;
    /**
     * Per-city answers are removed whenever setFranchiseeInfo replaces the area list.
     */
    private Map<String, Boolean> mapCityJustOneFranchisee = new HashMap<String, Boolean>();

    private FranchiseeManager() {
    }

    /**
     * The instance is created the first time getInstance touches this holder class, under the
     * JVM's class initialization lock.
     */
    private static class SingletonHelper {
        private static final FranchiseeManager INSTANCE = new FranchiseeManager();
    }

    public static FranchiseeManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    public AreaResponse getFranchiseeInfo() {
        return mAreaResponse;
    }

    public void setFranchiseeInfo(AreaResponse areaResponse) {
        mAreaResponse = areaResponse;
        mapCityJustOneFranchisee.clear();
    }

    /**
     * 根据cityCode获取此城市可服务的franchiseeId
     * */
    public List<Long> getFranchiseeIdByCityCode(String cityCode) {
        // Returns null when the code is empty or no list is loaded, an empty list when no item
        // matches, and one id per matching item, so repeated ids are kept.
        List<Long> franchiseeIds = null;
        if (!TextUtils.isEmpty(cityCode) && mAreaResponse != null && mAreaResponse.data != null) {
            List<AreaResponse.AreaData.AreaItem> items = mAreaResponse.data.items;
            if (!ListUtil.isEmpty(items)) {
                franchiseeIds = new ArrayList<Long>();
                for (AreaResponse.AreaData.AreaItem item: items) {
                    if (cityCode.equals(item.code)) {
                        franchiseeIds.add(Long.valueOf(item.franchiseeId));
                    }
                }
            }
        }
        return franchiseeIds;
    }

    /**
     * 根据franchiseeId获取城市列表（可能多个城市）
     * */
    public List<LocationInfo> getCityInfoByFranchiseeId(long franchiseeId) {
        // Same null and empty results as the city lookup; each matching item becomes its own
        // LocationInfo, in list order.
        List<LocationInfo> locationInfoList = null;
        if (mAreaResponse != null && mAreaResponse.data != null) {
            List<AreaResponse.AreaData.AreaItem> items = mAreaResponse.data.items;
            if (!ListUtil.isEmpty(items)) {
                locationInfoList = new ArrayList<LocationInfo>();
                for (AreaResponse.AreaData.AreaItem item : items) {
                    if (franchiseeId == item.franchiseeId) {
                        LocationInfo locationInfo = new LocationInfo(item.name, item.code);
                        locationInfoList.add(locationInfo);
                    }
                }
            }
        }
        return locationInfoList;
    }

    /******************************** onGoingFranchiseeId  *******************************/

    public long getOnGoingFranchiseeId() {
        return onGoingFranchiseeId;
    }

    public void setOnGoingFranchiseeId(long onGoingFranchiseeId) {
        this.onGoingFranchiseeId = onGoingFranchiseeId;
    }

    /**
     * 获取当前城市某一个服务商能否成立，即此城市必须且只需要对应一个服务商
     * */
    @NonNull
    public boolean isJustOneFranchisee(String cityCode) {
        // Checked before the cache, so a ride in progress answers true for any city, even an empty
        // code, without touching the cache.
        if (onGoingFranchiseeId > 0) return true; // 有骑行订单
        if (TextUtils.isEmpty(cityCode)) return false;

        Boolean ret = mapCityJustOneFranchisee.get(cityCode);
        if (ret == null) {
            List<Long> ids = getFranchiseeIdByCityCode(cityCode);
            // A null result counts as false and is cached too, until setFranchiseeInfo supplies
            // new area data.
            ret = (ids != null && ids.size() == 1);
            mapCityJustOneFranchisee.put(cityCode, ret);
        }
        return ret;
    }

}
