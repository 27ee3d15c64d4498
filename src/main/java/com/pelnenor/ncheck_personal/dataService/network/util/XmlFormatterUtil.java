/*
 * Unwraps a response DOM in place and returns its code: it scans for Code and ReturnValue
 * elements, makes the ReturnValue element the document root, and copies the old root's attributes
 * onto the new root. The code stays Error when no Code element is found.
 */
package com.pelnenor.ncheck_personal.dataService.network.util;

import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlFormatterUtil {

    public static ReturnCode formatXml (Document d, XmlFormat responseFormat) {
        ReturnCode code = ReturnCode.Error;
        NodeList children = d.getChildNodes();
        Node parentNode = children.item(0);
        Node returnValue = null;
        switch (responseFormat) {
            case WRAPPED:
                // WRAPPED searches the children of the root's first child, matching names by
                // substring, so prefixed names such as ns:Code match; if that first child is
                // whitespace text it has no children and nothing is found.
                NodeList tempNodeList = children.item(0).getChildNodes().item(0).getChildNodes();
                for (int i = 0; i < tempNodeList.getLength(); i++) {
                    if (tempNodeList.item(i).getNodeName().contains("ReturnValue")) {
                        returnValue = tempNodeList.item(i);
                    } else
                    if (tempNodeList.item(i).getNodeName().contains("Code")) {
                        // Needs the exact text of a ReturnCode constant, else valueOf throws
                        // IllegalArgumentException; a later Code element overrides an earlier one.
                        code = ReturnCode.valueOf(tempNodeList.item(i).getFirstChild().getNodeValue());
                    }
                }
                NamedNodeMap parentAttributes = parentNode.getAttributes();
                // Despite its name, this holds the attributes of the root's first child, not of
                // the ReturnValue element; both maps are taken before the root is replaced.
                NamedNodeMap returnValueAttributes = parentNode.getFirstChild().getAttributes();
                if (returnValue != null) {
                    // Dropping prefix and namespace gives the lifted element the plain name
                    // ReturnValue.
                    d.renameNode(returnValue, null, "ReturnValue");
                    // The element leaves its parent and takes the old root's place.
                    d.replaceChild(returnValue, parentNode);
                }
                //copy attributes of the old root and of its first child onto the document element
                Element elem = d.getDocumentElement();
                for (int i = 0, length = parentAttributes.getLength(); i < length; i++) {
                    Node attribute = parentAttributes.item(i);
                    elem.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
                }
                for (int i = 0, length = returnValueAttributes.getLength(); i < length; i++) {
                    Node attribute = returnValueAttributes.item(i);
                    elem.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
                }
                break;
            case BARE:
                // BARE looks only at the root's direct children and needs the whole name, ignoring
                // case, so a prefixed name does not match.
                NodeList rootChildren = children.item(0).getChildNodes();
                for (int i = 0; i < rootChildren.getLength(); i++) {
                    if (rootChildren.item(i).getNodeName().equalsIgnoreCase("ReturnValue")) {
                        returnValue = rootChildren.item(i);
                    } else
                    if (rootChildren.item(i).getNodeName().equalsIgnoreCase("Code")) {
                        code = ReturnCode.valueOf(rootChildren.item(i).getFirstChild().getNodeValue());
                    }
                }

                NamedNodeMap attributes = parentNode.getAttributes();
                // Unlike WRAPPED, the element keeps its own name, and attributes are copied only
                // when it was found.
                if (returnValue != null) {
                    d.replaceChild(returnValue, parentNode);
                    Element element = d.getDocumentElement();
                    for (int i = 0, length = attributes.getLength(); i < length; i++) {
                        Node attribute = attributes.item(i);
                        element.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
                    }
                }
                break;
        }
        return code;
    }
}
