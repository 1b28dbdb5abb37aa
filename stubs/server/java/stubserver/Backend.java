package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The stand-in's groups backend: users, groups, members and invitations, roles, messages (with photos, files,
 * polls, locations), comments, direct messages, events, photos, uploads and school notifications, all in memory,
 * and the main app's form posts (contact form, tipline reports) and module poll votes.
 * Every reply is computed from this state and the request; stubs/server/README.md lists each endpoint.
 * Module accounts and notifications are read at start from the data folder's module_accounts.json and
 * notifications.json when present; tests seed it through the add* methods. All access is synchronized on this object.
 */
public final class Backend {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** Endpoints whose callers send the request token; a wrong or missing one answers 403. */
    private static final Set<String> TOKEN_CHECKED = Set.of(
            "group_comment_post.php", "group_comment_update.php", "group_comments_delete.php",
            "group_messages_events_delete.php", "group_send_direct_message.php", "group_photos_create.php",
            "group_messages_create.php", "group_message_photos_create.php", "group_swnmessage_photos_create.php",
            "delete_account.php", "group_user_update.php", "group_user_affiliation.php", "group_create.php",
            "group_message_update.php", "group_member_make_leader.php", "group_invite_member.php",
            "group_settings_update.php", "group_leave.php", "group_swnmessage_create.php", "group_event_create.php",
            "group_polls_vote.php", "group_message_emoji.php", "group_photo_approve.php", "group_photo_delete.php");

    private static final Set<String> ENDPOINTS = Set.of(
            "group_list_user.php", "group_join.php", "group_easyjoin_member_status_change.php",
            "group_member_role_update.php", "group_member_login_settings.php", "group_user_register.php",
            "group_user_login.php", "group_user_update.php", "group_user_affiliation.php", "group_create.php",
            "group_search.php", "group_messages_create.php", "group_message_update.php", "group_messages_list.php",
            "group_events_list.php", "group_event_create.php", "group_members_list.php",
            "group_member_make_leader.php", "group_invite_member.php", "group_settings_update.php", "group_leave.php",
            "group_wallpapers.php", "group_swnmessage_create.php", "group_message_byid.php",
            "group_message_comments.php", "group_comment_post.php", "group_comment_update.php",
            "group_comments_delete.php", "group_messages_events_delete.php", "group_send_direct_message.php",
            "group_photos_list.php", "group_photos_create.php", "group_message_photos_create.php",
            "group_swnmessage_photos_create.php", "group_file_upload.php", "group_attachments_list.php",
            "delete_account.php", "group_calendar.php", "notification_count.php", "notifications.php",
            "group_polls_vote.php", "group_message_emoji.php", "group_photo_approve.php", "group_photo_delete.php",
            "group_app_rating.php", "group_user_email.php", "module_login.php", "contact_form.php",
            "tipline_report.php", "poll_vote.php", "poll_results.php");

    // ---- state --------------------------------------------------------------------------------------------

    public static final class User {
        public String uid, firstName = "", lastName = "", email = "", password = "", device = "";
        public String loginType = "0", loginId = "", role = "", active = "1", icon = "";
        /** "1": the app should ask this user to rate it (ratingStatus of the group list). */
        public String ratingStatus = "0";
    }

    public static final class Group {
        public String gid, code, name, icon = "", wallpaper = "";
        public String directReplies = "1";
        public boolean approved = true, swn, photoApproval = true;
    }

    public static final class Membership {
        public String gid, uid, role = "Member";
        /** 1 = invited, waiting for the user to accept (easyMemberStatus). */
        public int invited;
        public String invitedBy = "";
        /** A leader asked to make this member a Leader; waiting for the member. */
        public boolean rolePending;
        public String rolePendingBy = "";
    }

    public static final class Message {
        public String msid, gid, uid, text = "", type = "", location = "", address = "", schedule = "";
        public String modified = "0", replyTo = "", attachment = "", attachmentName = "", attachmentThumb = "";
        public boolean important, direct, event;
        public String endTime = "";
        public List<String> to = new ArrayList<>();
        public List<String> photos = new ArrayList<>();
        public List<String> options = new ArrayList<>();
        public Map<String, String> votes = new LinkedHashMap<>();
        public Map<String, String> emoji = new LinkedHashMap<>();
        public long created;
    }

    public static final class Comment {
        public String cid, msid, gid, uid, text = "", photo = "", modified = "0";
        public long created;
    }

    public static final class Photo {
        public String pid, gid, uid, url, msid = "0";
        public boolean approved;
        public long created;
    }

    public static final class Upload {
        public String id, name, contentType;
        public byte[] bytes;

