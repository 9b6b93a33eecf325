package com.dffggh.jkmnlo

/** A card type of the e-card capture list; checked marks the chosen one. */
class CardType(var type: String, var checked: Boolean)
