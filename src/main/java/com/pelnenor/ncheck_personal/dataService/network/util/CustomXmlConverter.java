/*
 * Adapts Spring's Simple XML converter to a service that expects renamed request elements and
 * answers with a code-and-value envelope. On write, the shared persister serializes the object,
 * the XML is parsed into a DOM, and, depending on requestFormat and the object's type, the root
 * and its element children are renamed before the DOM is streamed to the body. On read, the body
 * is parsed, XmlFormatterUtil takes out the return code and lifts the ReturnValue element to the
 * root, and the superclass binds that rewritten XML into returnValueType. Each instance keeps one
 * NCheckServiceObject that every read updates and returns, and both directions echo the XML to
 * standard output.
 */
package com.pelnenor.ncheck_personal.dataService.network.util;

import com.pelnenor.ncheck_personal.dataService.bo.util.NCheckServiceObject;
import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;
import com.pelnenor.ncheck_personal.dataService.network.util.dotNetType.ArrayObject;
import com.pelnenor.ncheck_personal.dataService.network.util.dotNetType.DotNetStringTypeWrapper;
import com.pelnenor.ncheck_personal.dataService.network.util.dotNetType.NullObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.simpleframework.xml.core.Persister;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CustomXmlConverter extends SimpleXmlHttpMessageConverter {
    private static final String LOG_TAG = null;

    /**
     * Names given, in order, to the element children of the written root; there must be at least
     * as many names as element children, or names.get throws IndexOutOfBoundsException.
     */
    private List<String> parameterNames ;
    private XmlFormat requestFormat ;
    private XmlFormat responseFormat ;
    private String namespace ;
    private String methodName ;
    /**
     * Type the superclass binds the lifted ReturnValue into; NullObject.class means a read only
     * sets the code.
     */
    private Class<?> returnValueType ;
    /**
     * Created once per converter and returned by every read, so each read overwrites its code, and
     * its value only when binding happens; a value from an earlier read stays when a later read
     * does not bind.
     */
    private NCheckServiceObject<Object> returnValue;

    /**
     * The parser and transformer are not thread-safe, so each converter makes its own; the
     * persister is shared by every instance and created by the first constructor call. A failed
     * creation leaves the field null.
     */
    private DocumentBuilder documentBuilder;
    private Transformer transformer;
    private static Persister persister;

    /**
     * Runs first through this() from the public constructor, so the parser and transformer exist
     * before any read or write uses them.
     */
    private CustomXmlConverter (){
        if (persister == null)
            persister = new Persister();
        if (documentBuilder == null)
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // refuse DOCTYPE declarations so external entities are never resolved
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // When the feature is unsupported, the parser still accepts DOCTYPE and only
                    // entity expansion is turned off.
                    factory.setExpandEntityReferences(false);
                }
                documentBuilder = factory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        if (transformer == null)
            try {
                transformer = TransformerFactory.newInstance().newTransformer();
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerFactoryConfigurationError transformerFactoryConfigurationError) {
                transformerFactoryConfigurationError.printStackTrace();
            }
    }

    /**
     * requestFormat picks how writeInternal reshapes the request and responseFormat how
     * readInternal unwraps the response; namespace and methodName name the written root.
     */
    public CustomXmlConverter (Class<?> returnValueType, XmlFormat requestFormat, XmlFormat responseFormat, String methodName, List<String> parameterNames, String namespace) {
        this();
        this.setReturnValueType(returnValueType);
        this.methodName = methodName;
        this.parameterNames = parameterNames;
        this.requestFormat = requestFormat;
        this.responseFormat = responseFormat;
        this.namespace = namespace;
        this.returnValue = new NCheckServiceObject<>();
    }

    public CustomXmlConverter (Class<?> returnValueType) {
        // Both formats are BARE and no names are set, so a write of a plain object goes straight
        // to the superclass.
        this(returnValueType, XmlFormat.BARE, XmlFormat.BARE, null, null, null);
    }

    /**
     * Renames the element nodes of the list, in order, with the given names.
     * @param nodeList nodes to rename
     * @param names new names, one per element node
     * @param document where to rename element node
     */
    private void formatNodes (NodeList nodeList, List<String> names, Document document) {
        // Counts only element nodes, so whitespace text between elements takes no name: children
        // text, element, text, element get names 0 and 1.
        int index = 0;
        for (int i = 0; i < nodeList.getLength(); i++){
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // A null namespace leaves the renamed element without a namespace.
                document.renameNode(node, null, names.get(index));
                ++index;
            }
        }
    }

    /**
     * Round-trips the object through the persister's XML into a DOM; any failure prints its stack
     * trace and returns null.
     */
    private Document extractDocument (Object o) {
        Document returnDocument = null;
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            persister.write(o, outputStream);
            // The bytes are decoded with the platform default charset.
            String xmlBody = new String(outputStream.toByteArray());
            InputSource inputSource = new InputSource(new StringReader(xmlBody));
            returnDocument = documentBuilder.parse(inputSource);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnDocument;
    }

    /**
     * Document to xml -> to outputMessage
     */
    private void writeResultToMessage (Document d, HttpOutputMessage outputMessage) {

        try {
            DOMSource source = new DOMSource(d);
            StreamResult streamResult = new StreamResult(outputMessage.getBody());
            // The converter's transformer writes the document without indentation.
            transformer.transform(source, streamResult);
            // Echoes the sent document, indented, to standard output after it has been written.
            prettyPrint(d);
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Prints the document as indented UTF-8 XML to standard output; errors are printed rather than
     * thrown.
     */
    public static final void prettyPrint(Document document) {
        try {
            // A fresh transformer keeps these indentation settings off the converter's own.
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            Writer out = new StringWriter();
            tf.transform(new DOMSource(document), new StreamResult(out));
            System.out.println(out.toString());
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError transformerFactoryConfigurationError) {
            transformerFactoryConfigurationError.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }
    /**
     * Ignores clazz and always returns returnValue. The code comes from formatXml, which also
     * rewrites the document; only when the code is Ok and the bound type is not NullObject is the
     * rewritten XML bound and stored as the value. The listed exceptions are printed and
     * returnValue is returned as it stands, while an IllegalArgumentException from an unknown code
     * text passes out of this method.
     */
    @Override
    protected Object readInternal(Class<?> clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException {
        try {
            Document document = documentBuilder.parse(inputMessage.getBody());
            prettyPrint(document);
            this.returnValue.setCode(XmlFormatterUtil.formatXml(document, this.responseFormat));
            if (this.returnValue.getCode() == ReturnCode.Ok && !this.returnValueType.equals(NullObject.class)) {
                // The superclass reads from a stream, so the rewritten DOM is serialized into a
                // fresh message carrying the original headers.
                HttpInputMessage msg = HttpMessageUtil.crateHttpInputMessage(inputMessage.getHeaders(), document);
                Object response = super.readInternal(this.returnValueType, msg);
                this.returnValue.setValue(response);
            }
        } catch (HttpMessageNotReadableException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return this.returnValue;
    }

    /**
     * In BARE, string wrappers and ArrayObject are reshaped and anything else is written by the
     * superclass; in WRAPPED every object is reshaped.
     */
    @Override
    protected void writeInternal(Object o, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        switch (this.requestFormat) {
            case BARE:
                // The root becomes string in the fixed serialization namespace; the text is taken
                // from the first child of child node 1, child node 0 is removed, and
                // setTextContent then replaces whatever remains, so the root holds only that text.
                if (o instanceof DotNetStringTypeWrapper) {
                    Document  d = extractDocument(o);
                    Node node = d.getFirstChild();
                    d.renameNode(node, "http://schemas.microsoft.com/2003/10/Serialization/", "string");
                    NodeList nodeList = node.getChildNodes();
                    String nodeValue = nodeList.item(1).getFirstChild().getNodeValue();
                    node.removeChild(nodeList.item(0));
                    node.setTextContent(nodeValue);
                    writeResultToMessage(d, outputMessage);
                } else if (o instanceof ArrayObject) {
                    // Array objects get the same renaming as WRAPPED: the root to methodName in
                    // namespace, the element children to parameterNames in order.
                    Document d = extractDocument(o);
                    Node node = d.getFirstChild();
                    d.renameNode(node, this.namespace, this.methodName);
                    NodeList nodeList = node.getChildNodes();
                    formatNodes(nodeList, parameterNames, d);
                    writeResultToMessage(d, outputMessage);
                } else {
                    // Any other object keeps the persister's own XML shape.
                    super.writeInternal(o, outputMessage);
                }
                break;
            case WRAPPED:
                // Every object is renamed here, so namespace, methodName and parameterNames must
                // be set; the one-argument constructor leaves them null.
                Document d = extractDocument(o);
                Node node = d.getFirstChild();
                d.renameNode(node, this.namespace, this.methodName);
                NodeList nodeList = node.getChildNodes();
                formatNodes(nodeList, this.parameterNames, d);
                writeResultToMessage(d, outputMessage);
                break;
        }
    }

    /**
     * Public, so the bound type can change after construction; the change applies from the next
     * read.
     */
    public void setReturnValueType(Class<?> returnValueType) {
        this.returnValueType = returnValueType;
    }
}
