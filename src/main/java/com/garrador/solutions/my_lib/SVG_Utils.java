/*
 * Declares a class with no fields or methods.
 */
package com.garrador.solutions.my_lib;

public class SVG_Utils {
}
