package com.app.main.ui.activity

import com.google.gson.reflect.TypeToken
import u3057u3057u3055u3055u3057u305bu3055u3057.u3055u3059u305bu3059u3057u3057u3059u3059.u3059u3059u305bu3055u3055u3059u3055u3055.u3059u3059u305bu3055u3055u3059u3055u3055.FolderItem

/**
 * Captures List<FolderItem> as a runtime type so Gson can parse folder children JSON.
 */
class FoldListTypeToken : TypeToken<List<FolderItem>>()
