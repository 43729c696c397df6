package brabevik.recharge.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brabevik.recharge.AppTestCase;
import brabevik.recharge.app.AppCompatParent;

public class WebServiceTest extends AppTestCase {

    private final List<String> answers = new ArrayList<>();

    private final RequestListener listener = new RequestListener() {
        @Override
        public void onSuccessResponse(String tag, int httpStatusCode, String response) {
            answers.add("success " + tag + " " + httpStatusCode + " " + response);
        }

        @Override
        public void onErrorResponse(String tag, int httpStatusCode, String message) {
            answers.add("error " + tag + " " + httpStatusCode);
        }
    };

    @Test
    public void answerReachesTheListenerUnderItsTagWhileAProgressDialogShows() {
        Activity activity = Robolectric.buildActivity(AppCompatParent.class).setup().get();
        WebService.getInstance(activity).doRequestwithGET(activity, "balance", "http://portal.topup.example/apk/balancecheck1.php"
                + "?username=ret1&password=ret123", Collections.<String, String>emptyMap(), listener, true);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        settle();
        assertFalse(progress.isShowing());
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("success balance 200 {\"status\":\"success\""));
    }

    @Test
    public void failureReachesTheListenerWithItsHttpStatus() {
        Activity activity = Robolectric.buildActivity(AppCompatParent.class).setup().get();
        WebService.getInstance(activity).doRequestwithGET(activity, "missing", "http://portal.topup.example/apk/nothing.php?username=ret1&password=ret123",
                Collections.<String, String>emptyMap(), listener, false);
        settle();
        assertEquals(Collections.singletonList("error missing 404"), answers);
    }
}
