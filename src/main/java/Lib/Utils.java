/*
 * Reads every alias of the Windows personal certificate store through the SunMSCAPI provider into
 * three parallel vectors: certificate, hex serial and private key, all at the same position, so
 * one index addresses all three. The signing methods pick an entry by list index or by serial,
 * sign with SHA1withRSA, and put Base64 results into the applet's static fields. Status is given
 * both as the return value and in the static errorCode. xCertArr, index and errorCode are static
 * and shared, while the serial and key vectors belong to each instance; another Utils appends to
 * the same xCertArr.
 */
package Lib;

import Applet.VNPT_CA_Applet;

import java.security.AccessController;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

public class Utils {

    public Vector<String> certSerialArr = new Vector<>();
    public Vector<PrivateKey> privateKeyArr = new Vector<>();
    public static Vector<X509Certificate> xCertArr = new Vector<>();
    public static int index = -1;
    static String testSerial;
    /*
     * errorCode values: 0 - Success <br> 1 - Certificate store could not be
     * read or has no certificate<br> 2 - No data or no signature produced <br>
     * 3 - Certificate has no key ! <br> 4 - Input data is not Base64 <br>
     * 5 - Certificate not found in the Windows store <br> 7 - Signing failed
     */
    public static int errorCode;

    public Vector<X509Certificate> getxCertArr() {
        return xCertArr;
    }

    public Utils() {
        AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                try {

                    KeyStore store = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
                    // This store is read from the operating system, so no stream or password is
                    // passed.
                    store.load(null, null);
                    Enumeration enumer = store.aliases();
                    X509Certificate x509;
                    while (enumer.hasMoreElements()) {
                        String alias = enumer.nextElement().toString();
                        x509 = (X509Certificate) store.getCertificate(alias);
                        xCertArr.add(x509);
                        
                        // BigInteger.toString(16) gives lowercase hex without leading zeros, for
                        // example 255 becomes "ff".
                        String serial = x509.getSerialNumber().toString(16);                        
                        certSerialArr.add(serial);
                        
                        // The key can be null for a certificate without a private key; it is still
                        // added so the three vectors stay aligned, and the signing methods then
                        // report 3.
                        PrivateKey privateKey = (PrivateKey) store.getKey(alias, null);
                        privateKeyArr.add(privateKey);

                    }
                    errorCode = 0;
                } catch (Exception ex) {
                    // Entries added before the failure stay in the vectors.
                    errorCode = 1;
                }
                return null;
            }
        });
    }

    /**
     * The parameter shadows the static index. Returns subject, issuer, hex serial, notBefore,
     * notAfter and the "MST"-prefixed value, joined by commas.
     */
    public String getCertInfo(int index) {
        if (xCertArr.isEmpty()) {
            errorCode = 1;
            return "";
        }

        String isu = Base64Utils.tachChuoi(xCertArr.get(index).getIssuerDN().getName(), "CN=");
        String sub = Base64Utils.tachChuoi(xCertArr.get(index).getSubjectDN().getName(), "CN=");
        String mst = "MST" + Base64Utils.tachChuoi(xCertArr.get(index).getSubjectDN().getName(), "MST:");
        String from = xCertArr.get(index).getNotBefore().toString();
        String validTo = xCertArr.get(index).getNotAfter().toString();
        String serial = xCertArr.get(index).getSerialNumber().toString(16);
        return sub + "," + isu + "," + serial + "," + from + "," + validTo + "," + mst;
    }

    public int sign(int index, String data) {
        if (data == null) {
            errorCode = 2;
            return 2;
        }

        X509Certificate xCert = null;
        // Encoded with the platform default charset, so for non-ASCII text the signed bytes depend
        // on that setting.
        byte[] dataIn = data.getBytes();
        byte[] dataOut = null;
        try {
            // Any exception here, including an index outside the list, is reported as 7.
            Signature signer = Signature.getInstance("SHA1withRSA");
            PrivateKey key = privateKeyArr.get(index);
            xCert = xCertArr.get(index);
            if (key == null) {
                System.out.println("Chung thu so khong co chu ky");
                errorCode = 3;
                return 3;
            }

            signer.initSign(key);
            signer.update(dataIn);
            dataOut = signer.sign();

        } catch (Exception e) {
            errorCode = 7;
            return 7;
        }
        if (dataOut == null) {
            errorCode = 2;
            return 2;
        }
        VNPT_CA_Applet.signedData = Base64Utils.base64Encode(dataOut);
        // A failure to encode the certificate is ignored: the result is still 0, and cert keeps
        // its previous value.
        try {
            VNPT_CA_Applet.cert = Base64Utils.base64Encode(xCert.getEncoded());
        } catch (Exception ex) {

        }
        errorCode = 0;
        return 0;
    }

    public int signWithSerial(String data, String serial) {
        byte[] dataIn = null;
        // The input must be Base64, and the decoded bytes are what gets signed, unlike sign(),
        // which signs the string's own bytes.
        if (Base64Utils.IsBase64(data)) {
            dataIn = Base64Utils.base64Decode(data);
        } else {
            errorCode = 4;
            return 4;
        }

        byte[] dataOut = null;
        //lay index cua chung thu
        index = -1;
        for (int i = 0; i < certSerialArr.size(); i++) {
            // Only the input is lowercased and then compared for an exact match; for example,
            // "0A1B" becomes "0a1b", which does not match a stored "a1b".
            if (serial.toLowerCase().equals(certSerialArr.get(i))) {
                index = i;
                break;
            }
        }
        
        if(index == -1){
            errorCode = 5;
            return 5;
        }
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            PrivateKey key = privateKeyArr.get(index);

            if (key == null) {
                System.out.println("Chung thu so khong co chu ky");
                errorCode = 3;
                return 3;
            }

            signer.initSign(key);
            signer.update(dataIn);
            dataOut = signer.sign();

        } catch (Exception e) {
            System.out.println("loi ky du lieu");
            errorCode = 7;
            return 7;
        }
        // Only the signature is published here; VNPT_CA_Applet.cert is left unchanged.
        VNPT_CA_Applet.signedData = Base64Utils.base64Encode(dataOut);
        errorCode = 0;
        return 0;
    }
}
