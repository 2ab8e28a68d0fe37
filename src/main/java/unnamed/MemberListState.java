/*
 * Holds the paging state for a member list. Callers move pageNum on or reset it between requests,
 * and fillFromJson replaces total and items from a paged JSON reply, building one ConfMember for
 * each element of its list array.
 */
package unnamed;

import com.ralreno.core.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberListState {
	public int pageNum = 1;
	public int pageSize = 100;
	public int total;
	public String orderBy = "";
	public List<ConfMember> items = new ArrayList<>();
	public void nextPage(){
		this.pageNum++;
	}
	public void resetPage(){
		this.pageNum=1;
	}
	public void fillFromJson(JSONObject jParams) {
		try {
			// Paging fields other than "total" are read but not kept
			if (jParams.has("pages")) {
				int pages = jParams.getInt("pages");
			}
			// A reply without total resets the count to 0 instead of keeping the previous value.
			if (jParams.has("total")) {
				this.total = jParams.getInt("total");
			} else {
				this.total = 0;
			}
			if (jParams.has("prePage")) {
				int prePage = jParams.getInt("prePage");
			}
			if (jParams.has("isFirstPage")) {
				boolean isFirstPage = jParams.getBoolean("isFirstPage");
			}
			if (jParams.has("isLastPage")) {
				boolean isLastPage = jParams.getBoolean("isLastPage");
			}
			if (jParams.has("hasPreviousPage")) {
				boolean hasPreviousPage = jParams.getBoolean("hasPreviousPage");
			}
			if (jParams.has("hasNextPage")) {
				boolean hasNextPage = jParams.getBoolean("hasNextPage");
			}

			// Items are cleared before parsing, so each call replaces the list rather than adding
			// to it. If parsing throws partway, items keep only the members built before the
			// error, which is logged.
			this.items.clear();
			if (jParams.has("list")) {
				JSONArray list = jParams.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					ConfMember member = new ConfMember();
					JSONObject tmp = list.getJSONObject(i);
					member.update(tmp);
					this.items.add(member);
				}
			}
		} catch (Throwable e) {
			Log.error(e);
		}
	}
}
