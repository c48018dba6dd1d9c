/*
 * Stand-in for the Windows user certificate store, which only a Windows JRE has:
 * a provider named "SunMSCAPI" whose KeyStore "Windows-MY" reads the PKCS#12 file
 * named by the system property windows.my.file (password: windows.my.password)
 * and hands the work on to the JDK's own PKCS12 KeyStore.
 */
package Host;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

public class SunMSCAPI extends Provider {

    public SunMSCAPI() {
        super("SunMSCAPI", 1.0, "Windows-MY over a PKCS#12 file (stand-in)");
        // Only a KeyStore is registered, whereas the Windows provider also offers signature
        // services, so signing with these keys falls to other installed providers.
        put("KeyStore.Windows-MY", WindowsMY.class.getName());
    }

    public static class WindowsMY extends KeyStoreSpi {

        private final char[] password = System.getProperty("windows.my.password", "").toCharArray();
        private KeyStore p12;

        @Override
        public void engineLoad(InputStream in, char[] pass) throws IOException, NoSuchAlgorithmException, CertificateException {
            try (InputStream file = new FileInputStream(System.getProperty("windows.my.file"))) {
                p12 = KeyStore.getInstance("PKCS12");
                p12.load(file, password);
            } catch (KeyStoreException e) {
                throw new IOException(e);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            try {
                return p12.aliases();
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            try {
                return p12.getCertificate(alias);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Key engineGetKey(String alias, char[] pass) throws NoSuchAlgorithmException, UnrecoverableKeyException {
            try {
                return p12.getKey(alias, password);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // Always null in this stub; the Windows provider gives the chain of a key entry.
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] pass, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            // Always false, even for aliases that engineAliases lists; engineSize and
            // engineIsKeyEntry below are fixed in the same way, while the Windows store reports
            // its real entries.
            return false;
        }

        @Override
        public int engineSize() {
            return 0;
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream out, char[] pass) {
            throw new UnsupportedOperationException();
        }
    }
}
