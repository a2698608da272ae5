package com.fenbetra.cnxmsj.epskks

/** An entry of Result.list. */
class list
