package results;

import java.util.List;

import com.google.firebase.storage.s_2;

/**
 * One page of a storage listing: the objects, the folders (prefixes) and the token of the next
 * page (null on the last page).
 */
public final class ResultRequest {
    public final List<s_2> items;
    public final List<s_2> prefixes;
    public final String pageToken;

    public ResultRequest(List<s_2> items, List<s_2> prefixes, String pageToken) {
        this.items = items;
        this.prefixes = prefixes;
        this.pageToken = pageToken;
    }
}
