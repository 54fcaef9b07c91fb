package text

/** A VIN as printed on the card: without white space, in capitals. */
fun String.normalized(): String = filterNot { it.isWhitespace() }.uppercase()
