/*
 * Wraps a list of AccessNew records with an organisation id. organisation_id is public and also
 * has accessors, so both paths reach the same field.
 */
package technology.dubaileading.maccesskiosk.model;

import java.util.ArrayList;

public class AccessRequest {
    private ArrayList<AccessNew> data;
    public String organisation_id;

    public ArrayList<AccessNew> getData() {
        return data;
    }

    public void setData(ArrayList<AccessNew> data) {
        this.data = data;
    }

    public String getOrganisation_id() {
        return organisation_id;
    }

    public void setOrganisation_id(String organisation_id) {
        this.organisation_id = organisation_id;
    }
}
