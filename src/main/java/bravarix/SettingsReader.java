package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads back the values a SettingsWriter wrote.
 */
public final class SettingsReader {

    private final Element element;
    private final SettingsMapping mapping;
    private final XmlSettingsOptions options;

    SettingsReader(Element element, SettingsMapping mapping, XmlSettingsOptions options) {
        this.element = element;
        this.mapping = mapping;
        this.options = options;
    }

    private Element find(String tag, String key) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && tag.equals(node.getNodeName()) && key.equals(((Element) node).getAttribute("key"))) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * The value written under key, else the default.
     */
    public Object readValue(String key, Object defaultValue) throws SettingsException {
        Element child = find("value", key);
        if (child == null) {
            return defaultValue;
        }
        if (child.hasAttribute("type")) {
            Object value = mapping.create(child.getAttribute("type"));
            // An element of an unknown type is skipped, so files of newer versions still load.
            if (value == null) {
                return defaultValue;
            }
            ((Persistable) value).read(new SettingsReader(child, mapping, options));
            return value;
        }
        String text = child.getAttribute("value");
        switch (child.getAttribute("class")) {
            case "Integer":
                return Integer.valueOf(text);
            case "Boolean":
                return Boolean.valueOf(text);
            case "Double":
                return Double.valueOf(text);
            default:
                return text;
        }
    }

    /**
     * The reader of a group; null when it was not written.
     */
    public SettingsReader child(String key) {
        Element child = find("group", key);
        return child != null ? new SettingsReader(child, mapping, options) : null;
    }

    /**
     * The keys of the values written here, in order.
     */
    public List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "value".equals(node.getNodeName())) {
                keys.add(((Element) node).getAttribute("key"));
            }
        }
        return keys;
    }
}
