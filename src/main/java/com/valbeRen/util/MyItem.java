/*
 * Declares an empty class with no fields or methods.
 */
package com.valbeRen.util;

public class MyItem {
}
