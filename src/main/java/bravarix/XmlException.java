package bravarix;

/**
 * A settings file that is no well-formed XML.
 */
public class XmlException extends Exception {

    public XmlException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
