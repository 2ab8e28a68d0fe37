/*
 * Exercises ConfData's handling of conference pushes, share events, mute commands and activity
 * pushes. Each test builds a push map with push(), Base64-encodes any JSON payload with b64(),
 * feeds it to ConfData's apply or handle methods, and then checks member flags and conference
 * fields. The account's bound phone number is set to 100 before every test. Within these tests,
 * 100 is the mobile that is never reported as joined and whose removal clears selfMuted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralreno.oncon.data.AccountData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfDataTest {
    /**
     * JUnit creates a new instance of the class for each test method, so every test starts from an
     * empty ConfData and the state a test builds stays inside that one method.
     */
    private final ConfData conf = new ConfData();

    @Before
    public void self() {
        // Gives the account the mobile 100 before each test; the tests then use 100 as the local
        // account's own mobile.
        AccountData.getInstance().setBindphonenumber("100");
    }

    /**
     * Swaps single quotes for double quotes and Base64-encodes the UTF-8 bytes, which is the form
     * memList, user lists and bizStatus payloads take here. For example, {'a':'1'} is sent as the
     * encoding of {"a":"1"}. Every apostrophe is swapped, including any inside a value.
     */
    private static String b64(String json) {
        return Base64.getEncoder().encodeToString(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Pairs alternate arguments as key then value. An odd count throws
     * ArrayIndexOutOfBoundsException at the last key, and a repeated key keeps its last value.
     */
    private static HashMap<String, String> push(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * Maps members to their mobiles in list order, so whole lists compare with List.of.
     */
    private static List<String> mobiles(List<ConfMember> list) {
        List<String> out = new ArrayList<>();
        for (ConfMember m : list) {
            out.add(m.mobile);
        }
        return out;
    }

    @Test
    public void memberListPushJoinsUpdatesAndKicks() {
        // These lists collect the members each push reports as joined, updated and kicked; later
        // calls show that any of them may be passed as null.
        List<ConfMember> joined = new ArrayList<>(), updated = new ArrayList<>(), kicked = new ArrayList<>();
        // This full list (memListType 0) has three members. Only 200 is reported as joined; 100 is
        // not, although all three appear in updated in push order. The total of 3 equals
        // onlineCount 2 plus offlineCount 1.
        conf.applyConfUpdate(push("type", "22", "confno", "c1", "onlineCount", "2", "offlineCount", "1",
                "muteMode", "0", "recordRight", "0", "memListType", "0", "memList",
                b64("[{'mobile':'100','state':'2','audioState':'1'},"
                        + "{'mobile':'200','name':'Ann','state':'2','audioState':'1','videoState':'1','rtmpUrl':'rtmp://h/a/200'},"
                        + "{'mobile':'300','state':'1'}]")), joined, updated, kicked);
        assertEquals("c1", conf.confId);
        assertEquals(3, conf.getTotalCount());
        assertEquals(List.of("200"), mobiles(joined));
        assertEquals(List.of("100", "200", "300"), mobiles(updated));
        assertFalse(conf.isRecordAllowed());
        assertEquals("100", conf.mainMobile);
        ConfMember ann = conf.findMember("200");
        // State 2 with audioState 1 and videoState 1 reads as online, mic on and video on.
        assertTrue(ann.isOnline() && ann.isMicOn() && ann.hasVideo());
        // The full format joins mobile, name, state, audio, video, URL and a further 1 with
        // commas, and ends with an empty last field after a trailing comma.
        assertEquals("200,Ann,2,1,1,rtmp://h/a/200,1,", conf.formatMemberFull(ann));
        // Members 100 and 200 have state 2; 300, with state 1, is not counted as online.
        assertEquals(2, conf.getOnlineMembers().size());

        // a repeated state is no join; forced mute silences all but the host
        joined.clear();
        // Only 200 is listed, and it is updated in place: the ConfMember held as ann is the same
        // object, so it sees the mic change.
        conf.applyConfUpdate(push("type", "22", "muteMode", "2", "memListType", "1",
                "memList", b64("[{'mobile':'200','state':'2'}]")), joined, null, null);
        assertTrue(joined.isEmpty());
        assertTrue(conf.isMuteAllForced());
        assertFalse(ann.isMicOn());

        // memListType -1 removes the listed members. 200 goes into kicked with change type leave
        // and can no longer be found.
        conf.applyConfUpdate(push("type", "22", "muteMode", "2", "memListType", "-1",
                "memList", b64("[{'mobile':'200'}]")), null, null, kicked);
        assertEquals(List.of("200"), mobiles(kicked));
        assertEquals(ConfMember.MemberChange.leave, kicked.get(0).changeType);
        assertNull(conf.findMember("200"));
    }

    @Test
    public void hostChangeShareAndMainScreen() {
        // Marks 200 as host both on the member and in hostMobile, so the share event can be seen
        // moving the role.
        conf.getOrCreateMember("200").setHost(true);
        conf.hostMobile = "200";
        conf.getOrCreateMember("300");
        // With opt 0 the event carries a Base64 user list. User 300 with user_role 1 becomes host,
        // 200 loses the flag, and hostMobile follows.
        conf.applyShareEvent(push("opt", "0", "userlist", b64("[{'user_id':'300','user_role':'1'}]")), null);
        assertFalse(conf.findMember("200").isHost());
        assertTrue(conf.findMember("300").isHost());
        assertTrue(conf.isHostMobile("300"));
        assertEquals("300", conf.getHostMember().mobile);

        // opt 2 with conf_mode 2 starts sharing from shareMobile and makes the sharer the main
        // mobile. conf_mode 1 ends sharing and empties shareMobile but leaves mainMobile at 200.
        conf.applyShareEvent(push("opt", "2", "conf_mode", "2", "shareMobile", "200"), null);
        assertTrue(conf.isShareMode());
        assertTrue(conf.isShareMobile("200"));
        assertEquals("200", conf.mainMobile);
        conf.applyShareEvent(push("opt", "2", "conf_mode", "1"), null);
        assertFalse(conf.isShareMode());
        assertEquals("", conf.shareMobile);
        assertEquals("200", conf.mainMobile);

        conf.applyShareEvent(push("opt", "1", "main_screen", "300"), null);
        assertTrue(conf.isMainScreen("300"));
        assertEquals("300", conf.mainMobile);
    }

    @Test
    public void muteAndJoinCommands() {
        ConfMember host = conf.getOrCreateMember("200");
        host.setHost(true);
        host.setAudioEnabled(true);
        conf.hostMobile = "200";
        ConfMember other = conf.getOrCreateMember("300");
        other.setAudioEnabled(true);
        // Member 400 carries the host flag but is not named by hostMobile. confirmMuteAll mutes it
        // anyway, so only the hostMobile member keeps its mic.
        ConfMember flagged = conf.getOrCreateMember("400");
        flagged.setHost(true);
        flagged.setAudioEnabled(true);

        // confirmMuteAll sets muteMode 1 without forcing, confirmMuteAllForce sets the forced
        // mode, and cancelMute returns muteMode to 0.
        conf.handleMuteCommand("confirmMuteAll");
        assertEquals("1", conf.muteMode);
        assertTrue(host.isMicOn());
        assertFalse(other.isMicOn());
        assertFalse(flagged.isMicOn());
        assertFalse(conf.isMuteAllForced());
        conf.handleMuteCommand("confirmMuteAllForce");
        assertTrue(conf.isMuteAllForced());
        conf.handleMuteCommand("cancelMute");
        assertEquals("0", conf.muteMode);

        // isHostJoinDisabled also needs a non-empty hostMobile: it becomes false as soon as
        // hostMobile is emptied, even though joining is still closed.
        conf.handleMuteCommand("closeJoinMember");
        assertTrue(conf.isJoinMemberDisabled());
        assertTrue(conf.isHostJoinDisabled());
        conf.hostMobile = "";
        assertFalse(conf.isHostJoinDisabled());
        conf.handleMuteCommand("openJoinMember");
        assertFalse(conf.isJoinMemberDisabled());
    }

    @Test
    public void activityAndLeavePushes() {
        conf.getOrCreateMember("200");
        // A known userId with a bizId makes the member active and counted as muted. A payload
        // without userId returns false.
        assertTrue(conf.updateBizStatus(b64("{'userId':'200','bizId':'b1'}")));
        assertEquals(1, conf.getActiveCount());
        assertTrue(conf.isMemberMuted("200"));
        // For the account's own mobile 100, isMemberMuted follows selfMuted rather than a member
        // record.
        conf.selfMuted = true;
        assertTrue(conf.isMemberMuted("100"));

        // onMemberLeave returns the leaving member and drops the active count to 0. The member
        // stays findable, with bizState 2.
        assertEquals("200", conf.onMemberLeave(b64("{'userId':'200'}")).mobile);
        assertEquals(0, conf.getActiveCount());
        assertFalse(conf.isMemberMuted("200"));
        assertEquals("2", conf.findMember("200").bizState);
        // Removing mobile 100 clears selfMuted.
        conf.onMemberRemove(b64("{'userId':'100'}"));
        assertFalse(conf.selfMuted);
        assertFalse(conf.updateBizStatus(b64("{'bizId':'b1'}")));
    }
}
