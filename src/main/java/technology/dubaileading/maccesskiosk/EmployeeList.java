/*
 * Plain holder of a message string and two lists of Employee records.
 */
package technology.dubaileading.maccesskiosk;

import java.util.List;

import technology.dubaileading.maccesskiosk.model.Employee;

public class EmployeeList {
    String msg;
    List<Employee> newemp;
    List<Employee> editemp;
}
