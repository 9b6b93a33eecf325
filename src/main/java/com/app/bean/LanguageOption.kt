package com.app.bean

/** A language of the translation pickers: its display name (content) and its code (lable). */
class LanguageOption(val content: String, val lable: String)
