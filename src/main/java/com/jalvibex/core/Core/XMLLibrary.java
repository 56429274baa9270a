/*
 * Wraps the JDK DOM and Transformer APIs for the record files. createDocument and the
 * createElement and createAttribute helpers build a tree, passing values through
 * CoreLibrary.getStr. saveDocument serialises the tree without indentation to a path chosen by
 * FileUtilities. getDomElement parses a file back and strips whitespace-only text between
 * elements, so that getFirstElementByTagName and getValue meet element siblings only. Each
 * instance keeps its own CoreLibrary and FileUtilities.
 */
package com.jalvibex.core.Core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Builds, saves and reads the record files (one XML document per record). Readers walk child
 * lists with getFirstChild/getNextSibling and cast each node to Element, so documents are written
 * without indentation and whitespace between elements is dropped when a file is read.
 * Failures are thrown as unchecked exceptions.
 */
public class XMLLibrary {
    private CoreLibrary cl = new CoreLibrary();
    private FileUtilities fu = new FileUtilities();

    public Document createDocument() {
        try {
            // A new factory and builder on each call, so documents share no parser state. Any
            // configuration failure is rethrown unchecked.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends a new element to _parent, which is the document itself for the root element.
     */
    public Element createElement(Document _doc, Node _parent, String _name) {
        Element element = _doc.createElement(_name);
        // The element is appended at the end, so child order follows call order.
        _parent.appendChild(element);
        return element;
    }

    /**
     * Appends a new element holding the text; null is written as empty text.
     */
    public Element createElement(Document _doc, Element _parent, String _name, String _value) {
        Element element = createElement(_doc, _parent, _name);
        element.setTextContent(cl.getStr(_value));
        return element;
    }

    public void createAttribute(Document _doc, Element _element, String _name, String _value) {
        // setAttribute replaces an existing attribute of the same name.
        _element.setAttribute(_name, cl.getStr(_value));
    }

    /**
     * Writes the document as UTF-8 to FileUtilities.getNewXMLFilePathToSend(_directoryPath,
     * _xmlName, _isOneFile), i.e. "_xmlName.xml" (replacing an existing file) or, when not one
     * file, "_xmlName-<timestamp>.xml". The directory is created if missing.
     * @return path of the written file
     */
    public String saveDocument(Document _doc, String _directoryPath, String _xmlName, boolean _isOneFile) {
        // Computed before the try, because the catch message names the path.
        String filePath = fu.getNewXMLFilePathToSend(_directoryPath, _xmlName, _isOneFile);
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // Without indentation no whitespace text nodes are added, so readers need not skip
            // them.
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            // Serialised in memory first, so a failure leaves an existing file untouched.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(_doc), new StreamResult(bos));

            // The directory is made only after serialisation has succeeded.
            fu.dirChecker(_directoryPath);
            OutputStream os = new FileOutputStream(new File(filePath));
            try {
                bos.writeTo(os);
            } finally {
                os.close();
            }
        } catch (Exception e) {
            // Transform failures and I/O failures both end up here, with the target path in the
            // message.
            throw new RuntimeException("XML could not be saved (" + filePath + ")", e);
        }
        return filePath;
    }

    /**
     * Parses the file, without comments. Whitespace-only text between elements (from indented
     * files) is removed; text of elements without element children is kept as it is.
     */
    public Document getDomElement(String _filePath) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Comments are dropped while parsing, so they never appear among the children.
            factory.setIgnoringComments(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new File(_filePath));
            // Run once per parse, before any reader walks siblings, so readers meet only element
            // nodes between elements.
            removeWhitespaceBetweenElements(doc.getDocumentElement());
            return doc;
        } catch (Exception e) {
            throw new RuntimeException("XML could not be read (" + _filePath + ")", e);
        }
    }

    /**
     * Works in two passes. It first recurses into the element children, then, only if there was
     * one, drops this element's whitespace-only text children. Example: <a>\n <b> x </b>\n</a>
     * loses the two newline texts under a but keeps " x " inside b, which has no element child.
     */
    private void removeWhitespaceBetweenElements(Element _element) {
        boolean hasElementChild = false;
        for (Node n = _element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                hasElementChild = true;
                removeWhitespaceBetweenElements((Element) n);
            }
        }
        // A leaf element's text, even if it is only spaces, is its value and is kept.
        if (!hasElementChild)
            return;

        Node n = _element.getFirstChild();
        while (n != null) {
            // The next sibling is taken before removal, because a removed node no longer has
            // siblings.
            Node next = n.getNextSibling();
            if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty())
                _element.removeChild(n);
            n = next;
        }
    }

    /**
     * Returns the first direct child with the tag, otherwise the first descendant with it in
     * document order, or null when there is none.
     */
    public Element getFirstElementByTagName(Element _parent, String _tagName) {
        // Direct children are checked first so that a deeper match does not win. Example: for
        // <r><x><t>1</t></x><t>2</t></r> this returns the t holding 2, although a descendant
        // search would find 1 first.
        for (Node n = _parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(_tagName))
                return (Element) n;
        }
        // Searches all descendants in document order. It is reached only when no direct child
        // matches.
        NodeList nodes = _parent.getElementsByTagName(_tagName);
        if (nodes.getLength() > 0)
            return (Element) nodes.item(0);
        return null;
    }

    /**
     * Text of the element found by getFirstElementByTagName; "" (never null) when it is absent.
     */
    public String getValue(Element _parent, String _tagName) {
        Element element = getFirstElementByTagName(_parent, _tagName);
        if (element == null)
            return "";
        // getTextContent joins the text of all descendants, so an element with nested children
        // returns their combined text.
        return cl.getStr(element.getTextContent());
    }
}
