/*
 * Gson type token describing a List of String for decoding.
 */
package com.app.main.ui.activity

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
