/*
 * Same List<String> Gson type token as StringListTypeToken, kept as a separate class.
 */
package com.elvoro.klkdfd.photodetail

import com.google.gson.reflect.TypeToken

class StringListTypeToken2 : TypeToken<List<String>>() {}
