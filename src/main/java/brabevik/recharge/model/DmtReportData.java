package brabevik.recharge.model;

/**
 * A transaction of an amount to a number: a money transfer (account and beneficiary), or a
 * recharge or bill (number and operator or region).
 */
public class DmtReportData {
    public String ID;
    public String NUMBER;
    public String NAME;
    public String AMOUNT;
    public String STATUS;
    public String DATE;
}
