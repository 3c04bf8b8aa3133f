/*
 * Declares an empty class with no fields or methods.
 */
package ru.cyvatix.template.ui.view;

public class RateMeView {
}