        public Upload(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public static final class Notification {
        public String title = "", message = "", url = "", firstName = "", schoolName = "", schoolCount = "1",
                photo = "";
        public List<String> photoList = new ArrayList<>();
        public long created;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final List<Membership> memberships = new ArrayList<>();
    public final Map<String, Message> messages = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final Map<String, Photo> photos = new LinkedHashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<String> wallpapers = new ArrayList<>();
    /** Accounts of the main app's protected modules (module_login.php): user name → password. */
    public final Map<String, String> moduleAccounts = new LinkedHashMap<>();
    /** Invitations by e-mail to users not yet registered: e-mail → gid list. */
    public final Map<String, List<String>> pendingInvites = new LinkedHashMap<>();
    /** Contact forms and tipline reports as they were posted (query and form params). */
    public final List<Map<String, String>> contactForms = new ArrayList<>();
    public final List<Map<String, String>> tiplineReports = new ArrayList<>();
    /** Votes of the module polls: "mid/iservguid/option" → count. */
    public final Map<String, Integer> pollVotes = new LinkedHashMap<>();

    private final String token;
    private final File dataDir;
    private String baseUrl = "https://localhost:" + StandInServer.DEFAULT_PORT + "/";
    private int nextId = 100;

    Backend(String token, File dataDir) {
        this.token = token;
        this.dataDir = dataDir;
        String accounts = data("module_accounts.json");
        if (accounts != null) {
            moduleAccounts.putAll(GSON.<Map<String, String>>fromJson(accounts,
                    new TypeToken<Map<String, String>>() { }.getType()));
        }
        String list = data("notifications.json");
        if (list != null) {
            for (Notification n : GSON.fromJson(list, Notification[].class)) {
                if (n.created == 0) n.created = now();
                notifications.add(n);
            }
        }
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String token() {
        return token;
    }

    public synchronized void reset() {
        users.clear();
        groups.clear();
        memberships.clear();
        messages.clear();
        comments.clear();
        photos.clear();
        uploads.clear();
        notifications.clear();
        wallpapers.clear();
        moduleAccounts.clear();
        pendingInvites.clear();
        contactForms.clear();
        tiplineReports.clear();
        pollVotes.clear();
    }

    // ---- seeding (tests) ----------------------------------------------------------------------------------

    public synchronized User addUser(String firstName, String lastName, String email) {
        User u = new User();
        u.uid = id();
        u.firstName = firstName;
        u.lastName = lastName;
        u.email = email;
        users.put(u.uid, u);
        return u;
    }

    public synchronized Group addGroup(String name, String code, User leader) {
        Group g = new Group();
        g.gid = id();
        g.name = name;
        g.code = code;
        groups.put(g.gid, g);
        if (leader != null) join(g, leader.uid, "Leader");
        return g;
    }

    public synchronized Membership join(Group g, String uid, String role) {
        Membership m = membership(g.gid, uid);
        if (m == null) {
            m = new Membership();
            m.gid = g.gid;
            m.uid = uid;
            memberships.add(m);
        }
        m.role = role;
        return m;
    }

    public synchronized Message addMessage(Group g, User from, String text) {
        Message m = newMessage(g.gid, from.uid);
        m.text = text;
        return m;
    }

    public synchronized Notification addNotification(String title, String message) {
        Notification n = new Notification();
        n.title = title;
        n.message = message;
        n.created = System.currentTimeMillis();
        notifications.add(n);
        return n;
    }

    public synchronized Membership membership(String gid, String uid) {
        for (Membership m : memberships) {
            if (m.gid.equals(gid) && m.uid.equals(uid)) return m;
        }
        return null;
    }

    // ---- dispatch -----------------------------------------------------------------------------------------

    boolean handles(String name) {
        return ENDPOINTS.contains(name);
    }

    synchronized StandInServer.Reply handle(StandInServer.Request r) {
        if (TOKEN_CHECKED.contains(r.name) && !token.equals(r.p("token"))) {
            return StandInServer.Reply.json(403, status(403, "Invalid token"));
        }
        switch (r.name) {
            case "group_user_register.php": return json(register(r));
            case "group_user_login.php": return json(login(r));
            case "group_search.php": return json(search(r));
            case "group_wallpapers.php": return json(obj("rc", 0, "rm", "", "wallpapers", wallpapers));
            case "notification_count.php": return json(notificationCount(r));
            case "notifications.php": return json(notificationData(r));
            case "group_file_upload.php": return json(fileUpload(r));
            case "module_login.php":
                if (!r.p("u").isEmpty() && r.p("p").equals(moduleAccounts.get(r.p("u")))) {
                    StandInServer.Reply session = json(obj("rc", 0));
                    session.headers.put("Set-Cookie", "session=" + r.p("u") + "; Path=/");
                    return session;
                }
                return json(status(1, "Invalid user name or password"));
            case "contact_form.php": return contactForm(r);
            case "tipline_report.php": return tiplineReport(r);
            case "poll_vote.php": return pollVote(r);
            case "poll_results.php": return pollResults(r);
            default: break;
        }
        User me = users.get(r.p("uid"));
        if (me == null) {
            return json(status(1, "Unknown user."));
        }
        switch (r.name) {
            case "group_list_user.php": return json(groupList(me));
            case "group_join.php": return json(joinByCode(me, r));
            case "group_easyjoin_member_status_change.php": return json(invitationAnswer(me, r));
            case "group_member_role_update.php": return json(roleAnswer(me, r));
            case "group_member_login_settings.php": return json(loginSettings(me, r));
            case "group_user_update.php": return json(userUpdate(me, r));
            case "group_user_affiliation.php": return json(affiliation(me, r));
            case "group_create.php": return json(createGroup(me, r));
            case "delete_account.php": return json(deleteAccount(me));
            case "group_app_rating.php":
                if ("1".equals(r.p("rs"))) me.ratingStatus = "0";
                return json(status(0, ""));
            case "group_user_email.php": {
                Map<String, Object> reply = status(0, "");
                reply.put("uemail", me.email);
                return json(reply);
            }
            default: break;
        }
        Group g = groups.get(r.p("gid"));
        Membership mine = g == null ? null : membership(g.gid, me.uid);
        if (g == null || mine == null || mine.invited == 1) {
            return json(status(1, "You are not a member of this group."));
        }
        switch (r.name) {
            case "group_messages_create.php": return json(createMessage(me, g, r, false));
            case "group_swnmessage_create.php": return json(createMessage(me, g, r, false));
            case "group_send_direct_message.php": return json(createMessage(me, g, r, true));
            case "group_message_photos_create.php":
            case "group_swnmessage_photos_create.php": return json(addMessagePhoto(me, g, r));
            case "group_event_create.php": return json(createEvent(me, g, r));
            case "group_message_update.php": return json(updateMessage(me, g, r));
            case "group_messages_list.php": return json(messageList(me, mine, g, r, false));
            case "group_events_list.php": return json(messageList(me, mine, g, r, true));
            case "group_message_byid.php": return json(messageById(me, mine, g, r));
            case "group_message_comments.php": return json(commentList(me, g, r));
            case "group_comment_post.php":
            case "group_comment_update.php": return json(postComment(me, g, r));
            case "group_comments_delete.php": return json(deleteComment(me, mine, g, r));
            case "group_messages_events_delete.php": return json(deleteMessage(me, mine, g, r));
            case "group_members_list.php": return json(memberList(g));
            case "group_member_make_leader.php": return json(makeLeader(me, mine, g, r));
            case "group_invite_member.php": return json(invite(me, mine, g, r));
            case "group_settings_update.php": return json(settings(mine, g, r));
            case "group_leave.php": memberships.remove(mine); return json(status(0, "You left " + g.name + "."));
            case "group_photos_list.php": return json(photoList(me, mine, g));
            case "group_photos_create.php": return json(createPhoto(me, mine, g, r));
            case "group_photo_approve.php": return json(approvePhoto(mine, g, r));
            case "group_photo_delete.php": return json(deletePhoto(me, mine, g, r));
            case "group_attachments_list.php": return json(attachmentList(me, g));
            case "group_polls_vote.php": return json(vote(me, g, r));
            case "group_message_emoji.php": return json(emoji(me, g, r));
            case "group_calendar.php": return calendar(g, r);
            default: return json(status(1, "Unknown endpoint."));
        }
    }

    /** /files/{id}/{name}: an uploaded file. */
    synchronized StandInServer.Reply file(String path) {
        String[] parts = path.split("/");
        Upload u = parts.length > 2 ? uploads.get(parts[2]) : null;
        if (u == null) {
            return new StandInServer.Reply(404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
        }
        return new StandInServer.Reply(200, u.contentType, u.bytes);
    }

    // ---- users --------------------------------------------------------------------------------------------

    private Map<String, Object> register(StandInServer.Request r) {
        String email = r.p("e").trim();
        String lf = r.p("lf");
        User u = null;
        for (User x : users.values()) {
            boolean social = !"0".equals(lf) && !r.p("lid").isEmpty() && lf.equals(x.loginType)
                    && r.p("lid").equals(x.loginId);
            if (social || (!email.isEmpty() && email.equalsIgnoreCase(x.email))) {
                u = x;
                break;
            }
        }
        if (u == null) {
            if (email.isEmpty() || r.p("fn").trim().isEmpty()) {
                return status(1, "Please enter your name and e-mail address.");
            }
            u = addUser(r.p("fn").trim(), r.p("ln").trim(), email);
            u.password = r.p("pwd");
            u.loginType = lf.isEmpty() ? "0" : lf;
            u.loginId = r.p("lid");
            u.active = "0";
            List<String> invites = pendingInvites.remove(email.toLowerCase(Locale.ROOT));
            if (invites != null) {
                for (String gid : invites) {
                    Group g = groups.get(gid);
                    if (g != null) join(g, u.uid, "Member").invited = 1;
                }
            }
        }
        u.device = r.p("d");
        return userReply(u);
    }

    private Map<String, Object> login(StandInServer.Request r) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(r.p("e").trim()) && u.password.equals(r.p("pwd"))) {
                u.device = r.p("d");
                return userReply(u);
            }
        }
        return status(1, "Wrong e-mail address or password.");
    }

    private Map<String, Object> userReply(User u) {
        Map<String, Object> m = status(0, "");
        m.put("uid", u.uid);
        m.put("fn", u.firstName);
        m.put("ln", u.lastName);
        m.put("e", u.email);
        m.put("role", u.role);
        m.put("active", u.active);
        return m;
    }

    private Map<String, Object> loginSettings(User me, StandInServer.Request r) {
        if (!r.p("lf").isEmpty()) me.loginType = r.p("lf");
        if (!r.p("lid").isEmpty()) me.loginId = r.p("lid");
        if (!r.p("d").isEmpty()) me.device = r.p("d");
        return status(0, "Your login settings were saved.");
    }

    private Map<String, Object> userUpdate(User me, StandInServer.Request r) {
        if (r.p("fn").trim().isEmpty() || r.p("e").trim().isEmpty()) {
            return status(1, "Please enter your name and e-mail address.");
        }
        me.firstName = r.p("fn").trim();
        me.lastName = r.p("ln").trim();
        me.email = r.p("e").trim();
        return status(0, "Your profile was updated.");
    }

    private Map<String, Object> affiliation(User me, StandInServer.Request r) {
        me.role = r.p("role");
        me.active = "1";
        Map<String, Object> m = status(0, "");
        m.put("active", me.active);
        m.put("aa", "1");
        return m;
    }

    private Map<String, Object> deleteAccount(User me) {
        users.remove(me.uid);
        memberships.removeIf(m -> m.uid.equals(me.uid));
        return status(0, "Your account was deleted.");
    }

    // ---- groups -------------------------------------------------------------------------------------------

    private Map<String, Object> groupList(User me) {
        List<Object> leaders = new ArrayList<>(), members = new ArrayList<>(), swn = new ArrayList<>();
        for (Membership m : memberships) {
            if (!m.uid.equals(me.uid)) continue;
            Group g = groups.get(m.gid);
            if (g == null) continue;
            Map<String, Object> row = groupMember(g, m, me);
            if (g.swn) swn.add(row);
            else if ("Leader".equals(m.role)) leaders.add(row);
            else members.add(row);
        }
        Map<String, Object> reply = status(0, "");
        reply.put("server_timestamp", now());
        reply.put("post_max_size", 8);
        reply.put("uemail", me.email);
        reply.put("ratingStatus", me.ratingStatus);
        reply.put("leaders", leaders);
        reply.put("members", members);
        reply.put("SWNGroup", swn);
        return reply;
    }

    /** One group as this user sees it (the app's GroupMember model). */
    private Map<String, Object> groupMember(Group g, Membership m, User me) {
        int msgs = 0, events = 0;
        for (Message x : messages.values()) {
            if (!x.gid.equals(g.gid) || !visible(x, me, m)) continue;
            if (x.event) events++;
            else msgs++;
        }
        int photoCount = 0;
        for (Photo p : photos.values()) {
            if (p.gid.equals(g.gid) && (p.approved || p.uid.equals(me.uid))) photoCount++;
        }
        int memberCount = 0;
        for (Membership x : memberships) {
            if (x.gid.equals(g.gid) && x.invited == 0) memberCount++;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("groupId", g.gid);
        row.put("groupIdentifier", g.code);
        row.put("name", g.name);
        row.put("roleLabel", m == null ? "" : m.role);
        row.put("isDirectRepliesOn", g.directReplies);
        row.put("isGroupApproved", g.approved ? "1" : "0");
        row.put("isUpdateRole", m != null && m.rolePending ? "1" : "0");
        row.put("rolePendingText", m != null && m.rolePending ? name(users.get(m.rolePendingBy))
                + " has changed your status to Leader." : "");
        row.put("memberPendingText", m != null && m.invited == 1 ? name(users.get(m.invitedBy))
                + " invited you to join " + g.name + "." : "");
        row.put("inactive", "0");
        row.put("icon", g.icon);
        row.put("wallpaper", g.wallpaper);
        // cumulative: the app subtracts the count it has seen
        row.put("unreadCount", msgs);
        row.put("messagesCount", msgs);
        row.put("eventsCount", events);
        row.put("photosCount", photoCount);
        row.put("membersCount", memberCount);
        row.put("easyMemberStatus", m == null ? 0 : m.invited);
        row.put("message_responses", obj("isResponseDirectReplyOn", "0".equals(g.directReplies) ? 0 : 1,
                "isDirectMessagingOn", "0".equals(g.directReplies) ? 0 : 1));
        return row;
    }

    private Map<String, Object> joinByCode(User me, StandInServer.Request r) {
        String code = r.p("gi").replace(" ", "");
        Group g = byCode(code);
        if (code.isEmpty() || g == null || g.swn) {
            return status(1, "No group has the code " + code + ".");
        }
        Membership m = membership(g.gid, me.uid);
        if (m != null && m.invited == 0) {
            return status(2, "You are already a member of " + g.name + ".");
        }
        m = join(g, me.uid, m == null ? "Member" : m.role);
        m.invited = 0;
        Map<String, Object> reply = status(0, "Congratulations! You have joined " + g.name + ".");
        reply.put("groupdetails", groupMember(g, m, me));
        return reply;
    }

    private Map<String, Object> invitationAnswer(User me, StandInServer.Request r) {
        Membership m = membership(r.p("gid"), r.p("auid").isEmpty() ? me.uid : r.p("auid"));
        if (m == null || m.invited != 1) return status(1, "There is no invitation to answer.");
        if ("1".equals(r.p("act"))) m.invited = 0;
        else if ("2".equals(r.p("act"))) memberships.remove(m);
        else return status(1, "Unknown answer.");
        return status(0, "");
    }

    private Map<String, Object> roleAnswer(User me, StandInServer.Request r) {
        Membership m = membership(r.p("gid"), me.uid);
        if (m == null || !m.rolePending) return status(1, "There is no role change to answer.");
        m.rolePending = false;
        if ("ua".equals(r.p("rt"))) m.role = "Leader";
        return status(0, "");
    }

    private Map<String, Object> createGroup(User me, StandInServer.Request r) {
        String name = r.p("gn").trim();
        if (name.isEmpty()) return status(1, "Please enter a group name.");
        String stem = name.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
        stem = stem.substring(0, Math.min(4, stem.length()));
        String code = stem;
        for (int i = 1; code.isEmpty() || byCode(code) != null; i++) code = stem + i;
        Group g = addGroup(name, code, me);
        Map<String, Object> reply = status(0, "Your group " + name + " was created.");
        reply.put("groupdetails", groupMember(g, membership(g.gid, me.uid), me));
        return reply;
    }

    private Map<String, Object> search(StandInServer.Request r) {
        String q = r.p("q").trim().toLowerCase(Locale.ROOT);
        User me = users.get(r.p("uid"));
        List<Object> found = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.swn || q.isEmpty()) continue;
            if (g.name.toLowerCase(Locale.ROOT).contains(q) || g.code.toLowerCase(Locale.ROOT).contains(q)) {
                found.add(groupMember(g, me == null ? null : membership(g.gid, me.uid), me == null ? new User() : me));
            }
        }
        Map<String, Object> reply = status(0, found.isEmpty() ? "No group found." : "");
        reply.put("groups", found);
        return reply;
    }

