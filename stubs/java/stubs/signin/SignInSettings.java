// Part of the sign-in stand-ins (Facebook SDK, Google Play services) written for this project; not
// vendor code. It reads the account the stand-ins sign in, at run time: a properties file named by
// the system property "stubs.signin" (default stubs/signin.properties, when it exists), with
// system properties of the same keys overriding it. No account is written into the code.
package stubs.signin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SignInSettings {

    /** Set by a tap on the Google sign-in button, cleared by Plus.AccountApi.clearDefaultAccount. */
    public static boolean googleAccountChosen;

    /** The value of a key such as "facebook.id" or "google.email", or null when not set. */
    public static String get(String key) {
        Properties properties = new Properties();
        File file = new File(System.getProperty("stubs.signin", "stubs/signin.properties"));
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        String value = System.getProperty(key, properties.getProperty(key));
        return value == null || value.isEmpty() ? null : value;
    }
}
