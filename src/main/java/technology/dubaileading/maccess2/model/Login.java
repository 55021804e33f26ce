package technology.dubaileading.maccess2.model;

/**
 * Body of the admin login, device registration and device-active calls; Gson leaves null fields
 * out, so each call sends only what it sets.
 */
public class Login {
    private String username;
    private String password;
    private String unique_id;
    private String device_name;
    private String status;
    private String type;
    /**
     * Integer, not int, so an unset company or site stays null and is left out; an int would
     * always send 0.
     */
    private Integer company_id;
    private Integer site_id;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    /**
     * device_name is the only field that can be read back.
     */
    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCompany_id(Integer company_id) {
        this.company_id = company_id;
    }

    public void setSite_id(Integer site_id) {
        this.site_id = site_id;
    }
}
