/*
 * Gson type token for List<FileItem>, used when renaming level-two children.
 */
package com.elvoro.photo.ui

import data.db.bean.FileItem

class RenameResultTypeToken:com.google.gson.reflect.TypeToken<List<FileItem>>()
