/*
 * Checks how MemberListState fills its total, page number and member list from one JSON page, and
 * which flags each member's state and role produce.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MemberListStateTest {
    private static List<String> mobiles(List<ConfMember> list) {
        List<String> out = new ArrayList<>();
        for (ConfMember m : list) {
            out.add(m.mobile);
        }
        return out;
    }

    @Test
    public void memberPageParsing() throws Exception {
        MemberListState state = new MemberListState();
        // org.json accepts the single-quoted text. Role 1 reads as host and state 2 as valid;
        // state 3 reads as not answered.
        state.fillFromJson(new JSONObject("{'total':3,'pages':2,'list':[{'mobile':'200','name':'Ann','state':'2','role':'1'},"
                + "{'mobile':'300','state':'3'}]}"));
        assertEquals(3, state.total);
        assertEquals(List.of("200", "300"), mobiles(state.items));
        assertTrue(state.items.get(0).isHost() && state.items.get(0).isValid());
        assertTrue(state.items.get(1).isNotAnswered());
        // After nextPage, pageNum is 2. A page without total sets total to 0, and its list
        // replaces the items instead of being appended.
        state.nextPage();
        state.fillFromJson(new JSONObject("{'list':[{'mobile':'400'}]}"));
        assertEquals(2, state.pageNum);
        assertEquals(0, state.total);
        assertEquals(List.of("400"), mobiles(state.items));
    }
}