    private Map<String, Object> settings(Membership mine, Group g, StandInServer.Request r) {
        if (!"Leader".equals(mine.role)) return status(1, "Only a leader can change the settings.");
        String code = r.p("gi").replace(" ", "");
        if (!code.isEmpty()) {
            Group other = byCode(code);
            if (other != null && other != g) return status(1, "The group code " + code + " is already taken.");
            g.code = code;
        }
        if (!r.p("gn").trim().isEmpty()) g.name = r.p("gn").trim();
        if (!r.p("dr").isEmpty()) g.directReplies = r.p("dr");
        return status(0, "The settings were saved.");
    }

    private Map<String, Object> memberList(Group g) {
        List<Object> list = new ArrayList<>();
        for (Membership m : memberships) {
            User u = users.get(m.uid);
            if (!m.gid.equals(g.gid) || u == null || m.invited == 1) continue;
            list.add(obj("userId", u.uid, "groupId", g.gid, "firstName", u.firstName, "lastName", u.lastName,
                    "name", name(u), "icon", u.icon, "roleLabel", m.role, "email", u.email));
        }
        Map<String, Object> reply = status(0, "");
        reply.put("members", list);
        return reply;
    }

    private Map<String, Object> makeLeader(User me, Membership mine, Group g, StandInServer.Request r) {
        if (!"Leader".equals(mine.role)) return status(1, "Only a leader can do this.");
        Membership m = membership(g.gid, r.p("muid"));
        if (m == null) return status(1, "This user is not a member of the group.");
        m.rolePending = true;
        m.rolePendingBy = me.uid;
        return status(0, name(users.get(m.uid)) + " was asked to become a Leader.");
    }

