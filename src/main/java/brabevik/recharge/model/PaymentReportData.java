package brabevik.recharge.model;

import java.util.List;

/**
 * The answer of paymentreqreport.php: the payment requests sent, newest first.
 */
public class PaymentReportData {
    public String status;
    public List<Request> Results;

    public static class Request {
        public String ID;
        public String AMOUNT;
        public String PAYMENTMODE;
        public String PAYTYPE;
        public String TRANSNUM;
        public String REMARKS;
        public String STATUS;
        public String DATE;
    }
}
