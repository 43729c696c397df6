/*
 * Shared constants: the result strings, integer codes, a splash length and the three user-type
 * names; Helper implements this interface so it can use them unqualified.
 */
package brabevik.recharge.helper;

public interface ConstantsRecharge {
    String success = "success";
    String error = "error";
    String resultnotfound = "RNF";
    int REQUEST_NEEDED_PERMISSION = 213;
    int SPLASH_LENGTH = 5000;
    int TO_PIN = 444;
    int SELECT_OPERATOR = 121;
    int PICK_CONTACT = 122;

    interface UserType {
        String users = "Users";
        String distributor = "Distributor";
        String retailer = "Retailer";
    }
}
