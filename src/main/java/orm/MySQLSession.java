/*
 * Maps entity classes onto MySQL tables through one JDBC connection that the constructor opens.
 * The table name is the class's simple name in lower case, each declared field is a column of the
 * same name, and the field marked @Id supplies the key in where clauses. Reads go through query
 * and fill new instances by calling a setter named after each field. Writes go through execute
 * with positional parameters. The connection settings come from the static Session fields, so they
 * must be assigned before construction, as SessionFactory.getSession does.
 */
package orm;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import orm.annotation.GenerateValue;
import orm.annotation.Id;

public class MySQLSession<T> extends Session<T>{
    public MySQLSession() {
        try {
            // Loads the driver class first. If any step fails, the constructor throws, so no
            // session is handed out without a connection.
            Class.forName(driver);
            connection = DriverManager.getConnection("jdbc:mysql://" + ipAddress + ":" + port + "/" + database + "?useUnicode=true&characterEncoding=utf8", username, password);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        try {
            // A failure while closing is only printed, so close never throws.
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int execute(String dml) {
        // The statement is closed as the try block ends, and the method returns the affected row
        // count; a SQLException is rethrown unchecked.
        try (Statement stmt = connection.createStatement()) {
            return stmt.executeUpdate(dml);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int execute(String dml, Object[] params) {
        try (PreparedStatement stmt = connection.prepareStatement(dml)) {
            // Each params[i] binds to placeholder i + 1, so the array must hold exactly one value
            // per ? in order and must not be null.
            for (int i = 0; i <= params.length - 1; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            return stmt.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ResultSet query(String dql) {
        try {
            Statement stmt = connection.createStatement();
            // The statement cannot be closed here because its ResultSet is returned;
            // closeOnCompletion closes it once the caller closes the result set, which the callers
            // below do with try-with-resources.
            stmt.closeOnCompletion();
            return stmt.executeQuery(dql);
        } catch (SQLException e) {
            // On failure the error is printed and null is returned, so callers that then call
            // rs.next() get a NullPointerException, which their own catch blocks swallow.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ResultSet query(String dql, Object[] params) {
        try {
            PreparedStatement stmt = connection.prepareStatement(dql);
            for (int i = 0; i <= params.length - 1; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            stmt.closeOnCompletion();
            return stmt.executeQuery();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public T get(Object id, Class c){
        StringBuilder dql = new StringBuilder();
        // For example, class UserInfo maps to table `userinfo`.
        dql.append("select * from `" + c.getSimpleName().toLowerCase() + "` ");
        dql.append("where ");
        // Only the first field annotated with @Id is used, so the class needs one for the where
        // clause to be complete.
        for(Field field : c.getDeclaredFields()) {
            if(field.getDeclaredAnnotation(Id.class) != null){
                dql.append("`" + field.getName() + "` = ?");
                break;
            }
        }
        ResultSet rs = query(dql.toString(), new Object[]{id});
        try (rs) {
            // If no row matches, the result is null; if several match, only the first is read.
            if (rs.next() == false){
                return null;
            }
            // This needs a no-argument constructor that is accessible to reflection.
            T t = (T)c.newInstance();
            for (Field field : c.getDeclaredFields()) {
                // For field userName the setter must be setUserName and must take exactly the
                // field's type. getObject with that type asks the driver to convert the column of
                // the same name.
                String setterName = "set" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
                Method setter = c.getDeclaredMethod(setterName, field.getType());
                setter.invoke(t, rs.getObject(field.getName(), field.getType()));
            }
            return t;
        } catch (Exception e) {
            // Any failure, such as a missing setter or column, is printed and get returns null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<T> list(Class c) {
        String dql = "select * from `" + c.getSimpleName().toLowerCase() + "`";
        // An exception inside the loop ends reading, and the list is returned with only the rows
        // mapped before the failure.
        ResultSet rs = query(dql);
        List<T> list = new ArrayList<>();

        try (rs) {
            while (rs.next()) {
                Object obj = c.newInstance();
                for (Field field : c.getDeclaredFields()) {
                    String setterName = "set" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
                    Method setter = c.getDeclaredMethod(setterName, field.getType());
                    setter.invoke(obj, rs.getObject(field.getName(), field.getType()));
                }
                list.add((T)obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public List<T> list(String dql, Object[] params, Class c) {
        // The caller's query must return a column for every declared field of c, because each one
        // is read by name.
        ResultSet rs = query(dql, params);
        List<T> list = new ArrayList<>();
        try (rs) {
            while (rs.next()) {
                T t = (T)c.newInstance();
                for (Field field : c.getDeclaredFields()) {
                    String setterName = "set" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
                    Method setter = c.getDeclaredMethod(setterName, field.getType());
                    setter.invoke(t, rs.getObject(field.getName(), field.getType()));
                }
                list.add(t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<T> list(Object bo, Class c) {
        StringBuilder dql = new StringBuilder();
        // Every field of bo becomes a condition, null-valued ones included; in SQL, = NULL never
        // matches a row.
        Object[] params = new Object[bo.getClass().getDeclaredFields().length];
        int index = 0;

        dql.append("select * from `" + c.getSimpleName().toLowerCase() + "` ");
        // Starting with 1 = 1 lets every condition begin with and. Fields name and age on bo give
        // select * from `user` where 1 = 1 and `name` = ? and `age` = ?. The table comes from c,
        // not from bo's class.
        dql.append("where 1 = 1 ");
        for(Field field : bo.getClass().getDeclaredFields()) {
            dql.append("and `" + field.getName() + "` = ? ");
            String getterName = "get" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
            try {
                Method getter = bo.getClass().getDeclaredMethod(getterName);
                params[index] = getter.invoke(bo);
                index++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ResultSet rs = query(dql.toString(), params);
        List<T> list = new ArrayList<>();

        try (rs) {
            while (rs.next()) {
                Object obj = c.newInstance();
                for (Field field : c.getDeclaredFields()) {
                    String setterName = "set" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
                    Method setter = c.getDeclaredMethod(setterName, field.getType());
                    setter.invoke(obj, rs.getObject(field.getName(), field.getType()));
                }
                list.add((T)obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public int add(T t) {
        StringBuilder dml = new StringBuilder();
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        // The array holds one slot fewer than the field count, so the entity must have exactly one
        // @Id field, which is left out of the insert.
        Object[] params = new Object[t.getClass().getDeclaredFields().length - 1];
        int index = 0;
        Field idField = null;

        for (Field field : t.getClass().getDeclaredFields()){
            if(field.getDeclaredAnnotation(Id.class) == null) {
                columns.append(",`" + field.getName() + "`");
                values.append(",?");
                String getterName = "get" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
                try {
                    Method getter = t.getClass().getDeclaredMethod(getterName);
                    params[index] = getter.invoke(t);
                    index++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                idField = field;
            }
        }

        dml.append("insert into `" + t.getClass().getSimpleName().toLowerCase() + "` ");
        dml.append("(");
        // substring(1) drops the leading comma. With fields id (@Id), name and age on class User
        // the statement becomes insert into `user` (`name`,`age`) values (?,?).
        dml.append(columns.substring(1));
        dml.append(") ");
        dml.append("values ");
        dml.append("(");
        dml.append(values.substring(1));
        dml.append(")");

        int affectedRows = execute(dml.toString(), params);

        if (idField.getDeclaredAnnotation(GenerateValue.class) != null) {
            // @@IDENTITY is read on the same connection right after the insert, so it returns the
            // key generated by that insert. rs.getInt(1) means the id setter must accept int or
            // Integer. A failure here is printed, and the affected row count is still returned.
            ResultSet rs = query("select @@IDENTITY");
            try (rs) {
                rs.next();
                String setterName = "set" + idField.getName().substring(0, 1).toUpperCase() + idField.getName().substring(1);
                Method setter = t.getClass().getDeclaredMethod(setterName, idField.getType());
                setter.invoke(t, rs.getInt(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return affectedRows;
    }

    @Override
    public int update(T t) {
        StringBuilder dml = new StringBuilder();
        StringBuilder set = new StringBuilder();
        StringBuilder where = new StringBuilder();
        // Values that are not keys fill the array from index 0 in field order, and the key value
        // goes in the last slot to match the single ? that ends the where clause.
        Object[] params = new Object[t.getClass().getDeclaredFields().length];
        int index = 0;

        /* 根據實體類欄位名稱和型別自動設定SQL語句引數 */
        for(Field field : t.getClass().getDeclaredFields()){
            String getterName = "get" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
            Object returnValue = null;
            try {
                Method getter = t.getClass().getDeclaredMethod(getterName);
                returnValue = getter.invoke(t);
            } catch (Exception e) {
                // If the getter is missing or fails, the error is printed and null is bound for
                // that column.
                e.printStackTrace();
            }
            if (field.getDeclaredAnnotation(Id.class) == null){
                set.append(",`" + field.getName() + "` = ?");
                params[index] = returnValue;
                index++;
            }
            else{
                where.append("`" + field.getName() + "` = ?");
                // With fields id (@Id), name and age the statement becomes update `user` set
                // `name` = ?,`age` = ? where `id` = ?, with params [name, age, id].
                params[params.length - 1] = returnValue;
            }
        }

        dml.append("update `" + t.getClass().getSimpleName().toLowerCase() + "` ");
        dml.append("set ");
        dml.append(set.substring(1));
        dml.append(" where ");
        dml.append(where);
        return execute(dml.toString(), params);
    }

    @Override
    public int delete(Object id, Class c) {
        StringBuilder dml = new StringBuilder();
        dml.append("delete from `" + c.getSimpleName().toLowerCase() + "` ");
        dml.append("where ");
        for (Field field : c.getDeclaredFields()) {
            if(field.getDeclaredAnnotation(Id.class) != null){
                dml.append("`" + field.getName() + "` = ?");
                break;
            }
        }
        // The result is the number of deleted rows, and 0 when no row has that key.
        return execute(dml.toString(), new Object[]{id});
    }
}
