/*
 * Declares an empty public class with no fields or methods.
 */
package com.valneza.dudegenie.library;

public class sample {
}
