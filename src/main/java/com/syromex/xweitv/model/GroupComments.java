/*
 * Declares an empty class with no fields or methods.
 */
package com.syromex.xweitv.model;

public class GroupComments {
}
