/*
 * A status string plus the list of modes, each an ID with its PAYMENTMODE name.
 */
package brabevik.recharge.model;

import java.util.List;

/**
 * The answer of paymentMode.php.
 */
public class PaymentMode {
    public String status;
    public List<Mode> Results;

    public static class Mode {
        public String ID;
        public String PAYMENTMODE;
    }
}
