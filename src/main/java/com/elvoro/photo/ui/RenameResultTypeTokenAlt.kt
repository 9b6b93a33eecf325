/*
 * Gson type token for List<FileItem>, used when renaming level-one children.
 */
package com.elvoro.photo.ui

import data.db.bean.FileItem

class RenameResultTypeTokenAlt:com.google.gson.reflect.TypeToken<List<FileItem>>()
