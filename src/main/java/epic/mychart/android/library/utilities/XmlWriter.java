package epic.mychart.android.library.utilities;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import epic.mychart.android.library.messages.Attachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

/**
 * XmlWriter is a wrapper class around XmlSerializer that simplifies writing of xml tags and elements.
 */
public class XmlWriter {
    private final XmlSerializer serializer;
    private final String namespace;
    private Writer writer;

    /**
     * Public constructor that allows to initialize default namespace.
     * Default namespace will be used if no namespace is explicitly passed in method call
     */
    public XmlWriter(CustomAsyncTask.Namespace namespace) throws IOException {
        // Resolves the enum to the "urn:Epic-com:..." URI, which becomes the default namespace.
        this(resolveNamespace(namespace));
    }

    private static String resolveNamespace(CustomAsyncTask.Namespace namespace) {
        return XmlUtils.getNamespaceUri(namespace);
    }

    /**
     * Public constructor
     */
    public XmlWriter(String namespace) throws IOException {
        // Output goes to an in-memory StringWriter. toString returns everything written so far,
        // and flush may be needed first.
        serializer = Xml.newSerializer();
        writer = new StringWriter();
        serializer.setOutput(writer);
        this.namespace = namespace;
    }

    public void endDocument() throws IOException {
        serializer.endDocument();
    }

