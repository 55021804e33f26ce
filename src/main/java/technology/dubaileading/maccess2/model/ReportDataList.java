/*
 * Holds a list of ReportData rows in its public rptlst field.
 */
package technology.dubaileading.maccess2.model;

import java.util.List;

public class ReportDataList
{
    public List<ReportData> rptlst ;
}
