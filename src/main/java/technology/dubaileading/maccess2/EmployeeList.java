/*
 * Holds two employee lists and a message string, with no behavior of its own.
 */
package technology.dubaileading.maccess2;

import java.util.List;

import technology.dubaileading.maccess2.model.Employee;

public class EmployeeList {

    List<Employee> newemp;
    List<Employee> editemp;
    String msg;
}
