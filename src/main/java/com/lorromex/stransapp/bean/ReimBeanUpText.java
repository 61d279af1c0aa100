/*
 * Declares an empty public class with no fields or methods, so its instances carry no data.
 */
package com.lorromex.stransapp.bean;

public class ReimBeanUpText {
}
