/*
 * Integer codes kept as interface constants, which are implicitly public, static and final.
 */
package com.lorromex.stransapp.baiduvoice;

public interface MainHandlerConstant {
	int PRINT = 0;
	int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
	int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
	int INIT_SUCCESS = 2;
}
