package com.braleria.module.ui.detail

import com.google.gson.reflect.TypeToken

/** Gson 类型令牌：List<String>。 */
class PhotoPathsTypeToken : TypeToken<List<String>>()
