/*
 * Holds one report row entirely as text: employee name and id, first_in, last_out, twh, date and
 * project.
 */
package technology.dubaileading.maccesskiosk.model;

public class ReportData {
    public String empname;
    public String empid;
    public String first_in;
    public String last_out;
    public String twh;
    public String date;
    public String project;
}
