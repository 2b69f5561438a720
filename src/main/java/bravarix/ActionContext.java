package bravarix;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The actions of a window by their ids, for key bindings and menus.
 */
public class ActionContext {

    private final Map<String, Action> actions = new LinkedHashMap<>();

    public void register(String id, Action action) {
        actions.put(id, action);
    }

    public Action get(String id) {
        return actions.get(id);
    }
}
