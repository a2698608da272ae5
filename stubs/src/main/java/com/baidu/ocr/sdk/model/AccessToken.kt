/*
 * Stand-in for Baidu's OCR SDK (com.baidu.ocr.sdk): the access token the token endpoint answers.
 */
package com.baidu.ocr.sdk.model

class AccessToken(val accessToken: String, val expiresIn: Long)
