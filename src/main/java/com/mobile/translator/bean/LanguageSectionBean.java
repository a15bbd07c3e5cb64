/*
 * List row for a sectioned language picker; its only constructor builds header rows with a title.
 */
package com.mobile.translator.bean;

import com.chad.library.adapter.base.entity.SectionEntity;

import app.translate.ExtendedLocale;

public class LanguageSectionBean extends SectionEntity<ExtendedLocale> {
    public LanguageSectionBean(boolean isHeader, String header) {
        super(isHeader, header);
    }
}
