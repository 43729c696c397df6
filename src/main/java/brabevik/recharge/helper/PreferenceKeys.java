/*
 * Key names for values saved through RechargePreferences; clearPreferences removes only the
 * userName and isFirstTime keys, leaving the rest stored.
 */
package brabevik.recharge.helper;

public interface PreferenceKeys {
    String userType = "userType";
    String isFirstTime = "isFirstTime";
    String isRememberMe = "isRememberMe";
    String userName = "UserName";
    String rechargePin = "rechargePin";
    String strMobileNo = "mobile";
    String password = "password";
    String discallMobileNo = "discallmobile";
    String callMobileNo = "callmobile";
}
