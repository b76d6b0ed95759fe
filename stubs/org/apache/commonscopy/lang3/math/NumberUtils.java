// Stand-in for the shaded Apache Commons copy (org.apache.commonscopy) that the embedded
// com.jalvibex SDK imports; the copy is not published. The served original's static methods are
// inherited. (Needs org.apache.commons:commons-lang3.)
package org.apache.commonscopy.lang3.math;

public class NumberUtils extends org.apache.commons.lang3.math.NumberUtils {
}
