/*
 * Immutable record of one solar term with eight non-null String fields, date included, so no date
 * is parsed here.
 */
package com.fenbetra.cnxmsj.epskks

data class SolarTerm(
    val date: String,
    val jianjie: String,
    val jieqiid: String,
    val name: String,
    val pic: String,
    val xisu: String,
    val yangsheng: String,
    val youlai: String
)
