package com.elvoro.photo.ui

import com.app.model.FileItem

/**
 * Gson type token for List<FileItem>, used for level-2 rename.
 */
class RenameResultTypeToken:com.google.gson.reflect.TypeToken<List<FileItem>>()
