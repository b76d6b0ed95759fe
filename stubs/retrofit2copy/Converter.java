// Stand-in for the shaded Retrofit copy (retrofit2copy) that the embedded com.jalvibex SDK
// imports; the copy is not published. Same shape as retrofit2.Converter.
package retrofit2copy;

import java.io.IOException;

public interface Converter<F, T> {
    T convert(F value) throws IOException;
}
