/*
 * Functional interface for a unit of work taking no arguments.
 */
package app.callbacks

fun interface Task<IT, SL> {
    fun run()
}
