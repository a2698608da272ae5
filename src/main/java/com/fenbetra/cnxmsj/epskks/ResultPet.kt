/*
 * Flat, immutable record of one pet's attributes.
 */
package com.fenbetra.cnxmsj.epskks

/**
 * active, beauty, friendly, lint, odour, saliva, shout and sticky are Ints; every other field is a
 * non-null String, so price and life stay as text.
 */
data class ResultPet(
    val active: Int,
    val beauty: Int,
    val engname: String,
    val feed: String,
    val friendly: Int,
    val life: String,
    val lint: Int,
    val message: String,
    val name: String,
    val nation: String,
    val odour: Int,
    val pic: String,
    val pick: String,
    val price: String,
    val relative: String,
    val saliva: Int,
    val shout: Int,
    val sticky: Int
)
