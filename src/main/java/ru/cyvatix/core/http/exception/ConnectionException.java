package ru.cyvatix.core.http.exception;

/**
 * The request could not reach its server, or its response could not be read.
 */
public class ConnectionException extends Exception {
}
