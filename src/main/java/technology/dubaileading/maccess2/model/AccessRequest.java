/*
 * Wraps a list of AccessNew records under a single data field.
 */
package technology.dubaileading.maccess2.model;

import java.util.ArrayList;

public class AccessRequest
{
    private ArrayList<AccessNew> data;

    public ArrayList<AccessNew> getData() {
        return data;
    }

    public void setData(ArrayList<AccessNew> data) {
        this.data = data;
    }
}
