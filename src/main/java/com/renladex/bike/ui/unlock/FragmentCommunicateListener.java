package com.renladex.bike.ui.unlock;

import android.support.annotation.NonNull;

import com.renladex.bike.model.response.Bike;

/**
 * Fragment 互相通信接口
 */
interface FragmentCommunicateListener {
    /**
     * 切换至扫一扫
     */
    void showScanBikeCodeFragment();

    /**
     * 切换至输入车牌
     */
    void showInputBikeCodeFragment();

    /**
     * 扫描成功后的回调
     */
    void onScanBikeCodeSuccess(@NonNull Bike bike);

    /**
     * 输入单车验证后的回调
     */
    void onInputBikeCodeConfirmed(@NonNull Bike bike);

}
