/*
 * Gson type token capturing List<String> so a JSON string array deserializes.
 */
package com.elvoro.klkdfd.photodetail

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>() {}
