/*
 * isMatch reports whether a number equals any of the candidates, and returns false when none are
 * given.
 */
package com.evvinex.caredroid.careapp.utils;

public class NumberExt {

    public static boolean isMatch(long pNumber, long... pToBeMatched) {
        boolean solution = false;

        for (int index = 0; index < pToBeMatched.length; index++) {
            if (pNumber == pToBeMatched[index]) {
                solution = true;
                break;
            }
        }

        return solution;
    }
}
