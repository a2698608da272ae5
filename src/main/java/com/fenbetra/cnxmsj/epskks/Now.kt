package com.fenbetra.cnxmsj.epskks

/** Result.now. */
class Now
