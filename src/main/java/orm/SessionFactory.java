/*
 * Loads key/value settings from application.properties once, when the class is first used, and
 * shares them through a single factory instance. getSession copies those settings into the static
 * Session fields and then picks a session subclass from the driver prefix, so the settings are in
 * place before the subclass constructor reads them.
 */
package orm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class SessionFactory<T> {
    private SessionFactory(){};
    private static SessionFactory factory = new SessionFactory();
    private static Map<String, String> config = new HashMap<>();

    static {
        // The relative path resolves against the JVM's working directory. If reading fails, the
        // error is printed and the map stays empty.
        File file = new File("application.properties");
        try {
            Reader reader = new FileReader(file);
            BufferedReader br = new BufferedReader(reader);
            String line;

            while ((line = br.readLine()) != null) {
                String arr[] = line.split("=");
                // port=3306 stores port → 3306, and password= splits to one element, so it stores
                // an empty string. A value containing = keeps only the part before its second =,
                // so a=b=c stores b.
                config.put(arr[0], arr.length == 1 ? "" : arr[1]);
            }

            br.close();
            reader.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SessionFactory build(){
        return factory;
    }

    public Session<T> getSession(){
        Session<T> session = null;
        Session.driver = config.get("driver");
        Session.ipAddress = config.get("ipAddress");
        Session.port = config.get("port");
        Session.database = config.get("database");
        Session.username = config.get("username");
        Session.password = config.get("password");
        // A missing driver key makes get return null and this call throw NullPointerException. A
        // driver matching neither prefix makes getSession return null, and each MySQL session
        // opens a new connection.
        if (config.get("driver").startsWith("com.mysql")){
            session = new MySQLSession<T>();
        }
        else if(config.get("driver").startsWith("com.oracle")){
            session = new OracleSession<T>();
        }
        return session;
    }
}
