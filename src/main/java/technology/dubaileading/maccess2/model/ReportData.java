/*
 * Seven public String fields, including first_in, last_out and twh, stored with no parsing or
 * checks.
 */
package technology.dubaileading.maccess2.model;

public class ReportData
{
    public  String empid ;
    public String   empname ;
    public  String  project ;
    public  String  first_in ;
    public  String  last_out ;
    public  String  twh ;
    public  String  date ;

}
