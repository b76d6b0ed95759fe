// Stand-in for the shaded Apache Commons copy (org.apache.commonscopy) that the embedded
// com.jalvibex SDK imports; the copy is not published. The served original's static methods are
// inherited.
package org.apache.commonscopy.io;

public class FileUtils extends org.apache.commons.io.FileUtils {
}
