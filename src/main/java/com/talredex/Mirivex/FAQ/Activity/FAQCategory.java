/*
 * Fetches the FAQ feed for a module (and a submodule when given) and shows either category names
 * or one category's questions. retreiveFeed builds the URL and a fresh FAQFeedParser.
 * onFeedRetrevied shows a dialog on failure or an empty feed, and otherwise calls setList. setList
 * sets questions only when it lists questions. onListItemClick uses that to decide between opening
 * this screen for a category and opening an answer in NewsDetails.
 */
package com.talredex.Mirivex.FAQ.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The FAQ: the categories of the FAQ feed (mid, smid); a category lists its questions (this screen
 * again, with extra "category"), and a question opens its answer. A feed with one category shows
 * its questions at once.
 */
public class FAQCategory extends BaseRetrieveListActivity {

    private static final String TAG = "FAQCategory";
    private int moduleID;
    private int subModuleID;
    private String category;
    private FAQFeedParser parser;
    private final List<String> rows = new ArrayList<>();
    /**
     * Null means the rows are category names. Non-null means the rows are these questions' texts,
     * in the same order.
     */
    private List<FAQFeedParser.Question> questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduleID = getIntent().getIntExtra("ModuleID", 0);
        subModuleID = getIntent().getIntExtra("SubModuleID", 0);
        category = getIntent().getStringExtra("category");
        String title = getIntent().getStringExtra("Title");
        // A category screen is titled with its category name, ahead of any Title extra.
        if (category != null) {
            setText(category);
        } else if (title != null) {
            setText(title);
        } else {
            setText(R.string.faqheading);
        }
        retreiveFeed();
    }

    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("mid", String.valueOf(moduleID));
        // smid is sent only for a positive submodule id; a missing extra defaults to 0 and is left
        // out.
        if (subModuleID > 0) {
            params.put("smid", String.valueOf(subModuleID));
        }
        parser = new FAQFeedParser();
        // The task name joins TAG and the module id, for example "FAQCategory_12".
        downloadTask = new DownloadOrRetrieveTask(this, TAG + "_" + moduleID, null,
                Utils.buildFeedUrl(this, R.string.faqFeed, params), parser, false, this);
        downloadTask.execute();
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        progressBar.setVisibility(View.GONE);
        if (statusCode != HttpURLConnection.HTTP_OK) {
            showDialog(DIALOG_NETWORK);
        } else if (parser.getCategories().isEmpty()) {
            showDialog(DIALOG_NO_DATA);
        } else {
            setList();
        }
    }

    @Override
    protected void setList() {
        rows.clear();
        questions = null;
        List<FAQFeedParser.FAQGroup> groups = parser.getCategories();
        // Example: at the top level with groups [General, Fees], the two names are listed. With a
        // single group, its questions are shown at once. On a category screen, the first group
        // whose name equals category is used.
        if (category == null && groups.size() > 1) {
            for (FAQFeedParser.FAQGroup group : groups) {
                rows.add(group.name);
            }
        } else {
            for (FAQFeedParser.FAQGroup group : groups) {
                if (category == null || group.name.equals(category)) {
                    questions = group.questions;
                    break;
                }
            }
            // If no group matches the category, the list is empty instead of failing.
            if (questions == null) {
                questions = new ArrayList<>();
            }
            for (FAQFeedParser.Question question : questions) {
                rows.add(question.question);
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.xcampusnews_newscategories_row,
                R.id.xcampusnews_categories_label, rows));
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Removes header views from the position, then ignores taps outside the rows.
        int index = position - l.getHeaderViewsCount();
        if (index < 0 || index >= rows.size()) {
            return;
        }
        Intent intent;
        if (questions == null) {
            intent = new Intent(this, FAQCategory.class);
            intent.putExtra("ModuleID", moduleID);
            intent.putExtra("SubModuleID", subModuleID);
            intent.putExtra("category", rows.get(index));
        } else {
            intent = new Intent(this, NewsDetails.class);
            intent.putExtra("Title", questions.get(index).question);
            intent.putExtra("Des", questions.get(index).answer);
            // Passes this screen's title on for the answer screen's title bar.
            intent.putExtra("TitleBarName", getActivityTitle());
            intent.putExtra("Callingfrom", TAG);
        }
        startActivityForResult(intent, 0);
    }

    /**
     * SAX handler of the FAQ feed: CATEGORY elements with a NAME and FAQ elements, each with a
     * QUESTION and an ANSWER. Questions outside any category form one unnamed category.
     */
    static class FAQFeedParser extends DefaultHandler {

        static class Question {
            String question = "";
            String answer = "";
        }

        static class FAQGroup {
            String name = "";
            final List<Question> questions = new ArrayList<>();
        }

        private final StringBuilder text = new StringBuilder();
        private final List<FAQGroup> groups = new ArrayList<>();
        private FAQGroup group;
        private Question question;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Each CATEGORY is appended as soon as it opens, so groups keep feed order, and a
            // category with no valid FAQ still lists.
            if (localName.equalsIgnoreCase("CATEGORY")) {
                group = new FAQGroup();
                groups.add(group);
            } else if (localName.equalsIgnoreCase("FAQ")) {
                question = new Question();
                // Consecutive FAQs outside any category share one unnamed group. Because group is
                // cleared when a CATEGORY ends, a later loose FAQ starts another unnamed group.
                if (group == null) {
                    group = new FAQGroup();
                    groups.add(group);
                }
            }
            text.setLength(0);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String value = text.toString().trim();
            if (localName.equalsIgnoreCase("FAQ")) {
                // An FAQ with empty question text is dropped, even if it has an answer.
                if (question != null && !question.question.isEmpty()) {
                    group.questions.add(question);
                }
                question = null;
            } else if (localName.equalsIgnoreCase("CATEGORY")) {
                group = null;
            } else if (question != null && localName.equalsIgnoreCase("QUESTION")) {
                question.question = value;
            } else if (question != null && localName.equalsIgnoreCase("ANSWER")) {
                question.answer = value;
            } else if (question == null && group != null && localName.equalsIgnoreCase("NAME")) {
                group.name = value;
            }
            text.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        List<FAQGroup> getCategories() {
            return groups;
        }
    }
}
