package bravarix;

import org.w3c.dom.Element;

/**
 * Writes values into an element of a settings document: simple values as attributes of a child,
 * persistable objects as children with the type their mapping gives.
 */
public final class SettingsWriter {

    private final Element element;
    private final SettingsMapping mapping;

    SettingsWriter(Element element, SettingsMapping mapping) {
        this.element = element;
        this.mapping = mapping;
    }

    Element getElement() {
        return element;
    }

    /**
     * A null value writes nothing.
     */
    public void writeValue(String key, Object value) throws SettingsException {
        if (value == null) {
            return;
        }
        Element child = element.getOwnerDocument().createElement("value");
        child.setAttribute("key", key);
        element.appendChild(child);
        if (value instanceof Persistable) {
            child.setAttribute("type", mapping.nameOf(value));
            ((Persistable) value).write(new SettingsWriter(child, mapping));
        } else if (value instanceof String || value instanceof Integer || value instanceof Boolean || value instanceof Double) {
            child.setAttribute("class", value.getClass().getSimpleName());
            child.setAttribute("value", value.toString());
        } else {
            throw new SettingsException("Cannot write " + value.getClass().getName());
        }
    }

    /**
     * A writer for the values of a group.
     */
    public SettingsWriter child(String key) {
        Element child = element.getOwnerDocument().createElement("group");
        child.setAttribute("key", key);
        element.appendChild(child);
        return new SettingsWriter(child, mapping);
    }
}
