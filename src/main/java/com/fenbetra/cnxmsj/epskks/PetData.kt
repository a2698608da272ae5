/*
 * Immutable pairing of a name and a pic string; data-class equality and copy cover both fields.
 */
package com.fenbetra.cnxmsj.epskks

data class PetData(
    val name: String,
    val pic: String
)