    private Map<String, Object> invite(User me, Membership mine, Group g, StandInServer.Request r) {
        if (!"Leader".equals(mine.role)) return status(1, "Only a leader can invite members.");
        String email = r.p("e").trim();
        if (!email.contains("@")) return status(1, "Please enter a valid e-mail address.");
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                if (membership(g.gid, u.uid) != null) return status(1, name(u) + " is already in the group.");
                Membership m = join(g, u.uid, "Member");
                m.invited = 1;
                m.invitedBy = me.uid;
                return status(0, "Invitation sent to " + email + ".");
            }
        }
        pendingInvites.computeIfAbsent(email.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(g.gid);
        return status(0, "Invitation sent to " + email + ".");
    }

    // ---- messages, events, comments ---------------------------------------------------------------------

    private Map<String, Object> createMessage(User me, Group g, StandInServer.Request r, boolean direct) {
        Message m = messages.get(r.p("msid"));
        if (m == null || !m.gid.equals(g.gid)) {
            String mat = r.p("mat");
            if (r.files.isEmpty() && text(r, "ms").trim().isEmpty() && !"location".equals(mat)) {
                return createResponse(1, "Please enter a message.", "0");
            }
            if (direct && r.p("to").isEmpty()) return createResponse(1, "Please choose a recipient.", "0");
            m = newMessage(g.gid, me.uid);
            m.text = text(r, "ms");
            m.direct = direct;
            if (direct) m.to.addAll(Arrays.asList(r.p("to").split(",")));
            m.replyTo = r.p("rmid");
            m.important = "1".equals(r.p("imp"));
            m.schedule = r.p("st");
            m.location = r.p("loca");
            m.address = r.p("addr");
            if ("mcq".equals(mat)) {
                m.type = "mcq";
                m.options.addAll(Arrays.asList(r.p("opts").split("\\|")));
            } else if ("location".equals(mat)) {
                m.type = "location";
            }
        }
        attach(me, g, m, r);
        return createResponse(0, direct ? "Your message was sent." : "Your message was posted.", m.msid);
    }

