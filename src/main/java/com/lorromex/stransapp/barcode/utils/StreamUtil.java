package com.lorromex.stransapp.barcode.utils;

/** The barcode package's name for utils.StreamUtil. */
public class StreamUtil extends com.lorromex.stransapp.utils.StreamUtil {
}
