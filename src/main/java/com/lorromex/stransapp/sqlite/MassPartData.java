/*
 * Holds three parallel arrays for 14 vehicle parts, read together by index: entry i gives a part's
 * ID, Chinese name and drawable. Index 0 is "01", "车顶" (roof), car_top_2x, and index 13 is "14",
 * "其它问题" (other problems), mass_other.
 */
package com.lorromex.stransapp.sqlite;

import com.lorromex.stransapp.R;

public class MassPartData {
	/**
	 *存放所有的部位id，部位名，部位icon
	 *
	 */
	public String[] massPartDataID=new String[] {"01","02","03","04","05","06","07","08","09","10","11","12","13","14"};
	public String[] massPartNameData=new String[]{"车顶","前机盖","后机盖","左前门","右前门","左后门","右后门",
		"前保险杠","后保险杠","左前轮","右前轮","左后轮","右后轮","其它问题"};
	public int[] massPartDataImg = new int[] {R.drawable.car_top_2x, R.drawable.front_cover,
			R.drawable.rear_cover,R.drawable.light_q_2x, R.drawable.right_q_2x, R.drawable.light_h_2x,
			R.drawable.right_h_2x,R.drawable.front_bumper, R.drawable.rear_bumper,R.drawable.left_front_wheel,
			R.drawable.right_front_wheel,R.drawable.left_rear_wheel,R.drawable.right_rear_wheel, R.drawable.mass_other
			};
}
