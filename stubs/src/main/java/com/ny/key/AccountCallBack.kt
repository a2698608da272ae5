/*
 * Stand-in for the account-key SDK's callback (com.ny.key): one method per kind of key it hands
 * over, error() when it has none.
 */
package com.ny.key

abstract class AccountCallBack {
    open fun baiduInfro(ak: String?, sk: String?) {}

    open fun zijieInfro(ak: String?, sk: String?) {}

    open fun jishuInfro(key: String?) {}

    open fun callshowInfro(key: String?) {}

    open fun error() {}
}
