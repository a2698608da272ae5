/*
 * An action that does nothing when invoked, for places that require a callback.
 */
package com.solvolia.nskks.okskd.cnsmme

/**
 * initView 中使用的空操作
 */
object InitViewEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
