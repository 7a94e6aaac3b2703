/*
 * Session subtype that SessionFactory.getSession returns when the configured driver starts with
 * com.oracle. It declares no constructor, so it opens no connection and the inherited connection
 * field stays null. Each query or lookup method here returns null, each write returns 0, and close
 * does nothing.
 */
package orm;

import java.sql.ResultSet;
import java.util.List;

public class OracleSession<T> extends Session<T>{

    @Override
    public int execute(String dml) {
        return 0;
    }

    @Override
    public int execute(String dml, Object[] params) {
        return 0;
    }

    @Override
    public ResultSet query(String dql) {
        return null;
    }

    @Override
    public ResultSet query(String dql, Object[] params) {
        return null;
    }

    @Override
    public T get(Object id, Class c) {
        return null;
    }

    @Override
    public List<T> list(Class c) {
        return null;
    }

    @Override
    public List<T> list(String dql, Object[] params, Class c) {
        return null;
    }

    @Override
    public List<T> list(Object bo, Class c) {
        return null;
    }

    @Override
    public int add(T t) {
        return 0;
    }

    @Override
    public int update(T t) {
        return 0;
    }

    @Override
    public int delete(Object id, Class c) {
        return 0;
    }

    @Override
    public void close() {

    }
}
