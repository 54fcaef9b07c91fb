package sqlite

/** The smallest shape of the database that the query interceptor shell t_2 stands for. */
interface SqlDatabase
