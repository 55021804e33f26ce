/*
 * A list of Project entries with public valid and msg fields.
 */
package technology.dubaileading.maccess2.model;

import java.util.List;

public class ProjectList
{
    public List<Project> projects ;
    public  int valid;
    public String msg;
}
