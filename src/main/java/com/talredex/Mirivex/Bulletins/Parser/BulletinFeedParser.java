/*
 * Reads the bulletins JSON with android.util.JsonReader into a new BulletinsData on each
 * readJsonStream call; getData then returns that result. readJsonStream walks the top-level object
 * and hands an "item" object to readItem. readItem fills the category names and the news list,
 * readNews builds each NewsItem, and readAttachment builds each attachment. Every scalar goes
 * through readString, so a JSON null becomes "". Unknown keys, and known keys whose values have an
 * unexpected type, are skipped. getData is null until readJsonStream has run.
 */
package com.talredex.Mirivex.Bulletins.Parser;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.talredex.Mirivex.Bulletins.Model.BulletinsData;
import com.talredex.Mirivex.Common.Parser.BaseJSONReader;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the bulletins feed (format=json): {"item":{"categories":[...],"news":[{...}]}}. Each news
 * object has iservguid, title, description, shortdescription, link, pubdate, category, image and
 * attachments ([{"name","url"}]). When the feed names no categories, those of the bulletins are
 * taken, each once, in feed order.
 */
public class BulletinFeedParser extends BaseJSONReader<BulletinsData> {

    private final Context context;
    /**
     * Replaced on each readJsonStream call, so getData reflects only the latest stream.
     */
    private BulletinsData data;

    public BulletinFeedParser(Context context) {
        this.context = context;
    }

    @Override
    public void readJsonStream(InputStream in) throws IOException {
        // Created before any reading, so if reading throws, getData returns this partly filled
        // object.
        data = new BulletinsData();
        // try-with-resources closes the reader, and with it the wrapped stream, even when parsing
        // throws.
        try (JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            reader.beginObject();
            while (reader.hasNext()) {
                // An "item" that is not an object, such as "item": null, is skipped like any other
                // key.
                if (reader.nextName().equals("item") && reader.peek() == JsonToken.BEGIN_OBJECT) {
                    readItem(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        // The derived list is used only when the feed gave no names. Bulletin categories "Sports",
        // "", "Arts", "Sports" give ["Sports", "Arts"].
        if (data.getItem().getCategories().isEmpty()) {
            for (NewsItem news : data.getItem().getNewsItems()) {
                String category = news.getCategory();
                if (category != null && !category.isEmpty() && !data.getItem().getCategories().contains(category)) {
                    data.getItem().getCategories().add(category);
                }
            }
        }
    }

    private void readItem(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A "categories" value that is not an array is skipped.
            if (name.equals("categories") && reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // Names are added exactly as given, duplicates and "" included. Even a single
                    // null entry makes the list non-empty, so the fallback in readJsonStream does
                    // not run.
                    data.getItem().getCategories().add(readString(reader));
                }
                reader.endArray();
            } else if (name.equals("news") && reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                while (reader.hasNext()) {
                    data.getItem().getNewsItems().add(readNews(reader));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    private NewsItem readNews(JsonReader reader) throws IOException {
        NewsItem news = new NewsItem();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Keys must match exactly in lowercase; "Title" would fall through to the default
            // case.
            switch (name) {
                case "iservguid":
                    news.setiServGUID(readString(reader));
                    break;
                case "title":
                    news.setTitle(readString(reader));
                    break;
                case "description":
                    news.setDescription(readString(reader));
                    break;
                case "shortdescription":
                    news.setShortdescription(readString(reader));
                    break;
                case "link":
                    news.setLink(readString(reader));
                    break;
                case "pubdate":
                    news.setPubDate(readString(reader));
                    break;
                case "category":
                    news.setCategory(readString(reader));
                    break;
                case "image":
                    news.setImageURL(readString(reader));
                    break;
                case "attachments":
                    // Attachments are read only from an array; any other value is skipped, and the
                    // item keeps whatever its attachment list already holds.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            news.getAttachment().add(readAttachment(reader));
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                default:
                    // Skipping the value keeps the reader in step for the next key.
                    reader.skipValue();
            }
        }
        reader.endObject();
        return news;
    }

    private NewsItem.Attachment readAttachment(JsonReader reader) throws IOException {
        NewsItem.Attachment attachment = new NewsItem.Attachment();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("name")) {
                attachment.setName(readString(reader));
            } else if (name.equals("url")) {
                attachment.setUrl(readString(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return attachment;
    }

    /**
     * A string value; null in the feed gives "".
     */
    private static String readString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return "";
        }
        // For a number token nextString returns its text, so "id": 12 yields "12".
        return reader.nextString();
    }

    @Override
    public BulletinsData getData() {
        return data;
    }
}
