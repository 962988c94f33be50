/*
 * Immutable pair of a title and an integer picture id, both set once in the constructor and only
 * read afterwards.
 */
package com.ixverio.mobile.android_pos_v12.data;

public class CardData {

    private String mTitle;
    private  int mPicId;
    public CardData(String mTitle,int pic) {
        this.mTitle = mTitle;
        this.mPicId=pic;
    }

    public int getmPicId() {
        return mPicId;
    }
    public String getmTitle() {
        return mTitle;
    }
}
