package com.elvoro.photo.ui

import data.db.bean.FileItem
import com.google.gson.reflect.TypeToken

/**
 * Keeps the List<FileItem> type at runtime so Gson can read the second-level children.
 */
internal class SubChildListTypeToken : TypeToken<List<FileItem?>?>()
