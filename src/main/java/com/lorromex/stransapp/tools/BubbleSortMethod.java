/*
 * Sorts scores into descending order with a bubble sort, either as a bare int array or as a list
 * of users ranked by their points. The list form copies each user's name, image and points into
 * parallel arrays. It sorts the points and swaps the other two arrays at the same indices, so each
 * user's row stays together. It then builds new beans from the sorted rows.
 */
package com.lorromex.stransapp.tools;

import com.lorromex.stransapp.bean.UserMsgBean;

import java.util.ArrayList;

public class BubbleSortMethod {
    /**
     * Sorts score in place and returns that same array, so the caller's array is changed. Each
     * outer pass moves the smallest remaining value to the end of the unsorted part, so pass i can
     * stop i elements early.
     */
    public int[] buSort(String[] name, int[] score) {
        for (int i = 0; i < score.length - 1; i++) {
            for (int j = 0; j < score.length - i - 1; j++){
                // The strict comparison leaves equal scores unswapped, so ties keep their original
                // relative order.
                if (score[j] < score[j + 1]) {
                    int temp = score[j];
                    score[j] = score[j+1];
                    score[j+1] = temp;
                }
            }
        }
        System.out.print("最终排序结果：");
        for (int i : score) {
            System.out.print("\t" + i + "\t");
        }
        return score;
    }

    public ArrayList<UserMsgBean> buSort(ArrayList<UserMsgBean> mList) {
        ArrayList<UserMsgBean> mArrayList = new ArrayList<UserMsgBean>();

        // A null or empty list skips all work and returns the new empty list.
        if (mList != null && mList.size() > 0) {
            String[] name = new String[mList.size()];
            String[] img = new String[mList.size()];
            int[] num = new int[mList.size()];

            for (int i = 0; i < mList.size(); i++) {
                name[i] = mList.get(i).getUserName();
                img[i] = mList.get(i).getUserImg();
                // Points that are null or the text "null" leave the slot at its default 0. Any
                // other text that is not an integer makes parseInt throw NumberFormatException.
                if (mList.get(i).getUserAllPoints() != null && !mList.get(i).getUserAllPoints().equals("null")) {
                    num[i] = Integer.parseInt(mList.get(i).getUserAllPoints());
                }
            }
            // 按积分降序排列，名字和头像随之交换
            for (int j = 0; j < num.length - 1; j++) {
                for (int a = 0; a < num.length - j - 1; a++)
                {
                    // For points [5, 9, 7], the first pass swaps 5 and 9, then 5 and 7, giving [9,
                    // 7, 5]. The second pass finds 9 not less than 7 and makes no swap.
                    if (num[a] < num[a + 1]) {
                        String nTemp = name[a];
                        name[a] = name[a + 1];
                        name[a + 1] = nTemp;
                        String imgTemp = img[a];
                        img[a] = img[a + 1];
                        img[a + 1] = imgTemp;
                        int temp = num[a];
                        num[a] = num[a + 1];
                        num[a + 1] = temp;
                    }
                }
            }

            for (int i = 0; i < num.length; i++) {
                String numString = String.valueOf(num[i]);
                // Only image, name and points go into the new beans, and points that were missing
                // come out as the string "0".
                UserMsgBean userMsgBean = new UserMsgBean(img[i], name[i], numString);
                mArrayList.add(userMsgBean);
            }
        }

        return mArrayList;
    }


}
