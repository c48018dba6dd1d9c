/*
 * Stand-in for the browser with its Java plug-in and the page's JavaScript: registers
 * the Windows store stand-in, creates the applet, calls init(), then reads calls from
 * standard input, one a line ("sign SGVsbG8= 1a2b3c"), calls the applet's public
 * method of that name and number of arguments, and prints what it returns.
 */
package Host;

import Applet.VNPT_CA_Applet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.Security;
import java.util.Arrays;

public class Browser {

    public static void main(String[] args) throws Exception {
        Security.addProvider(new SunMSCAPI());
        VNPT_CA_Applet applet = new VNPT_CA_Applet();
        applet.init();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" +");
            Object[] params = Arrays.copyOfRange(words, 1, words.length);
            Method method = null;
            for (Method m : VNPT_CA_Applet.class.getMethods()) {
                if (m.getName().equals(words[0]) && m.getParameterCount() == params.length) {
                    method = m;
                }
            }
            if (method == null) {
                System.out.println("no method " + words[0] + " with " + params.length + " arguments");
            } else if (method.getReturnType() == void.class) {
                method.invoke(applet, params);
            } else {
                System.out.println(method.invoke(applet, params));
            }
        }
        System.exit(0);
    }
}
