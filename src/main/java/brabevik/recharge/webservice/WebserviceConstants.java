package brabevik.recharge.webservice;

/**
 * Settings shared by the requests that WebService sends.
 */
public interface WebserviceConstants {
    int REQUEST_TIMEOUT_MS = 30000;
    /** Recharges and transfers are GET requests too, so a request is never sent twice. */
    int REQUEST_RETRIES = 0;
}
