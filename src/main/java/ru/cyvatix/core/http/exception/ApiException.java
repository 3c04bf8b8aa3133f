package ru.cyvatix.core.http.exception;

/**
 * The server answered with a status of 400 or above.
 */
public class ApiException extends Exception {
}
