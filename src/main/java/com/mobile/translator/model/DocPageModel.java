/*
 * A LitePal-backed record of one document page that Java serialization can also write. It holds an
 * id, a page number, two file path strings (file and rawFile), a creation time, a rotation angle
 * and a color filter code. Four point values are kept as strings. Each field is public and also
 * has a getter and setter that only read or assign it, with no checks or derived values.
 */
package com.mobile.translator.model;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class DocPageModel extends LitePalSupport implements Serializable {

    /**
     * LitePal treats a long field named id as the row's generated key, so it is filled in by a
     * save rather than chosen here.
     */
    public long id;
    public int pageId;
    public String file;
    public String rawFile;
    public long createTime;
    public float rotateDegree;
    public int colorFilter;

    /**
     * The four points are opaque strings; nothing here parses or checks them, so null or any text
     * is stored as given.
     */
    public String point1;
    public String point2;
    public String point3;
    public String point4;

    public int getColorFilter() {
        return colorFilter;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFile() {
        return file;
    }

    public long getId() {
        return id;
    }

    public int getPageId() {
        return pageId;
    }

    public String getPoint1() {
        return point1;
    }

    public String getPoint2() {
        return point2;
    }

    public String getPoint3() {
        return point3;
    }

    public String getPoint4() {
        return point4;
    }

    public String getRawFile() {
        return rawFile;
    }

    public float getRotateDegree() {
        return rotateDegree;
    }

    public void setColorFilter(int colorFilter) {
        this.colorFilter = colorFilter;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setPoint1(String point1) {
        this.point1 = point1;
    }

    public void setPoint2(String point2) {
        this.point2 = point2;
    }

    public void setPoint3(String point3) {
        this.point3 = point3;
    }

    public void setPoint4(String point4) {
        this.point4 = point4;
    }

    public void setRawFile(String rawFile) {
        this.rawFile = rawFile;
    }

    public void setRotateDegree(float rotateDegree) {
        this.rotateDegree = rotateDegree;
    }
}
