package com.app.main.ui.activity

import com.google.gson.reflect.TypeToken
import u3057u3057u3055u3055u3057u305bu3055u3057.u3055u3059u305bu3059u3057u3057u3059u3059.u3059u3059u305bu3055u3055u3059u3055u3055.u3059u3059u305bu3055u3055u3059u3055u3055.FolderItem

/**
 * Same runtime type as FoldListTypeToken; used when parsing children one level deeper.
 */
class FoldedListTypeToken : TypeToken<List<FolderItem>>()
