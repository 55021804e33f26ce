/*
 * Holds one project's int id, name, title and project_code as public fields.
 */
package technology.dubaileading.maccesskiosk.model;

public class Project {
    public int id;
    public String name;
    public String title;
    public String project_code;
}
