package com.app.main.ui.activity

import com.google.gson.reflect.TypeToken
import app.data.local.db.Note

/**
 * Captures List<Note> as a runtime type so Gson can parse folder children JSON.
 */
class FoldListTypeToken : TypeToken<List<Note>>()
