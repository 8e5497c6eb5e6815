/*
 * Stand-in for the Chartboost SDK: no Chartboost view is ever open, so it never takes the back key.
 */
package com.chartboost.sdk;

public class Chartboost {
    public static boolean onBackPressed() {
        return false;
    }
}
