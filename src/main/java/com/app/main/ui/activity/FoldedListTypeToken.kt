/*
 * Gson type token describing a List of Note for JSON decoding.
 */
package com.app.main.ui.activity

import com.google.gson.reflect.TypeToken
import app.data.local.db.Note

class FoldedListTypeToken : TypeToken<List<Note>>()
