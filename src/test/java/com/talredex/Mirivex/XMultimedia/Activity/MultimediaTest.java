/*
 * Checks the multimedia screens against registered feeds. The hub lists one entry per FEED and
 * routes each by its type. The image grid and photostream open their viewers. A video list leads
 * to a detail screen that plays and shares the video. The other two tests cover a grid load that
 * ends in a dialog and then succeeds on retry, and a photostream opened with a category id that
 * matches no feed.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;
import com.talredex.Mirivex.testing.StandIn;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 9: the multimedia hub routes its entries; the image grid and the photostream show their
 * images and open the viewer; a video list opens a video's details, which play and share it.
 */
@RunWith(RobolectricTestRunner.class)
public class MultimediaTest {

    /**
     * Every image, video and media URL below starts with this prefix, so assertions can rebuild
     * them.
     */
    private static final String IMG = "https://localhost:48443/feeds/";

    @Test
    public void hubRoutesGridsAndVideos() {
        StandIn.reset();
        // There are four FEED types, in order: images, instagram, youtube and Media. Each type
        // routes to a different screen, which routes checks by position.
        StandIn.feed("multimedia.php", "10", "<MULTIMEDIA>"
                + "<FEED id='1' defaultid='1' type='images'><NAME>Campus Photos</NAME>"
                + "<IMAGE><HIGHRES>" + IMG + "big1.png</HIGHRES><LOWRES>" + IMG + "small1.png</LOWRES></IMAGE>"
                + "<IMAGE><HIGHRES>" + IMG + "big2.png</HIGHRES><LOWRES>" + IMG + "small2.png</LOWRES></IMAGE></FEED>"
                + "<FEED id='5' type='instagram'><NAME>Instagram</NAME></FEED>"
                + "<FEED id='7' type='youtube'><NAME>Highlights</NAME><URL>" + IMG + "videos.php</URL></FEED>"
                + "<FEED id='8' type='Media'><NAME>Podcasts</NAME><MEDIA><TITLE>Ep 1</TITLE><URL>" + IMG + "ep1.mp3</URL></MEDIA></FEED>"
                + "</MULTIMEDIA>");
        // The photostream for module 10 has a FEED with id 5, the same id as the hub's 'instagram'
        // entry. Only the first image has a LINK.
        StandIn.feed("photostream.php", "10", "<PHOTOSTREAM><FEED id='5' name='Instagram' type='instagram'>"
                + "<IMAGE><HIGHRES>" + IMG + "i1.png</HIGHRES><LOWRES>" + IMG + "i1s.png</LOWRES><CAPTION>Game day</CAPTION>"
                + "<LINK>https://instagram.example/p/1</LINK></IMAGE>"
                + "<IMAGE><HIGHRES>" + IMG + "i2.png</HIGHRES><LOWRES>" + IMG + "i2s.png</LOWRES><CAPTION>Band</CAPTION></IMAGE>"
                + "</FEED></PHOTOSTREAM>");
        // Videos are registered without a module number, by the name in the youtube FEED's URL.
        StandIn.feed("videos.php", "<VIDEOS><VIDEO><TITLE>Kickoff</TITLE><DESCRIPTION>The first play</DESCRIPTION>"
                + "<RATING>3.7</RATING><URL>" + IMG + "kickoff.mp4</URL><VIEWS>120</VIEWS><LIKES>10</LIKES>"
                + "<DISLIKES>1</DISLIKES></VIDEO></VIDEOS>");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Intent open = ActivityPicker.pickActivity(home, 10, ActivityPicker.NO_SUBMODULE, "Multimedia", null, null);
        Multimedia hub = Robolectric.buildActivity(Multimedia.class, open).setup().get();
        ListView entries = hub.findViewById(R.id.common_baseretreivelistactivity_list);
        StandIn.waitFor(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 4);
        Intent[] routes = new Intent[4];
        // Clicks each entry in turn. getNextStartedActivity removes the intent it returns, so each
        // slot holds that click's intent.
        for (int i = 0; i < 4; i++) {
            entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            routes[i] = shadowOf(hub).getNextStartedActivity();
        }
        assertEquals(ImageGrid.class.getName(), routes[0].getComponent().getClassName());
        assertEquals(Photostream.class.getName(), routes[1].getComponent().getClassName());
        // The photostream receives the FEED id "5" as categoryId.
        assertEquals("5", routes[1].getStringExtra("categoryId"));
        assertEquals(VideoList.class.getName(), routes[2].getComponent().getClassName());
        assertEquals(ItemDisplayer.class.getName(), routes[3].getComponent().getClassName());
        // A Media feed's items are passed as a parcelled list under "medias".
        ArrayList<MultimediaFeed.Media> medias = routes[3].getParcelableArrayListExtra("medias");
        assertEquals("Ep 1", medias.get(0).getTitle());

        ImageGrid grid = Robolectric.buildActivity(ImageGrid.class, routes[0]).setup().get();
        GridView images = grid.findViewById(R.id.xmultimedia_imagegrid_gridview);
        StandIn.waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == 2);
        // Item 1 opens Slide with the HIGHRES URLs, so index 1 is big2.
        images.performItemClick(images.getAdapter().getView(1, null, images), 1, 1);
        Intent slideIntent = shadowOf(grid).getNextStartedActivity();
        assertEquals(Slide.class.getName(), slideIntent.getComponent().getClassName());
        assertEquals(IMG + "big2.png", slideIntent.getStringArrayListExtra("url").get(1));
        Slide slide = Robolectric.buildActivity(Slide.class, slideIntent).setup().get();
        // Position 1 of two images is shown as "2 of 2", counting from one.
        assertEquals("2 of 2", ((TextView) slide.findViewById(R.id.xmultimedia_slide_counter)).getText().toString());

