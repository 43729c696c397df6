package brabevik.recharge.webservice;

/**
 * Receives the answer of a request made through WebService, with the tag the request was sent
 * under, so one listener can tell its requests apart.
 */
public interface RequestListener {
    void onSuccessResponse(String tag, int httpStatusCode, String response);

    void onErrorResponse(String tag, int httpStatusCode, String message);
}
