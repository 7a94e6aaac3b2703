/*
 * Runs JUnit tests of `MySQLSession` against a real database. Each test gets a new session and an
 * empty `person` table, so row order and the generated ids start from a known state. Most tests
 * insert rows through the `add` helper and check the results with `names`, which turns a list into
 * a single comparable string.
 */
package orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.Person;

/**
 * Runs each session job against the database named in application.properties.
 */
public class MySQLSessionTest {
    /**
     * This field is replaced in `setUp` before each test and closed in `tearDown`.
     */
    private Session<Person> session;

    @Before
    public void setUp() {
        session = SessionFactory.build().getSession();
        // Dropping the table first lets `create` succeed even when an earlier test or run has left
        // the table behind.
        session.execute("drop table if exists `person`");
        session.execute("create table `person` (`id` int auto_increment primary key, `name` varchar(50), `age` int)");
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * Returns the same object that was passed to `session.add`, so callers can read the id that
     * the insert filled in.
     */
    private Person add(String name, int age) {
        Person person = new Person();
        person.setName(name);
        person.setAge(age);
        session.add(person);
        return person;
    }

    /**
     * The result keeps list order. For example, Ann 31 and Bob 45 give "Ann 31;Bob 45;", so one
     * assertion checks both the contents and the order.
     */
    private static String names(List<Person> people) {
        StringBuilder names = new StringBuilder();
        for (Person person : people) {
            names.append(person.getName()).append(' ').append(person.getAge()).append(';');
        }
        return names.toString();
    }

    @Test
    public void getSessionGivesConnectedMySQLSession() throws Exception {
        assertTrue(session instanceof MySQLSession);
        // The test reads `connection` directly because it is in the same package. `isValid` waits
        // up to 5 seconds.
        assertTrue(session.connection.isValid(5));
    }

    @Test
    public void sessionToUnreachableDatabaseFails() {
        // `port` is static, so changing it affects any session that is built later.
        Session.port = "1";
        assertThrows(RuntimeException.class, () -> new MySQLSession<Person>());
    }

    @Test
    public void executeReturnsAffectedRows() {
        assertEquals(1, session.execute("insert into `person` (`name`, `age`) values ('Ann', 31)"));
        add("Bob", 45);
        add("Cy", 60);
        // Only Bob (45) and Cy (60) have an age above 40, so 2 rows change and Ann stays at 31.
        assertEquals(2, session.execute("update `person` set `age` = `age` + 1 where `age` > ?", new Object[]{40}));
        assertEquals("Ann 31;Bob 46;Cy 61;", names(session.list(Person.class)));
    }

    @Test
    public void queryReturnsRows() throws Exception {
        add("Ann", 31);
        add("Bob", 45);
        // Sorting by `id` makes the rows come back in insert order.
        ResultSet rs = session.query("select `name` from `person` order by `id`");
        assertTrue(rs.next());
        assertEquals("Ann", rs.getString(1));
        assertTrue(rs.next());
        assertEquals("Bob", rs.getString(1));
        assertFalse(rs.next());
        // The bound 40 rules out Ann (31), which leaves only Bob.
        rs = session.query("select `name` from `person` where `age` > ?", new Object[]{40});
        assertTrue(rs.next());
        assertEquals("Bob", rs.getString(1));
        assertFalse(rs.next());
    }

    @Test
    public void addInsertsAndSetsGeneratedId() throws Exception {
        Person ann = new Person();
        ann.setName("Ann");
        ann.setAge(31);
        assertEquals(1, session.add(ann));
        Person bob = add("Bob", 45);
        ResultSet rs = session.query("select `name`, `age` from `person` where `id` = ?", new Object[]{bob.getId()});
        assertTrue(rs.next());
        assertEquals("Bob", rs.getString(1));
        assertEquals(45, rs.getInt(2));
        // Auto-increment gives consecutive inserts consecutive ids.
        assertEquals(ann.getId() + 1, bob.getId());
    }

    @Test
    public void addThatViolatesConstraintFailsAndSetsNoId() {
        // The unique index makes a second insert of "Ann" fail.
        session.execute("alter table `person` add unique (`name`)");
        add("Ann", 31);
        Person again = new Person();
        again.setName("Ann");
        assertThrows(RuntimeException.class, () -> session.add(again));
        // The failed insert leaves `id` at its default of 0.
        assertEquals(0, again.getId());
    }

    @Test
    public void getMapsRowById() {
        add("Ann", 31);
        Person bob = add("Bob", 45);
        Person got = session.get(bob.getId(), Person.class);
        assertEquals(bob.getId(), got.getId());
        assertEquals("Bob", got.getName());
        assertEquals(45, got.getAge());
    }

    @Test
    public void getOfMissingIdGivesNull() {
        Person ann = add("Ann", 31);
        // Only one row exists, so no row has the next id.
        assertNull(session.get(ann.getId() + 1, Person.class));
    }

    @Test
    public void listGivesEveryRow() {
        Person ann = add("Ann", 31);
        add("Bob", 45);
        List<Person> people = session.list(Person.class);
        assertEquals("Ann 31;Bob 45;", names(people));
        // The first element is Ann, so `list` is expected to return rows in insert order.
        assertEquals(ann.getId(), people.get(0).getId());
    }

    @Test
    public void listBySqlBindsParams() {
        add("Ann", 31);
        add("Bob", 45);
        add("Cy", 60);
        // The parameters bind in order, 40 to the first `?` and "Cy" to the second. Bob and Cy
        // pass the age test, and the name test then excludes Cy.
        assertEquals("Bob 45;", names(session.list("select * from `person` where `age` > ? and `name` <> ?", new Object[]{40, "Cy"}, Person.class)));
    }

    @Test
    public void listByExampleMatchesEveryField() {
        add("Ann", 31);
        Person bob = add("Bob", 45);
        add("Bob", 50);
        // The second Bob has a different age, so a match on every field finds only the first Bob.
        List<Person> found = session.list(bob, Person.class);
        assertEquals("Bob 45;", names(found));
        assertEquals(bob.getId(), found.get(0).getId());
        bob.setAge(46);
        // The example now has age 46, which no row holds.
        assertEquals(0, session.list(bob, Person.class).size());
    }

    @Test
    public void updateWritesFieldsByKey() {
        Person ann = add("Ann", 31);
        add("Bob", 45);
        ann.setName("Anna");
        ann.setAge(32);
        // The row is found by its key, so Bob's row is left unchanged.
        assertEquals(1, session.update(ann));
        assertEquals("Anna 32;Bob 45;", names(session.list(Person.class)));
    }

    @Test
    public void deleteRemovesRowById() {
        Person ann = add("Ann", 31);
        add("Bob", 45);
        // One row matches the id, so the count is 1.
        assertEquals(1, session.delete(ann.getId(), Person.class));
        assertEquals("Bob 45;", names(session.list(Person.class)));
    }

    @Test
    public void closeClosesConnection() throws Exception {
        session.close();
        assertTrue(session.connection.isClosed());
    }
}
