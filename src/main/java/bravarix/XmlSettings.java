/*
 * Reads and writes Persistable settings trees as XML through the JDK's DOM parser and transformer.
 * Reading takes two steps: createReader parses a file down to its root element, and read builds
 * the object that the element's type attribute names. Writing is createWriter, which fills a new
 * document, then write, which serializes the owner document of that writer to a file.
 */
package bravarix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Settings objects in XML files: the root element holds the root object, written through its
 * mapping.
 */
public final class XmlSettings {

    private XmlSettings() {
    }

    /**
     * A reader of the file's root element.
     */
    public static Element createReader(File file) throws FileNotFoundException, XmlException {
        // Checked first, so a missing file or a folder reports FileNotFoundException and never
        // reaches the parser.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        try {
            DocumentBuilder builder = newBuilderFactory().newDocumentBuilder();
            // Errors are thrown, not printed.
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(file).getDocumentElement();
        } catch (SAXException | IOException | ParserConfigurationException e) {
            // Parse, read and parser setup failures all end up as one XmlException that carries
            // the cause's message.
            throw new XmlException(e);
        }
    }

    /**
     * The root object of the file, created through the mapping of its type.
     */
    public static Object read(Element root, SettingsMapping mapping, XmlSettingsOptions options) throws SettingsException {
        // The type attribute that createWriter stores names the object to create. Anything the
        // mapping returns that is not Persistable, null included, is refused.
        Object value = mapping.create(root.getAttribute("type"));
        if (!(value instanceof Persistable)) {
            throw new SettingsException("Unknown root type " + root.getAttribute("type"));
        }
        ((Persistable) value).read(new SettingsReader(root, mapping, options));
        return value;
    }

    /**
     * A document with the root object written into its root element.
     */
    public static SettingsWriter createWriter(Persistable root, String rootName, SettingsMapping mapping) throws SettingsException {
        Document document;
        try {
            document = newBuilderFactory().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new SettingsException(e.getMessage());
        }
        Element element = document.createElement(rootName);
        // Stores the mapping's name for the root, so read can create the same type again.
        element.setAttribute("type", mapping.nameOf(root));
        document.appendChild(element);
        SettingsWriter writer = new SettingsWriter(element, mapping);
        root.write(writer);
        return writer;
    }

    public static void write(SettingsWriter writer, File file, String encoding) throws IOException {
        // The same encoding drives the byte writer and the XML declaration, so the declared
        // charset matches the bytes. An existing file is overwritten.
        try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), encoding)) {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            // Writes the whole owner document of the writer's element, root element included.
            transformer.transform(new DOMSource(writer.getElement().getOwnerDocument()), new StreamResult(out));
        } catch (TransformerException e) {
            throw new IOException(e);
        }
    }

    private static DocumentBuilderFactory newBuilderFactory() {
        return DocumentBuilderFactory.newInstance();
    }
}
