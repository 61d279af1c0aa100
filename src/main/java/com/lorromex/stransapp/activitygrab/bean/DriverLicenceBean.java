/*
 * Declares no fields or methods, so an instance holds no state.
 */
package com.lorromex.stransapp.activitygrab.bean;

public class DriverLicenceBean {
}
