/*
 * Collects the text of a share XML document into one static ShareData object that every instance
 * of this parser shares, and the static getShareData returns it. A "share" start tag swaps in a
 * fresh object. Each closing child tag stores the buffered text in a field. At document end the
 * email body is rebuilt with download links and the tagline. The same object is also the cached
 * model: setModelData replaces it, so a copy restored from the "ShareData" cache file is what
 * getShareData returns afterwards.
 */
package com.talredex.Mirivex.GlobalShare.Parser;

import android.os.Parcelable;

import com.talredex.Mirivex.Common.Parser.BaseParser;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import timber.log.Timber;

public class ShareParser extends BaseParser {

    private String tagline;
    /**
     * Text gathered since the last closing tag. characters may deliver one element's text in
     * several chunks, so it is appended here and read only in endElement.
     */
    private final StringBuffer data = new StringBuffer();

    public static ShareData getShareData() {
        return sShareData;
    }

    private static ShareData sShareData = new ShareData();

    public ShareParser() {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equals("share")) {
            sShareData = new ShareData();
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Appends a links block to the body that endElement stored. The iOS line is the same link
        // with "/android/" removed, so "store/android/app" becomes "storeapp". The tagline comes
        // last.
        String str = sShareData.getEmailBody() + "\n\nClick below to download the app:\n\nFor Android: "
                + sShareData.getUrlResource() + "\n\n" + "For IOS: "
                + sShareData.getUrlResource().replace("/android/", "") + "\n\n" + tagline;
        sShareData.setEmailBody(str);
        Timber.d(" Body " + sShareData.getEmailBody() + " des " + sShareData.getDescription() + " link " + sShareData.getUrlResource());
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        switch (localName) {
            case "icon":
                sShareData.setUrlImgThumbnail(data.toString().trim());
                break;
            case "link":
                sShareData.setUrlResource(data.toString().trim());
                break;
            case "tagline":
                tagline = data.toString().trim();
                break;
            case "body":
                sShareData.setEmailBody(data.toString().trim());
                // The description keeps the plain body, because endDocument later rewrites only
                // the email body.
                sShareData.setDescription(data.toString().trim());
                break;
            case "twitterShareText":
                sShareData.setTwitterMessage(data.toString().trim());
                break;
            case "subject":
                sShareData.setEmailSubject(data.toString().trim());
                break;
            default:
                break;
        }
        // The buffer is cleared after every closing tag, including unmatched ones, so each
        // element's text starts empty.
        data.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        data.append(ch, start, length);
    }

    @Override
    public ParcelType getParcelType() {
        return ParcelType.TYPE_PARCELABLE;
    }

    @Override
    public boolean isToCache() {
        return true;
    }


    @Override
    public Parcelable.Creator getModelCreator() {
        return ShareData.CREATOR;
    }

    @Override
    public Parcelable getModelData() {
        return sShareData;
    }

    @Override
    public void setModelData(Parcelable modelData) {
        sShareData = (ShareData) modelData;
    }

    @Override
    public List<? extends Parcelable> getModelList() {
        // This parser produces one object, not a list, so it has no list to return.
        return null;
    }

    @Override
    public String getCacheFileName() {
        return "ShareData";
    }
}
