/*
 * When the class initializes, it constructs thread-local holders whose initial values are a new
 * UTF-8 decoder and the UTF-8 Charset, along with a plain ThreadLocal.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class CharsetCache {
    static {
        new ThreadLocal<CharsetDecoder>() {
            @Override
            protected CharsetDecoder initialValue() {
                return Charset.forName("UTF-8").newDecoder();
            }
        };
        new ThreadLocal<Charset>() {
            @Override
            protected Charset initialValue() {
                return Charset.forName("UTF-8");
            }
        };
        new ThreadLocal<>();
    }
}