        Photostream stream = Robolectric.buildActivity(Photostream.class, routes[1]).setup().get();
        GridView photos = stream.findViewById(R.id.xmultimedia_imagegrid_gridview);
        StandIn.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        // Photostream items open InstagramSlide for a result.
        Intent instagram = shadowOf(stream).getNextStartedActivityForResult().intent;
        assertEquals(InstagramSlide.class.getName(), instagram.getComponent().getClassName());
        InstagramSlide post = Robolectric.buildActivity(InstagramSlide.class, instagram).setup().get();
        assertEquals("Game day", ((TextView) post.findViewById(R.id.xmultimedia_slide_caption)).getText().toString());

        VideoList videos = Robolectric.buildActivity(VideoList.class, routes[2]).setup().get();
        ListView videoRows = videos.findViewById(R.id.xmultimedia_videolist_list);
        // There is one VIDEO element, so one row.
        StandIn.waitFor(() -> videoRows.getAdapter() != null && videoRows.getAdapter().getCount() == 1);
        videoRows.performItemClick(videoRows.getAdapter().getView(0, null, videoRows), 0, 0);
        Intent detailIntent = shadowOf(videos).getNextStartedActivity();
        assertEquals("Kickoff", detailIntent.getStringExtra("title"));
        DetailVideo detail = Robolectric.buildActivity(DetailVideo.class, detailIntent).setup().get();
        // VIEWS 120 is shown as "120 views".
        assertEquals("120 views", ((TextView) detail.findViewById(R.id.xmultimedia_detailvideo_views)).getText().toString());
        detail.findViewById(R.id.xmultimedia_detailvideo_playButton).performClick();
        // Play starts ACTION_VIEW with the video's URL as data.
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(IMG + "kickoff.mp4", play.getDataString());
        detail.findViewById(R.id.common_topbar_sharebutton).performClick();
        // The share button must leave a dialog showing.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share != null && share.isShowing());
    }

    @Test
    public void imageGridRetryAfterAFailedLoadShowsTheImages() {
        // Nothing is fed yet, so the first load for module 11 is expected to end in a dialog.
        StandIn.reset();
        Context app = RuntimeEnvironment.getApplication();
        ImageGrid grid = Robolectric.buildActivity(ImageGrid.class,
                new Intent(app, ImageGrid.class).putExtra("pos", 0).putExtra("ModuleID", 11)).setup().get();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The feed is registered only after the dialog is up, so the positive button's retry is
        // what finds it.
        StandIn.feed("multimedia.php", "<MULTIMEDIA><FEED id='1' defaultid='1' type='images'><NAME>Campus Photos</NAME>"
                + "<IMAGE><HIGHRES>" + IMG + "big1.png</HIGHRES><LOWRES>" + IMG + "small1.png</LOWRES></IMAGE></FEED></MULTIMEDIA>");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GridView images = grid.findViewById(R.id.xmultimedia_imagegrid_gridview);
        // The retry shows the one IMAGE in the feed.
        StandIn.waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == 1);
    }

    @Test
    public void photostreamWithAnUnknownCategoryOpensAllItsImages() {
        StandIn.reset();
        // Only the photostream for module 12 is fed, with one FEED of id 5.
        StandIn.feed("photostream.php", "12", "<PHOTOSTREAM><FEED id='5' name='Instagram' type='instagram'>"
                + "<IMAGE><HIGHRES>" + IMG + "i1.png</HIGHRES><LOWRES>" + IMG + "i1s.png</LOWRES></IMAGE>"
                + "<IMAGE><HIGHRES>" + IMG + "i2.png</HIGHRES><LOWRES>" + IMG + "i2s.png</LOWRES></IMAGE></FEED></PHOTOSTREAM>");
        // categoryId "9" matches no FEED id, yet the grid is expected to show both images of the
        // feed.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Photostream.class)
                .putExtra("ModuleID", 12).putExtra("categoryType", "images").putExtra("categoryId", "9");
        Photostream stream = Robolectric.buildActivity(Photostream.class, open).setup().get();
        GridView photos = stream.findViewById(R.id.xmultimedia_imagegrid_gridview);
        StandIn.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, 1);
        Intent slide = shadowOf(stream).getNextStartedActivityForResult().intent;
        // The viewer gets every HIGHRES URL, so index 1 is i2.
        assertEquals(IMG + "i2.png", slide.getStringArrayListExtra("url").get(1));
    }
}
