package com.talredex.Mirivex.Bulletins.Model;

import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;

import java.util.ArrayList;

/**
 * The bulletins feed: its item holds the bulletins and the names of their categories.
 */
public class BulletinsData {

    private final Item item = new Item();

    public Item getItem() {
        return item;
    }

    public static class Item {
        private final ArrayList<NewsItem> newsItems = new ArrayList<>();
        private final ArrayList<String> categories = new ArrayList<>();

        public ArrayList<NewsItem> getNewsItems() {
            return newsItems;
        }

        public ArrayList<String> getCategories() {
            return categories;
        }
    }
}
