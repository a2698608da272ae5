package com.fenbetra.cnxmsj.epskks

/** One card type of the camera's e-card list. */
class CardTypeItem(var type: String?)
