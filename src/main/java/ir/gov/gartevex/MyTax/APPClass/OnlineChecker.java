/*
 * Single-method contract for starting a connectivity check.
 */
package ir.gov.gartevex.MyTax.APPClass;

public interface OnlineChecker {
    public void check();
}
