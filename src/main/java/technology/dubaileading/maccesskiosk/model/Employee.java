/*
 * Holds one employee's profile and credentials: name, designation, several ids, a photo, and data
 * for biometric, QR, PIN, NFC and iris access, each with a boolean flag and, for most, an int
 * status. Every field is private and reached through a getter and setter, and the boolean getters
 * take the isIs_ form because the field names already start with is_. The class only stores
 * values, and no method checks that the flags, statuses and stored credentials agree.
 */
package technology.dubaileading.maccesskiosk.model;

import java.util.ArrayList;

public class Employee {
    /**
     * iristemplate holds the template text, while is_iristemplate and is_iris are two separate
     * flags, so setting one leaves the others unchanged.
     */
    private String iristemplate;
    private boolean is_iristemplate;
    private boolean is_bio;
    private boolean is_qr;
    private boolean is_pin;
    private boolean is_nfc;
    private boolean is_iris;
    /**
     * pin and qr sit alongside access_pin and qrcode below; each is an independent field with its
     * own accessors, and setting one never changes another.
     */
    private String pin;
    private String qr;
    /**
     * Several identifiers are kept apart: the int id and dbId, and the strings employee_id,
     * empcompid and last_employee_id; none is derived from another.
     */
    private int id;
    private String name;
    private String designation;
    private String empcompid;
    private String taguid;
    private String photo;
    /**
     * The int status fields default to 0 when never set, and nothing here limits their range.
     */
    private int status;
    /**
     * This count has no link to is_bio, so a true flag with a count of 0 can be stored.
     */
    private int biotemplcount;
    private int entry;
    private int pinstatus;
    private int qrstatus;
    private int nfcstatus;
    private int irisstatus;
    private String employee_id;
    private int dbId;
    private String last_employee_id;
    private String access_pin;
    /**
     * This is null until setData runs, and the setter keeps the caller's list rather than a copy,
     * so changes made through either reference show in both.
     */
    private ArrayList<Access> data;
    private String qrcode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getEmpcompid() {
        return empcompid;
    }

    public void setEmpcompid(String empcompid) {
        this.empcompid = empcompid;
    }

    public String getTaguid() {
        return taguid;
    }

    public void setTaguid(String taguid) {
        this.taguid = taguid;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBiotemplcount() {
        return biotemplcount;
    }

    public void setBiotemplcount(int biotemplcount) {
        this.biotemplcount = biotemplcount;
    }

    public int getEntry() {
        return entry;
    }

    public void setEntry(int entry) {
        this.entry = entry;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public String getIristemplate() {
        return iristemplate;
    }

    public void setIristemplate(String iristemplate) {
        this.iristemplate = iristemplate;
    }

    public boolean isIs_iristemplate() {
        return is_iristemplate;
    }

    public void setIs_iristemplate(boolean is_iristemplate) {
        this.is_iristemplate = is_iristemplate;
    }

    public boolean isIs_pin() {
        return is_pin;
    }

    public void setIs_pin(boolean is_pin) {
        this.is_pin = is_pin;
    }

    public boolean isIs_qr() {
        return is_qr;
    }

    public void setIs_qr(boolean is_qr) {
        this.is_qr = is_qr;
    }

    public boolean isIs_bio() {
        return is_bio;
    }

    public void setIs_bio(boolean is_bio) {
        this.is_bio = is_bio;
    }

    public boolean isIs_nfc() {
        return is_nfc;
    }

    public void setIs_nfc(boolean is_nfc) {
        this.is_nfc = is_nfc;
    }

    public boolean isIs_iris() {
        return is_iris;
    }

    public void setIs_iris(boolean is_iris) {
        this.is_iris = is_iris;
    }

    public int getPinstatus() {
        return pinstatus;
    }

    public void setPinstatus(int pinstatus) {
        this.pinstatus = pinstatus;
    }

    public int getQrstatus() {
        return qrstatus;
    }

    public void setQrstatus(int qrstatus) {
        this.qrstatus = qrstatus;
    }

    public int getNfcstatus() {
        return nfcstatus;
    }

    public void setNfcstatus(int nfcstatus) {
        this.nfcstatus = nfcstatus;
    }

    public int getIrisstatus() {
        return irisstatus;
    }

    public void setIrisstatus(int irisstatus) {
        this.irisstatus = irisstatus;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getAccess_pin() {
        return access_pin;
    }

    public void setAccess_pin(String access_pin) {
        this.access_pin = access_pin;
    }

    public String getLast_employee_id() {
        return last_employee_id;
    }

    public void setLast_employee_id(String last_employee_id) {
        this.last_employee_id = last_employee_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<Access> getData() {
        return data;
    }

    public void setData(ArrayList<Access> data) {
        this.data = data;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }
}
