/*
 * Gives XML handlers two ways to read a response body. parseDirectly(String) may build the bundle
 * from the whole string; when it returns null, the two-argument parseDirectly runs a pull parser
 * over the same string and calls parseImpl. Malformed XML and read errors both become
 * ResponseParseException, and the original cause is kept. The static helpers read text and
 * attributes from DOM nodes.
 */
package com.valtero.texasholdem.io;

import android.content.ContentResolver;
import android.os.Bundle;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Base of the XML handlers: a handler reads the whole string in parseDirectly(String), or returns
 * null there and reads it with the pull parser in parseImpl.
 */
public abstract class XmlHandler extends ResponseHandler {

	protected abstract Bundle parseImpl(XmlPullParser parser) throws XmlPullParserException, IOException;

	protected abstract Bundle parseDirectly(String stringData);

	protected Bundle parseDirectly(String stringData, ContentResolver contentResolver) throws ResponseParseException {
		Bundle result = parseDirectly(stringData);
		// A null from the string route is the signal to fall back to the pull parser. A non-null
		// bundle is returned without any parsing.
		if (result == null) {
			try {
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(new StringReader(stringData));
				result = parseImpl(parser);
			} catch (XmlPullParserException e) {
				throw new ResponseParseException("Malformed XML response", e);
			} catch (IOException e) {
				throw new ResponseParseException("Problem reading XML response", e);
			}
		}
		return result;
	}

	/**
	 * The text of the element's first child, or "" when it has no text.
	 */
	public static String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		// Only the first child is checked, so text that follows a leading child element, or that
		// is split over several nodes, is not returned.
		if (child instanceof CharacterData) {
			return ((CharacterData) child).getData();
		}
		return "";
	}

	/**
	 * The node's attributes by name; empty for a null node or one without attributes.
	 */
	public static HashMap<String, String> getNodeAttributes(Node node) {
		HashMap<String, String> attributes = new HashMap<String, String>();
		NamedNodeMap map = node == null ? null : node.getAttributes();
		// The null check in the loop condition covers both a null node and a node type that has no
		// attributes.
		for (int i = 0; map != null && i < map.getLength(); i++) {
			attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
		}
		return attributes;
	}
}
