/*
 * An empty class: it declares no fields or methods and carries no data.
 */
package com.lorromex.stransapp.activitygrab.bean;

public class ReportingcapacityDetailBean {
}
