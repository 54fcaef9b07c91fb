package sqlite

/** The database that the query interceptor shell InterceptedDatabase stands for. */
interface SqlDatabase