    /** A file part of the request joins the message: a photo ("Photo" part or mat=photo) or an attachment. */
    private void attach(User me, Group g, Message m, StandInServer.Request r) {
        for (Map.Entry<String, Upload> e : r.files.entrySet()) {
            String url = store(e.getValue());
            if ("Photo".equals(e.getKey()) || "photo".equals(r.p("mat"))) {
                m.type = "photo";
                m.photos.add(url);
                if (!m.direct) {
                    Photo p = newPhoto(g.gid, me.uid, url);
                    p.msid = m.msid;
                    p.approved = true;
                }
            } else {
                m.type = "attachment";
                m.attachment = url;
                m.attachmentName = e.getValue().name;
                m.attachmentThumb = r.p("attthumbnail");
            }
        }
    }

    private Map<String, Object> addMessagePhoto(User me, Group g, StandInServer.Request r) {
        Message m = messages.get(r.p("msid"));
        if (m == null || !m.gid.equals(g.gid)) return createResponse(1, "No such message.", "0");
        attach(me, g, m, r);
        return createResponse(0, "", m.msid);
    }

    private Map<String, Object> createEvent(User me, Group g, StandInServer.Request r) {
        if (text(r, "ms").trim().isEmpty() || r.p("st").isEmpty()) {
            return createResponse(1, "Please enter a title and a start time.", "0");
        }
        Message m = newMessage(g.gid, me.uid);
        m.event = true;
        m.text = text(r, "ms").trim();
        m.schedule = r.p("st");
        m.endTime = r.p("et");
        m.location = r.p("loca");
        m.address = r.p("addr");
        return createResponse(0, "The event was added.", m.msid);
    }

    private Map<String, Object> updateMessage(User me, Group g, StandInServer.Request r) {
        Message m = messages.get(r.p("msid"));
        if (m == null || !m.gid.equals(g.gid) || !m.uid.equals(me.uid)) return status(1, "You can't edit this message.");
        m.text = text(r, "ms");
        m.modified = "1";
        return status(0, "The message was updated.");
    }

