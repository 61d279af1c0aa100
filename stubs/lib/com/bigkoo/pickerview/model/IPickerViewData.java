/*
 * Stand-in for Android-PickerView 3.x's IPickerViewData (not served on Maven Central): the text a
 * picker shows for an item.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
