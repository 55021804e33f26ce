/*
 * Wraps a list of ReportData rows in rptlst, which stays null until assigned.
 */
package technology.dubaileading.maccesskiosk.model;

import java.util.List;

public class ReportDataList {

    public List<ReportData> rptlst;
}