    private Map<String, Object> messageList(User me, Membership mine, Group g, StandInServer.Request r, boolean events) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages.values()) {
            if (m.gid.equals(g.gid) && m.event == events && visible(m, me, mine)) list.add(m);
        }
        list.sort((a, b) -> Long.compare(b.created, a.created));
        List<Object> out = new ArrayList<>();
        for (Message m : list) out.add(message(m, me, r.p("tz")));
        Map<String, Object> reply = status(0, "");
        reply.put("server_timestamp", now());
        reply.put("messages", out);
        return reply;
    }

    private Map<String, Object> messageById(User me, Membership mine, Group g, StandInServer.Request r) {
        Message m = messages.get(r.p("msid"));
        Map<String, Object> reply = status(0, "");
        List<Object> out = new ArrayList<>();
        if (m != null && m.gid.equals(g.gid) && visible(m, me, mine)) out.add(message(m, me, r.p("tz")));
        else reply = status(1, "This message is no longer available.");
        reply.put("messages", out);
        return reply;
    }

    /** The app's Messages model. */
    private Map<String, Object> message(Message m, User me, String tz) {
        User from = users.get(m.uid);
        int count = 0;
        for (Comment c : comments.values()) if (c.msid.equals(m.msid)) count++;
        List<Object> options = new ArrayList<>();
        for (int i = 0; i < m.options.size(); i++) {
            String oid = String.valueOf(i + 1);
            int votes = 0;
            for (String v : m.votes.values()) if (v.equals(oid)) votes++;
            options.add(obj("optionId", oid, "option", m.options.get(i), "votes", votes));
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("messageId", m.msid);
        row.put("groupId", m.gid);
        row.put("message", m.text);
        row.put("userId", m.uid);
        row.put("firstName", from == null ? "" : from.firstName);
        row.put("lastName", from == null ? "" : from.lastName);
        row.put("mPhoto", from == null ? "" : from.icon);
        row.put("isMarkedImportant", m.important ? "1" : "0");
        row.put("isScheduleOn", m.schedule.isEmpty() ? "0" : "1");
        row.put("scheduleTime", m.schedule);
        row.put("isModified", m.modified);
        row.put("isDirectMessage", m.direct ? "1" : "0");
        row.put("attachmentTypeLabel", m.type);
        row.put("msgAdmin", m.uid);
        row.put("createdOnTimeStamp", time(m.created, tz));
        row.put("grpmsgcommentstotal", count);
        row.put("emojiId", m.emoji.getOrDefault(me.uid, ""));
        row.put("totalLikes", String.valueOf(m.emoji.size()));
        row.put("attachment", "photo".equals(m.type) ? String.join(",", m.photos) : m.attachment);
        row.put("attachmentName", m.attachmentName);
        String[] latLng = m.location.split(",");
        row.put("latitude", latLng.length == 2 ? latLng[0].trim() : "");
        row.put("longitude", latLng.length == 2 ? latLng[1].trim() : "");
        row.put("address", m.address);
        row.put("options", options);
        row.put("myVote", m.votes.getOrDefault(me.uid, ""));
        return row;
    }

    private Map<String, Object> commentList(User me, Group g, StandInServer.Request r) {
        Message m = messages.get(r.p("msid"));
        if (m == null || !m.gid.equals(g.gid)) return status(1, "This message is no longer available.");
        // A leader still gets a removed comment's text (the app's removed-comment screen shows it).
        Membership mine = membership(g.gid, me.uid);
        boolean leader = mine != null && "Leader".equals(mine.role);
        List<Object> out = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (!c.msid.equals(m.msid)) continue;
            User u = users.get(c.uid);
            out.add(obj("messageCommentId", c.cid, "messageId", c.msid, "userId", c.uid,
                    "firstName", u == null ? "" : u.firstName, "lastName", u == null ? "" : u.lastName,
                    "mPhoto", u == null ? "" : u.icon, "photo", c.photo,
                    "comment", "2".equals(c.modified) && !leader ? "" : c.text,
                    "aliasComment", "2".equals(c.modified) ? "This comment was removed." : "",
                    "isModified", c.modified, "createdOnTimeStamp", time(c.created, r.p("tz"))));
        }
        Map<String, Object> reply = status(0, "");
        reply.put("comments", out);
        reply.put("emojiIconId", m.emoji.getOrDefault(me.uid, ""));
        reply.put("totalLikes", String.valueOf(m.emoji.size()));
        return reply;
    }

    private Map<String, Object> postComment(User me, Group g, StandInServer.Request r) {
        Message m = messages.get(r.p("msid"));
        if (m == null || !m.gid.equals(g.gid)) return status(1, "This message is no longer available.");
        Comment c;
        if (!r.p("cmtid").isEmpty()) {
            c = comments.get(r.p("cmtid"));
            if (c == null || !c.uid.equals(me.uid)) return status(1, "You can't edit this comment.");
            c.modified = "1";
        } else {
            c = new Comment();
            c.cid = id();
            c.msid = m.msid;
            c.gid = g.gid;
            c.uid = me.uid;
            c.created = now();
            comments.put(c.cid, c);
        }
        if (r.params.containsKey("cmt")) c.text = text(r, "cmt");
        for (Upload u : r.files.values()) c.photo = store(u);
        if (c.text.trim().isEmpty() && c.photo.isEmpty()) {
            comments.remove(c.cid);
            return status(1, "Please enter a comment.");
        }
        Map<String, Object> reply = status(0, "Your comment was posted.");
        reply.put("messageCommentId", c.cid);
        return reply;
    }

    private Map<String, Object> deleteComment(User me, Membership mine, Group g, StandInServer.Request r) {
        Comment c = comments.get(r.p("cid"));
        if (c == null || !c.gid.equals(g.gid)) return status(1, "No such comment.");
        if (!c.uid.equals(me.uid) && !"Leader".equals(mine.role)) return status(1, "You can't remove this comment.");
        c.modified = "2";
        return status(0, "The comment was removed.");
    }

    private Map<String, Object> deleteMessage(User me, Membership mine, Group g, StandInServer.Request r) {
        Message m = messages.get(r.p("id"));
        if (m == null || !m.gid.equals(g.gid) || m.event != "2".equals(r.p("t"))) return status(1, "Nothing to delete.");
        if (!m.uid.equals(me.uid) && !"Leader".equals(mine.role)) return status(1, "You can't delete this.");
        messages.remove(m.msid);
        comments.values().removeIf(c -> c.msid.equals(m.msid));
        photos.values().removeIf(p -> p.msid.equals(m.msid));
        return status(0, m.event ? "The event was deleted." : "The message was deleted.");
    }

    private Map<String, Object> vote(User me, Group g, StandInServer.Request r) {
        Message m = messages.get(r.p("msid"));
        if (m == null || !m.gid.equals(g.gid) || !"mcq".equals(m.type)) return status(1, "No such poll.");
        int oid;
        try {
            oid = Integer.parseInt(r.p("opid"));
        } catch (NumberFormatException e) {
            oid = 0;
        }
        if (oid < 1 || oid > m.options.size()) return status(1, "No such option.");
        m.votes.put(me.uid, String.valueOf(oid));
        return status(0, "Thank you for voting.");
    }

    private Map<String, Object> emoji(User me, Group g, StandInServer.Request r) {
        Message m = messages.get(r.p("msid"));
        if (m == null || !m.gid.equals(g.gid)) return status(1, "No such message.");
        if (r.p("eid").isEmpty() || "0".equals(r.p("eid"))) m.emoji.remove(me.uid);
        else m.emoji.put(me.uid, r.p("eid"));
        Map<String, Object> reply = status(0, "");
        reply.put("totalLikes", m.emoji.size());
        return reply;
    }

    // ---- photos and files ---------------------------------------------------------------------------------

    private Map<String, Object> photoList(User me, Membership mine, Group g) {
        boolean leader = "Leader".equals(mine.role);
        List<Object> out = new ArrayList<>();
        int unapproved = 0;
        for (Photo p : photos.values()) {
            if (!p.gid.equals(g.gid)) continue;
            if (!p.approved) unapproved++;
            if (!p.approved && !leader && !p.uid.equals(me.uid)) continue;
            User u = users.get(p.uid);
            out.add(obj("photoId", p.pid, "groupId", p.gid, "messageId", p.msid, "userId", p.uid,
                    "firstName", u == null ? "" : u.firstName, "lastName", u == null ? "" : u.lastName,
                    "photo", p.url, "photoThumb", p.url, "caption", "", "isApproved", p.approved ? "1" : "0",
                    "createdOnTimeStamp", time(p.created, "")));
        }
        Map<String, Object> row = groupMember(g, mine, me);
        Map<String, Object> reply = status(0, "");
        reply.put("server_timestamp", now());
        reply.put("unApprovedPhotoCount", leader ? String.valueOf(unapproved) : "0");
        reply.put("photos", out);
        reply.put("eventsCount", row.get("eventsCount"));
        reply.put("messagesCount", row.get("messagesCount"));
        reply.put("photosCount", row.get("photosCount"));
        reply.put("membersCount", row.get("membersCount"));
        return reply;
    }

    private Map<String, Object> createPhoto(User me, Membership mine, Group g, StandInServer.Request r) {
        if (r.files.isEmpty()) return status(1, "No photo was sent.");
        boolean approved = "Leader".equals(mine.role) || !g.photoApproval;
        for (Upload u : r.files.values()) {
            Photo p = newPhoto(g.gid, me.uid, store(u));
            p.approved = approved;
        }
        Map<String, Object> reply = status(0, approved
                ? "Your photo was added." : "Your photo was sent to the leaders for approval.");
        reply.put("messageId", r.params.getOrDefault("msid", "0"));
        reply.put("isPhotoApproved", approved ? 1 : 0);
        return reply;
    }

    private Map<String, Object> approvePhoto(Membership mine, Group g, StandInServer.Request r) {
        Photo p = photos.get(r.p("pid"));
        if (p == null || !p.gid.equals(g.gid)) return status(1, "No such photo.");
        if (!"Leader".equals(mine.role)) return status(1, "Only a leader can approve photos.");
        if ("1".equals(r.p("act"))) p.approved = true;
        else photos.remove(p.pid);
        return status(0, "");
    }

    private Map<String, Object> deletePhoto(User me, Membership mine, Group g, StandInServer.Request r) {
        Photo p = photos.get(r.p("pid"));
        if (p == null || !p.gid.equals(g.gid)) return status(1, "No such photo.");
        if (!p.uid.equals(me.uid) && !"Leader".equals(mine.role)) return status(1, "You can't delete this photo.");
        photos.remove(p.pid);
        return status(0, "The photo was deleted.");
    }

    private Map<String, Object> attachmentList(User me, Group g) {
        List<Object> out = new ArrayList<>();
        for (Message m : messages.values()) {
            if (!m.gid.equals(g.gid) || m.attachment.isEmpty() || (m.direct && !m.uid.equals(me.uid)
                    && !m.to.contains(me.uid))) continue;
            User u = users.get(m.uid);
            out.add(obj("MessageId", m.msid, "Attachment", m.attachment, "UserId", m.uid, "GroupId", m.gid,
                    "FirstName", u == null ? "" : u.firstName, "LastName", u == null ? "" : u.lastName,
                    "AttachmentThumb", m.attachmentThumb));
        }
        Map<String, Object> reply = status(0, "");
        reply.put("attachments", out);
        return reply;
    }

    private Map<String, Object> fileUpload(StandInServer.Request r) {
        if (r.files.isEmpty()) return status(1, "No file was sent.");
        String url = "";
        for (Upload u : r.files.values()) url = store(u);
        Map<String, Object> reply = status(0, "The file was received.");
        reply.put("url", url);
        return reply;
    }

    // ---- the main app's forms and polls ------------------------------------------------------------------

    /** The contact form: name, e-mail and message are required (else HTTP 400, which the app reads as not sent). */
    private StandInServer.Reply contactForm(StandInServer.Request r) {
        if (r.p("name").trim().isEmpty() || r.p("email").trim().isEmpty() || r.p("message").trim().isEmpty()) {
            return StandInServer.Reply.json(400, status(1, "Please enter your name, e-mail address and message."));
        }
        contactForms.add(new LinkedHashMap<>(r.params));
        return json(status(0, "Thank you. Your message was sent."));
    }

    /**
     * A tipline report: the description is required, and the reporter's name and an e-mail or phone when the
     * category (issuecategory) is IsRequired "true" or "1" in the data folder's tipline_categories.php.
     */
    private StandInServer.Reply tiplineReport(StandInServer.Request r) {
        boolean contactRequired = false;
        String feed = data("tipline_categories.php");
        if (feed != null) {
            for (JsonElement c : JsonParser.parseString(feed).getAsJsonObject().getAsJsonArray("categories")) {
                JsonObject category = c.getAsJsonObject();
                String required = category.has("IsRequired") ? category.get("IsRequired").getAsString() : "";
                if (category.get("categoryId").getAsString().equals(r.p("issuecategory"))) {
                    contactRequired = "true".equalsIgnoreCase(required) || "1".equals(required);
                }
            }
        }
        if (r.p("description").trim().isEmpty() || (contactRequired && (r.p("name").trim().isEmpty()
                || (r.p("email").trim().isEmpty() && r.p("phone").trim().isEmpty())))) {
            return StandInServer.Reply.json(400, status(1, "The report lacks what its category requires."));
        }
        tiplineReports.add(new LinkedHashMap<>(r.params));
        return json(status(0, "Thank you. Your report was sent."));
    }

    /** A vote (mid, iservguid, option 1..n) for a poll of the module's polls document; else HTTP 400. */
    private StandInServer.Reply pollVote(StandInServer.Request r) {
        Document polls = polls(r.p("mid"));
        int option;
        try {
            option = Integer.parseInt(r.p("option"));
        } catch (NumberFormatException e) {
            option = 0;
        }
        Element poll = null;
        NodeList list = polls == null ? null : polls.getElementsByTagName("POLL");
        for (int i = 0; list != null && i < list.getLength(); i++) {
            if (((Element) list.item(i)).getAttribute("iservguid").equals(r.p("iservguid"))) poll = (Element) list.item(i);
        }
        if (poll == null || option < 1 || option > poll.getElementsByTagName("OPTION").getLength()) {
            return StandInServer.Reply.json(400, status(1, "No such poll or option."));
        }
        pollVotes.merge(r.p("mid") + "/" + r.p("iservguid") + "/" + option, 1, Integer::sum);
        return new StandInServer.Reply(200, "text/xml; charset=utf-8",
                "<VOTE status=\"ok\"/>".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The module's polls document (polls.php.{mid}, else polls.php) with the votes recorded for each OPTION in
     * its votes attribute; only the poll named by iservguid when the query has one. No document: 404.
     */
    private StandInServer.Reply pollResults(StandInServer.Request r) {
        Document polls = polls(r.p("mid"));
        if (polls == null) {
            return new StandInServer.Reply(404, "text/plain", "No document polls.php".getBytes(StandardCharsets.UTF_8));
        }
        NodeList list = polls.getElementsByTagName("POLL");
        for (int i = list.getLength() - 1; i >= 0; i--) {
            Element poll = (Element) list.item(i);
            String guid = poll.getAttribute("iservguid");
            if (!r.p("iservguid").isEmpty() && !guid.equals(r.p("iservguid"))) {
                poll.getParentNode().removeChild(poll);
                continue;
            }
            NodeList options = poll.getElementsByTagName("OPTION");
            for (int o = 0; o < options.getLength(); o++) {
                ((Element) options.item(o)).setAttribute("votes",
                        String.valueOf(pollVotes.getOrDefault(r.p("mid") + "/" + guid + "/" + (o + 1), 0)));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(polls), new StreamResult(out));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new StandInServer.Reply(200, "text/xml; charset=utf-8", out.toByteArray());
    }

    /** The module's polls document (polls.php.{mid}, else polls.php of the data folder), parsed; null without one. */
    private Document polls(String mid) {
        File file = new File(dataDir, "polls.php." + mid);
        if (!file.isFile()) file = new File(dataDir, "polls.php");
        if (!file.isFile()) return null;
        try {
            return DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            throw new IllegalStateException("polls.php: " + e, e);
        }
    }

    /** A file of the data folder as text, or null when there is none. */
    private String data(String name) {
        File f = new File(dataDir, name);
        try {
            return f.isFile() ? Files.readString(f.toPath()) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- calendar and notifications ---------------------------------------------------------------------

    /** The group's events as an iCalendar file, in the time zone asked for (tz). */
    private StandInServer.Reply calendar(Group g, StandInServer.Request r) {
        TimeZone zone = zone(r.p("tz"));
        SimpleDateFormat ics = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
        ics.setTimeZone(zone);
        StringBuilder b = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Mirivex stand-in//EN\r\n");
        for (Message m : messages.values()) {
            if (!m.gid.equals(g.gid) || !m.event) continue;
            long start = parseSchedule(m.schedule, zone);
            long end = m.endTime.isEmpty() ? start + 3600_000L : parseSchedule(m.endTime, zone);
            b.append("BEGIN:VEVENT\r\nUID:").append(m.msid).append("@stand-in\r\n")
                    .append("DTSTART:").append(ics.format(new Date(start))).append("\r\n")
                    .append("DTEND:").append(ics.format(new Date(end))).append("\r\n")
                    .append("SUMMARY:").append(m.text).append("\r\n");
            if (!m.address.isEmpty() || !m.location.isEmpty()) {
                b.append("LOCATION:").append(m.address.isEmpty() ? m.location : m.address).append("\r\n");
            }
            b.append("DESCRIPTION:").append(g.name).append("\r\nEND:VEVENT\r\n");
        }
        b.append("END:VCALENDAR\r\n");
        StandInServer.Reply reply = new StandInServer.Reply(200, "text/calendar; charset=utf-8",
                b.toString().getBytes(StandardCharsets.UTF_8));
        reply.headers.put("Content-Disposition", "attachment; filename=\"" + g.gid + ".ics\"");
        return reply;
    }

    private Map<String, Object> notificationCount(StandInServer.Request r) {
        long since;
        try {
            since = Long.parseLong(r.p("ts"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        int count = 0;
        for (Notification n : notifications) if (n.created > since) count++;
        Map<String, Object> reply = status(0, "");
        reply.put("server_timestamp", now());
        reply.put("notificationCount", count);
        return reply;
    }

    private Map<String, Object> notificationData(StandInServer.Request r) {
        List<Object> out = new ArrayList<>();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            Notification n = notifications.get(i);
            out.add(obj("title", n.title, "message", n.message, "url", n.url, "firstName", n.firstName,
                    "schoolName", n.schoolName, "schoolCount", n.schoolCount, "photo", n.photo,
                    "createdOnTimeStamp", time(n.created, r.p("tz")), "photoList", n.photoList));
        }
        Map<String, Object> reply = status(0, "");
        reply.put("notifications", out);
        return reply;
    }

    // ---- helpers ------------------------------------------------------------------------------------------

    private boolean visible(Message m, User me, Membership mine) {
        if (m.direct) return m.uid.equals(me.uid) || m.to.contains(me.uid);
        if (m.event || m.schedule.isEmpty() || m.uid.equals(me.uid) || (mine != null && "Leader".equals(mine.role))) {
            return true;
        }
        return parseSchedule(m.schedule, TimeZone.getDefault()) <= now();
    }

    private Message newMessage(String gid, String uid) {
        Message m = new Message();
        m.msid = id();
        m.gid = gid;
        m.uid = uid;
        m.created = now();
        messages.put(m.msid, m);
        return m;
    }

    private Photo newPhoto(String gid, String uid, String url) {
        Photo p = new Photo();
        p.pid = id();
        p.gid = gid;
        p.uid = uid;
        p.url = url;
        p.created = now();
        photos.put(p.pid, p);
        return p;
    }

    /** Keeps an upload and gives its URL on this server. */
    public synchronized String store(Upload u) {
        u.id = id();
        uploads.put(u.id, u);
        return baseUrl + "files/" + u.id + "/" + u.name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private Group byCode(String code) {
        for (Group g : groups.values()) if (g.code.equalsIgnoreCase(code)) return g;
        return null;
    }

    private static String name(User u) {
        return u == null ? "A leader" : (u.firstName + " " + u.lastName).trim();
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private long lastNow;

    /** Strictly increasing milliseconds, so items made in one millisecond still sort. */
    private long now() {
        lastNow = Math.max(System.currentTimeMillis(), lastNow + 1);
        return lastNow;
    }

    private static TimeZone zone(String tz) {
        return tz == null || tz.isEmpty() ? TimeZone.getTimeZone("UTC") : TimeZone.getTimeZone(tz);
    }

    /** "yyyy-MM-dd HH:mm:ss" in the caller's time zone (the tz parameter), UTC without one. */
    private static String time(long millis, String tz) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(zone(tz));
        return f.format(new Date(millis));
    }

    private static long parseSchedule(String s, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        f.setTimeZone(zone);
        try {
            return f.parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Free text (ms, cmt): the app URL-encodes it once before the request's own encoding. */
    private static String text(StandInServer.Request r, String key) {
        try {
            return URLDecoder.decode(r.p(key), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return r.p(key);
        }
    }

    private static StandInServer.Reply json(Object value) {
        return StandInServer.Reply.json(200, value);
    }

    static Map<String, Object> status(int rc, String rm) {
        return obj("rc", rc, "rm", rm);
    }

    private static Map<String, Object> createResponse(int rc, String rm, String msid) {
        Map<String, Object> m = status(rc, rm);
        m.put("msid", msid);
        return m;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
