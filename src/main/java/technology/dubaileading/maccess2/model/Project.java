/*
 * A public id and name pair with no accessors or logic.
 */
package technology.dubaileading.maccess2.model;

public class Project
{
    public int id ;
    public  String name ;
}
