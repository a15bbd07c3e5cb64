/*
 * Holds the trusted certificate strings in one static array.
 */
package app.update.cert;

/**
 * Trusted certificates, filled by UpdateManager.init from the first array of cer_trust_list.json.
 */
public class CertTrustList {
    public static String[] certs = new String[0];
}
