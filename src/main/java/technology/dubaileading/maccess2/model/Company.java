package technology.dubaileading.maccess2.model;

/**
 * One entry of the company list that device registration offers.
 */
public class Company {
    /**
     * Integer, not int, so an entry without an id reads as null rather than 0.
     */
    private Integer id;
    private String title;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
