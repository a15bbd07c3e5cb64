/*
 * LitePal-stored history entry for one translation, which may come from text, an image or a
 * document. It holds the source and target language and text, plus paths or URLs to the input file
 * and a creation time. The type and docType ints are only stored and returned here; their meanings
 * are set by the code that writes them.
 */
package com.mobile.translator.bean;

import org.litepal.crud.LitePalSupport;

public class HistoryBean extends LitePalSupport {
    /**
     * Location of a PDF input; stays null for entries that did not come from a PDF.
     */
    public String pdfUrl;

    /**
     * Location of an image input, if any.
     */
    public String imgUrl;

    /**
     * Stored as a raw long; the unit is whatever the writer puts in.
     */
    public long date; //日期

    public String pdfName;//PDF名称

    public int type;


    /**
     * A long id, unlike DialogueBean's int id; LitePal fills it on save.
     */
    public long id;


    public int docType;


    public String targetLanguage;//目标语言


    public String targetText;//目标语言文本


    public String sourceText;//源语言文本


    public String sourceLanguage;//源语言


    /**
     * docPath and resourcePath are separate strings, so a document entry can keep both the
     * document and a related resource path.
     */
    public String docPath;

    public String resourcePath;


    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public long getDate() {
        return date;
    }

    public String getDocPath() {
        return docPath;
    }

    public int getDocType() {
        return docType;
    }

    public long getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPdfName() {
        return pdfName;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public String getSourceText() {
        return sourceText;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public String getTargetText() {
        return targetText;
    }

    public int getType() {
        return type;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDocPath(String docPath) {
        this.docPath = docPath;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setPdfName(String pdfName) {
        this.pdfName = pdfName;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
    }

    public void setTargetText(String targetText) {
        this.targetText = targetText;
    }

    public void setType(int type) {
        this.type = type;
    }
}
