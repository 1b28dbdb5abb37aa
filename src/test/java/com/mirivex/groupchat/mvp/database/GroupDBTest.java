/*
 * Tests the rules of the GroupDB cache against hand-built rows, not a server. The group helper
 * turns a short JSON string into a GroupMember, and names reduces a list to its names in order, so
 * equality checks also check GroupDB's ordering. The first test covers per-user and per-role group
 * lists, row replacement, deletion, the list timestamp and the static unread counters. The second
 * covers which comments leaders and members get for a message, and how photos keep or lose their
 * new flag across batches.
 */
package com.mirivex.groupchat.mvp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.data.Comments;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Photos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cache rules the group screens rest on: groups by user and role, replaced not doubled; the unread
 * baselines; what a member and a leader see of a message's comments; new photos.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDBTest {

    private static final Gson GSON = new Gson();

    /**
     * Gson's plain fromJson parses leniently, so the unquoted keys and single-quoted values are
     * accepted. Any field that is not listed keeps its default.
     */
    private static GroupMember group(String gid, String name, String role) {
        return GSON.fromJson("{groupId:'" + gid + "',name:'" + name + "',roleLabel:'" + role + "'}", GroupMember.class);
    }

    private static List<String> names(List<GroupMember> groups) {
        List<String> names = new ArrayList<>();
        for (GroupMember g : groups) {
            names.add(g.getName());
        }
        return names;
    }

    @Test
    public void keepsEachUsersGroupsByRoleAndTheUnreadBaselines() {
        GroupDB db = GroupDB.getInstance();
        db.addGroup("u1", group("g1", "Chess", "Leader"));
        db.addGroup("u1", group("g2", "Band", "member"));
        db.addGroup("u1", group("g2", "Band Club", "Member"));   // the next list replaces the row
        db.addSwnGroup("u1", group("s1", "Alerts", ""));
        db.addGroup("u2", group("g3", "Drama", "Member"));

        // Band Club comes first even though Chess was added first, so the list is not in insertion
        // order. Drama (another user) and the Alerts row (added through addSwnGroup) are left out.
        assertEquals(Arrays.asList("Band Club", "Chess"), names(db.getAllGroups("u1")));
        assertEquals(Arrays.asList("Chess"), names(db.getGroups("u1", "Leader")));
        assertEquals(Arrays.asList("Band Club"), names(db.getGroups("u1", "Member")));
        // An unknown user gets an empty list rather than null, so callers can iterate without a
        // check.
        assertTrue(db.getGroups("u3", "Leader").isEmpty());
        assertEquals(Arrays.asList("Alerts"), names(db.getSwnGroups("u1")));
        assertEquals("Band Club", db.getGroupMember("g2", "u1").getName());
        // g3 exists, but only for u2. The lookup is keyed by group and user together.
        assertNull(db.getGroupMember("g3", "u1"));
        db.deleteGroup("u1", "g2");
        assertEquals(Arrays.asList("Chess"), names(db.getAllGroups("u1")));
        // "0" is what a user without a stored timestamp reads, and clearGroupCache returns the
        // user to it below.
        assertEquals("0", db.getGroupListTimestamp("u1"));
        db.addGroupListTimestamp("u1", "1700000000");
        assertEquals("1700000000", db.getGroupListTimestamp("u1"));

        // a group's seen count and a message's seen count are kept apart; reset forgets the id
        assertEquals(-1, GroupDB.getUnreadCount("g1", -1, false));
        GroupDB.incrementUnreadCount("g1", 4, false);
        GroupDB.incrementUnreadCount("g1", 5, false);
        GroupDB.incrementUnreadCount("g1", 2, true);
        // Storing 4 and then 5 reads back 5, not 9, so each increment call overwrites the stored
        // value rather than adding to it.
        assertEquals(5, GroupDB.getUnreadCount("g1", 0, false));
        // The true flag writes a separate slot, which is why storing 2 there left the group count
        // at 5.
        assertEquals(2, GroupDB.getUnreadCount("g1", 0, true));
        GroupDB.resetUnreadCount("g1");
        assertEquals(0, GroupDB.getUnreadCount("g1", 0, false));
        assertEquals(0, GroupDB.getUnreadCount("g1", 0, true));

        db.clearGroupCache();
        assertTrue(db.getAllGroups("u1").isEmpty());
        assertEquals("0", db.getGroupListTimestamp("u1"));
    }

    @Test
    public void membersDoNotSeeRemovedCommentsAndNewPhotosStayNewUntilTheLibraryIsLeft() {
        GroupDB db = GroupDB.getInstance();
        // The rows are deliberately out of time order. c3 carries only an aliasComment and
        // isModified '2', and c4 belongs to another message.
        Comments[] comments = GSON.fromJson("["
                + "{messageCommentId:'c2',messageId:'m1',comment:'second',isModified:'1',createdOnTimeStamp:'2024-01-02 10:00:00'},"
                + "{messageCommentId:'c1',messageId:'m1',comment:'first',createdOnTimeStamp:'2024-01-01 10:00:00'},"
                + "{messageCommentId:'c3',messageId:'m1',aliasComment:'removed',isModified:'2',createdOnTimeStamp:'2024-01-03 10:00:00'},"
                + "{messageCommentId:'c4',messageId:'m2',comment:'other',createdOnTimeStamp:'2024-01-01 09:00:00'}]",
                Comments[].class);
        db.addComments(Arrays.asList(comments));
        // The leader gets all three m1 comments, oldest first (c1, c2, c3). c4 is excluded because
        // it belongs to m2.
        List<Comments> leader = db.getLeaderComments("m1");
        List<Comments> member = db.getMemberComments("m1");
        assertEquals(3, leader.size());
        assertEquals("c1", leader.get(0).getMessageCommentId());
        assertEquals("c3", leader.get(2).getMessageCommentId());
        // The member loses c3, the row with isModified '2', but keeps c2 with isModified '1'. That
        // leaves c1, then c2 ("second") at index 1.
        assertEquals(2, member.size());
        assertEquals("second", member.get(1).getComment());

        ArrayList<Photos> photos = new ArrayList<>(Arrays.asList(GSON.fromJson("["
                + "{photoId:'p1',groupId:'g1',photo:'a.jpg',createdOnTimeStamp:'2024-01-01 10:00:00'},"
                + "{photoId:'p2',groupId:'g1',photo:'b.jpg',createdOnTimeStamp:'2024-01-02 10:00:00'}]", Photos[].class)));
        db.addPhotos(photos);
        // Newest first, so index 0 is p2, and freshly added photos are flagged new.
        assertTrue(db.getPhotos("g1").get(0).isNew());
        // Marks every stored photo as no longer new before the next batch arrives.
        db.updateAllPhotos();
        db.addPhotos(new ArrayList<>(Arrays.asList(GSON.fromJson(
                "[{photoId:'p2',groupId:'g1',photo:'b2.jpg',createdOnTimeStamp:'2024-01-02 10:00:00'},"
                        + "{photoId:'p3',groupId:'g1',photo:'c.jpg',createdOnTimeStamp:'2024-01-03 10:00:00'}]",
                Photos[].class))));
        ArrayList<Photos> stored = db.getPhotos("g1");
        // p2 arrives again but is replaced, not doubled: p1, p2, p3 give three rows, newest (p3)
        // first.
        assertEquals(3, stored.size());
        assertEquals("p3", stored.get(0).getPhotoId());
        assertTrue(stored.get(0).isNew());
        assertEquals("b2.jpg", stored.get(1).getPhoto());
        // The replaced p2 takes the new file name but keeps the seen state set by updateAllPhotos;
        // only p3 is new.
        assertFalse(stored.get(1).isNew());
        assertTrue(db.getPhotos("g2").isEmpty());
    }
}
