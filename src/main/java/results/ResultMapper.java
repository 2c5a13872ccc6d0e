package results;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.firebase.storage.s_2;

/**
 * Turns a storage listing into the map the engine side reads: items and prefixes by path, and
 * nextPageToken.
 */
public final class ResultMapper {
    private ResultMapper() {
    }

    private static List<String> paths(List<s_2> references) {
        List<String> out = new ArrayList<>();
        for (s_2 reference : references) {
            out.add(reference.b().getPath());
        }
        return out;
    }

    public static Map<String, Object> map(ResultRequest request) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("items", paths(request.items));
        out.put("prefixes", paths(request.prefixes));
        out.put("nextPageToken", request.pageToken);
        return out;
    }
}
