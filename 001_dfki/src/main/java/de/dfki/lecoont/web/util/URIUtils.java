package de.dfki.lecoont.web.util;

public class URIUtils {

    public static String makeURI(String uriPrefix, String uriSuffix) {
        //add '#' if needed to the prefix
        if (uriPrefix != null && !"".equals(uriPrefix.trim())) {
            if (!uriPrefix.endsWith("#")) {
                uriPrefix += "#";
            }
        }

        if (uriSuffix != null && !"".equals(uriSuffix.trim())) {
            //remove '#' if it exists in the suffix
            if (uriSuffix.startsWith("#")) {
                uriSuffix = uriSuffix.substring(1);
            }
        }

        return uriPrefix + uriSuffix;
    }

    public static String[] splitUri(String uri) {
        //the array size will always be 2, namespace at index 0, suffix at index 1
        String[] uriParts = new String[2];

        if (uri != null) {
            int idx = uri.indexOf("#");

            if (idx > 1) {
                uriParts[0] = uri.substring(0, idx);
            }
            uriParts[1] = uri.substring(idx + 1);
        }
        return uriParts;
    }
}
