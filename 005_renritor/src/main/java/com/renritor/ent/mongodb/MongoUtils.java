/*
 * Converts the seed and credential provider properties between their stored strings and their
 * parts. Each save method writes the form that its extract method reads back.
 */
package com.renritor.ent.mongodb;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jkiss.utils.CommonUtils;

/**
 * Packing of the seed ("host:port") and credential ("user:db:password", each part URL-encoded)
 * provider properties.
 */
public class MongoUtils {

    public static String[] extractSeedInfo(String seed) {
        // lastIndexOf keeps any earlier colons in the host: "db2.local:27019" gives ["db2.local",
        // "27019"]. A seed with no colon becomes the host, with an empty port.
        int divPos = seed.lastIndexOf(':');
        if (divPos == -1) {
            return new String[] { seed, "" };
        }
        return new String[] { seed.substring(0, divPos), seed.substring(divPos + 1) };
    }

    public static String saveSeedInfo(String host, String port) {
        return host + ":" + port;
    }

    public static String[] extractAuthInfo(String auth) {
        String[] result = { "", "", "" };
        // The limit of 3 caps the split at three parts, and any missing part stays "" in result.
        // Decoding turns "p%3Aw%40d" back into "p:w@d".
        String[] tokens = auth.split(":", 3);
        for (int i = 0; i < tokens.length; i++) {
            result[i] = URLDecoder.decode(tokens[i], StandardCharsets.UTF_8);
        }
        return result;
    }

    public static String saveAuthInfo(String user, String db, String password) {
        return encode(user) + ":" + encode(db) + ":" + encode(password);
    }

    private static String encode(String value) {
        return URLEncoder.encode(CommonUtils.toString(value), StandardCharsets.UTF_8);
    }
}
