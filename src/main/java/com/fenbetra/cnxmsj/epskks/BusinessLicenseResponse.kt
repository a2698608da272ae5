/*
 * Holds the business-licence recognition answer: a log id and the licence fields under
 * words_result. Every field defaults to null, so a field missing from the answer stays null.
 */
package com.fenbetra.cnxmsj.epskks

import java.io.Serializable

/**
 * Serializable, so the whole answer can travel in an Intent or Bundle.
 */
data class BusinessLicenseResponse(
    val log_id: String? = null,
    val words_result: ResultsResponse? = null
) : Serializable

/**
 * The fields of a business licence, named as the recognition answer names them.
 */
data class ResultsResponse(
    val 社会信用代码: WordsResultBean? = null,
    val 组成形式: WordsResultBean? = null,
    val 经营范围: WordsResultBean? = null,
    val 成立日期: WordsResultBean? = null,
    val 法人: WordsResultBean? = null,
    val 注册资本: WordsResultBean? = null,
    val 证件编号: WordsResultBean? = null,
    val 地址: WordsResultBean? = null,
    val 单位名称: WordsResultBean? = null,
    val 有效期: WordsResultBean? = null,
    val 核准日期: WordsResultBean? = null,
    val 类型: WordsResultBean? = null
) : Serializable
