/*
 * A third identical List<String> Gson type token for generic deserialization.
 */
package com.elvoro.klkdfd.photodetail

import com.google.gson.reflect.TypeToken

class StringListTypeToken3 : TypeToken<List<String>>() {}
