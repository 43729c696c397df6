package brabevik.recharge.model;

/**
 * A user of a distributor, as userlist.php lists it.
 */
public class UserData {
    public String USERNAME;
    public String BALANCE;
    public String SHOPNAME;
}
