/*
 * Checks the retailer's report tiles against transactions made directly on the backend. backend
 * sends each call over HTTP through the local proxy, rechargeThenBill makes one recharge and then
 * one electricity bill as ret1, and txnId pulls their ids out of the answers. Each test then signs
 * in, opens one of tiles 5 to 9 and reads the texts it shows, and one also reads a distributor's
 * view of a credit.
 */
package brabevik.recharge.ui.fragments.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brabevik.recharge.AppTestCase;
import brabevik.recharge.R;
import brabevik.recharge.ui.HomeRecharge;

/** The retailer's transaction screens read back what was done before (and a distributor's credits). */
public class TransactionsTest extends AppTestCase {

    /** Sends one backend call (e.g. "ectransfer.php?username=..") over HTTP through the proxy; answers the body. */
    public static String backend(String callAndQuery) throws Exception {
        // The proxy port comes from the http.proxyPort system property, and Integer.parseInt
        // throws if that property is unset; the body is decoded as UTF-8, and the connection is
        // released in finally even when reading fails.
        Proxy proxy = new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress("127.0.0.1", Integer.parseInt(System.getProperty("http.proxyPort"))));
        HttpURLConnection c = (HttpURLConnection) new URL("http://portal.topup.example/apk/" + callAndQuery).openConnection(proxy);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** A recharge of 9876543210 then an EB bill of service 4455, as ret1; answers their ids. */
    private String[] rechargeThenBill() throws Exception {
        String recharge = backend("rechargeapi.php?uname=ret1&password=ret123&provider=Airtel&mobno=9876543210&amount=10&mobapi=1");
        String bill = backend("utilitybill.php?uname=ret1&password=ret123&billtype=EB&sec=4455&cname=Mani&cmob=9000000099&bamount=20&code=1");
        // The bill is always made second, which the listing test relies on when it expects the
        // bill before the recharge.
        return new String[]{txnId(recharge), txnId(bill)};
    }

    private static String txnId(String answer) {
        // Takes the first run of digits after "Txn ID: "; an answer without one fails with the
        // whole answer as its message.
        Matcher m = Pattern.compile("Txn ID: (\\d+)").matcher(answer);
        assertTrue(answer, m.find());
        return m.group(1);
    }

    @Test
    public void lastTransactionsListsTheBillThenTheRecharge() throws Exception {
        String[] ids = rechargeThenBill();
        List<String> rows = texts(openTile(signIn("ret1", "ret123"), 5));
        // The bill, made second, must come before the recharge in the row texts.
        int bill = rows.indexOf("4455"), recharge = rows.indexOf("9876543210");
        assertTrue(rows.toString(), bill >= 0 && recharge > bill);
        assertEquals(ids[1], rows.get(0)); // the first row starts with its id
        assertTrue(rows.containsAll(List.of(ids[0], "Airtel", "Rs. 10.00", "Rs. 20.00", "SUCCESS")));
    }

    @Test
    public void checkStatusShowsTheRowOfAnIdAndRefusesUnknownAndEmptyIds() throws Exception {
        String recharge = rechargeThenBill()[0];
        HomeRecharge home = signIn("ret1", "ret123");
        View screen = openTile(home, 6);
        type(screen, R.id.txtTransactionId, recharge);
        click(screen, R.id.btnCheckStatus);
        // Only the recharge's row shows its number, operator, amount and status, and never the
        // bill's service number.
        List<String> rows = texts(screen.findViewById(R.id.recycler_view));
        assertTrue(rows.toString(), rows.containsAll(List.of(recharge, "9876543210", "Airtel", "Rs. 10.00", "SUCCESS")));
        assertFalse(rows.contains("4455"));

        type(screen, R.id.txtTransactionId, "999");
        click(screen, R.id.btnCheckStatus);
        assertEquals("Transaction not found", snackbar(home));
        // An unknown id both raises the snackbar and empties the list.
        assertTrue(texts(screen.findViewById(R.id.recycler_view)).isEmpty());

        // A single space counts as no id at all.
        type(screen, R.id.txtTransactionId, " ");
        click(screen, R.id.btnCheckStatus);
        assertEquals("Enter the transaction ID", ((TextInputLayout) screen.findViewById(R.id.inLayTransactionId)).getError());
    }

    @Test
    public void utilityReportListsOnlyTheBill() throws Exception {
        String bill = rechargeThenBill()[1];
        List<String> rows = texts(openTile(signIn("ret1", "ret123"), 7));
        // "EB region 1" matches the code=1 sent with the bill, and the recharge's number must be
        // absent.
        assertTrue(rows.toString(), rows.containsAll(List.of(bill, "4455", "EB region 1", "Rs. 20.00")));
        assertFalse(rows.contains("9876543210"));
    }

    @Test
    public void purchaseHistoryListsCreditsReceivedAndADistributorsCreditsGiven() throws Exception {
        // dist1 credits ret1 Rs. 150 directly; ret1's tile 8 lists the credit as NORMAL, and after
        // signing out, dist1's tile 5 lists the same credit as given.
        assertTrue(backend("ectransfer.php?username=dist1&password=dist123&amount=150&touser=ret1").contains("success"));
        HomeRecharge home = signIn("ret1", "ret123");
        assertTrue(texts(openTile(home, 8)).containsAll(List.of("dist1 to ret1", "Rs. 150.00", "NORMAL")));

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        assertTrue(texts(openTile(signIn("dist1", "dist123"), 5)).containsAll(List.of("dist1 to ret1", "Rs. 150.00")));
    }

    @Test
    public void bookComplaintNeedsBothFieldsThenGivesTheComplaintNumber() throws Exception {
        String recharge = rechargeThenBill()[0];
        View screen = openTile(signIn("ret1", "ret123"), 9);
        // Each missing field is reported on its own layout, the transaction id first and then the
        // complaint.
        click(screen, R.id.btnBookComplaint);
        assertEquals("Enter the transaction ID", ((TextInputLayout) screen.findViewById(R.id.inLayTransactionId)).getError());
        type(screen, R.id.txtTransactionId, recharge);
        click(screen, R.id.btnBookComplaint);
        assertEquals("Enter the complaint", ((TextInputLayout) screen.findViewById(R.id.inLayComplaint)).getError());

        type(screen, R.id.txtComplaint, "Recharge not received & amount debited");
        click(screen, R.id.btnBookComplaint);
        // number 1: the refused clicks booked nothing
        assertEquals("Complaint 1 booked for transaction " + recharge, dialogMessage());
        // After booking, the transaction id field is emptied.
        assertEquals("", text(screen, R.id.txtTransactionId));
    }
}
