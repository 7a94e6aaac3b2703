/*
 * Drives the session API end to end on a freshly recreated `person` table: it inserts two people,
 * reads them back by id, as a whole table, through a bound query and by example, then updates Ann,
 * deletes Bob and reads an aggregate through a raw result set. The steps depend on their order,
 * since every call after the inserts uses the ids that `add` has filled into `ann` and `bob`.
 */
package example;

import java.sql.ResultSet;

import orm.Session;
import orm.SessionFactory;

/**
 * Uses the library as a caller would, against the database named in application.properties.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Session<Person> session = SessionFactory.build().getSession();

        // Dropping and recreating the table means no rows are left from earlier runs, and the
        // auto-increment ids start over.
        session.execute("drop table if exists `person`");
        session.execute("create table `person` (`id` int auto_increment primary key, `name` varchar(50), `age` int)");

        Person ann = new Person();
        ann.setName("Ann");
        ann.setAge(31);
        Person bob = new Person();
        bob.setName("Bob");
        bob.setAge(45);
        session.add(ann);
        session.add(bob);
        // The ids are read only after `add`, because the entity's `id` stays 0 until the generated
        // key has been set on it.
        System.out.println("added: Ann id=" + ann.getId() + ", Bob id=" + bob.getId());

        System.out.println("get " + ann.getId() + ": " + session.get(ann.getId(), Person.class));
        System.out.println("list all: " + session.list(Person.class));
        System.out.println("list age > 40: " + session.list("select * from `person` where `age` > ?", new Object[]{40}, Person.class));
        System.out.println("list by example " + bob + ": " + session.list(bob, Person.class));

        ann.setAge(32);
        System.out.println("update Ann, rows: " + session.update(ann) + ", now: " + session.get(ann.getId(), Person.class));
        // The `get` call runs after the delete, so it shows what a lookup of a removed id returns.
        System.out.println("delete Bob, rows: " + session.delete(bob.getId(), Person.class) + ", get gives: " + session.get(bob.getId(), Person.class));

        ResultSet rs = session.query("select count(*), sum(`age`) from `person`");
        // The cursor starts before the first row, so it must be moved once before reading. An
        // aggregate with no `group by` always returns exactly one row.
        rs.next();
        System.out.println("query: " + rs.getInt(1) + " person(s), ages summing to " + rs.getInt(2));

        session.close();
    }
}
