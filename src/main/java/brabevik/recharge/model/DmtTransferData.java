package brabevik.recharge.model;

/**
 * A line of the DMT balance statement.
 */
public class DmtTransferData {
    public String ID;
    public String DATE;
    public String DESCRIPTION;
    public String DEBIT;
    public String CREDIT;
    public String BALANCE;
}
