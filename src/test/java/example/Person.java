/*
 * Person is an example entity with a key-marked, generated `id`, and its name and age fields map
 * to the table's columns.
 */
package example;

import orm.annotation.GenerateValue;
import orm.annotation.Id;

/**
 * Example entity: maps to table `person`, one column per field.
 */
public class Person {
    /**
     * The `int` default 0 means that no generated id has been set yet.
     */
    @Id
    @GenerateValue
    private int id;
    private String name;
    private int age;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public String toString() {
        return "Person{id=" + id + ", name=" + name + ", age=" + age + "}";
    }
}
