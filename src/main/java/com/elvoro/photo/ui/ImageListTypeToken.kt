/*
 * Carries List<String?>? as a runtime type for Gson image-list parsing.
 */
package com.elvoro.photo.ui

import com.google.gson.reflect.TypeToken

internal class ImageListTypeToken : TypeToken<List<String?>?>()
