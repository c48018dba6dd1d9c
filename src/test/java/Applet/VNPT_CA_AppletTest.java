package Applet;

import static org.junit.jupiter.api.Assertions.*;

import Form.CertificateSelection;
import Host.SunMSCAPI;
import Lib.Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VNPT_CA_AppletTest {

    static VNPT_CA_Applet applet;
    static int loadCode;

    @BeforeAll
    static void page() {
        // Must be set before init, which loads the store; the file holds three certificates, of
        // which two have private keys.
        System.setProperty("windows.my.file", "stubs/windows-my.p12");
        System.setProperty("windows.my.password", "changeit");
        Security.addProvider(new SunMSCAPI());
        applet = new VNPT_CA_Applet();
        applet.init();
        // Saved here because later calls overwrite the applet's error code.
        loadCode = applet.getErrorCode();
    }

    @AfterAll
    static void leave() {
        applet.stopApplet();
    }

    static int row(String cn) {
        for (int i = 0; i < Utils.xCertArr.size(); i++) {
            // The trailing comma stops one CN from matching a longer CN that starts with it.
            if (Utils.xCertArr.get(i).getSubjectX500Principal().getName().startsWith("CN=" + cn + ",")) {
                return i;
            }
        }
        throw new AssertionError(cn);
    }

    /**
     * Depth-first, in component order; returns the first match or null.
     */
    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the dialog through the page's call, selects the row and presses the button (null: closes the window). */
    static JTable choose(Runnable call, int row, String button) throws Exception {
        // The call does not return while the dialog is open, so this thread is left free to find
        // and drive the dialog.
        Thread page = new Thread(call);
        page.start();
        CertificateSelection form = null;
        // Polls every 50 ms, at most 200 times, which is about 10 seconds.
        for (int i = 0; form == null && i < 200; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof CertificateSelection && w.isShowing()) {
                    form = (CertificateSelection) w;
                }
            }
        }
        assertNotNull(form, "dialog not shown");
        CertificateSelection dialog = form;
        JTable table = find(dialog, JTable.class, t -> true);
        // Runs on the event thread; the row is selected before the click so that the dialog reads
        // that selection.
        SwingUtilities.invokeAndWait(() -> {
            table.setRowSelectionInterval(row, row);
            if (button == null) {
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            } else {
                find(dialog, AbstractButton.class, b -> button.equals(b.getText())).doClick();
            }
        });
        page.join(10000);
        assertFalse(page.isAlive(), "dialog still open");
        return table;
    }

    static boolean verifies(String signature, X509Certificate cert, byte[] data) throws Exception {
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(cert.getPublicKey());
        verifier.update(data);
        return verifier.verify(Base64.getDecoder().decode(signature));
    }

    @Test
    void loadsWindowsStore() {
        assertEquals(0, loadCode);
        assertEquals(3, Utils.xCertArr.size());
        for (int i = 0; i < 3; i++) {
            // certSerialArr is parallel to xCertArr and holds each serial as lower-case hex from
            // BigInteger.toString(16).
            assertEquals(Utils.xCertArr.get(i).getSerialNumber().toString(16), VNPT_CA_Applet.lib.certSerialArr.get(i));
        }
        // privateKeyArr is parallel as well, and null marks a certificate that has no private key.
        assertNotNull(VNPT_CA_Applet.lib.privateKeyArr.get(row("Nguyen Van A")));
        assertNotNull(VNPT_CA_Applet.lib.privateKeyArr.get(row("Tran Thi B")));
        assertNull(VNPT_CA_Applet.lib.privateKeyArr.get(row("Le Van C")));

        System.setProperty("windows.my.file", "stubs/missing.p12");
        try {
            // A missing file must give error code 1 and keep the three loaded certificates; the
            // finally block restores the path for the other tests.
            new Utils();
            assertEquals(1, applet.getErrorCode());
            assertEquals(3, Utils.xCertArr.size());
        } finally {
            System.setProperty("windows.my.file", "stubs/windows-my.p12");
        }
    }

    @Test
    void showDialogGivesChosenCertInfo() throws Exception {
        int b = row("Tran Thi B");
        X509Certificate cert = Utils.xCertArr.get(b);
        JTable table = choose(applet::showDialog, b, "Chọn");
        // Expected info is CN, issuer CN, hex serial, both validity dates in Date.toString form,
        // and a last field from the test certificate, joined by commas.
        assertEquals("Tran Thi B,VNPT Test CA," + cert.getSerialNumber().toString(16) + "," + cert.getNotBefore()
                + "," + cert.getNotAfter() + ",MST0309876543", applet.getCertInfo());
        assertEquals("Tran Thi B", table.getValueAt(b, 0));
        assertEquals("VNPT Test CA", table.getValueAt(b, 1));
        // Column 3 uses the dd/MM/yyyy pattern of Base64Utils.formatDate.
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(cert.getNotAfter()), table.getValueAt(b, 3));
        for (int i = 0; i < 4; i++) {
            DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) table.getColumnModel().getColumn(i).getCellRenderer();
            assertEquals(SwingConstants.CENTER, renderer.getHorizontalAlignment());
        }

        choose(applet::showDialog, b, "Thoát");
        assertEquals("", applet.getCertInfo());
        // Selecting first means the close below must clear an info value that was set, not one
        // that was already empty.
        choose(applet::showDialog, b, "Chọn");
        choose(applet::showDialog, b, null);
        assertEquals("", applet.getCertInfo());
    }

    @Test
    void signWithChosenCertificate() throws Exception {
        int a = row("Nguyen Van A");
        choose(() -> applet.sign("Xin chào"), a, "Chọn");
        assertEquals(0, applet.getErrorCode());
        X509Certificate cert = Utils.xCertArr.get(a);
        // getCert gives the chosen certificate as Base64 DER.
        assertArrayEquals(cert.getEncoded(), Base64.getDecoder().decode(applet.getCert()));
        String signed = applet.getSignedData();
        assertTrue(verifies(signed, cert, "Xin chào".getBytes()));

        // Cancelling leaves the earlier signature in place.
        choose(() -> applet.sign("Khác"), a, "Thoát");
        assertEquals(signed, applet.getSignedData());

        choose(() -> applet.sign("Xin chào"), row("Le Van C"), "Chọn");
        assertEquals(3, applet.getErrorCode());
        assertNull(applet.getSignedData());
    }

    @Test
    void signWithSerial() throws Exception {
        X509Certificate cert = Utils.xCertArr.get(row("Tran Thi B"));
        byte[] data = "Hợp đồng số 1".getBytes("UTF-8");
        // The upper-case serial shows that matching ignores case; the decoded Base64 bytes are
        // what gets signed.
        String signed = applet.sign(Base64.getEncoder().encodeToString(data), cert.getSerialNumber().toString(16).toUpperCase());
        assertEquals(0, applet.getErrorCode());
        assertEquals(signed, applet.getSignedData());
        assertTrue(verifies(signed, cert, data));

        String serialC = Utils.xCertArr.get(row("Le Van C")).getSerialNumber().toString(16);
        applet.sign("không phải base64", serialC);
        // Error 4 rather than 3 for a keyless certificate shows the data is checked before the
        // key.
        assertEquals(4, applet.getErrorCode());
        assertNull(applet.sign("SGVsbG8=", "abc123"));
        assertEquals(5, applet.getErrorCode());
        applet.sign("SGVsbG8=", serialC);
        assertEquals(3, applet.getErrorCode());
    }
}
