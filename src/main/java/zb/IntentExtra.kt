package zb

/** One intent extra, key and value, as the screen helpers take them. */
typealias IntentExtra<A, B> = Pair<A, B>
