/*
 * Exposes certificate signing to a page script, with each public action run inside a privileged
 * block. Results travel through static fields rather than return values: the dialog and Utils
 * write certInfo, cert, signedData, Utils.index and Utils.errorCode, and the getters read them
 * back. sign(dataIn) opens the selection dialog and signs only after a row was chosen, while
 * sign(data, serial) signs without any dialog and returns the signature directly.
 */
package Applet;

import Form.CertificateSelection;

import Lib.Utils;

import java.applet.Applet;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class VNPT_CA_Applet extends Applet {

    public static String certInfo ; // luu thong tin chung thu da chon
    public static String cert; // cert encode base64
    public static String signedData;

    /**
     * Built during class initialization; its constructor reads the certificate store, so the
     * certificate lists and errorCode are set before any applet method runs.
     */
    public static Utils lib = new Utils();

    @Override
    public void init() {
    }

    public void stopApplet() {
        destroy();
    }
    
    public void sign(String dataIn) {
        AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() { 
                try {
                    // Reset so that a dialog closed without a choice leaves -1 and the signing
                    // step below is skipped.
                    Utils.index = -1;
                    CertificateSelection form = new CertificateSelection(null,true);
                    // The dialog is modal, so this call blocks until it is disposed and
                    // Utils.index is read only after the user acts.
                    form.setVisible(true);
                    if (Utils.index >= 0) {
                        // Cleared because Utils.sign returns early on failure without assigning,
                        // which would otherwise leave an earlier signature readable.
                        signedData = null;
                        lib.sign(Utils.index, dataIn);
                    }
                } catch (Exception e) {
                }
                return null;
            }
        });
    }

    public void showDialog() {
        AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                try {
                    CertificateSelection form = new CertificateSelection(null,true);
                    form.setVisible(true);
                } catch (Exception e) {
                }
                return null;
            }
        });
    }

    public String getCert() {
        return cert;
    }

    public String getCertInfo() {        
        return certInfo;
    }

    public String sign(String data,String serial) {
        // Cleared first so the returned value stays null unless signWithSerial succeeds;
        // getErrorCode tells the caller why.
        signedData = null;
        AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() { 
                try {
                    lib.signWithSerial(data,serial);
                } catch (Exception e) {
                    Utils.errorCode = 7;
                }
                return null;
            }
        });
        // doPrivileged runs synchronously, so by here signedData holds the new Base64 signature or
        // null.
        return signedData;
    }

    public String getSignedData() {
        return signedData;
    }
   
    public int getErrorCode(){
        return Utils.errorCode;
    }
}
