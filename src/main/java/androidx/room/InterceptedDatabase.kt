/*
 * Declares a SqlDatabase implementation that adds no members of its own.
 */
package androidx.room

import sqlite.SqlDatabase

class InterceptedDatabase :
    SqlDatabase {
}
