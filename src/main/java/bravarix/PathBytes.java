/*
 * Produces the byte forms a path name can take. The result is one UTF-8 array, or two arrays when
 * three conditions all hold: the platform uses a native path encoding, nativeEncode is set, and
 * the default-charset bytes differ from UTF-8. In that case the native bytes come first.
 */
package bravarix;

import java.io.UnsupportedEncodingException;

public class PathBytes {
    private static final Logger LOG = LoggerFactory.getLogger("smartgit.core.path");

    public static byte[][] utf8Variants(String name, boolean nativeEncode) {
        byte[][] result;
        try {
            byte[] utf8 = name.getBytes("UTF-8");
            if (Platform.hasNativePathEncoding() && nativeEncode) {
                byte[] nativeBytes = name.getBytes();
                if (!Comparisons.bytesEqual(utf8, nativeBytes)) {
                    result = new byte[][]{nativeBytes, utf8};
                    return result;
                }
            }

            result = new byte[][]{utf8};
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so reaching this branch is treated as an
            // internal error.
            throw new InternalError(e.getMessage());
        }

        return result;
    }
}
