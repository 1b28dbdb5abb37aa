/*
 * Feeds a JSON body to BulletinFeedParser.readJsonStream and checks the model returned by getData.
 * The input mixes unknown keys at several levels, a null description and repeated categories, and
 * contains no categories list of its own.
 */
package com.talredex.Mirivex.Bulletins.Parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talredex.Mirivex.Bulletins.Model.BulletinsData;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BulletinFeedParserTest {

    /**
     * Bulletins with their attachments; null values read as ""; without a categories list the
     * bulletins' own categories are taken once each; unknown keys are skipped.
     */
    @Test
    public void readsBulletinsAttachmentsAndTheirCategories() throws Exception {
        // status, the extra object and each bulletin's unknown key all have to be skipped without
        // breaking the parse of news.
        String json = "{\"status\":1,\"item\":{\"extra\":{\"a\":[1]},\"news\":["
                + "{\"iservguid\":\"b1\",\"title\":\"Game\",\"description\":null,\"category\":\"Sports\","
                + "\"attachments\":[{\"name\":\"Flyer\",\"url\":\"https://h/f.pdf\"}]},"
                + "{\"iservguid\":\"b2\",\"title\":\"Club\",\"description\":\"<p>x</p>\",\"category\":\"Clubs\"},"
                + "{\"iservguid\":\"b3\",\"title\":\"Match\",\"category\":\"Sports\",\"unknown\":true}]}}";
        BulletinFeedParser parser = new BulletinFeedParser(RuntimeEnvironment.getApplication());
        parser.readJsonStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));

        BulletinsData.Item item = parser.getData().getItem();
        assertEquals(3, item.getNewsItems().size());
        NewsItem game = item.getNewsItems().get(0);
        // A JSON null description comes back as "" and is reported as empty.
        assertEquals("", game.getDescription());
        assertTrue(game.isDescriptionEmpty());
        assertEquals("https://h/f.pdf", game.getAttachment().get(0).getUrl());
        assertEquals("Flyer", game.getAttachment().get(0).getName());
        // The categories are taken from the bulletins in the order they first appear, so Sports is
        // listed once even though two bulletins carry it.
        assertEquals(Arrays.asList("Sports", "Clubs"), item.getCategories());
    }
}
