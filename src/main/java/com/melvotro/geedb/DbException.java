/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.melvotro.geedb;

public class DbException extends RuntimeException {
    public DbException(String message) {
        super(message);
    }
}
