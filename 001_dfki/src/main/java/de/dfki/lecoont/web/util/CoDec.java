/*
 * Keeps one shared instance that turns text into an MD5 digest and converts byte arrays to and
 * from Base64. getDigestAsString chains the two steps, hashing the text and then Base64-encoding
 * the digest bytes.
 */
package de.dfki.lecoont.web.util;

import java.security.MessageDigest;

import org.apache.axiom.om.util.Base64;


public class CoDec {

    private MessageDigest md;
    private static CoDec m_coDec;

    /**
     * Creates the instance lazily on first call, and the lock keeps two first callers from each
     * building one; any failure looking up the digest algorithm propagates to the caller.
     */
    public static synchronized CoDec getCoDec() throws Exception {
        if (m_coDec == null) {
            m_coDec = new CoDec();
        }
        return m_coDec;
    }

    protected CoDec() throws Exception {
        md = MessageDigest.getInstance("MD5", "SUN");
    }

    public String getDigestAsString(String openText) throws Exception {
        return encodeBase64(getDigest(openText));
    }

    /**
     * The MessageDigest object is shared through the single instance, so the lock keeps concurrent
     * callers from interleaving updates; text is converted with the platform default charset
     * before hashing.
     */
    public synchronized byte[] getDigest(String openText) throws Exception {
        return md.digest(openText.getBytes());
    }

    public String encodeBase64(byte[] openText) throws Exception {
        return Base64.encode(openText);
    }

    public byte[] decodeBase64(String base64String) {
        return Base64.decode(base64String);
    }
}