    /**
     * Reads attachment data from storage and writes it as encoded text; jpeg and png images are recompressed first
     *
     * @param contentResolver content resolver to read attachment data
     * @param byteArraySize   chunk size for writing compressed image data
     * @param buffer          buffer to use when reading stream
     * @param attachment      attachment metadata
     * @throws IOException on writing into xml fails
     */
    public void writeAttachment(ContentResolver contentResolver, int byteArraySize, byte[] buffer, Attachment attachment) throws IOException {
        // Only jpeg, jpg or png images are re-encoded, as JPEG at quality 50 or as PNG. Anything
        // else, or a bitmap that fails to decode or runs out of memory, is streamed as raw bytes
        // from the content URI.
        if (attachment.getType() == Attachment.AttachmentType.IMAGE
                && (attachment.getExtension().equalsIgnoreCase("jpeg")
                || attachment.getExtension().equalsIgnoreCase("jpg")
                || attachment.getExtension().equalsIgnoreCase("png"))) {

            ByteArrayOutputStream byteArrayOutputStream = null;
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(attachment.getFilePath());
            } catch (OutOfMemoryError e) {
                //Catch the OOM error that could be thrown from memory constraints being hit; then don't do anything with the bitmap and move on
            }
            if (bitmap != null) {
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    if (attachment.getExtension().equalsIgnoreCase("jpeg") || attachment.getExtension().equalsIgnoreCase("jpg"))
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                    else if (attachment.getExtension().equalsIgnoreCase("png"))
                        bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
                    byte[] b = byteArrayOutputStream.toByteArray();
                    int offset = 0;
                    // Writes the image in byteArraySize chunks, with a short last chunk. For
                    // example, 2500 bytes with a size of 1000 gives chunks of 1000, 1000 and 500.
                    // byteArraySize must be positive, or the loop never ends.
                    while (offset < b.length) {
                        if ((offset + byteArraySize) < b.length) {
                            writeText(ActivityUtils.encodeByteRange(b, byteArraySize, offset));
                        } else
                            writeText(ActivityUtils.encodeByteRange(b, b.length - offset, offset));
                        offset += byteArraySize;
                    }
                } finally {
                    ActivityUtils.closeQuietly(byteArrayOutputStream);
                }
            } else
                writeAttachmentStream(contentResolver, this, buffer, attachment);
        } else {
            writeAttachmentStream(contentResolver, this, buffer, attachment);
        }
    }

    private void writeAttachmentStream(ContentResolver contentResolver, XmlWriter xmlWriter, byte[] buffer, Attachment attachment) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = contentResolver.openInputStream(attachment.getUri());
            if (inputStream != null) {

                int bytesRead;
                // Only the bytesRead prefix of the buffer is encoded, so stale bytes from a
                // previous read are never written.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    xmlWriter.writeText(ActivityUtils.encodeBytes(buffer, bytesRead));
                }
            }
        } finally {
            ActivityUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Keeps toString in step with the new output target.
     */
    public void setWriter(Writer writer) throws IOException {
        serializer.setOutput(writer);
        this.writer = writer;
    }

    /**
     * Writes closing tag using current namespace passed in constructor
     */
    public void endTag(String name) throws IOException {
        endTagWithUri(name, namespace);
    }

    /**
     * Writes closing tag using namespace passed in
     */
    public void endTagInNamespace(String name, CustomAsyncTask.Namespace namespace) throws IOException {
        endTagWithUri(name, resolveNamespace(namespace));
    }

    public void startDocument(String encoding, Boolean standalone) throws IOException {
        serializer.startDocument(encoding, standalone);

        // Write the namespace for all of the other tags in the page
        serializer.setPrefix("", namespace);
    }

    public void setPrefix(String prefix, String uri) throws IOException {
        serializer.setPrefix(prefix, uri);
    }

    /**
     * Writes an entire element using namespace passed in
     * by calling writeElement with nillable = false
     */
    public void writeElement(String element, String value, CustomAsyncTask.Namespace namespace) throws IOException {
        writeElement(element, value, namespace, false);
    }

    /**
     * Writes an entire element using namespace passed in
     * by calling writeElementInNamespace
     */
    public void writeElement(String element, String value, CustomAsyncTask.Namespace namespace, boolean nillable) throws IOException {
        writeElementInNamespace(element, value, resolveNamespace(namespace), nillable);
    }

    public void writeElementInNamespace(String element, String value, String namespace) throws IOException {
        writeElementInNamespace(element, value, namespace, false);
    }

    public void writeElementInNamespace(String element, String value, String namespace, boolean nillable) throws IOException {
        serializer.startTag(namespace, element);
        // A null value writes xsi:nil="true" only when nillable is set. Otherwise it writes an
        // empty element.
        if (nillable && value == null) {
            serializer.attribute(XmlUtils.XMLNS_XMLSCHEMA_INSTANCE, "nil", "true");
        } else if (value == null) {
            serializer.text("");
        } else {
            serializer.text(value);
        }
        serializer.endTag(namespace, element);
    }

    /**
     * Writes an entire element using current namespace passed in constructor
     * by calling writeElementInNamespace
     */
    public void writeDefaultElement(String element, String value, boolean nillable) throws IOException {
        writeElementInNamespace(element, value, namespace, nillable);
    }

    public void flush() throws IOException {
        serializer.flush();
    }

    /**
     * Writes opening tag using current namespace passed in constructor
     */
    public void startTag(String name) throws IOException {
        startTagWithUri(name, namespace);
    }

    /**
     * Writes opening tag using namespace passed in
     */
    public void startTagInNamespace(String name, CustomAsyncTask.Namespace namespace) throws IOException {
        startTagWithUri(name, resolveNamespace(namespace));
    }

    public void endTagWithUri(String name, String uri) throws IOException {
        serializer.endTag(uri, name);
    }

    public void startDefaultDocument() throws IOException {
        startDocument("UTF-8", false);
    }

    /** Starts the document as startDefaultDocument does */
    public void startDocument() throws IOException {
        startDefaultDocument();
    }

    /** Writes an entire element, not nillable, in the namespace passed in the constructor */
    public void writeElement(String element, String value) throws IOException {
        writeDefaultElement(element, value, false);
    }

    public void writeText(String text) throws IOException {
        serializer.text(text);
    }

    @Override
    public String toString() {
        return writer.toString();
    }

    public void startTagWithUri(String name, String uri) throws IOException {
        serializer.startTag(uri, name);
    }

    /**
     * Writes a KeyValueOfstringstring entry with Key and Value in the serialization Arrays
     * namespace. This is the same shape readKeyValuePairs reads.
     */
    public void writeKeyValuePair(String key, String value) throws IOException {
        startTagWithUri(XmlUtils.ELEMENT_KEYVALUEOFSTRINGSTRING, XmlUtils.XMLNS_ARRAYS_2003);
        writeElementInNamespace(XmlUtils.ELEMENT_KEY, key, XmlUtils.XMLNS_ARRAYS_2003);
        writeElementInNamespace(XmlUtils.ELEMENT_VALUE, value, XmlUtils.XMLNS_ARRAYS_2003);
        endTagWithUri(XmlUtils.ELEMENT_KEYVALUEOFSTRINGSTRING, XmlUtils.XMLNS_ARRAYS_2003);
    }

    /**
     * Writes an entire element using current namespace passed in constructor
     * by calling writeDefaultElement with nillable = false
     */
    public void writeDefaultElementNonNil(String element, String value) throws IOException {
        writeDefaultElement(element, value, false);
    }
}
