/*
 * Replacement for BaseRecyclerViewAdapterHelper 2.x's com.chad.library.adapter.base.entity.SectionEntity (JitPack
 * only, not served): one row of a BaseSectionQuickAdapter, either a header (isHeader, header text) or an item (t).
 */
package com.chad.library.adapter.base.entity;

public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }
}
