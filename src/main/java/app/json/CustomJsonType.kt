package app.json

/**
 * A JSON value of any type (object, array, string, number, boolean), held as the plain value Gson
 * reads it into.
 */
class CustomJsonType(val value: Any?)
