/*
 * Static helpers that read one attribute out of a comma-separated DN string, format dates as
 * day/month/year, and convert between bytes and standard Base64.
 */
package Lib;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

public class Base64Utils {

    // lay gia tri sau key trong chuoi DN, den dau phay tiep theo
    public static String tachChuoi(String text, String key) {
        int start = text.indexOf(key);
        if (start < 0) {
            return "";
        }
        start += key.length();
        // Example: for text "CN=A,O=B", key "O=" gives "B" (no comma follows) and key "CN=" gives
        // "A"; a missing key gives "".
        int end = text.indexOf(',', start);
        return end < 0 ? text.substring(start) : text.substring(start, end);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    public static String base64Encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] base64Decode(String data) {
        return Base64.getDecoder().decode(data);
    }

    public static boolean IsBase64(String data) {
        try {
            // Uses the basic decoder, so line breaks or URL-safe characters make this false.
            Base64.getDecoder().decode(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
