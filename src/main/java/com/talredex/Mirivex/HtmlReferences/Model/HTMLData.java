package com.talredex.Mirivex.HtmlReferences.Model;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the custom-text (HTML references) feed: a tree of levels. A level with child
 * levels is a node listing them; a level without is a leaf whose description is HTML.
 */
public class HTMLData {

    private List<Levels> level;

    public List<Levels> getLevel() {
        return level;
    }

    public static class Levels implements Serializable {
        private static final long serialVersionUID = 1L;

        private String title;
        private String description;
        private List<Levels> level;

        public List<Levels> getLevel() {
            return level;
        }

        public void setLevel(List<Levels> level) {
            this.level = level;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
