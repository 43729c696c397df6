package brabevik.recharge.ui.fragments.transactions;

/**
 * The retailer's bill payments (EB), newest first.
 */
public class UtilityReport extends LastTransactions {

    @Override
    protected String report() {
        return "utilityreport.php";
    }

    @Override
    protected String title() {
        return "Utility Report";
    }
}
