package androidx.room

import sqlite.SqlDatabase

/**
 * Implements SqlDatabase and adds no members of its own.
 */
class t_2 :
    SqlDatabase {
}
