/*
 * Abstract contract for a database session typed to one entity class T, covering raw statements,
 * queries, key lookups, filtered lists, inserts, updates, deletes and close. The connection
 * settings are static and shared by every session, and SessionFactory assigns them before building
 * a subclass. Each instance holds its own connection.
 */
package orm;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

public abstract class Session<T> {
    protected static String driver;
    protected static String ipAddress;
    protected static String port;
    protected static String database;
    protected static String username;
    protected static String password;

    /**
     * Set per instance by a subclass constructor; the MySQL session opens it there.
     */
    protected Connection connection;

    public abstract int execute(String dml);

    public abstract int execute(String dml, Object[] params);

    public abstract ResultSet query(String dql);

    public abstract ResultSet query(String dql, Object[] params);

    public abstract T get(Object id, Class c);

    public abstract List<T> list(Class c);

    public abstract List<T> list(String dql, Object[] params, Class c);

    public abstract List<T> list(Object bo, Class c);

    public abstract int add(T t);

    public abstract int update(T t);

    public abstract int delete(Object id, Class c);

    public abstract void close();
}
