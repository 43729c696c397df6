package brabevik.recharge.model;

/**
 * A move of balance from one user to another.
 */
public class FundTransferData {
    public String ID;
    public String FROMUSER;
    public String TOUSER;
    public String AMOUNT;
    public String TYPE;
    public String DATE;
}
