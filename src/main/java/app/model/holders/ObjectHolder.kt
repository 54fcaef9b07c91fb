/*
 * A bare class with an empty companion, usable only through companion extensions.
 */
package app.model.holders

class ObjectHolder {
    companion object
}
