/*
 * Lists the states of a credit authorization binding: initial pending, usage limited, authorized,
 * failed or not bound.
 */
package com.renladex.bike.model.enums

enum class CreditAuthStatus {
    /**
     * 初始状态
     */
    Pending,
    /**
     * 使用受限
     */
    ScoreLimited,
    /**
     * 已经绑定成功
     */
    Authorized,
    /**
     * 失败
     */
    Failure,
    /**
     * 未绑定京东
     */
    Unbound
}
