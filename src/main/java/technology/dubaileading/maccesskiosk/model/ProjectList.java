/*
 * Carries an int valid value, a message and a list of Project entries that stays null until
 * assigned.
 */
package technology.dubaileading.maccesskiosk.model;

import java.util.List;

public class ProjectList {

    public int valid;
    public String msg;
    public List<Project> projects;
}
