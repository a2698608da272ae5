/*
 * Stand-in for the account-key SDK (com.ny.key): instead of fetching the account's keys from its
 * server it reads them from accounts.properties beside this class (stubs/src/main/resources).
 */
package com.ny.key

import java.util.Properties

object KeyInfro {
    /**
     * Hands each kind of key found in the settings to its callback, at once on this thread;
     * error() when the settings hold none.
     */
    fun getAcccount(account: String, debug: Boolean, secret: String, callBack: AccountCallBack) {
        val keys = Properties()
        KeyInfro::class.java.getResourceAsStream("accounts.properties")?.use { keys.load(it) }
        if (keys.isEmpty) {
            callBack.error()
            return
        }
        if (keys.containsKey("baidu.ak")) callBack.baiduInfro(keys.getProperty("baidu.ak"), keys.getProperty("baidu.sk"))
        if (keys.containsKey("zijie.ak")) callBack.zijieInfro(keys.getProperty("zijie.ak"), keys.getProperty("zijie.sk"))
        if (keys.containsKey("jishu.appkey")) callBack.jishuInfro(keys.getProperty("jishu.appkey"))
        if (keys.containsKey("callshow.key")) callBack.callshowInfro(keys.getProperty("callshow.key"))
    }
}
