/*
 * In-memory list item for a PDF page thumbnail, not stored in a database. open, per its own
 * comment, marks delete mode, and select marks a chosen item.
 */
package com.mobile.translator.bean;

import android.graphics.Bitmap;

public class PDFBean {
    public Bitmap mBitmap;//PDF缩略图

    public boolean open;//是否删除

    public boolean select;


    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isSelect() {
        return select;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
