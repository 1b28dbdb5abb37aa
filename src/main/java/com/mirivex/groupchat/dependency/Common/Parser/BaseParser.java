package com.mirivex.groupchat.dependency.Common.Parser;

import android.os.Parcelable;

import org.xml.sax.helpers.DefaultHandler;

import java.util.List;

/**
 * A SAX handler for a feed whose result is a Parcelable model (or list of models) that can be
 * kept under a cache file name.
 */
public abstract class BaseParser extends DefaultHandler {

    public enum ParcelType {
        TYPE_PARCELABLE,
        TYPE_PARCELABLE_LIST
    }

    public abstract ParcelType getParcelType();

    public abstract boolean isToCache();

    public abstract Parcelable.Creator getModelCreator();

    public abstract Parcelable getModelData();

    public abstract void setModelData(Parcelable modelData);

    public abstract List<? extends Parcelable> getModelList();

    public abstract String getCacheFileName();
}
